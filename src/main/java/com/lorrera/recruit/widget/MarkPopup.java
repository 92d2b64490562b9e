/*
 * Builds a title-less tag picker in code: a grey header naming the resume owner, one row per tag
 * in marks, a field for a new tag and a confirm row. A tap on a tag row, or a confirm with a
 * non-empty name, dismisses first and then calls the listener once. An empty typed name only shows
 * a toast and keeps the dialog open. The listener is called without a null check, so it must be
 * given.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lorrera.widget.BaseDialog;
import com.lorrera.recruit.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Favourite a resume under a tag: pick one of the tags (tag_id, tag_name) or type a new tag name.
 * The choice goes to the listener as (tag id, tag name); a typed name has no id.
 */
public class MarkPopup extends BaseDialog {

    public interface MarkListener {
        void onMarked(String markId, String remark);
    }

    public MarkPopup(Activity activity, JSONArray marks, String name, final MarkListener listener) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 44 dp per row, and a third of it pads the sides and bottom: at density 3 that is 132 px
        // rows with 44 px padding.
        int rowHeight = (int) (44 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(rowHeight / 3, 0, rowHeight / 3, rowHeight / 3);
        root.addView(text(activity, "收藏" + name + "的简历到", Color.parseColor("#999999")), new LinearLayout.LayoutParams(-1, rowHeight));
        // A null marks array gives no tag rows, only the field and the confirm row.
        for (int i = 0; marks != null && i < marks.length(); i++) {
            // Final, so each row's click handler captures its own tag.
            final JSONObject mark = marks.optJSONObject(i);
            TextView row = text(activity, mark.optString("tag_name"), Color.parseColor("#333333"));
            row.setOnClickListener(v -> {
                dismiss();
                listener.onMarked(mark.optString("tag_id"), mark.optString("tag_name"));
            });
            root.addView(row, new LinearLayout.LayoutParams(-1, rowHeight));
        }
        final EditText nameEdit = new EditText(activity);
        nameEdit.setHint("新建标签");
        root.addView(nameEdit);
        TextView confirm = text(activity, "确定", Color.parseColor("#3F8CFF"));
        confirm.setOnClickListener(v -> {
            // Spaces are trimmed, so a name made only of spaces counts as empty.
            String tagName = nameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(tagName)) {
                ToastUtils.showToast("请选择或输入标签");
                return;
            }
            dismiss();
            // An empty id marks a typed name that has no tag yet.
            listener.onMarked("", tagName);
        });
        root.addView(confirm, new LinearLayout.LayoutParams(-1, rowHeight));
        setContentView(root);
    }

    private static TextView text(Activity activity, String value, int color) {
        TextView view = new TextView(activity);
        view.setText(value);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }
}
