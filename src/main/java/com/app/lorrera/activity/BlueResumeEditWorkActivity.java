/*
 * onCreate reads workId, isVoice and isServer from the param map and fills the form from the
 * passed work object, or from an empty one if workObject is missing or is not JSON. Both save and
 * delete end in finishWith. When isServer is false the entry goes back as an activity result. When
 * it is true the cached resume's work array is rebuilt around workId and sent with
 * save_resume_json, and it is written back to the ResumeCache only after the server reports
 * success. Clip playback uses the shared VoicePlayerRecorder, which onDestroy stops.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.callback.CacheEntry;
import com.app.lorrera.data.DataManager;
import com.app.lorrera.data.ResumeCache;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.DatePickerHelper;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.utils.VoicePlayerRecorder;
import com.app.lorrera.widget.CommonHintDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adds or edits one work entry of the simplified resume (param map: work_id, workObject, is_voice,
 * whichPage). A text entry holds station and company; a voice entry ("is_voice" 1) keeps its
 * recorded clips ("path##seconds"), which can be played. Without whichPage (the creation wizard)
 * the entry goes back as "workObject"/"workId" ("666" = deleted); otherwise the cached resume's
 * work list is changed and saved.
 */
public class BlueResumeEditWorkActivity extends BaseActivity {

