/*
 * Adds, edits or deletes one language entry in the current user's resume. The constructor loads
 * the cached resume JSON. When the intent carries a language_id, the matching item in
 * data.language fills the form and the delete button appears. Language type comes from a
 * single-choice picker, and level from a picker helper that leaves a code in the view's tag.
 * Saving or deleting calls the server; on success, updateLocalData mirrors the change into the
 * cached array and the activity closes with RESULT_OK.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.callback.CacheEntry;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.data.DataManager;
import com.app.lorrera.data.ResumeCache;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.DatePickerHelper;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.CommonHintDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResumeLanguageActivity extends BaseActivity {

    private EditText certificatesEdit;
    private TextView languageNameView;
    private TextView levelView;
    private TextView deleteView;
    /**
     * Empty means a new entry. It is set from the intent when editing, and from the server
     * response after a first save.
     */
    private String languageId = "";
    private String languageTypeCode;
    private String resumeId = "";
    /**
     * Level code "01" is used until the user picks a level or an existing entry is loaded; the
     * type code gets the same default in the constructor.
     */
    private String skillLevelCode = "01";
    private HashMap<String, String> requestParams = new HashMap<>();
    /**
     * Cached resume document; null disables both form filling and every cache update.
     */
    private JSONObject languageData = null;
    private ResumeCache dataStore;

    /**
     * Only null content is skipped here. Malformed JSON is caught and leaves languageData null.
     */
    public ResumeLanguageActivity() {
        languageTypeCode = "01";
        dataStore = DataManager.getInstance().getResumeCache();
        CacheEntry entry = dataStore.getEntry(CommonUtils.getUserId());
        if (entry != null) {
            try {
                if (entry.getContent() != null) {
                    languageData = new JSONObject(entry.getContent());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_language);
        initViews();
        loadFromIntent();
    }

    private void initViews() {
        initTitleBar();
        setTitle("语言能力");
        setTitleRightVisible(false);
        certificatesEdit = (EditText) findViewById(R.id.et_languageCertificate);
        languageNameView = (TextView) findView(R.id.tv_languageName);
        levelView = (TextView) findView(R.id.tv_languageLevel);
        deleteView = (TextView) findViewAndBindClick(R.id.tv_cancel, true);
        deleteView.setText("删  除");
        findViewAndBindClick(R.id.tv_save, true);
        findViewAndBindClick(R.id.rl_languageName, true);
        findViewAndBindClick(R.id.rl_languageLevel, true);
    }

    // 获取传参数据
    private void loadFromIntent() {
        // A missing extra gives null, which TextUtils.isEmpty treats as empty, so the delete
        // button stays hidden and the form starts blank.
        languageId = getIntent().getStringExtra("language_id");
        deleteView.setVisibility(TextUtils.isEmpty(languageId) ? View.GONE : View.VISIBLE);
        fillFromData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideKeyboard();
        switch (v.getId()) {
            case R.id.rl_languageName:
                requestParams.clear();
                requestParams.put("titleName", "语言能力");
                requestParams.put("parentcode", "");
                // Fixed list of language choices. The picker returns the chosen name and code
                // under request code 257.
                requestParams.put("selectData", "[{'code':'01','name':'英语'},{'code':'02','name':'日语'},{'code':'03','name':'韩语'},{'code':'04','name':'德语'},{'code':'05','name':'法语'},{'code':'06','name':'俄语'},{'code':'07','name':'西班牙语'},{'code':'08','name':'葡萄牙语'},{'code':'09','name':'意大利语'},{'code':10,'name':'阿拉伯语'},{'code':11,'name':'普通话'},{'code':12,'name':'其他语种'},{'code':13,'name':'粤语'}]");
                requestParams.put("widgetSelectedKey", "singleSelected");
                CommonUtils.startActivity(this, CommonCodeMultiSelectActivity.class, requestParams, 257);
                break;
            case R.id.rl_languageLevel:
                // The helper writes the chosen level text into levelView and its code into that
                // view's tag. The callback reads the tag back, falling back to "01" when the tag
                // is empty.
                DatePickerHelper.getInstance().showPicker(ResumeLanguageActivity.this, levelView, "24", "", new DatePickerHelper.JobStateCallback() {
                    @Override
                    public void onSelected() {
                        skillLevelCode = TextUtils.isEmpty(CommonUtils.getViewTag(levelView)) ? "01" : CommonUtils.getViewTag(levelView);
                    }
                });
                break;
            case R.id.tv_cancel:
                // Deletion needs explicit confirmation; cancelling does nothing.
                CommonHintDialog d = new CommonHintDialog(this, "是否确定删除此信息", "确定", "取消");
                d.setListener(new CommonHintDialog.HintDialogListener() {
                    @Override
                    public void onConfirm() {
                        deleteLanguage();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                d.show();
                break;
            case R.id.tv_save:
                saveLanguage();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer to the language picker updates the shown name and the type code
        // sent on save.
        if (requestCode == 257 && resultCode == RESULT_OK) {
            try {
                if (data != null) {
                    languageNameView.setText(data.getStringExtra("name"));
                    languageTypeCode = data.getStringExtra("code");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scans data.language for the item whose language_id matches. getString throws on any missing
     * key, so an incomplete item stops filling at that point and the remaining views keep their
     * defaults.
     */
    private void fillFromData() {
        try {
            if (languageData != null) {
                if (!TextUtils.isEmpty(languageId)) {
                    JSONArray languageArray = languageData.getJSONObject("data").getJSONArray("language");
                    for (int i = 0; i < languageArray.length(); i++) {
                        JSONObject j = languageArray.getJSONObject(i);
                        if (j.getString("language_id").equals(languageId)) {
                            languageNameView.setText(j.getString("language_type_text"));
                            languageTypeCode = j.getString("language_type");
                            resumeId = j.getString("resume_id");
                            skillLevelCode = j.getString("skill_level");
                            levelView.setText(j.getString("skill_level_text"));
                            certificatesEdit.setText(j.getString("certificates"));
                        }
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

    private void saveLanguage() {
        // The shown language name is the only required field; level and certificates may stay
        // empty.
        String language = languageNameView.getText().toString();
        if (TextUtils.isEmpty(language)) {
            showTipDialog("请选择语种!");
        } else {
            showLoadingDialog("保存中...");
            requestParams.clear();
            requestParams.put("part", "language");
            // The same id goes out as div_id and work_id, and both are empty for a new entry. The
            // certificate text is also sent under two keys.
            requestParams.put("div_id", languageId);
            requestParams.put("work_id", languageId);
            requestParams.put("resume_id", resumeId);
            requestParams.put("language_type", languageTypeCode);
            requestParams.put("skill_level", skillLevelCode);
            requestParams.put("certificates", certificatesEdit.getText().toString());
            requestParams.put("skill_level_text", levelView.getText().toString());
            requestParams.put("language_type_text", language);
            requestParams.put("language_certs", certificatesEdit.getText().toString());
            NetWorkRequest.request(ResumeLanguageActivity.this, "save_resume", requestParams, new StringCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject mJson = new JSONObject(response);
                        // A new entry takes its id from data.language_id in the response so its
                        // cached copy can be matched later, and it is then appended (1). An
                        // existing entry is updated in place (2).
                        if (mJson.getBoolean("success")) {
                            if (TextUtils.isEmpty(languageId)) {
                                languageId = mJson.getJSONObject("data").getString("language_id");
                                updateLocalData(1);
                            } else {
                                updateLocalData(2);
                            }
                            setResult(RESULT_OK);
                            hideLoadingDialog("保存成功", true, true);
                        } else {
                            // On a false success, the dialog shows a failure text and a toast
                            // shows the server's msg.
                            hideLoadingDialog("保存失败", false, false);
                            ToastUtils.showToast(mJson.getString("msg"));
                        }
                    } catch (JSONException e) {
                        hideLoadingDialog("保存失败", false, false);
                        e.getLocalizedMessage();
                    }
                }
            });

        }
    }

    /**
     * Reachable only from the delete button, which is visible just when languageId is non-empty.
     * On success the entry is dropped from the cache (3).
     */
    private void deleteLanguage() {
        showLoadingDialog("删除中...");
        requestParams.clear();
        requestParams.put("part", "language");
        requestParams.put("div_id", languageId);
        NetWorkRequest.request(ResumeLanguageActivity.this, "delete_resume", requestParams, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject mJson = new JSONObject(response);
                    if (mJson.getBoolean("success")) {
                        updateLocalData(3);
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

    // 1 adds, 2 updates and 3 removes the current language in the cached resume
    public void updateLocalData(int method) {
        try {
            if (languageData != null) {
                JSONArray languageArray = languageData.getJSONObject("data").getJSONArray("language");
                if (method == 1) {
                    JSONObject json = new JSONObject();
                    fillLanguageJson(json);
                    languageArray.put(json);
                } else if (method == 2) {
                    // Update stops at the first item with a matching id.
                    for (int i = 0; i < languageArray.length(); i++) {
                        JSONObject j = languageArray.getJSONObject(i);
                        if (j.getString("language_id").equals(languageId)) {
                            fillLanguageJson(j);
                            break;
                        }

                    }
                } else if (method == 3) {
                    // Removal rebuilds the array without any item carrying the current id and puts
                    // it back as data.language, so every duplicate of that id is dropped.
                    JSONArray newArray = new JSONArray();
                    for (int i = 0; i < languageArray.length(); i++) {
                        JSONObject j = languageArray.getJSONObject(i);
                        if (!j.getString("language_id").equals(languageId)) {
                            newArray.put(j);
                        }
                    }
                    languageData.getJSONObject("data").put("language", newArray);
                }
                // Every method stores the whole resume document back, so other sections are kept.
                // Nothing is stored when no cached resume was loaded, or when data.language is
                // missing and getJSONArray throws.
                dataStore.save(languageData.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the form's current values using the same keys fillFromData reads, so a saved item can
     * be reopened for editing.
     */
    private void fillLanguageJson(JSONObject json) throws JSONException {
        json.put("resume_id", resumeId);
        json.put("language_id", languageId);
        json.put("language_type", languageTypeCode);
        json.put("skill_level", skillLevelCode);
        json.put("certificates", certificatesEdit.getText().toString());
        json.put("skill_level_text", levelView.getText().toString().trim());
        json.put("language_type_text", languageNameView.getText().toString().trim());
    }

    @Override
    public void onBackPressed() {
        CommonHintDialog dialog = new CommonHintDialog(this, "您正在修改，是否直接退出");
        dialog.setListener(new CommonHintDialog.HintDialogListener() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }
}
