/*
 * Edits one certificate entry of the current user's cached resume and keeps that cache in step
 * with the server. The constructor parses the cached resume JSON. onCreate then reads the
 * "certificate_id" extra and fills the form from the matching item in data.certificate. Save and
 * delete each send a request, and only on a successful response do they patch the certificate
 * array in resumeJson and write the whole resume back through resumeCache. certificateId,
 * resumeId, resumeJson and requestParams are shared by these steps, and certificateId decides
 * whether a save creates or updates an entry.
 */
package com.app.lorrera.activity;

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
import com.app.lorrera.widget.CommonHintDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能描述：我的简历-证书
 */
public class ResumeCertificateActivity extends BaseActivity {
    private EditText certificateNameEdit;                 //证书名称
    private TextView gainTimeView;                       //获得时间
    private TextView deleteView;

    /**
     * Empty strings mean a new certificate; when editing, loadCertificate fills both from the
     * cached item.
     */
    private String certificateId = "", resumeId = "";
    /**
     * Whole cached resume with the list under data.certificate; it stays null when there is no
     * cache entry or its content fails to parse, and then loading and cache updates are skipped.
     */
    private JSONObject resumeJson = null;
    /**
     * Shared by the save and delete requests and cleared before each one is built.
     */
    private HashMap<String, String> requestParams = new HashMap<>();
    private ResumeCache resumeCache = DataManager.getInstance().getResumeCache();

