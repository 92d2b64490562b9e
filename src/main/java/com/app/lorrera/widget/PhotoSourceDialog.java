/*
 * Dialog on the enp_dialog_phtoto_select layout with three buttons. Cancel only dismisses; the
 * camera and album buttons dismiss and then call the matching OnSourceSelectListener method.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.os.Bundle;

import com.app.lorrera.R;

/**
 * Picks where a photo comes from: the camera or the album.
 */
public class PhotoSourceDialog extends BaseDialog {

    private OnSourceSelectListener listener;

    public PhotoSourceDialog(Activity activity) {
        super(activity, R.style.Alert_Dialog);
    }

    public void setOnSourceSelectListener(OnSourceSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_dialog_phtoto_select);
        applyWindowStyle(0.7f);
        findViewById(R.id.cancelTextView).setOnClickListener(v -> dismiss());
        findViewById(R.id.photo_btn).setOnClickListener(v -> {
            dismiss();
            // The dialog is gone before the callback runs; without a listener the choice is
            // dropped.
            if (listener != null) listener.onTakePhoto();
        });
        findViewById(R.id.imgbook_btn).setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onPickAlbum();
        });
    }

    public interface OnSourceSelectListener {
        /**
         * Called for photo_btn; onPickAlbum is called for imgbook_btn.
         */
        void onTakePhoto();

        void onPickAlbum();
    }
}
