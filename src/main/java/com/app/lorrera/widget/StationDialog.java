/*
 * Builds a hint dialog from a JSON payload. The text is "tip" when that key is present, otherwise
 * a sentence built around "station". Confirming opens the resume editor, and cancelling only
 * closes the dialog.
 */
package com.app.lorrera.widget;

import android.app.Activity;

import com.app.lorrera.activity.ResumeEditActivity;
import com.app.lorrera.utils.CommonUtils;

import org.json.JSONObject;

/**
 * Home prompt about the position on the resume ("station"): offers to complete the resume.
 */
public class StationDialog extends CommonHintDialog {

    public StationDialog(Activity activity, JSONObject data) {
        super(activity, data.optString("tip", "你的职位是“" + data.optString("station") + "”，完善工作经历可以获得更多合适的职位推荐。"),
                "去完善", "知道了");
        setTitle("岗位提示");
        setListener(new HintDialogListener() {
            @Override
            public void onConfirm() {
                CommonUtils.startActivity(activity, ResumeEditActivity.class);
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
