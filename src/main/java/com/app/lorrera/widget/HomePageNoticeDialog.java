/*
 * Centered, dimmed notice dialog that hides a caller-supplied image while it is open. Its submit
 * button stores false through UserPrefs.setFirstInBlueFlag, shows the image again and closes the
 * dialog.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.app.lorrera.R;
import com.app.lorrera.utils.UserPrefs;

public class HomePageNoticeDialog extends BaseDialog {

    private ImageView imageView;

    public HomePageNoticeDialog(Activity activity, ImageView imageView) {
        super(activity, R.style.Alert_Dialog);
        this.imageView = imageView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_blue_home_page_notice);
        applyWindowStyleWithGravity(0.7f, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // The caller's image is hidden as soon as the dialog is created; the submit handler below
        // makes it visible again.
        imageView.setVisibility(View.INVISIBLE);
        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserPrefs.setFirstInBlueFlag(false);
                imageView.setVisibility(View.VISIBLE);
                dismiss();
            }
        });
    }
}
