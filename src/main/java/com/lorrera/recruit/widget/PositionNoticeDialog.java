/*
 * Offers one action for the poster URLs it is given. Submit opens PosterActivity with those URLs
 * when there are any, and in every case closes the dialog; the close icon only dismisses. Touches
 * outside the dialog do not cancel it.
 */
package com.lorrera.recruit.widget;

import com.app.lorrera.widget.BaseDialog;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.lorrera.recruit.R;
import com.lorrera.recruit.view.PosterActivity;

import java.io.Serializable;
import java.util.List;

public class PositionNoticeDialog extends BaseDialog {
    private Activity activity;
    private List<String> posterUrls;

    public PositionNoticeDialog(Activity context, List<String> posterUrls) {
        super(context, R.style.enp_Alert_Dialog);
        this.activity = context;
        this.posterUrls = posterUrls;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_dialog_share_position_notice);
        setCanceledOnTouchOutside(false);
        applyWindowStyleWithGravity(0.7f, Gravity.CENTER);
        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null or empty list no activity starts, and the tap just closes the
                // dialog.
                if (posterUrls != null && posterUrls.size() > 0) {
                    Intent intent = new Intent(activity, PosterActivity.class);
                    // The cast needs the list's runtime class to implement Serializable, or it
                    // throws ClassCastException.
                    intent.putExtra("posterImageUrl", (Serializable) posterUrls);
                    // The posters of the job just published: the publisher may edit them.
                    intent.putExtra("editPoster", true);
                    activity.startActivity(intent);
                }
                dismiss();
            }
        });

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
