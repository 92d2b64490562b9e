/*
 * Shows a picked photo for sending in chat, decoded to roughly screen size, turned upright from
 * its EXIF orientation, and zoomable by pinch. After display, a task posted to the main-thread
 * handler writes the bitmap to a timestamped JPEG and reports back with message 0x101. Send
 * returns that file path at once if it is written; otherwise it sets sendClicked so the 0x101
 * handler returns it. Cancel drops the pending task and closes without a result.
 */
package com.app.lorrera.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

import com.app.lorrera.R;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.utils.ImageFileUtils;

import java.io.IOException;

/**
 * 描    述：聊天发送图片
 */
public class IMUploadImageActivity extends BaseActivity implements View.OnClickListener {

    private PhotoViewAttacher imageViewHelper;

    private String photoPath;
    private String thumbPath = "";          //缩略图路径
    /**
     * This flag and thumbReady are only touched on the main thread, where both the click and the
     * message handler run.
     */
    private boolean sendClicked = false;    //缩略图生成前是否已点击发送
    private boolean thumbReady = false;

    private Bitmap bitmap;
    private ImageView imageView;

    /**
     * Created during activity construction on the UI thread, so both the write task and this
     * callback run there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0x101:
                    handler.removeCallbacks(thumbTask);
                    thumbReady = true;
                    if(sendClicked) {
                        Intent intent = new Intent();
                        intent.putExtra("imagePath", thumbPath);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;
            }
        }
    };

    Runnable thumbTask = new Runnable() {
        @Override
        public void run() {
            // Saved at quality 100 in the app image directory. The path is only handed out after
            // 0x101 marks the file as written.
            thumbPath = AppPaths.imageDir + "/" + System.currentTimeMillis() + "imThumb.jpg";
            ImageFileUtils.saveBitmap(bitmap,thumbPath,100);
            Message msg = new Message();
            msg.what = 0x101;
            handler.sendMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ry_photo_change);
        initViews();
        loadImage();
    }

    public void initViews() {
        photoPath = getIntent().getStringExtra("choosePhoto");
        findView(R.id.rl_top).getBackground().setAlpha(110);
        findView(R.id.rl_bottom).getBackground().setAlpha(110);
        findViewAndBindClick(R.id.cancel, true);
        findViewAndBindClick(R.id.send, true);
        imageView = findView(R.id.iv_image);
        imageViewHelper = new PhotoViewAttacher(imageView);
    }

    private void loadImage() {
        // A missing path or a failed decode ends the screen with a toast before any task is
        // posted.
        if (TextUtils.isEmpty(photoPath)) {
            ToastUtils.showToast("无法获取图片,请检查相关权限是否开启!");
            finish();
            return;
        }
        int rotate = getExifRotation();
        bitmap = decodeSampledBitmap(photoPath);
        if (bitmap == null) {
            ToastUtils.showToast("无法获取图片,请检查相关权限是否开启!");
            finish();
            return;
        }
        // getExifRotation returns -1 when no rotation applies, so only 90, 180 and 270 rotate.
        if (rotate > 0) bitmap = rotateBitmap(bitmap, rotate);
        imageView.setImageBitmap(bitmap);
        handler.post(thumbTask);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send:
                if(thumbReady) {
                    Intent intent = new Intent();
                    intent.putExtra("imagePath", thumbPath);
                    setResult(RESULT_OK, intent);
                    finish();
                }else{
                    sendClicked = true;
                }
                break;
            case R.id.cancel:
                handler.removeCallbacks(thumbTask);
                finish();
                break;
        }
        super.onClick(view);
    }

    /**
     * 获取图片的角度
     */
    public int getExifRotation() {
        // Maps the EXIF orientation tag to degrees. Normal, mirrored or unreadable orientations
        // give -1.
        int rotate = -1;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(photoPath);
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rotate;
    }

    //根据角度 转换bitmap
    private Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        // Returns a new bitmap rotated by rotate degrees, with width and height swapped for 90 and
        // 270.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    //根据路径生成bitmap 超过屏幕宽高，按比例缩放到屏幕大小，
    private Bitmap decodeSampledBitmap(String pathName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        options.inJustDecodeBounds = false;
        int width = options.outWidth;
        int height = options.outHeight;

        int inSampleSize = 1;
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        float screenHeight = wm.getDefaultDisplay().getHeight();//获取屏幕高度
        float screenWidth = wm.getDefaultDisplay().getWidth();//获取屏幕宽度

        // The longer side sets the factor by truncated division: a 4000x3000 photo on a 1080-wide
        // screen gives 4000/1080 = 3, which BitmapFactory treats as a power of two. Square images
        // take neither branch and load at full size.
        if (width > height && width > screenWidth) {
            inSampleSize = (int) (options.outWidth / screenWidth);
        } else if (width < height && height > screenHeight) {
            inSampleSize = (int) (options.outHeight / screenHeight);
        }
        // Keeps the factor at least 1 when the ratio truncates to 0.
        if (inSampleSize <= 0) {
            inSampleSize = 1;
        }
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(pathName, options);
    }

    @Override
    protected void onDestroy() {
        // Frees the displayed bitmap's pixels once the screen is destroyed.
        super.onDestroy();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
            System.gc();
        }
    }
}
