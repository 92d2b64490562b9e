package com.lorrera.recruit.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bottom list of the jobs to chat about (chat_jobs: job_id, station). A tap hands the job to the
 * listener, which closes the popup.
 */
public class JobPickerPopup extends PopupWindow {

    private OnJobSelectedListener listener;

    public interface OnJobSelectedListener {
        void onJobSelected(String jobId, String jobName);
    }

    public JobPickerPopup(Activity activity, JSONArray jobs) {
        super(activity);
        int rowHeight = (int) (48 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(row(activity, "选择沟通的职位", Color.parseColor("#999999")), new LinearLayout.LayoutParams(-1, rowHeight));
        for (int i = 0; jobs != null && i < jobs.length(); i++) {
            final JSONObject job = jobs.optJSONObject(i);
            TextView item = row(activity, job.optString("station"), Color.parseColor("#333333"));
            item.setOnClickListener(v -> {
                if (listener != null) listener.onJobSelected(job.optString("job_id"), job.optString("station"));
            });
            root.addView(item, new LinearLayout.LayoutParams(-1, rowHeight));
        }
        TextView cancel = row(activity, "取消", Color.parseColor("#333333"));
        cancel.setOnClickListener(v -> dismiss());
        root.addView(cancel, new LinearLayout.LayoutParams(-1, rowHeight));
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private static TextView row(Activity activity, String text, int color) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    public void setOnJobSelectedListener(OnJobSelectedListener listener) {
        this.listener = listener;
    }
}
