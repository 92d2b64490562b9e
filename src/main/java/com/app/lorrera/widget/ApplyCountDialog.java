/*
 * One-button CommonHintDialog; the count shows "0" when data has no job_apply_count.
 */
package com.app.lorrera.widget;

import android.app.Activity;

import org.json.JSONObject;

/**
 * After a delivery: how many people have applied to the job ("job_apply_count").
 */
public class ApplyCountDialog extends CommonHintDialog {

    public ApplyCountDialog(Activity activity, JSONObject data) {
        // data must be non-null, because optString is called on it directly.
        super(activity, "简历投递成功！该职位已有" + data.optString("job_apply_count", "0") + "人投递，请耐心等待企业回复。", "知道了");
    }
}
