/*
 * Lets the user pick up to three job tags for a resume and returns them to the caller. The intent
 * supplies the job category id, a work id and the previously chosen tags as a JSON array, and
 * those tags seed selectedTags, keyed by tag id. The get_resume request returns skill, ability and
 * custom tag lists, and renderTags turns them into clickable chips, marking any whose id is
 * already in selectedTags. Custom tags are added and deleted through save_resume and
 * delete_resume, and the confirm button sends the entries of selectedTags back as a JSON string
 * under selectJobTag.
 */
package com.app.lorrera.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.utils.JsonUtils;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.AutoLineFeedWidget;
import com.app.lorrera.widget.AddExampleWordDialog;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简历设置职业标签界面
 */

public class ResumeSelectJobTagActivity extends BaseActivity {

    /**
     * 职位分类id
     */
    private String jobSortId = "";
    /**
     * Sent with the get_resume request only; the add and delete requests do not carry it.
     */
    private String workId = "";
    /**
     * 技能标签
     */
    private TextView skillTagTitle;
    private AutoLineFeedWidget skillLayout;
    /**
     * 能力标签
     */
    private TextView abilityTagTitle;
    private AutoLineFeedWidget abilityLayout;
    /**
     * 自定义标签
     */
    private AutoLineFeedWidget customizeLayout;
    private View abilityBottomLine;

