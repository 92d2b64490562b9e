/*
 * A ResumeReportDialog whose item callback sends a report_resume request for the chosen reason.
 * The reply's msg is always toasted; onReported runs only when success is true and a listener was
 * set. Unreadable JSON shows a failure toast instead.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Report reasons for a chat partner's resume; a tap sends report_resume and, once the server
 * accepts it, tells the report listener.
 */
public class ReportDialog extends ResumeReportDialog {

    private OnReportClick onReportClick;

    public interface OnReportClick {
        void onReported();
    }

    public ReportDialog(Activity activity, JSONArray reports, String resumeId) {
        // The one-slot array lets the callback reach this instance, which cannot be named in the
        // call to super.
        this(activity, reports, resumeId, new ReportDialog[1]);
    }

    private ReportDialog(Activity activity, JSONArray reports, String resumeId, ReportDialog[] self) {
        // The callback reads self[0] only when it runs, and the slot is filled right after super
        // returns.
        super(activity, reports, reportId -> self[0].report(activity, resumeId, reportId));
        self[0] = this;
    }

    private void report(Activity activity, String resumeId, String reportId) {
        // resumeId and reportId are appended as given: resume 12 with reason 3 gives
        // report_resume&resume_id=12&report_id=3.
        NetWorkRequestUtils.request(activity, "report_resume&resume_id=" + resumeId + "&report_id=" + reportId, null, response -> {
            try {
                JSONObject result = new JSONObject(response);
                ToastUtils.showToast(result.optString("msg"));
                if (result.optBoolean("success") && onReportClick != null) {
                    onReportClick.onReported();
                }
            } catch (JSONException e) {
                ToastUtils.showToast("举报失败");
            }
        });
    }

    public void setOnReportClick(OnReportClick onReportClick) {
        this.onReportClick = onReportClick;
    }
}
