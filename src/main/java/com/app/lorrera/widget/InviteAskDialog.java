/*
 * Hint dialog whose message is built from the invitation array before construction. Its confirm
 * button opens InterviewNoteActivity, and its cancel runs nothing.
 */
package com.app.lorrera.widget;

import android.app.Activity;

import com.app.lorrera.activity.InterviewNoteActivity;
import com.app.lorrera.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home prompt listing interview invitations to answer ("company_name", "station"); "去查看"
 * opens the invitation list.
 */
public class InviteAskDialog extends CommonHintDialog {

    public InviteAskDialog(Activity activity, JSONArray invites) {
        // buildMessage is static because it has to run before super is called.
        super(activity, buildMessage(invites), "去查看", "稍后");
        setTitle("面试邀请");
        setListener(new HintDialogListener() {
            @Override
            public void onConfirm() {
                CommonUtils.startActivity(activity, InterviewNoteActivity.class);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private static String buildMessage(JSONArray invites) {
        StringBuilder message = new StringBuilder("你有以下面试邀请，请及时回复：");
        for (int i = 0; i < invites.length(); i++) {
            JSONObject invite = invites.optJSONObject(i);
            // Adds one line per invitation in the form "company · station". A missing key becomes
            // an empty string through optString, and an empty array leaves only the heading line.
            message.append("\n").append(invite.optString("company_name")).append(" · ").append(invite.optString("station"));
        }
        return message.toString();
    }
}
