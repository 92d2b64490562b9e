/*
 * Edits, creates or deletes one skill entry of the current user's resume. The cached resume JSON
 * for the user is parsed when the activity is constructed. When the intent carries a skill_id, the
 * matching entry from data.skill fills the name field and level. Saving posts the fields to
 * save_resume and deleting posts the id to delete_resume; after a successful reply,
 * updateResumeData applies the same change to the parsed resume, writes it back to the cache and
 * RESULT_OK is set. Leaving by back always asks for confirmation first.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.data.DataManager;
import com.app.lorrera.data.ResumeCache;
import com.app.lorrera.callback.CacheEntry;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.DatePickerHelper;
import com.app.lorrera.widget.CommonHintDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResumeSkillActivity extends BaseActivity implements View.OnClickListener {
    private EditText skillNameInput;
    private TextView levelText;
    private TextView deleteText;
    /**
     * Parsed copy of the cached resume. It stays null when there is no cache entry, the content is
     * empty or it is not valid JSON, and then neither prefilling nor the cache update happens.
     */
    private JSONObject resumeData = null;
    /**
     * Id of the skill being edited; empty means a new skill. After a first successful save it
     * holds the id the server assigned.
     */
    private String skillId = "";
    /**
     * Level code sent with the save; falls back to "01" whenever no level is known.
     */
    private String skillLevel = "01";
    /**
     * Shared request parameter map, cleared before each request so fields from a save do not carry
     * over into a delete.
     */
    private HashMap<String, String> params = new HashMap<>();
    /**
     * Field initializers run before the constructor body, so the cache is already set when the
     * constructor reads it.
     */
    private ResumeCache resumeCache = DataManager.getInstance().getResumeCache();

    public ResumeSkillActivity() {
        // The cache entry is looked up by the current user id.
        CacheEntry entry = resumeCache.getEntry(CommonUtils.getUserId());
        if (null != entry) {
            try {
                if (!TextUtils.isEmpty(entry.getContent())) {
                    resumeData = new JSONObject(entry.getContent());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_skill);
        initViews();
        loadSkillData();
    }

    private void initViews() {
        initTitleBar();
        setTitle("技能专长");
        setTitleVisible(false);
        skillNameInput = (EditText) findViewById(R.id.et_skillName);
        levelText = (TextView) findView(R.id.tv_skillLevel);
        deleteText = (TextView) findViewAndBindClick(R.id.tv_cancel, true);
        deleteText.setText("删  除");
        findViewAndBindClick(R.id.tv_save, true);
        findViewAndBindClick(R.id.rl_skillLevel, true);
    }

    /**
     * 加载数据
     */
    private void loadSkillData() {
        skillId = getIntent().getStringExtra("skill_id");
        // The delete button is shown only when an existing skill is being edited.
        deleteText.setVisibility(TextUtils.isEmpty(skillId) ? View.GONE : View.VISIBLE);
        fillSkillFromResume();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The keyboard is hidden for every click before the click is dispatched.
        hideKeyboard();
        switch (v.getId()) {
            case R.id.tv_save:// 保存
                saveSkill();
                break;
            case R.id.tv_cancel:// 删除
                // Deletion needs a second confirmation; cancelling does nothing.
                CommonHintDialog dialog = new CommonHintDialog(this, "是否确定删除此信息", "确定", "取消");
                dialog.setListener(new CommonHintDialog.HintDialogListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        deleteSkill();
                    }
                });
                dialog.show();
                break;
            case R.id.rl_skillLevel:
                // The picker writes its choice into levelText. The callback then reads the level
                // code from levelText's view tag and falls back to "01" when the tag is empty.
                DatePickerHelper.getInstance().showPicker(this, levelText, "24", "", new DatePickerHelper.JobStateCallback() {
                    @Override
                    public void onSelected() {
                        skillLevel = TextUtils.isEmpty(CommonUtils.getViewTag(levelText)) ? "01" : CommonUtils.getViewTag(levelText);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 从简历填充数据
     */
    private void fillSkillFromResume() {
        try {
            // Prefilling applies only to an existing skill with a parsed resume. The whole list is
            // scanned, so if several entries share the id, the last one's values remain in the
            // fields. A missing field throws and ends the scan, keeping whatever was filled so
            // far.
            if (!TextUtils.isEmpty(skillId) && null != resumeData) {
                JSONArray award = resumeData.getJSONObject("data").getJSONArray("skill");
                for (int i = 0; i < award.length(); i++) {
                    JSONObject data = award.getJSONObject(i);
                    if (data.getString("skill_id").equals(skillId)) {
                        skillNameInput.setText(data.getString("skill_name"));
                        levelText.setText(data.getString("skill_level_text"));
                        skillLevel = TextUtils.isEmpty(data.getString("skill_level")) ? "01" : data.getString("skill_level");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    /**
     * 保存数据
     */
    private void saveSkill() {
        // The length check counts Java chars, so a one-character name is rejected, and so is a
        // 21-character one.
        if (TextUtils.isEmpty(skillNameInput.getText().toString())) {
            showTipDialog("请输入技能名称!");
            return;
        } else if (skillNameInput.getText().toString().length() < 2 || skillNameInput.getText().toString().length() > 20) {
            showTipDialog("请输入2-20个字符的技能名称");
            return;
        }
        showLoadingDialog("保存中...");
        params.clear();
        params.put("part", "skill");
        // skill_id and div_id both carry the current id, which is empty for a new skill.
        params.put("skill_id", skillId);
        params.put("div_id", skillId);
        params.put("resume_id", "");
        params.put("skill_name", skillNameInput.getText().toString());
        params.put("skill_level", skillLevel);
        params.put("skill_level_text", levelText.getText().toString());
        NetWorkRequest.request(this, "save_resume", params, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getBoolean("success")) {
                        // A new skill takes its id from the response before the cache is updated.
                        // The appended cache entry and any later save in this screen then use the
                        // server's id.
                        if (TextUtils.isEmpty(skillId)) {
                            skillId = object.getJSONObject("data").getString("skill_id");
                            updateResumeData(1);
                        } else {
                            updateResumeData(2);
                        }
                        setResult(RESULT_OK);
                        hideLoadingDialog("保存成功", true, true);
                    } else {
                        hideLoadingDialog("保存失败", false, false);
                    }
                } catch (JSONException e) {
                    hideLoadingDialog("保存失败", false, false);
                    e.getLocalizedMessage();
                }
            }
        });

    }

    /**
     * 删除记录
     */
    private void deleteSkill() {
        showLoadingDialog("删除中...");
        params.clear();
        params.put("part", "skill");
        params.put("div_id", skillId);
        NetWorkRequest.request(this, "delete_resume", params, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getBoolean("success")) {
                        updateResumeData(3);
                        setResult(RESULT_OK);
                        hideLoadingDialog("删除成功", true, true);
                    } else {
                        hideLoadingDialog("删除失败", false, false);
                    }
                } catch (JSONException e) {
                    hideLoadingDialog("删除失败", false, false);
                    e.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * Applies a completed server change to the parsed resume. Status 1 appends an entry built from
     * the current fields, 2 overwrites the first entry whose skill_id matches, and 3 replaces the
     * skill array with a copy lacking every entry with that id. The whole resume is then
     * serialized and saved to the cache, even when no entry matched. Nothing happens without a
     * parsed resume, and a JSON error skips the save.
     */
    public void updateResumeData(int status) {
        try {
            if (null != resumeData) {
                // This array is the live one inside resumeData, so appends and in-place edits
                // change the resume directly; deletion swaps in a new array instead.
                JSONArray array = resumeData.getJSONObject("data").getJSONArray("skill");
                JSONObject data;
                if (status == 1) {
                    data = new JSONObject();
                    data.put("skill_id", skillId);
                    data.put("skill_name", skillNameInput.getText().toString());
                    data.put("skill_level", skillLevel);
                    data.put("skill_level_text", levelText.getText().toString());
                    array.put(data);
                } else if (status == 2) {
                    for (int i = 0; i < array.length(); i++) {
                        data = array.getJSONObject(i);
                        if (data.getString("skill_id").equals(skillId)) {
                            data.put("skill_id", skillId);
                            data.put("skill_name", skillNameInput.getText().toString());
                            data.put("skill_level", skillLevel);
                            data.put("skill_level_text", levelText.getText().toString());
                            break;
                        }
                    }
                } else if (status == 3) {
                    JSONArray newArray = new JSONArray();
                    for (int i = 0; i < array.length(); i++) {
                        data = array.getJSONObject(i);
                        if (!data.getString("skill_id").equals(skillId)) {
                            newArray.put(data);
                        }
                    }
                    resumeData.getJSONObject("data").put("skill", newArray);
                }
                resumeCache.save(resumeData.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        CommonHintDialog hintDialog = new CommonHintDialog(this, "您正在修改，是否直接退出");
        hintDialog.setListener(new CommonHintDialog.HintDialogListener() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
        hintDialog.show();
    }
}
