/*
 * Bottom-sheet menu built in code: four fixed rows, one row per status button from the server
 * data, then a cancel row. Every row goes through addRow, whose click dismisses first and runs the
 * row's action only when both the action and the listener are set, so the rows do nothing before
 * setMenuListener. Status rows read auditMessage at tap time, so setAuditMessage may come after
 * construction and still changes what they do.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lorrera.widget.BaseDialog;
import com.lorrera.recruit.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Resume detail "more" menu at the bottom: favourite, share, report, remark, then the resume's
 * status buttons (bottom_id, bottom_name). Bottom id 3 invites to an interview, 4 asks for the
 * interview result, any other is set directly. While an audit message is set, the status buttons
 * only show it.
 */
public class MoreMenuDialog extends BaseDialog {

    public interface MoreMenuListener {
        void favorite();

        void share();

        void report();

        void remark();

        void inviteInterview();

        void operate(int bottomId);

        void requestMore();
    }

    private final Activity activity;
    private final LinearLayout root;
    private final int rowHeight;
    private MoreMenuListener listener;
    private String auditMessage;

    public MoreMenuDialog(Activity activity, JSONArray bottomButtons, boolean isFavorite, boolean isReported) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // addRow uses this for every row, so it must be set before the first addRow call.
        rowHeight = (int) (48 * activity.getResources().getDisplayMetrics().density);
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // The favourite and report labels are fixed at construction from the flags and do not
        // change while the dialog is open.
        addRow(isFavorite ? "取消收藏" : "收藏", () -> listener.favorite());
        addRow("分享", () -> listener.share());
        addRow(isReported ? "已举报" : "举报", () -> listener.report());
        addRow("备注", () -> listener.remark());
        for (int i = 0; bottomButtons != null && i < bottomButtons.length(); i++) {
            JSONObject button = bottomButtons.optJSONObject(i);
            // Read once per row and captured; a missing bottom_id gives 0, which goes to operate.
            final int bottomId = button.optInt("bottom_id");
            addRow(button.optString("bottom_name"), () -> {
                // Any non-empty audit message blocks every status row, interview ones included; an
                // empty string blocks nothing.
                if (!TextUtils.isEmpty(auditMessage)) {
                    ToastUtils.showToast(auditMessage);
                } else if (bottomId == 3) {
                    listener.inviteInterview();
                } else if (bottomId == 4) {
                    listener.requestMore();
                } else {
                    listener.operate(bottomId);
                }
            });
        }
        // A null action makes this row only close the dialog.
        addRow("取消", null);
        setContentView(root);
    }

    @Override
    public void show() {
        super.show();
        // Applied after super.show() on every show, with bottom gravity.
        applyWindowStyleWithGravity(0.5f, Gravity.BOTTOM);
    }

    private void addRow(String text, Runnable action) {
        TextView row = new TextView(activity);
        row.setText(text);
        row.setGravity(Gravity.CENTER);
        row.setTextColor(Color.parseColor("#333333"));
        row.setOnClickListener(v -> {
            dismiss();
            if (action != null && listener != null) action.run();
        });
        root.addView(row, new LinearLayout.LayoutParams(-1, rowHeight));
    }

    public void setAuditMessage(String auditMessage) {
        this.auditMessage = auditMessage;
    }

    public void setMenuListener(MoreMenuListener listener) {
        this.listener = listener;
    }
}
