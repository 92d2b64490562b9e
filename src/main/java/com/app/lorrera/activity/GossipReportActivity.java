/*
 * Lets the user report an anonymous gossip post or one of its comments: the intent's "which" extra
 * picks the server action, six check boxes act as a single-choice category list, and the typed
 * reason is sent with the chosen box's label. onClick checks the reason first, checkAndSubmit then
 * requires a category, and sendReport posts the request and reacts to the JSON success flag.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.CommonHintDialog;

import java.util.HashMap;

import org.json.JSONObject;

//匿名八卦举报
public class GossipReportActivity extends BaseActivity {

    private EditText reportContent;//举报内容
    /**
     * Box ids in display order, matched by index to checkBoxes; each box gets its index as its tag
     * so the shared listener can recover it.
     */
    private int[] checkBoxIds = new int[]{R.id.checkBox01, R.id.checkBox02, R.id.checkBox03, R.id.checkBox04, R.id.checkBox05, R.id.checkBox06};
    private CheckBox[] checkBoxes = new CheckBox[8];//复选框
    private String gossipId = "";
    private String commentId = "";
    private String reportAction = "";
    private String reportType;
    /**
     * -1 means no category chosen yet, and checkAndSubmit refuses to send while it stays -1.
     */
    private int selectedIndex = -1;
    /**
     * Holds the intent extras first, then is cleared and reused as the request body in sendReport.
     */
    private HashMap<String, String> params = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gossip_report);
        initViews();
        initData();
    }

    //初始化视图
    private void initViews() {
        initTitleBar();
        setTitle("匿名八卦举报");
        reportContent = (EditText) findView(R.id.et_reportContent);
        findViewAndBindClick(R.id.submit, true);
    }

    //初始化数据
    private void initData() {
        params = CommonUtils.getIntentParams(this);
        reportType = CommonUtils.getMapValue(params, "which");//传进的值
        gossipId = CommonUtils.getMapValue(params, "gossip_id");//八卦id
        commentId = CommonUtils.getMapValue(params, "comment_id");//评论id


        // Any other "which" value leaves reportAction as the empty string.
        if (reportType.equals("comment"))
            reportAction = "gossip_comment_report";//举报评论
        else if (reportType.equals("gossip"))
            reportAction = "gossip_report";//举报八卦

        for (int i = 0; i < checkBoxIds.length; i++) {
            checkBoxes[i] = (CheckBox) findView(checkBoxIds[i]);
            checkBoxes[i].setTag(i);
            // 按钮选中改变事件
            checkBoxes[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Clearing and restyling every box, then styling only the box that fired,
                    // keeps one highlighted choice. selectedIndex holds the last box turned on and
                    // is not reset when a box is turned off.
                    for (int i = 0; i < checkBoxIds.length; i++) {
                        checkBoxes[i].setChecked(false);
                        checkBoxes[i].setButtonDrawable(R.mipmap.jubaomorenyuan);
                    }
                    if (isChecked) {
                        buttonView.setButtonDrawable(R.mipmap.dianjixiaoguo);
                        selectedIndex = ((int) buttonView.getTag());
                    } else {
                        buttonView.setButtonDrawable(R.mipmap.jubaomorenyuan);
                    }
                }
            });
        }

    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.submit) {  //提交举报
            // Only an empty reason is rejected here; the category check follows in checkAndSubmit.
            if ("".equals(reportContent.getText().toString()) || reportContent.getText().toString().length() < 1) {
                ToastUtils.showToast("请输入1-200字的举报原因");
                return;
            }
            checkAndSubmit();
        }
    }

    //检查后提交
    private void checkAndSubmit() {
        if (selectedIndex == -1) {
            new CommonHintDialog(this, "请选择举报的类型", true).show();
            return;
        }
        sendReport();
    }

    //提交数据到服务器
    private void sendReport() {
        showLoadingDialog("举报中....");
        // The intent extras are dropped so that only the report fields are sent.
        params.clear();
        params.put("content", reportContent.getText().toString());
        params.put("gossip_id", gossipId);
        // comment_id is sent only for comment reports, while gossip_id is sent for both kinds.
        if (reportType.equals("comment"))
            params.put("comment_id", commentId);

        // The title is the visible label of the chosen box; for example, selectedIndex 2 sends the
        // text of checkBox03.
        params.put("title", checkBoxes[selectedIndex].getText().toString());
        NetWorkRequest.request(GossipReportActivity.this, reportAction, params, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // A true flag closes the loading dialog with a success message, and false
                    // shows the server's msg. Unparsable JSON or a missing key falls into the
                    // catch and shows a failure message.
                    Boolean flag = object.getBoolean("success");
                    if (flag) {
                        hideLoadingDialog("举报成功", true, true);
                    } else {
                        dismissLoadingDialog();
                        ToastUtils.showToast(object.getString("msg"));
                    }
                } catch (Exception e) {
                    hideLoadingDialog("举报失败", false, false);
                    e.printStackTrace();
                }
            }
        });
    }

}
