/*
 * Offers a choice between camera and album in a full-width dimmed dialog and forwards the choice
 * to a listener. A camera or album click notifies the listener and dismisses. Cancelling, whether
 * by the button, the back key or an outside touch, runs resetUploadState, which clears static
 * upload fields on X5WebViewActivity and then calls onCancel.
 */
package com.lorrera.recruit.widget;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.view.X5WebViewActivity;

/**
 * 选拍照还是相册图片
 *
 */
public class PhotoSelectDialog extends Dialog implements View.OnClickListener {

    private TextView cancelText;
    private Button cameraButton;
    private Button albumButton;
    private TextView titleText;

    private OnPhotoSelectListener listener;


    public void setOnPhotoSelectListener(OnPhotoSelectListener listener) {
        this.listener = listener;
    }

    public PhotoSelectDialog(Context context) {
        super(context, R.style.enp_Alert_Dialog);
    }


    /**
     * Holders for WebView file chooser callbacks set by the caller: Uri[] for the multi-file form
     * and Uri for the single-file form.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private ValueCallback<Uri> singleCallback;

    public void setFilePathCallback(ValueCallback<Uri[]> filePathCallback) {
        this.filePathCallback = filePathCallback;
    }

    public void setSingleCallback(ValueCallback<Uri> singleCallback) {
        this.singleCallback = singleCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_dialog_phtoto_select);
        // 根据密度计算宽高
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Full screen width; the dim applies together with FLAG_DIM_BEHIND.
        params.width = dm.widthPixels;
        params.dimAmount = 0.7f;

        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Closing by the back key or an outside touch cancels as the cancel button does.
        setOnCancelListener(dialog -> resetUploadState());

        bindViews();
    }

    private void bindViews() {
        cancelText = (TextView) findViewById(R.id.cancelTextView);
        cameraButton = (Button) findViewById(R.id.photo_btn);
        albumButton = (Button) findViewById(R.id.imgbook_btn);
        titleText = (TextView) findViewById(R.id.textView3);

        cancelText.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Cancel resets the upload state before dismissing, so the listener's onCancel runs while
        // the dialog is still showing.
        if (id == R.id.cancelTextView) {
            //点击取消之后
            resetUploadState();
            dismiss();
        } else if (id == R.id.photo_btn) {
            // A choice dismisses the dialog without touching X5WebViewActivity's upload fields,
            // which keep their values.
            if (listener != null) {
                listener.onCamera();
            }
            dismiss();
        } else if (id == R.id.imgbook_btn) {
            if (listener != null) {
                listener.onAlbum();
            }
            dismiss();
        }
    }

    /**
     * The static fields are cleared before onCancel runs, so the listener sees uploadKey and
     * uploadPath empty and isUploadPoster false.
     */
    private void resetUploadState() {
        //点击取消之后,还原上传web图片的状态
        X5WebViewActivity.uploadKey = "";
        X5WebViewActivity.isUploadPoster = false;
        X5WebViewActivity.uploadPath = "";

        if(listener!=null){
            listener.onCancel();
        }
    }

    @Override
    public void onBackPressed() {
        // The default handling closes the dialog when it is cancelable, and the reset runs after
        // that.
        super.onBackPressed();
        resetUploadState();
    }

    /**
     * Implementers must supply all three methods; onCancel is reached from the cancel button, the
     * back key and the cancel listener.
     */
    public interface OnPhotoSelectListener {
        void onCamera();

        void onAlbum();

        void onCancel();

    }
}