    private Button confirmButton;
    /**
     * Currently chosen tags keyed by their id string, so a tag from the intent and the same tag
     * from the server take one slot. Its size is the count checked against the limit of three and
     * shown on the confirm button.
     */
    private Map<String, JSONObject> selectedTags = new HashMap<>();
    /**
     * Custom tag list from the last get_resume response, grown by addCustomTag and replaced by
     * deleteCustomTag. It is null until a response arrives, so the length check in onClick is
     * skipped before then.
     */
    private JSONArray customTags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_select_job_tag);
        // The views must exist before loadIntentData, because that method starts the request whose
        // callback renders into them.
        initViews();
        loadIntentData();
    }

    private void initViews() {
        initTitleBar();
        initLoadingViews();
        initLoadingFailViews();
        setTitle("选择职业标签");

        skillTagTitle = (TextView) findViewById(R.id.tv_skillTagTitle);
        abilityTagTitle = (TextView) findViewById(R.id.tv_abilityTagTitle);
        abilityBottomLine = findViewById(R.id.v_abilityBottomLine);
        confirmButton = (Button) findViewById(R.id.bt_selectTagOk);

        skillLayout = (AutoLineFeedWidget) findViewById(R.id.al_skillLayout);
        abilityLayout = (AutoLineFeedWidget) findViewById(R.id.al_abilityLayout);
        customizeLayout = (AutoLineFeedWidget) findViewById(R.id.al_customizeLayout);

        findViewAndBindClick(R.id.tv_addCustomTag, true);

        skillLayout.setSpacing(10, 10);
        abilityLayout.setSpacing(10, 10);
        customizeLayout.setSpacing(10, 10);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Reads the intent extras, then shows the loading state and fetches the tag lists. A malformed
     * jobsort_tag string is only logged, and loading still goes ahead with the entries parsed
     * before the error. With a null intent the method returns before any request is made.
     */
    private void loadIntentData() {
        try {
            Intent intent = getIntent();
            if (intent == null)
                return;
            jobSortId = intent.getStringExtra("jobsort_id");
            workId = intent.getStringExtra("work_id");
            String oldSelect = intent.getStringExtra("jobsort_tag");
            if (!TextUtils.isEmpty(oldSelect)) {
                JSONArray tags = new JSONArray(oldSelect);
                for (int i = 0; i < tags.length(); i++) {
                    JSONObject tag = tags.optJSONObject(i);
                    // If several entries share an id, only the last one is kept.
                    selectedTags.put(tag.optString("id"), tag);
                }
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }

        // The loading state is switched before the request, and the callback in loadResume moves
        // it on once the response arrives.
        showLoadingStateOnly(1);
        loadResume();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int viewId = view.getId();
        if (viewId == R.id.tv_addCustomTag) {
            // There are two caps: three selected tags overall, checked first, and three custom
            // tags. A newly added custom tag is selected at once, so adding one while three tags
            // are already selected would exceed the overall cap. For example, two custom tags plus
            // three selected tags shows the first message even though another custom tag would
            // fit.
            if (selectedTags.size() == 3) {
                showTipDialog("最多设置3个职业标签");
                return;
            }
            if (customTags != null && customTags.length() == 3) {
                showTipDialog("最多添加3个自定义标签");
                return;
            }
            AddExampleWordDialog dialog = new AddExampleWordDialog(this);
            // The dialog is passed on so the save callback can dismiss it only after the server
            // confirms; on failure it stays open.
            dialog.setListener(content -> {
                addCustomTag(content, dialog);
            });
            dialog.show();
        } else if (viewId == R.id.bt_selectTagOk) {
            // Collects the selected tag objects in HashMap iteration order, which is not the order
            // in which the user picked them.
            Iterator<Map.Entry<String, JSONObject>> iterator = selectedTags.entrySet().iterator();
            JSONArray data = new JSONArray();
            while (iterator.hasNext()) {
                data.put(iterator.next().getValue());
            }
            Intent intent = new Intent();
            intent.putExtra("selectJobTag", data.toString());
            this.setResult(Activity.RESULT_OK, intent);
            ResumeSelectJobTagActivity.this.finish();
        }
    }

    /**
     * 获取简历
     */
    private void loadResume() {
        HashMap<String, String> params = new HashMap<>();
        params.put("part", "skillTag");
        params.put("jobsort_id", jobSortId);
        params.put("work_id", workId);
        // On success only data.skillTag is handed to bindTags. Any exception, including one from a
        // missing data object or from bindTags, lands in the catch and shows the fixed not-found
        // message.
        NetWorkRequest.request(this, "get_resume", params, response -> {
            try {
                JSONObject data = new JSONObject(response);
                if (data.optBoolean("success")) {
                    bindTags(data.optJSONObject("data").optJSONObject("skillTag"));
                    showLoadingStateOnly(2);
                } else
                    showLoadingState(3, data.optString("msg"));
            } catch (Exception e) {
                e.getLocalizedMessage();
                showLoadingState(3, "对不起，没找到您要的信息！");
            }
        });
    }

    /**
     * Saves a custom tag name for the current job category. On success it marks the returned tag
     * selected, records it in selectedTags and appends it to customTags, then re-renders the
     * custom row so the new chip appears highlighted. The loading dialog is dismissed in finally,
     * so it closes after success, server failure and JSON errors alike.
     */
    private void addCustomTag(String content, Dialog dialog) {
        showLoadingDialog("正在添加...");
        HashMap<String, String> params = new HashMap<>();
        params.put("part", "skillTag");
        params.put("jobsort_id", jobSortId);
        params.put("tag_name", content);
        NetWorkRequest.request(this, "save_resume", params, response -> {
            try {
                JSONObject data = new JSONObject(response);
                if (data.optBoolean("success")) {
                    JSONObject tag = data.optJSONObject("data");
                    if (customTags == null)
                        customTags = new JSONArray();
                    tag.put("selected", true);
                    this.selectedTags.put(tag.optString("id"), tag);
                    customTags.put(tag);
                    renderTags(customizeLayout, customTags, true);
                    if (dialog != null)
                        dialog.dismiss();
                    ToastUtils.showToast("添加标签成功");
                } else
                    ToastUtils.showToast(data.optString("msg"));
            } catch (JSONException e) {
                e.getLocalizedMessage();
            } finally {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 删除自定义标签
     *
     * @param tag 标签对象
     */
    private void deleteCustomTag(JSONObject tag) {
        // Deletes one custom tag by its id, sent as div_id. Only after the server confirms does it
        // drop the tag from selectedTags and customTags and redraw the custom row. The id is read
        // before the request, so the callback uses the same value.
        showLoadingDialog("正在删除...");
        String id = tag.optString("id");
        HashMap<String, String> params = new HashMap<>();
        params.put("part", "skillTag");
        params.put("div_id", id);
        NetWorkRequest.request(this, "delete_resume", params, response -> {
            try {
                JSONObject data = new JSONObject(response);
                if (data.optBoolean("success")) {
                    selectedTags.remove(id);
                    customTags = JsonUtils.removeJsonItemByField(customTags, "id", id);
                    renderTags(customizeLayout, customTags, true);
                } else
                    ToastUtils.showToast(data.optString("msg"));
            } catch (JSONException e) {
                e.getLocalizedMessage();
            } finally {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Each title and its row are hidden when their list is empty, and the bottom line shows if
     * either list has entries; custom tags have no visibility toggle here. Skill and ability chips
     * are drawn without delete icons, custom chips with them.
     */
    private void bindTags(JSONObject tagData) {
        JSONArray skillsTags = tagData.optJSONArray("skill_tag");
        JSONArray abilitiesTags = tagData.optJSONArray("ability_tag");
        customTags = tagData.optJSONArray("custom_tag");
        skillTagTitle.setVisibility(skillsTags.length() > 0 ? View.VISIBLE : View.GONE);
        skillLayout.setVisibility(skillsTags.length() > 0 ? View.VISIBLE : View.GONE);
        abilityTagTitle.setVisibility(abilitiesTags.length() > 0 ? View.VISIBLE : View.GONE);
        abilityLayout.setVisibility(abilitiesTags.length() > 0 ? View.VISIBLE : View.GONE);
        abilityBottomLine.setVisibility(skillsTags.length() > 0 || abilitiesTags.length() > 0 ? View.VISIBLE : View.GONE);

        renderTags(skillLayout, skillsTags, false);
        renderTags(abilityLayout, abilitiesTags, false);
        renderTags(customizeLayout, customTags, true);
    }

    /**
     * 绑定标签到界面
     *
     * @param parent 父容器
     * @param tags   标签数据
     */
    private void renderTags(AutoLineFeedWidget parent, JSONArray tags, boolean canDelete) {
        // A null list leaves the row untouched. Otherwise the row is cleared and rebuilt, so
        // calling this again after an add or delete replaces every chip rather than appending.
        if (tags == null)
            return;
        try {
            parent.removeAllViews();
            for (int i = 0; i < tags.length(); i++) {
                final JSONObject item = tags.optJSONObject(i);
                final View rootView = View.inflate(this, R.layout.layout_text_tag_can_delete, null);
                final TextView label = (TextView) rootView.findViewById(R.id.tv_label);
                ImageView deleteTag = (ImageView) rootView.findViewById(R.id.iv_labelDelete);
                if (canDelete) {
                    deleteTag.setVisibility(View.VISIBLE);
                    deleteTag.setOnClickListener(v -> deleteCustomTag(item));
                } else {
                    deleteTag.setVisibility(View.GONE);
                }
                // Line breaks in tag names are stripped. Every chip starts in the default style,
                // and only ids already in selectedTags are switched to selected below.
                label.setText(item.optString("tag_name").replace("\r\n", ""));
                label.setBackgroundResource(R.drawable.common_label_default_style);
                label.setPadding(CommonUtils.dip2px(8.0F), CommonUtils.dip2px(8.0F), CommonUtils.dip2px(8.0F), CommonUtils.dip2px(8.0F));
                String key = item.optString("id");
                // On a match, updateTagState replaces the stored entry with this freshly loaded
                // object, so the result returned later carries the server's version of the tag.
                JSONObject selected = selectedTags.get(key);
                if (selected != null) {  // 表示原来设置过
                    item.put("selected", true);
                    updateTagState(label, item.optBoolean("selected"), item);
                }
                rootView.setOnClickListener(v -> {
                    try {
                        // Selection state is read from the label's view tag, which updateTagState
                        // sets to "1" or "0"; a chip that was never toggled has no tag and counts
                        // as unselected. For example, with three tags selected, tapping a fourth
                        // unselected chip only shows the toast, while tapping a selected chip
                        // frees a slot.
                        if (TextUtils.equals("1", (CharSequence) label.getTag())) {
                            item.put("selected", false);
                            updateTagState(label, false, item);
                        } else {
                            if (selectedTags.size() >= 3) {
                                ToastUtils.showToast("最多只能选择3个");
                                return;
                            }
                            item.put("selected", true);
                            updateTagState(label, true, item);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
                parent.addView(rootView);
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * Applies the selected or default look, keeps selectedTags in step with the chip and refreshes
     * the counter on the confirm button. For example, two selected tags give 确定（已设置2/3 ）.
     */
    private void updateTagState(TextView label, boolean isSelect, JSONObject target) {
        if (label == null)
            return;
        String selected = isSelect ? "1" : "0";
        Drawable background = isSelect ? getResources().getDrawable(R.drawable.common_label_selected_style) : getResources().getDrawable(R.drawable.common_label_default_style);
        label.setTag(selected);
        label.setTextColor(ContextCompat.getColor(this, isSelect ? R.color.base_color : R.color.color_222222));
        label.setBackground(background);
        if (isSelect) {
            selectedTags.put(target.optString("id"), target);
        } else {
            selectedTags.remove(target.optString("id"));
        }
        confirmButton.setText(MessageFormat.format("确定（已设置{0}/3 ）", selectedTags.size()));
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // Routes the title bar back button to the same handling as the device back key.
        onBackPressed();
    }
}