    public ResumeCertificateActivity() {
        // Runs at construction, before onCreate, so the cache is read once per activity instance
        // and later saves patch this same parsed object.
        CacheEntry cacheEntry = resumeCache.getEntry(CommonUtils.getUserId());
        if (cacheEntry != null) {
            try {
                if (cacheEntry.getContent() != null) {
                    resumeJson = new JSONObject(cacheEntry.getContent());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_certificate);

        initViews();
        initData();
    }

    private void initViews() {
        initTitleBar();
        setTitleRightVisible(false);

        certificateNameEdit = (EditText) findViewById(R.id.et_certificateName);
        gainTimeView = (TextView) findView(R.id.tv_certificateGetTime);
        deleteView = (TextView) findViewAndBindClick(R.id.tv_cancel, true);
        deleteView.setText("删  除");
        findViewAndBindClick(R.id.tv_save, true);
        findViewAndBindClick(R.id.rl_certificateGetTime, true);
    }

    private void initData() {
        certificateId = getIntent().getStringExtra("certificate_id");
        // Delete is offered only when an id was passed in; a missing extra gives null, which
        // TextUtils.isEmpty treats as a new entry.
        deleteView.setVisibility(TextUtils.isEmpty(certificateId) ? View.GONE : View.VISIBLE);

        setTitle("证书");
        loadCertificate();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideKeyboard();
        switch (v.getId()) {
            case R.id.tv_save:
                saveCertificate();
                break;
            case R.id.tv_cancel:
                // Deletion needs confirmation: deleteCertificate runs only from onConfirm, and
                // cancelling does nothing.
                CommonHintDialog dialog = new CommonHintDialog(ResumeCertificateActivity.this, "是否确定删除此信息", "确定", "取消");
                dialog.setListener(new CommonHintDialog.HintDialogListener() {
                    @Override
                    public void onConfirm() {
                        deleteCertificate();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                dialog.show();
                break;
            case R.id.rl_certificateGetTime:
                DatePickerHelper.getInstance().showPicker(ResumeCertificateActivity.this, gainTimeView, 3, "4", "");
                break;
            default:
                break;
        }
    }

    private void loadCertificate() {
        String gainTimeStr;
        try {
            // The lookup is a linear scan comparing each item's certificate_id; any missing key
            // throws a JSONException, which is printed and leaves the remaining fields unfilled.
            if (resumeJson != null && !TextUtils.isEmpty(certificateId)) {
                JSONArray certificateArray = resumeJson.getJSONObject("data").getJSONArray("certificate");
                for (int i = 0; i < certificateArray.length(); i++) {
                    JSONObject itemObj = certificateArray.getJSONObject(i);

                    if (itemObj.getString("certificate_id").equals(certificateId)) {
                        certificateNameEdit.setText(itemObj.getString("certificate_name"));

                        gainTimeStr = itemObj.getString("gain_time");
                        // An empty formatYear result leaves the view blank; otherwise that result
                        // is shown with 年 appended.
                        gainTimeView.setText(CommonUtils.formatYear(gainTimeStr).equals("") ? "" : CommonUtils.formatYear(gainTimeStr) + "年");

                        resumeId = itemObj.getString("resume_id");
                        certificateId = itemObj.getString("certificate_id");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveCertificate() {
        String certificateNameStr = certificateNameEdit.getText().toString();

        // Checks run in order (empty name, then length outside 2 to 20 characters, then empty gain
        // time); the first failure shows a tip and returns before any request is sent.
        if (TextUtils.isEmpty(certificateNameStr)) {
            showTipDialog("请输入证书名称!");
            return;
        } else if (certificateNameStr.length() < 2 || certificateNameStr.length() > 20) {
            showTipDialog("请输入2-20个字符的证书名称");
            return;
        }

        if (TextUtils.isEmpty(gainTimeView.getText().toString())) {
            showTipDialog("请输入获得证书时间!");
            return;
        }

        showLoadingDialog("保存中...");

        requestParams.clear();
        requestParams.put("part", "certificate");
        // div_id and certificate_id both carry the current id, which is empty for a new
        // certificate.
        requestParams.put("div_id", certificateId);

        requestParams.put("certificate_id", certificateId);
        requestParams.put("resume_id", resumeId);
        requestParams.put("certificate_name", certificateNameStr);
        // Only the first four characters of the shown time are kept, with "-01-01" appended, so
        // "2018年" becomes "2018-01-01".
        requestParams.put("gain_time", gainTimeView.getText().toString().substring(0, 4) + "-01-01");

        NetWorkRequest.request(this, "save_resume", requestParams, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response);

                    if (result.getBoolean("success")) {
                        // An empty id means this save created the entry, so the server's
                        // data.certificate_id is adopted before caching and the new cached item
                        // carries it; otherwise the existing item is updated in place.
                        if (TextUtils.isEmpty(certificateId)) {
                            certificateId = result.getJSONObject("data").getString("certificate_id");
                            updateCachedList(1);
                        } else {
                            updateCachedList(2);
                        }

                        // RESULT_OK tells the caller the certificate list changed.
                        setResult(RESULT_OK);
                        hideLoadingDialog("保存成功", true, true);
                    } else {
                        hideLoadingDialog("保存失败", false, false);
                    }

                } catch (JSONException e) {
                    // A response that is not JSON, or lacks the success key, is reported as a
                    // failed save.
                    hideLoadingDialog("保存失败", false, false);
                    e.getLocalizedMessage();
                }
            }
        });
    }

    private void deleteCertificate() {
        showLoadingDialog("删除中...");

        requestParams.clear();
        requestParams.put("part", "certificate");
        // Delete sends only the part and div_id, and the cache is changed only after the server
        // reports success.
        requestParams.put("div_id", certificateId);

        NetWorkRequest.request(this, "delete_resume", requestParams, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response);

                    if (result.getBoolean("success")) {
                        updateCachedList(3);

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
     * handleType 1 appends, 2 updates and 3 removes; each branch mutates resumeJson in place, and
     * then the whole resume is serialised back to the cache. Any other value changes nothing but
     * still re-saves.
     */
    public void updateCachedList(int handleType) {
        try {
            if (resumeJson != null) {
                JSONArray certificateArray = resumeJson.getJSONObject("data").getJSONArray("certificate");

                if (handleType == 1) {
                    //新增加
                    JSONObject certificateObj = new JSONObject();
                    fillCertificateJson(certificateObj);
                    certificateArray.put(certificateObj);
                } else if (handleType == 2) {
                    //更新
                    JSONObject itemObj;
                    for (int i = 0; i < certificateArray.length(); i++) {
                        itemObj = certificateArray.getJSONObject(i);
                        // Only the first item with a matching id is refilled; if none matches, the
                        // array is left as it was.
                        if (itemObj.getString("certificate_id").equals(certificateId)) {
                            //更新当前item信息
                            fillCertificateJson(itemObj);
                            break; //退出循环
                        }
                    }

                } else if (handleType == 3) {
                    //删除
                    JSONArray resultArray = new JSONArray();
                    JSONObject itemObj;
                    for (int i = 0; i < certificateArray.length(); i++) {
                        itemObj = certificateArray.getJSONObject(i);
                        if (!itemObj.getString("certificate_id").equals(certificateId)) {
                            //不删除不是当前id的元素
                            resultArray.put(itemObj);
                        }
                    }
                    resumeJson.getJSONObject("data").put("certificate", resultArray);
                }

                resumeCache.save(resumeJson.toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the four keys with the current form values and ids; gain_time uses the same
     * year-only format as the save request, so the cache matches what was sent.
     */
    private void fillCertificateJson(JSONObject certificateObj) throws JSONException {
        certificateObj.put("certificate_id", certificateId);
        certificateObj.put("certificate_name", certificateNameEdit.getText().toString());
        certificateObj.put("resume_id", resumeId);
        certificateObj.put("gain_time", gainTimeView.getText().toString().substring(0, 4) + "-01-01");
    }


    @Override
    public void onBackClick() {
        super.onBackClick();
        // The toolbar back button leads to the same exit confirmation as the system back key.
        onBackPressed();
    }


    @Override
    public void onBackPressed() {
        hideKeyboard();
        // Every exit asks for confirmation, even when nothing was edited; finish runs only on
        // confirm and does not save.
        CommonHintDialog dialog = new CommonHintDialog(ResumeCertificateActivity.this, "您正在修改，是否直接退出");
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
