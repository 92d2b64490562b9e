/*
 * Wrap-content popup whose bubble is built in code: a round 24dp photo loaded by ImageLoader,
 * followed by text joining "HR", the given activeTime and a fixed suffix.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Bubble over the chat button of a job: the HR's photo and when they were last active.
 */
public class OnlineHrTipPopup extends PopupWindow {

    public OnlineHrTipPopup(Activity activity, String activeTime, String accountPhoto) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout bubble = new LinearLayout(activity);
        bubble.setGravity(Gravity.CENTER_VERTICAL);
        bubble.setBackgroundResource(R.drawable.chat_common_dialog_background);
        int padding = CommonUtils.dip2px(6);
        // Right padding is 12dp, double the 6dp on the other sides.
        bubble.setPadding(padding, padding, padding * 2, padding);
        RoundedImageView photo = new RoundedImageView(activity);
        // setOval makes the photo a circle within its 24dp square.
        photo.setOval(true);
        int size = CommonUtils.dip2px(24);
        bubble.addView(photo, new LinearLayout.LayoutParams(size, size));
        ImageLoader.getInstance().display(activity, accountPhoto, photo, R.mipmap.chat_user_default);
        TextView tip = new TextView(activity);
        tip.setText("HR" + activeTime + "，可以直接沟通");
        // Left padding only, which separates the text from the photo by 6dp.
        tip.setPadding(padding, 0, 0, 0);
        bubble.addView(tip);
        setContentView(bubble);
    }
}