    /**
     * saveWork writes into this same object, so keys it does not touch, such as the clip arrays of
     * a voice entry, stay in the saved entry.
     */
    private JSONObject work;
    /**
     * Empty for a new entry. In that case the delete button is hidden and saveWork assigns a
     * generated id.
     */
    private String workId;
    /**
     * isServer is true whenever whichPage is non-empty, whatever its value.
     */
    private boolean isVoice, isServer;
    private TextView startTimeView, endTimeView;
    private EditText positionInput, companyInput;
    /**
     * Obtained when the object is constructed, before onCreate runs. finishWith reads the resume
     * from it and saves it back there after a successful request.
     */
    private ResumeCache resumeStore = DataManager.getInstance().getResumeCache();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_resume_edit_work);
        HashMap<String, String> params = CommonUtils.getIntentParams(this);
        workId = CommonUtils.getMapValue(params, "work_id");
        isVoice = "1".equals(CommonUtils.getMapValue(params, "is_voice"));
        isServer = !TextUtils.isEmpty(CommonUtils.getMapValue(params, "whichPage"));
        try {
            work = new JSONObject(CommonUtils.getMapValue(params, "workObject"));
        } catch (Exception e) {
            work = new JSONObject();
        }
        initTitleBar();
        setTitle("工作经历");
        startTimeView = findView(R.id.tv_startTime);
        endTimeView = findView(R.id.tv_endTime);
        positionInput = findView(R.id.et_positionName);
        companyInput = findView(R.id.et_companyName);
        findViewAndBindClick(R.id.rl_startTime, true);
        findViewAndBindClick(R.id.rl_endTime, true);
        findViewAndBindClick(R.id.tv_save, true);
        findViewAndBindClick(R.id.tv_cancel, true).setVisibility(TextUtils.isEmpty(workId) ? View.GONE : View.VISIBLE);

        startTimeView.setText(CommonUtils.formatDate(work.optString("start_time")));
        String end = CommonUtils.formatDate(work.optString("end_time"));
        // For an existing entry an empty end date means the job is current and shows as "至今". A
        // new entry starts with both dates empty.
        endTimeView.setText(TextUtils.isEmpty(end) && !TextUtils.isEmpty(workId) ? "至今" : end);
        positionInput.setText(work.optString("station"));
        companyInput.setText(work.optString("company_name"));
        // Voice entries have no typed station or company, so those inputs are hidden and the clips
        // are listed instead.
        positionInput.setVisibility(isVoice ? View.GONE : View.VISIBLE);
        companyInput.setVisibility(isVoice ? View.GONE : View.VISIBLE);
        if (isVoice) {
            // Company clips are listed first, then content clips, all in the same list layout.
            showClips(work.optJSONArray("company_voice"));
            showClips(work.optJSONArray("content_voice"));
        }
    }

    private void showClips(JSONArray clips) {
        LinearLayout voiceList = findView(R.id.ll_voiceList);
        // A null array adds no rows.
        for (int i = 0; clips != null && i < clips.length(); i++) {
            final String clip = clips.optString(i);
            View item = LayoutInflater.from(this).inflate(R.layout.activity_blue_resume_work_voice_item, voiceList, false);
            ((TextView) item.findViewById(R.id.tv_voiceTime)).setText(clip.substring(clip.lastIndexOf("##") + 2) + "\"");
            // The delete control is hidden, so clips can be played here but not removed.
            item.findViewById(R.id.tv_voiceDelete).setVisibility(View.GONE);
            RelativeLayout animLayout = (RelativeLayout) item.findViewById(R.id.rl_voiceAnimation);
            final ImageView animImage = new ImageView(this);
            animImage.setImageResource(R.drawable.work_voice_play_anima);
            animLayout.addView(animImage);
            // The path passed to the player is the text before the last "##"; animImage is handed
            // to the player together with it.
            animLayout.setOnClickListener(v -> VoicePlayerRecorder.getInstance().play(this,
                    clip.substring(0, clip.lastIndexOf("##")), animImage, 4));
            voiceList.addView(item);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_startTime:
                // The picker is given the text view itself, and saveWork reads the dates back from
                // these views rather than from separate fields.
                DatePickerHelper.getInstance().showPicker(this, startTimeView, 2, "2", "");
                break;
            case R.id.rl_endTime:
                // The end picker also offers "至今", which saveWork stores as an empty end_time.
                DatePickerHelper.getInstance().showPicker(this, endTimeView, "", 2, "2", "至今", "");
                break;
            case R.id.tv_save:
                saveWork();
                break;
            case R.id.tv_cancel:
                // The delete goes ahead only after the user confirms; it then calls finishWith
                // with null.
                CommonHintDialog dialog = new CommonHintDialog(this, "是否确定删除此信息", "确定", "取消");
                dialog.setListener(new CommonHintDialog.HintDialogListener() {
                    @Override
                    public void onConfirm() {
                        finishWith(null);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                dialog.show();
                break;
        }
    }

    private void saveWork() {
        // Shown dates may read "2015.03"; they are saved as "2015-03-01".
        String start = startTimeView.getText().toString().replace('.', '-');
        String end = endTimeView.getText().toString().replace('.', '-');
        // Both dates are required. "至今" counts as a filled end date.
        if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
            showTipDialog("请选择入职和离职时间!");
            return;
        }
        // Voice entries skip this check because their inputs are hidden.
        if (!isVoice && (TextUtils.isEmpty(positionInput.getText()) || TextUtils.isEmpty(companyInput.getText()))) {
            showTipDialog("请填写职位和公司名称!");
            return;
        }
        try {
            // The generated id is kept in workId, so finishWith can return it and also match it in
            // the cached list.
            if (TextUtils.isEmpty(workId)) workId = CommonUtils.generateId();
            work.put("work_id", workId);
            work.put("is_voice", isVoice ? "1" : "0");
            // "-01" is always appended to the start date. The end date gets it too unless it reads
            // "至今", which is stored as an empty string; onCreate reads that back as a current job.
            work.put("start_time", start + "-01");
            work.put("end_time", "至今".equals(end) ? "" : end + "-01");
            if (!isVoice) {
                work.put("station", positionInput.getText().toString());
                work.put("company_name", companyInput.getText().toString());
            }
            finishWith(work);
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /** entry null means delete. */
    private void finishWith(JSONObject entry) {
        // Wizard path: the caller receives the entry text, or "666" for a delete, plus workId.
        // Nothing is saved here.
        if (!isServer) {
            Intent intent = new Intent();
            intent.putExtra("workObject", entry == null ? "666" : entry.toString());
            intent.putExtra("workId", workId);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        try {
            // The resume must already be cached for this user. A missing cache entry, or content
            // without a data object, throws and is reported as a failed save.
            CacheEntry cache = resumeStore.getEntry(CommonUtils.getUserId());
            final JSONObject resume = new JSONObject(cache.getContent());
            // The list is rebuilt rather than edited in place. The entry with a matching work_id
            // is replaced by the new one, or dropped when entry is null, and every other entry
            // keeps its position.
            JSONArray works = new JSONArray();
            JSONArray old = resume.getJSONObject("data").optJSONArray("work");
            boolean found = false;
            for (int i = 0; old != null && i < old.length(); i++) {
                JSONObject item = old.optJSONObject(i);
                if (TextUtils.equals(item.optString("work_id"), workId)) {
                    found = true;
                    if (entry != null) works.put(entry);
                } else {
                    works.put(item);
                }
            }
            // An id that is not in the list is appended at the end, unless this is a delete.
            if (!found && entry != null) works.put(entry);
            // The new list goes into the local resume copy now, but reaches the cache only after
            // the server accepts it.
            resume.getJSONObject("data").put("work", works);
            HashMap<String, String> request = new HashMap<>();
            // Only the work array is sent, wrapped in an object under "work", together with
            // is_simple set to "1".
            request.put("json", new JSONObject().put("work", works).toString());
            request.put("is_simple", "1");
            showLoadingDialog("保存中...");
            NetWorkRequest.request(this, "save_resume_json", request, response -> {
                try {
                    JSONObject json = new JSONObject(response);
                    // On success the updated resume is cached and RESULT_OK is set before
                    // hideLoadingDialog runs. Otherwise the server's msg is shown and the cache
                    // stays as it was.
                    if (json.optBoolean("success")) {
                        resumeStore.save(resume.toString());
                        setResult(RESULT_OK);
                        hideLoadingDialog("保存成功", true, true);
                    } else {
                        dismissLoadingDialog();
                        ToastUtils.showToast(json.optString("msg"));
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed is reported as a failed save, and the cache is
                    // not touched.
                    hideLoadingDialog("保存失败", false, false);
                }
            });
        } catch (Exception e) {
            ToastUtils.showToast("保存失败");
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The player is a shared instance, so a clip started from this screen is stopped here.
        VoicePlayerRecorder.getInstance().stopPlay();
        super.onDestroy();
    }
}
