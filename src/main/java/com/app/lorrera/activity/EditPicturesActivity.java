/*
 * Shows an image whose path comes in the intent, rotated by the orientation read from the file,
 * and then either saves it and returns the local path (for GossipReleaseActivity) or saves and
 * uploads it. For the four resume and profile callers a crop frame is shown, and only the square
 * cut from the window's drawing cache inside that frame is uploaded. Saving runs on a background
 * thread that posts message 0x102 to handler; handler then starts the upload with itself as the
 * target and treats 0x101 as the upload reply. The uploading flag blocks repeat sends and the back
 * key while this runs.
 */
package com.app.lorrera.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.app.lorrera.R;
import com.app.lorrera.data.DataManager;
import com.app.lorrera.data.ResumeCache;
import com.app.lorrera.callback.CacheEntry;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.FileTransferUtils;
import com.app.lorrera.utils.ImageFileUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.PhotoPicker;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.CutHeadImageView;
import com.app.lorrera.widget.DragImageView;
import com.app.lorrera.widget.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑图片 ---->> 头像编辑的时候包含裁剪功能<<
 * <p>
 * 可以从个人中心以及编辑简历那边进入
 */
public class EditPicturesActivity extends BaseActivity {
  private DragImageView imageView;   // 显示图片
  private Bitmap bitmap;
  private boolean uploading = false;
  /**
   * Set from isFromResumeFlow; it controls the crop frame, whether the cropped or the full bitmap
   * is saved, and whether the reply returns a bare URL or the whole data object.
   */
  private boolean fromProfile = false;
  private CutHeadImageView cutHeadView;  // 头像裁剪
  private String comeFrom = "";  // 从哪个界面跳转过来的
  private String imagePath = "";  // 选中图片的路径

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_pictures);
    initViews();
    loadImage();
  }

  public void initViews() {
    cutHeadView = (CutHeadImageView) findViewById(R.id.cutHeadImageView);
    imageView = (DragImageView) findView(R.id.iv_image);
    imageView.setDrawingCacheEnabled(true);
    imageView.buildDrawingCache();
    findViewAndBindClick(R.id.iv_back, true);
    findViewAndBindClick(R.id.btn_send, true);
  }

  private void loadImage() {
    imagePath = getIntent().getStringExtra("selectedImagePath");
    if (TextUtils.isEmpty(imagePath)) {
      ToastUtils.showToast("图片获取失败,请检查相关权限是否开启!");
      finish();
      return;
    }
    comeFrom = getIntent().getStringExtra("comeFromThatActivity");
    fromProfile = isFromResumeFlow();
    cutHeadView.setVisibility(fromProfile ? View.VISIBLE : View.GONE);
    // The degree is read from the file at imagePath, and any positive value rotates the decoded
    // bitmap before it is shown.
    int degree = ImageFileUtils.readImageDegree(imagePath);
    bitmap = ImageFileUtils.decodeSampled(this, imagePath, 0, 0, true);
    // A failed decode ends the screen, like a missing path.
    if (bitmap == null) {
      ToastUtils.showToast("图片获取失败,请检查相关权限是否开启!");
      finish();
      return;
    }
    if (degree > 0) {
      bitmap = ImageFileUtils.rotateBitmap(bitmap, degree);
    }
    imageView.setImageBitmap(bitmap);
    imageView.setmActivity(this);
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    int id = v.getId();
    if (id == R.id.btn_send) {
      uploadImage();
    } else if (id == R.id.iv_back) {
      finish();
    }
  }

  /**
   * 上传图片
   */
  private void uploadImage() {
    // Ignores taps while a save or upload is marked as running.
    if (uploading) {
      return;
    }
    // 从发布页面进入时只保存图片并返回路径，不上传
    if (!TextUtils.isEmpty(comeFrom) && comeFrom.equals(GossipReleaseActivity.class.getSimpleName())) {
      boolean success = ImageFileUtils.saveBitmap(bitmap, PhotoPicker.tempImagePath, 150);
      // On a failed save the screen stays open and no message is shown.
      if (success) {
        Intent intent = new Intent();
        intent.putExtra("image_data", PhotoPicker.tempImagePath);
        setResult(RESULT_OK, intent);
        finish();
      }
    } else {
      showLoadingDialog("上传中...");
      // The crop is taken here, before the thread starts, because it reads the window's views,
      // which must be accessed on the UI thread; the thread only saves.
      final Bitmap cropped = fromProfile ? cropBitmap() : null;
      new Thread() {
        @Override
        public void run() {
          super.run();
          uploading = true;
          boolean success;
          if (fromProfile) {
            // 保存裁剪后的图片
            success = ImageFileUtils.saveBitmap(cropped, PhotoPicker.tempImagePath, 100);
          } else {
            // 把编辑的图片保存
            success = ImageFileUtils.saveBitmap(bitmap, PhotoPicker.tempImagePath, 100);
          }
          // The save result travels to handler as a Boolean under 0x102.
          Message message = new Message();
          message.what = 0x102;
          message.obj = success;
          handler.sendMessage(message);
        }
      }.start();
    }
  }

  /**
   * 裁剪图片
   */
  private Bitmap cropBitmap() {
    DisplayMetrics dm = CommonUtils.getDisplayMetrics(this);
    int screenHeight = dm.heightPixels; // 屏幕高度

    Rect rect = cutHeadView.getCutRect();
    // Example: screen height 1920 with a frame of left 100, right 700 and bottom 1200 gives top
    // 720 and length 600.
    int top = screenHeight - Math.abs(rect.bottom);
    int length = Math.abs(rect.right) - Math.abs(rect.left);

    // 从窗口的绘制缓存中截取裁剪框内的区域
    View view = getWindow().getDecorView();
    view.setDrawingCacheEnabled(true);
    view.buildDrawingCache();
    Bitmap bitmap = view.getDrawingCache();
    int x = rect.left + 5;
    int y = top + 5;
    int viewHeight = length - 6;
    // Continuing the example: x 105, y 725 and a 594 by 594 square, taken 5 pixels inside the
    // frame.
    return Bitmap.createBitmap(bitmap, x, y, viewHeight, viewHeight);
  }

  /**
   * 上传照片成功以后，更新本地保存的头像地址和简历缓存中的头像
   */
  private void saveResumePhoto(String url) {
    try {
      DataManager dataManager = DataManager.getInstance();
      ResumeCache resumeCache = dataManager.getResumeCache();
      // The stored head URL is updated even when there is no cached resume.
      UserPrefs.setUserHead(url);
      CacheEntry caches = resumeCache.getEntry(CommonUtils.getUserId());
      // Replaces data.basic.photo_display and saves the whole JSON again; a missing data or basic
      // throws, which is caught and logged.
      if (null != caches && !TextUtils.isEmpty(caches.getContent())) {
        JSONObject json = new JSONObject(caches.getContent());
        JSONObject data = json.getJSONObject("data");
        JSONObject basic = data.getJSONObject("basic");
        basic.put("photo_display", url);
        resumeCache.save(json.toString());
      }
    } catch (Exception e) {
      LogUtils.logError(e.getLocalizedMessage());
    }
  }

  /**
   * 是否从简历选择头像的流程跳转过来的
   */
  private boolean isFromResumeFlow() {
    if (!TextUtils.isEmpty(comeFrom)) {
      // Callers are matched by simple class name, three as literal strings and MyCenterFragment
      // through its class.
      if (comeFrom.equals("BlueCreateAndEditResumeActivity") || comeFrom.equals("ResumeBaseInfoActivity") || comeFrom.equals("ResumeEditActivity") || comeFrom.equals(MyCenterFragment.class.getSimpleName())) {
        return true;
      }
    }
    return false;
  }

  // 处理图片保存和上传的结果
  private Handler handler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      if (msg.what == 0x101) {   // 上传结果
        try {
          String serverData = (String) msg.obj;
          if (!TextUtils.isEmpty(serverData)) {
            JSONObject json = new JSONObject(serverData);
            if (json.getBoolean("success")) {
              JSONObject jsonObject = json.optJSONObject("data");
              String url = jsonObject.optString("url");
              ImageFileUtils.saveImageFile(url, PhotoPicker.tempImagePath);
              // 如果是简历头像，则更新本地缓存并返回网络地址
              if (fromProfile) {
                saveResumePhoto(url);
                Intent intent = new Intent();
                intent.putExtra("image_data", url);
                setResult(RESULT_OK, intent);
              } else {
                // 其他情况直接返回接口数据
                Intent intent = new Intent();
                intent.putExtra("image_data", jsonObject.toString());
                setResult(RESULT_OK, intent);
              }
              hideLoadingDialog("上传成功", true, true);
            } else {
              hideLoadingDialog("上传失败", false, false);
            }
          } else {
            hideLoadingDialog("上传失败", false, false);
          }
        } catch (JSONException e) {
          hideLoadingDialog("上传失败", false, false);
          e.printStackTrace();
        } finally {
          // Clears the flag for every 0x101 outcome, including a parse error.
          uploading = false;
        }
      }
      if (msg.what == 0x102) {   // 图片保存结果
        boolean success = (boolean) msg.obj;
        if (success) {
          // 上传图片
          FileTransferUtils.uploadImage(PhotoPicker.tempImagePath, comeFrom, handler);
        } else {
          uploading = false;
          dismissLoadingDialog();
          ToastUtils.showToast("图片上传失败，请稍后重试！");
        }
      }
      // Returning false lets Handler's own handleMessage run as well.
      return false;
    }
  });

  private void setupCancelListener() {
    ProgressDialog progressDialog = getLoadingDialog();
    if (progressDialog != null) {
      // Not cancelable, so the back key does not close the dialog; the listener dismisses it only
      // when no upload is marked as running.
      progressDialog.setCancelable(false);
      progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          if (!uploading) {
            dismissLoadingDialog();
          }
        }
      });
    }
  }

  @Override
  public void showLoadingDialog(String text) {
    super.showLoadingDialog(text);
    // Re-applied each time so every new loading dialog gets the same setup.
    setupCancelListener();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    dismissLoadingDialog();
    releaseBitmap();
  }

  private void releaseBitmap() {
    if (null != bitmap && !bitmap.isRecycled()) {
      bitmap.recycle();
      bitmap = null;
      System.gc();
    }
  }

  @Override
  public void onBackPressed() {
    // The back key does nothing while uploading is true.
    if (!uploading) {
      super.onBackPressed();
    }
  }
}
