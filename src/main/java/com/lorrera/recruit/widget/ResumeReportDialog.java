/*
 * Lists report reasons from a JSON array as a full-width column of tappable rows. Tapping a row
 * hands its report_id to the listener and closes the dialog. The rows are built in onCreate after
 * the window is sized, so a dialog with no reasons closes itself as soon as it is created. Tapping
 * the root layout closes it; touches outside the window do not.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResumeReportDialog extends Dialog {
    private Activity activity;
    private OnReportSelectedListener listener = null;
    private LinearLayout reportArea;
    private JSONArray reports = null;

    public ResumeReportDialog(Activity context, JSONArray reports, OnReportSelectedListener listener) {
        super(context, R.style.enp_Alert_Dialog);
        this.activity = context;
        this.reports = reports;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_dialog_resume_detail_report);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is set to the full screen width in pixels, and 0.7 dims what lies behind; the dim
        // takes effect because FLAG_DIM_BEHIND is added next.
        params.width = metrics.widthPixels;
        params.dimAmount = 0.7f;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(false);
        // This changes the host activity's own setting, not only the dialog's.
        activity.setFinishOnTouchOutside(false);
        bindViews();
        populateReports();
    }

    private void bindViews() {
        reportArea = findViewById(R.id.ll_resumeReportArea);

        findViewById(R.id.rl_dialogRoot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void populateReports() {
        // Old rows are cleared first, so a second call does not add duplicates.
        reportArea.removeAllViews();
        if (reports != null && reports.length() > 0) {
            for (int i = 0; i < reports.length(); i++) {
                JSONObject object = reports.optJSONObject(i);
                // Each array entry supplies report_id, which is passed back on tap, and
                // report_name, which is shown as the row text.
                final String reportId = object.optString("report_id");
                final String reportName = object.optString("report_name");

                View view = LayoutInflater.from(activity).inflate(R.layout.enp_dialog_resume_report_item, null);
                TextView reportIdText = view.findViewById(R.id.tv_resumeReport);
                reportIdText.setText(reportName);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a listener the tap does nothing and the dialog stays open.
                        if (listener != null) {
                            listener.onReportSelected(reportId);
                            dismiss();
                        }
                    }
                });

                reportArea.addView(view);
            }

            // 添加底部空白区域
            View blankView = LayoutInflater.from(activity).inflate(R.layout.enp_blank_height, null);
            reportArea.addView(blankView);
        } else {
            dismiss();
        }
    }

    public interface OnReportSelectedListener {
        void onReportSelected(String reportId);
    }
}
