/*
 * Shared add, edit and delete flow for resume sections kept as arrays under data.<part> in the
 * cached resume JSON. A subclass passes part, layout and title to the constructor and supplies the
 * views, display, validation and field map. onCreate reads the "<part>_id" extra; when it is
 * present, the form is filled from the matching cached entry and its resume_id is remembered. Save
 * calls save_resume and delete calls delete_resume. Either way, updateCachedList then mirrors the
 * change into the cached array before the screen finishes with RESULT_OK.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的简历 entry screens (项目经验, 获奖经历): add, edit or delete one entry of data.&lt;part&gt; (extra
 * "&lt;part&gt;_id", empty for a new one) and mirror the change into the cached resume.
 */
public abstract class ResumeEntryActivity extends BaseActivity {
    /**
     * part names both the array under data and the request's part value. idKey is part + "_id",
     * used as the extra name, the request field and the key inside each entry.
     */
    private final String part, idKey, title;
    private final int layoutId;
    /** Date rows by id, with the view their year-month picker fills. */
    private final SparseArray<TextView> dateRows = new SparseArray<>();
    private TextView deleteView;

    private String entryId = "", resumeId = "";
    private JSONObject resumeJson = null;
    /**
     * Shared by save and delete, and cleared before each request.
     */
    private HashMap<String, String> requestParams = new HashMap<>();
    private ResumeCache resumeCache = DataManager.getInstance().getResumeCache();

    /**
     * Package-private; subclasses pass fixed values from a no-argument constructor, as
     * ResumeProjectActivity does with "project".
     */
    ResumeEntryActivity(String part, int layoutId, String title) {
        this.part = part;
        this.idKey = part + "_id";
        this.layoutId = layoutId;
        this.title = title;
    }

    /** Finds the entry's views. */
    protected abstract void initViews();

    /** Shows a stored entry. */
    protected abstract void showEntry(JSONObject item);

    /** The tip for input that can't be saved, or null. */
    protected abstract String checkInput();

    /** The entry's own fields, as sent and as cached. */
    protected abstract void putFields(Map<String, String> fields);

    /** Fields only the cached entry holds. */
    protected void putCachedFields(JSONObject item) throws JSONException {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        initTitleBar();
        setTitle(title);
        initViews();
        // tv_cancel is relabelled and used as the delete button.
        deleteView = findViewAndBindClick(R.id.tv_cancel, true);
        deleteView.setText("删  除");
        findViewAndBindClick(R.id.tv_save, true);

        entryId = getIntent().getStringExtra(idKey);
        // A null extra becomes empty, which marks a new entry: delete is hidden, the save sends
        // empty ids, and the new id is taken from the answer.
        if (entryId == null) entryId = "";
        deleteView.setVisibility(TextUtils.isEmpty(entryId) ? View.GONE : View.VISIBLE);
        loadEntry();
    }

    /** Binds a row that opens the year-month picker for its time view. */
    protected TextView bindDateRow(int rowId, int timeViewId) {
        findViewAndBindClick(rowId, true);
        TextView timeView = findView(timeViewId);
        // onClick looks the clicked id up here, so any bound row opens the picker without a case
        // of its own.
        dateRows.put(rowId, timeView);
        return timeView;
    }

    private void loadEntry() {
        try {
            CacheEntry cacheEntry = resumeCache.getEntry(CommonUtils.getUserId());
            if (cacheEntry != null && cacheEntry.getContent() != null) {
                resumeJson = new JSONObject(cacheEntry.getContent());
            }
            // Only an existing entry is looked up. data.<part> must then be an array, or
            // getJSONArray throws and the form stays empty.
            if (resumeJson != null && !TextUtils.isEmpty(entryId)) {
                JSONArray array = resumeJson.getJSONObject("data").getJSONArray(part);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    // Every entry with a matching id is shown in turn, so with a duplicate id the
                    // last match fills the form and supplies resume_id.
                    if (item.optString(idKey).equals(entryId)) {
                        showEntry(item);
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
        // Text of 7 characters or fewer, empty included, is returned unchanged.
        return date.length() > 7 ? date.substring(0, 7) : date;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideKeyboard();
        TextView timeView = dateRows.get(v.getId());
        if (timeView != null) {
            // Opens the picker on the row's own time view, with its current text as the starting
            // value.
            DatePickerHelper.getInstance().showPicker(this, timeView, timeView.getText().toString(), 2, "5", "");
        } else if (v.getId() == R.id.tv_save) {
            // checkInput returns null when the form can be saved; any other value is shown as a
            // tip and nothing is sent.
            String tip = checkInput();
            if (tip != null) {
                showTipDialog(tip);
            } else {
                saveEntry();
            }
        } else if (v.getId() == R.id.tv_cancel) {
            CommonHintDialog dialog = new CommonHintDialog(this, "是否确定删除此信息", "确定", "取消");
            dialog.setListener(new CommonHintDialog.HintDialogListener() {
                @Override
                public void onConfirm() {
                    deleteEntry();
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.show();
        }
    }

    private void saveEntry() {
        showLoadingDialog("保存中...");
        requestParams.clear();
        requestParams.put("part", part);
        // div_id and idKey both carry entryId, which is empty for a new entry.
        requestParams.put("div_id", entryId);
        requestParams.put(idKey, entryId);
        requestParams.put("resume_id", resumeId);
        putFields(requestParams);
        NetWorkRequest.request(this, "save_resume", requestParams, response -> {
            try {
                JSONObject result = new JSONObject(response);
                if (result.optBoolean("success")) {
                    // Decided before entryId is replaced by the server's id, because after that
                    // the id is no longer empty.
                    boolean isNew = TextUtils.isEmpty(entryId);
                    if (isNew) {
                        entryId = result.getJSONObject("data").optString(idKey);
                    }
                    // 1 appends the new entry; 2 rewrites the edited one in place.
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

    private void deleteEntry() {
        showLoadingDialog("删除中...");
        requestParams.clear();
        requestParams.put("part", part);
        requestParams.put("div_id", entryId);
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
     * 1 appends, 2 updates the entry with entryId, 3 removes it; then saves the whole resume.
     */
    private void updateCachedList(int handleType) {
        try {
            // Without a cached resume nothing is mirrored; the server change still stands and the
            // screen still finishes.
            if (resumeJson == null) return;
            JSONObject data = resumeJson.getJSONObject("data");
            JSONArray array = data.optJSONArray(part);
            JSONArray result = new JSONArray();
            // Copies every other entry and drops the one with entryId unless handleType is 2, so 3
            // removes it. For example, ids [a,b,c] with entryId b give [a,c] for 3 and [a,b',c]
            // for 2. A missing array counts as empty.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                if (!item.optString(idKey).equals(entryId)) {
                    result.put(item);
                } else if (handleType == 2) {
                    result.put(fillEntryJson(item));
                }
            }
            if (handleType == 1) {
                result.put(fillEntryJson(new JSONObject()));
            }
            data.put(part, result);
            resumeCache.save(resumeJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the form's fields over item's existing keys, so other keys already in a cached entry
     * survive an edit; putCachedFields runs last and can override them.
     */
    private JSONObject fillEntryJson(JSONObject item) throws JSONException {
        Map<String, String> fields = new HashMap<>();
        putFields(fields);
        item.put(idKey, entryId);
        item.put("resume_id", resumeId);
        for (Map.Entry<String, String> field : fields.entrySet()) {
            item.put(field.getKey(), field.getValue());
        }
        putCachedFields(item);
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
