/*
 * Collects and sends a report about a job posting or a company. loadReportInfo reads the intent
 * parameters. Whether "job_flag" is present decides the title, whether the job info block is
 * shown, and which list of report reasons the grid offers. The user picks a reason through the
 * grid's onSelected callback and can attach up to 5 cropped images through PhotoPicker.
 * checkAndSubmit validates the reason and phone number before submitReport posts everything as
 * "report_company".
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.TagFilterAdapter;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.PhotoPicker;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.widget.CommonHintDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 职位举报
 */
public class JobAndCompanyReportActivity extends BaseActivity implements View.OnClickListener, TagFilterAdapter.OnSelectListener {
    private TextView jobNameText, companyNameText;
    private EditText contentEdit;
    private EditText phoneEdit;
    private ImageView addImageButton;
    private String companyId;
    private TagFilterAdapter reportTypeAdapter;
    private LinearLayout reportImageLayout,addImageHintLayout,reportInfoLayout;

    private HashMap<String, String> requestParams = new HashMap<>();
    /**
     * Stays empty until a reason is tapped; checkAndSubmit refuses to submit while it is empty.
     */
    private String reportType = "";//举报原因
    /**
     * An empty value means the report targets a company rather than a specific job.
     */
    private String jobFlag = "";
    
    /**
     * Upload URLs returned by the crop step, kept in the order added; refreshImageList draws one
     * row per entry.
     */
    private List<String> imageUrls = new ArrayList<>();//举报照片

    private String[] reportTypeNames = null;
    private String[] reportTypeValues = null;

