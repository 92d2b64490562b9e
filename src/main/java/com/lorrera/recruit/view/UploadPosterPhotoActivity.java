package com.lorrera.recruit.view;

/**
 * 上传海报图片前的确认页，与 UploadPhotoActivity 相同。
 */
public class UploadPosterPhotoActivity extends UploadPhotoActivity {
}
