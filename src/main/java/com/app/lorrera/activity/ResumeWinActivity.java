package com.app.lorrera.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.callback.CacheEntry;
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

/**
 * 我的简历-获奖经历: adds, edits or deletes one entry of data.winning (extra "winning_id", empty
 * for a new one) and mirrors the change into the cached resume.
 */
public class ResumeWinActivity extends BaseActivity {
    private EditText nameEdit, descEdit;
    private TextView timeView, deleteView;

    private String winningId = "", resumeId = "";
    private JSONObject resumeJson = null;
    private HashMap<String, String> requestParams = new HashMap<>();
    private ResumeCache resumeCache = DataManager.getInstance().getResumeCache();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_win);
        initTitleBar();
        setTitle("获奖经历");
        nameEdit = findView(R.id.et_winningName);
        descEdit = findView(R.id.et_winningDesc);
        timeView = findView(R.id.tv_winningTime);
        deleteView = findViewAndBindClick(R.id.tv_cancel, true);
        deleteView.setText("删  除");
        findViewAndBindClick(R.id.tv_save, true);
        findViewAndBindClick(R.id.rl_winningTime, true);

        winningId = getIntent().getStringExtra("winning_id");
        if (winningId == null) winningId = "";
        deleteView.setVisibility(TextUtils.isEmpty(winningId) ? View.GONE : View.VISIBLE);
        loadWinning();
    }

    private void loadWinning() {
        try {
            CacheEntry cacheEntry = resumeCache.getEntry(CommonUtils.getResumeCacheKey());
            if (cacheEntry != null && cacheEntry.getContent() != null) {
                resumeJson = new JSONObject(cacheEntry.getContent());
            }
            if (resumeJson != null && !TextUtils.isEmpty(winningId)) {
                JSONArray array = resumeJson.getJSONObject("data").getJSONArray("winning");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    if (item.optString("winning_id").equals(winningId)) {
                        nameEdit.setText(item.optString("winning_name"));
                        descEdit.setText(item.optString("winning_desc"));
                        timeView.setText(ResumeProjectActivity.yearMonth(item.optString("winning_time")));
                        resumeId = item.optString("resume_id");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideKeyboard();
        switch (v.getId()) {
            case R.id.tv_save:
                saveWinning();
                break;
            case R.id.tv_cancel:
                CommonHintDialog dialog = new CommonHintDialog(this, "是否确定删除此信息", "确定", "取消");
                dialog.setListener(new CommonHintDialog.HintDialogListener() {
                    @Override
                    public void onConfirm() {
                        deleteWinning();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                dialog.show();
                break;
            case R.id.rl_winningTime:
                DatePickerHelper.getInstance().showDatePicker(this, timeView, timeView.getText().toString(), 2, "5", "");
                break;
            default:
                break;
        }
    }

    private void saveWinning() {
        String name = nameEdit.getText().toString().trim();
        if (name.length() < 2 || name.length() > 30) {
            showTipDialog("请输入2-30个字符的奖项名称");
            return;
        } else if (TextUtils.isEmpty(timeView.getText().toString())) {
            showTipDialog("请选择获奖时间");
            return;
        }
        showLoadingDialog("保存中...");
        requestParams.clear();
        requestParams.put("part", "winning");
        requestParams.put("div_id", winningId);
        requestParams.put("winning_id", winningId);
        requestParams.put("resume_id", resumeId);
        requestParams.put("winning_name", name);
        requestParams.put("winning_desc", descEdit.getText().toString().trim());
        requestParams.put("winning_time", timeView.getText().toString() + "-01");
        NetWorkRequest.request(this, "save_resume", requestParams, response -> {
            try {
                JSONObject result = new JSONObject(response);
                if (result.optBoolean("success")) {
                    boolean isNew = TextUtils.isEmpty(winningId);
                    if (isNew) {
                        winningId = result.getJSONObject("data").optString("winning_id");
                    }
                    updateCachedList(isNew ? 1 : 2);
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

    private void deleteWinning() {
        showLoadingDialog("删除中...");
        requestParams.clear();
        requestParams.put("part", "winning");
        requestParams.put("div_id", winningId);
        NetWorkRequest.request(this, "delete_resume", requestParams, response -> {
            try {
                if (new JSONObject(response).optBoolean("success")) {
                    updateCachedList(3);
                    setResult(RESULT_OK);
                    dismissLoadingDialog();
                    ToastUtils.showToast("删除成功");
                    finish();
                } else {
                    hideLoadingDialog("删除失败", false, false);
                }
            } catch (JSONException e) {
                hideLoadingDialog("删除失败", false, false);
            }
        });
    }

    /**
     * 1 appends, 2 updates the entry with winningId, 3 removes it; then saves the whole resume.
     */
    private void updateCachedList(int handleType) {
        try {
            if (resumeJson == null) return;
            JSONObject data = resumeJson.getJSONObject("data");
            JSONArray array = data.optJSONArray("winning");
            JSONArray result = new JSONArray();
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                if (!item.optString("winning_id").equals(winningId)) {
                    result.put(item);
                } else if (handleType == 2) {
                    result.put(fillWinningJson(item));
                }
            }
            if (handleType == 1) {
                result.put(fillWinningJson(new JSONObject()));
            }
            data.put("winning", result);
            resumeCache.save(resumeJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private JSONObject fillWinningJson(JSONObject item) throws JSONException {
        String time = timeView.getText().toString();
        item.put("winning_id", winningId);
        item.put("resume_id", resumeId);
        item.put("winning_name", nameEdit.getText().toString().trim());
        item.put("winning_desc", descEdit.getText().toString().trim());
        item.put("winning_time", time + "-01");
        // The editor lists short_time, e.g. "2018.05".
        item.put("short_time", time.replace("-", "."));
        return item;
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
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