    public void initView() {
        initTitleBar();
        jobNameText = (TextView) findView(R.id.tv_jobName);
        companyNameText = (TextView) findView(R.id.tv_companyName);
        contentEdit = (EditText) findView(R.id.et_content);
        phoneEdit = (EditText) findView(R.id.et_phone);
        addImageHintLayout = (LinearLayout)findView(R.id.ll_addImageHint);
        reportImageLayout = (LinearLayout) findView(R.id.ll_reportImage);
        reportInfoLayout = (LinearLayout) findView(R.id.ll_reportInfo);
        addImageButton = (ImageView) findViewAndBindClick(R.id.iv_addReportImage, true);

        findViewAndBindClick(R.id.tv_submit, true);

        GridView gridView = (GridView) findView(R.id.gridView);
        reportTypeAdapter = new TagFilterAdapter(this, this);
        gridView.setAdapter(reportTypeAdapter);

        phoneEdit.setText(UserPrefs.getPhone());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_report);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();
        loadReportInfo();
    }

    private void loadReportInfo() {
        // Replaces the field's map with the intent parameters; submitReport later clears and
        // reuses this same map for the request.
        requestParams = CommonUtils.getIntentParams(this);
        companyId = CommonUtils.getMapValue(requestParams, "company_id");
        jobFlag = CommonUtils.getMapValue(requestParams, "job_flag");
        String jobName = CommonUtils.getMapValue(requestParams, "job_name");
        String companyName = CommonUtils.getMapValue(requestParams, "company_name");

        // The grey part is an HTML font tag, so the label renders greyed while the job name after
        // it keeps the default colour.
        jobNameText.setText(Html.fromHtml("<font color=#999999>举报职位："+"</font>"+jobName));
        companyNameText.setText(Html.fromHtml("<font color=#999999>发布公司："+"</font>"+companyName));

        initReportTypes();
        if(TextUtils.isEmpty(jobFlag)) {
            setTitle("举报企业");
            reportInfoLayout.setVisibility(View.GONE);
        } else {
            setTitle("举报");
            reportInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_addReportImage:
                PhotoPicker.getInstance().showPicker(this);
                break;
            case R.id.tv_submit:
                checkAndSubmit();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PhotoPicker.getInstance().handleResult(data, requestCode, resultCode, this, EditPicturesActivity.class, new PhotoPicker.ImagePickListener() {
            @Override
            public void onImagePicked(String pictureInfo, int pickType) {
                // Only crop results with a non-empty JSON payload are accepted; other pick types
                // such as the raw pick step are ignored.
                if(pickType != PhotoPicker.REQUEST_CROP || TextUtils.isEmpty(pictureInfo)) return;
                try {
                    JSONObject json = new JSONObject(pictureInfo);
                    String url = json.optString("url");
                    imageUrls.add(url);
                    refreshImageList();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private void initReportTypes(){
        try {
            if(!TextUtils.isEmpty(jobFlag)) {
                // Names and values are parallel by index, so choosing the third name sends "9" and
                // choosing "其他" sends "4". The job list has 9 reasons and the company list has 6.
                reportTypeNames = new String[]{"以服装、培训、介绍工作等为由变相欺诈收费", "娱乐会所、博彩等涉嫌赌博、色情", "假招聘转招生行为", "冒用该公司名义招聘", "已经停止招聘的信息", "保险代理人", "挂着不招人", "职位描述与实际不符", "其他"};
                reportTypeValues = new String[]{"6", "7", "9", "2", "8", "5", "11", "12", "4"};
            } else {
                reportTypeNames = new String[]{"以服装、培训、介绍工作等为由变相欺诈收费", "娱乐会所、博彩等涉嫌赌博、色情", "假招聘转招生行为", "冒用该公司名义招聘", "保险代理人", "其他"};
                reportTypeValues = new String[]{"6", "7", "9", "2", "5", "4"};
            }
        }catch (Exception e){
            e.getLocalizedMessage();
        }finally {
            // Runs even if building the arrays fails, so the grid is always given whatever arrays
            // are set.
            reportTypeAdapter.setItems(reportTypeNames, reportTypeValues);
        }
    }

    /**
     * 刷新圖片列表
     */
    private void refreshImageList() {
        // The hint shows only with zero images, and the add button disappears once 5 images are
        // attached.
        addImageHintLayout.setVisibility(imageUrls.size()<1?View.VISIBLE:View.GONE);
        addImageButton.setVisibility(imageUrls.size() < 5 ? View.VISIBLE : View.GONE);
        // Every row is rebuilt from scratch, so the index tags always match the current list
        // positions.
        reportImageLayout.removeAllViews();
        for (int i=0;i<imageUrls.size();i++) {
            View childView = LayoutInflater.from(this).inflate(
                    R.layout.activity_report_image_item, null);
            ImageView imageView = (ImageView) childView
                    .findViewById(R.id.iv_image);
            ImageView deleteButton = (ImageView) childView
                    .findViewById(R.id.iv_delButton);
            ImageLoader.getInstance().loadImage(this, imageUrls.get(i), imageView, R.mipmap.morenzhaopian);
            // The tag stores this row's index, which the delete listener uses to find the URL to
            // remove.
            deleteButton.setTag(i);
            reportImageLayout.addView(childView);
            deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (view.getTag() == null)
                        return;
                    int pos = (Integer) view.getTag();
                    // pos is a primitive int, so this removes by index rather than by value. With
                    // three images, deleting index 1 leaves two, and the rebuild retags them 0 and
                    // 1.
                    imageUrls.remove(pos);
                    refreshImageList();
                }
            });
        }
    }

    /**
     * 举报提交信息
     */
    public void submitReport() {
        showLoadingDialog("举报中....");
        requestParams.clear();
        requestParams.put("company_id", companyId);
        requestParams.put("content",  contentEdit.getText().toString().trim());
        requestParams.put("mobile", phoneEdit.getText().toString().trim());
        requestParams.put("report_type", reportType);
        requestParams.put("job_flag", jobFlag);
        // URLs are joined with a trailing comma: "a" and "b" give "a,b,", and no images gives an
        // empty string.
        StringBuilder sb = new StringBuilder();
        if(imageUrls.size()>0) {
            for(String url : imageUrls) sb.append(url).append(",");
        }
        requestParams.put("img_urls", sb.toString());
        NetWorkRequest.request(this, "report_company", requestParams, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optBoolean("success")) {
                        hideLoadingDialog("举报成功",true,true);
                    }else{
                        // A rejected report closes the dialog and shows the server's "msg",
                        // leaving the form as it is for another try.
                        dismissLoadingDialog();
                        ToastUtils.showToast(json.optString("msg"));
                    }
                } catch (Exception e) {
                    hideLoadingDialog("举报失败",false,false);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 检查参数并提交举报信息
     */
    private void checkAndSubmit() {
        // Checks run in order, and the first failure is the only one shown: missing reason, then
        // empty phone, then a phone shorter than 11 characters. A 7-character entry is rejected,
        // while any entry of 11 or more characters passes, because the content is not checked.
        if(TextUtils.isEmpty(reportType)) {
            new CommonHintDialog(this, "请选择举报的类型", true).show();
        } else if ("".equals(phoneEdit.getText().toString().trim())) {
            ToastUtils.showToast("请留下你的联系电话");
        } else if (phoneEdit.getText().toString().trim().length() < 11) {
            ToastUtils.showToast("电话号码格式有误");
        } else {
            submitReport();
        }
    }

    @Override
    public void onSelected(String value) {//选择举报类型
        // Receives the value string of the tapped grid item, for example "6" for the first reason
        // in either list.
        reportType = value;
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }
}
