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
 * 我的简历-项目经验: adds, edits or deletes one entry of data.project (extra "project_id", empty
 * for a new one) and mirrors the change into the cached resume.
 */
public class ResumeProjectActivity extends BaseActivity {
    private EditText nameEdit, dutyEdit, detailEdit;
    private TextView startTimeView, endTimeView, deleteView;

    private String projectId = "", resumeId = "";
    private JSONObject resumeJson = null;
    private HashMap<String, String> requestParams = new HashMap<>();
    private ResumeCache resumeCache = DataManager.getInstance().getResumeCache();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_project);
        initTitleBar();
        setTitle("项目经验");
        nameEdit = findView(R.id.et_projectName);
        dutyEdit = findView(R.id.et_projectDuty);
        detailEdit = findView(R.id.et_projectDetail);
        startTimeView = findView(R.id.tv_projectStartTime);
        endTimeView = findView(R.id.tv_projectEndTime);
        deleteView = findViewAndBindClick(R.id.tv_cancel, true);
        deleteView.setText("删  除");
        findViewAndBindClick(R.id.tv_save, true);
        findViewAndBindClick(R.id.rl_projectStartTime, true);
        findViewAndBindClick(R.id.rl_projectEndTime, true);

        projectId = getIntent().getStringExtra("project_id");
        if (projectId == null) projectId = "";
        deleteView.setVisibility(TextUtils.isEmpty(projectId) ? View.GONE : View.VISIBLE);
        loadProject();
    }

    private void loadProject() {
        try {
            CacheEntry cacheEntry = resumeCache.getEntry(CommonUtils.getResumeCacheKey());
            if (cacheEntry != null && cacheEntry.getContent() != null) {
                resumeJson = new JSONObject(cacheEntry.getContent());
            }
            if (resumeJson != null && !TextUtils.isEmpty(projectId)) {
                JSONArray array = resumeJson.getJSONObject("data").getJSONArray("project");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    if (item.optString("project_id").equals(projectId)) {
                        nameEdit.setText(item.optString("project_name"));
                        dutyEdit.setText(item.optString("duty"));
                        detailEdit.setText(item.optString("project_detail"));
                        startTimeView.setText(yearMonth(item.optString("start_time")));
                        endTimeView.setText(yearMonth(item.optString("end_time")));
                        resumeId = item.optString("resume_id");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** "2015-09-01" as the picker's "2015-09". */
    static String yearMonth(String date) {
        return date.length() > 7 ? date.substring(0, 7) : date;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideKeyboard();
        switch (v.getId()) {
            case R.id.tv_save:
                saveProject();
                break;
            case R.id.tv_cancel:
                CommonHintDialog dialog = new CommonHintDialog(this, "是否确定删除此信息", "确定", "取消");
                dialog.setListener(new CommonHintDialog.HintDialogListener() {
                    @Override
                    public void onConfirm() {
                        deleteProject();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                dialog.show();
                break;
            case R.id.rl_projectStartTime:
                DatePickerHelper.getInstance().showDatePicker(this, startTimeView, startTimeView.getText().toString(), 2, "5", "");
                break;
            case R.id.rl_projectEndTime:
                DatePickerHelper.getInstance().showDatePicker(this, endTimeView, endTimeView.getText().toString(), 2, "5", "");
                break;
            default:
                break;
        }
    }

    private void saveProject() {
        String name = nameEdit.getText().toString().trim();
        String start = startTimeView.getText().toString();
        String end = endTimeView.getText().toString();
        if (name.length() < 2 || name.length() > 50) {
            showTipDialog("请输入2-50个字符的项目名称");
            return;
        } else if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
            showTipDialog("请选择项目时间");
            return;
        } else if (start.compareTo(end) > 0) {
            // Both read yyyy-MM, so text order is date order.
            showTipDialog("结束时间必须大于开始时间");
            return;
        }
        showLoadingDialog("保存中...");
        requestParams.clear();
        requestParams.put("part", "project");
        requestParams.put("div_id", projectId);
        requestParams.put("project_id", projectId);
        requestParams.put("resume_id", resumeId);
        requestParams.put("project_name", name);
        requestParams.put("duty", dutyEdit.getText().toString().trim());
        requestParams.put("project_detail", detailEdit.getText().toString().trim());
        requestParams.put("start_time", start + "-01");
        requestParams.put("end_time", end + "-01");
        NetWorkRequest.request(this, "save_resume", requestParams, response -> {
            try {
                JSONObject result = new JSONObject(response);
                if (result.optBoolean("success")) {
                    boolean isNew = TextUtils.isEmpty(projectId);
                    if (isNew) {
                        projectId = result.getJSONObject("data").optString("project_id");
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

    private void deleteProject() {
        showLoadingDialog("删除中...");
        requestParams.clear();
        requestParams.put("part", "project");
        requestParams.put("div_id", projectId);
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
     * 1 appends, 2 updates the entry with projectId, 3 removes it; then saves the whole resume.
     */
    private void updateCachedList(int handleType) {
        try {
            if (resumeJson == null) return;
            JSONObject data = resumeJson.getJSONObject("data");
            JSONArray array = data.optJSONArray("project");
            JSONArray result = new JSONArray();
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                if (!item.optString("project_id").equals(projectId)) {
                    result.put(item);
                } else if (handleType == 2) {
                    result.put(fillProjectJson(item));
                }
            }
            if (handleType == 1) {
                result.put(fillProjectJson(new JSONObject()));
            }
            data.put("project", result);
            resumeCache.save(resumeJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private JSONObject fillProjectJson(JSONObject item) throws JSONException {
        item.put("project_id", projectId);
        item.put("resume_id", resumeId);
        item.put("project_name", nameEdit.getText().toString().trim());
        item.put("duty", dutyEdit.getText().toString().trim());
        item.put("project_detail", detailEdit.getText().toString().trim());
        item.put("start_time", startTimeView.getText().toString() + "-01");
        item.put("end_time", endTimeView.getText().toString() + "-01");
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
