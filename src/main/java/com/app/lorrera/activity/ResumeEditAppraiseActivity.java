/*
 * Edits the resume's self-appraisal text. onCreate fills the editor from the "content" intent
 * param and reads the cached resume to find the appraise_id of the last entry in data.appraise.
 * Saving checks the length and sends the text to save_resume with that id, which is empty for a
 * first save. On success it takes a new id from the answer and replaces data.appraise in the
 * cached resume with a single entry. It then finishes with RESULT_OK.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.callback.CacheEntry;
import com.app.lorrera.data.DataManager;
import com.app.lorrera.data.ResumeCache;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的简历-求职评价: edits the single data.appraise entry, starting from the "content" extra, and
 * mirrors the saved text into the cached resume.
 */
public class ResumeEditAppraiseActivity extends BaseActivity {
    private EditText contentEdit;
    private TextView contentSizeView;

    private String appraiseId = "";
    private JSONObject resumeJson = null;
    /**
     * Resume cache; onCreate reads the current user's entry, and the whole resume is saved back
     * after a successful save.
     */
    private ResumeCache resumeCache = DataManager.getInstance().getResumeCache();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_edit_appraise);
        initTitleBar();
        setTitle("求职评价");
        setTitleRight(true, "保存");
        contentEdit = findView(R.id.et_content);
        contentSizeView = findView(R.id.tv_contentSize);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Live counter against the 500-character limit checked on save; it counts the raw
                // text, while the save check trims it first.
                contentSizeView.setText(s.length() + "/500");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        contentEdit.setText(CommonUtils.getIntentParams(this).get("content"));

        try {
            CacheEntry cacheEntry = resumeCache.getEntry(CommonUtils.getUserId());
            // Without a cached resume, resumeJson stays null; the save still goes to the server,
            // but the cache is left alone.
            if (cacheEntry != null && cacheEntry.getContent() != null) {
                resumeJson = new JSONObject(cacheEntry.getContent());
                JSONArray array = resumeJson.getJSONObject("data").optJSONArray("appraise");
                if (array != null && array.length() > 0) {
                    // Takes the last entry's id, so with several entries only that one is sent.
                    // With no entries the id stays empty and is taken from the save answer.
                    appraiseId = array.getJSONObject(array.length() - 1).optString("appraise_id");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTitleRightClick() {
        super.onTitleRightClick();
        hideKeyboard();
        final String content = contentEdit.getText().toString().trim();
        // The trimmed length must lie in 10..500; for example, 9 characters padded with spaces
        // shows the tip and sends nothing.
        if (content.length() < 10 || content.length() > 500) {
            showTipDialog("请输入10-500字的求职评价");
            return;
        }
        showLoadingDialog("保存中...");
        HashMap<String, String> params = new HashMap<>();
        params.put("part", "appraise");
        // The id goes as both div_id and appraise_id, as ResumeEntryActivity sends it for its
        // parts.
        params.put("div_id", appraiseId);
        params.put("appraise_id", appraiseId);
        params.put("content", content);
        NetWorkRequest.request(this, "save_resume", params, response -> {
            try {
                JSONObject result = new JSONObject(response);
                if (result.optBoolean("success")) {
                    if (TextUtils.isEmpty(appraiseId)) {
                        appraiseId = result.getJSONObject("data").optString("appraise_id");
                    }
                    if (resumeJson != null) {
                        JSONObject item = new JSONObject().put("appraise_id", appraiseId).put("content", content);
                        // Replaces the whole array with the one saved entry, so any other cached
                        // entries are dropped.
                        resumeJson.getJSONObject("data").put("appraise", new JSONArray().put(item));
                        resumeCache.save(resumeJson.toString());
                    }
                    setResult(RESULT_OK);
                    dismissLoadingDialog();
                    ToastUtils.showToast("保存成功");
                    finish();
                } else {
                    hideLoadingDialog("保存失败", false, false);
                }
            } catch (JSONException e) {
                hideLoadingDialog("保存失败", false, false);
            }
        });
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }
}
