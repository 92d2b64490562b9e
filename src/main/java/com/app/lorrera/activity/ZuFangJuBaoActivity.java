/*
 * Lets the user report a rental listing by choosing a report type from a grid, writing content and
 * giving a contact phone. The phone is prefilled from UserPrefs. On submit, a type must be chosen
 * and the trimmed phone must have at least 11 characters. The fields are then added to the
 * parameters taken from the launching intent and posted to "report_company". The reply's success
 * flag decides between a success message and the server's own msg text.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.TagFilterAdapter;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.widget.CommonHintDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 租房独立的举报Act
 */
public class ZuFangJuBaoActivity extends BaseActivity implements View.OnClickListener, TagFilterAdapter.OnSelectListener {

    private EditText contentInput, phoneInput;
    /**
     * Replaced in initTitle by the intent's parameters; postReport adds its fields on top of
     * those.
     */
    private HashMap<String, String> params = new HashMap<>();

    /**
     * Empty until the grid reports a selection, and an empty value blocks submission.
     */
    private String reportType = "";
    /**
     * Parallel to reportValues: the label at each index is sent as the value at the same index.
     */
    private String[] reportLabels = {"广告", "描述与实际不相符", "经纪人冒充个人", "虚假信息", "其他"};
    private String[] reportValues = {"1", "2", "3", "4", "5"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zu_fang_report);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initViews();
        initTitle();
    }

    public void initViews() {
        initTitleBar();
        setTitleBarBackground(R.color.white);
        contentInput = findView(R.id.et_content);
        phoneInput = findView(R.id.et_phone);
        findViewAndBindClick(R.id.submit, true);

        // Prefilled with the registered phone, so the user can submit without typing one.
        phoneInput.setText(UserPrefs.getPhone());//注册手机号 等于 联系电话

        GridView gridView = findView(R.id.gridView);
        TagFilterAdapter adapter = new TagFilterAdapter(this, this);
        gridView.setAdapter(adapter);
        adapter.setItems(reportLabels, reportValues);

    }


    private void initTitle() {
        params = CommonUtils.getIntentParams(this);
        setTitle("举报");
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.submit) {
            validateAndSubmit();
        }
    }

    private void validateAndSubmit() {
        if (TextUtils.isEmpty(reportType)) {
            new CommonHintDialog(this, "请选择举报的类型", true).show();
            return;
        }

        if ("".equals(phoneInput.getText().toString().trim())) {
            ToastUtils.showToast("请留下你的联系电话");
            return;
        }
        // Counts trimmed characters only; e.g. "1380013800" (10 characters) is rejected, while any
        // 11 or more characters pass.
        if (phoneInput.getText().toString().trim().length() < 11) {
            ToastUtils.showToast("电话号码格式有误");
            return;
        }
        postReport();
    }

    public void postReport() {
        showLoadingDialog("举报中....");
        // Marks the request as the rental-only report event.
        params.put("is_report_rent", "1");//租房独立的举报事件
        params.put("content", contentInput.getText().toString().trim());
        params.put("mobile", phoneInput.getText().toString().trim());

        params.put("report_type", reportType);
        NetWorkRequest.request(this, "report_company", params, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject js = new JSONObject(response);
                    // getBoolean throws if "success" is missing, which lands in the catch below
                    // with the failure message.
                    if (js.getBoolean("success")) {
                        hideLoadingDialog("举报成功", true, true);
                    } else {
                        dismissLoadingDialog();
                        ToastUtils.showToast(js.getString("msg"));
                    }
                } catch (Exception e) {
                    hideLoadingDialog("举报失败", false, false);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onSelected(String key) {
        // Stores the key the tag grid reports, which validateAndSubmit checks and postReport sends
        // as report_type.
        this.reportType = key;
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

}
