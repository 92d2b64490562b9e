/*
 * Lets the user pick colleagues' accounts and send them a resume, with an optional share dialog.
 * The accounts come from the intent's data extra as a JSON array; loadPeople inflates one row per
 * entry, and each row's click toggles its id in selectedAccounts. The title bar's right button
 * joins those ids and sends them with resume_id to send_resume_to_other. The share button appears
 * only when share_data is present and opens a ShareDialog built from that JSON.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.app.lorrera.utils.ImageLoader;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.widget.ConfirmDialog2;
import com.lorrera.recruit.widget.ShareDialog;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 转发给同事
 */
public class ResumeDetailRecommendOtherHrActivity extends BaseActivity {

    private LinearLayout peopleArea;
    private ScrollView scrollView;
    private String resumeId;
    private String shareData;
    private TextView shareButton;

    /**
     * Account ids in the order they were selected; clicking a selected row again removes its id.
     */
    private List<String> selectedAccounts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_recommend_hr);
        initViews();
        loadPeople();
    }

    private void initViews() {
        initLoadingViews();
        setTitleBar("转发给同事","确定", true, true, "#ffffff");
        peopleArea = (LinearLayout) findViewById(R.id.ll_peopleArea);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        shareButton = (TextView) findViewById(R.id.tv_shareResume);
        findViewById(R.id.tv_title_right).setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    private void loadPeople() {
        String result = getIntent().getStringExtra("data");
        resumeId = getIntent().getStringExtra("resume_id");
        shareData = getIntent().getStringExtra("share_data");
        // The share button is hidden when no share_data extra was passed.
        shareButton.setVisibility(TextUtils.isEmpty(shareData) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(result)) {
            try {
                peopleArea.removeAllViews();
                JSONArray jsonArray = new JSONArray(result);
                // State 2 is set once the array parses; an empty array leaves peopleArea with no
                // rows.
                setLoadingState(2, scrollView, "");
                for (int i = 0; i < jsonArray.length(); i++) {
                    final View HrItem = LayoutInflater.from(this).inflate(R.layout.enp_activity_recommend_other_hr_item, null);
                    JSONObject obj = jsonArray.optJSONObject(i);
                    TextView tv_peopleName = (TextView) HrItem
                            .findViewById(R.id.tv_peopleName);
                    final RoundedImageView iv_header = (RoundedImageView) HrItem.findViewById(R.id.iv_header);
                    final ImageView iv_hrSelect = (ImageView) HrItem
                            .findViewById(R.id.iv_hrSelect);
                    //是否选中
                    HrItem.setTag(false);
                    final String accountId = obj.optString("account_id");

                    final ImageView finalIv_hrSelect = iv_hrSelect;
                    HrItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tag drives the toggle: an unselected row shows the selected icon
                            // and adds its accountId, a selected row reverts the icon and removes
                            // the id.
                            if (!(boolean) HrItem.getTag()) {
                                finalIv_hrSelect.setImageResource(R.mipmap.enp_other_hr_selected);
                                selectedAccounts.add(accountId);
                                v.setTag(true);
                            } else {
                                finalIv_hrSelect.setImageResource(R.mipmap.enp_other_hr_unselected);
                                selectedAccounts.remove(accountId);
                                v.setTag(false);
                            }
                        }
                    });
                    tv_peopleName.setText(obj.optString("user_name"));
                    // The avatar loads from head_photo, with enp_user_img_ as the placeholder.
                    ImageLoader.getInstance().display(this, obj.optString("head_photo"), iv_header, R.mipmap.enp_user_img_);
                    peopleArea.addView(HrItem);
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
                // A parse failure shows state 3 with the same no-accounts message as a missing
                // extra.
                setLoadingState(3, scrollView, "没有其他直聘账号");
            }
        } else {
            setLoadingState(3, scrollView, "没有其他直聘账号");
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_shareResume) {
            if (!TextUtils.isEmpty(shareData)) {
                try {
                    // Reads share_tile, share_img, share_desc and share_link; if share_data does
                    // not parse, no dialog is shown.
                    JSONObject shareJo = new JSONObject(shareData);
                    ShareDialog shareDialog = new ShareDialog(this,
                            "",
                            shareJo.optString("share_tile"),
                            shareJo.optString("share_img"),
                            shareJo.optString("share_desc"),
                            shareJo.optString("share_link")
                    );
                    shareDialog.show();
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
            }
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onRightClick() {
        if (selectedAccounts.size() > 0) {
            String accountList = "";
            // Adds a comma after every id, so selected ids 7 and 9 give 7,9, with a trailing
            // comma.
            for (int i = 0; i < selectedAccounts.size(); i++) {
                accountList += selectedAccounts.get(i)+",";
            }
            sendResume(accountList);
        } else {
            // With nothing selected, a ConfirmDialog2 asks for at least one account and no request
            // is made.
            new ConfirmDialog2(this, "请至少选择一个直聘帐号", 1).show();
        }
    }

    /**
     * 推荐
     */
    private void sendResume(String accountList) {
        showLoadingDialog(this, "加载中...");
        // resume_id and the joined list are appended to the request path, and no parameter map is
        // passed.
        NetWorkRequestUtils.request(this, "send_resume_to_other&resume_id=" + resumeId
                + "&account_list=" + accountList, null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String data) {
                // On success a toast is shown and the activity finishes; otherwise the server's
                // msg or a failure toast is shown, and the finally block dismisses the dialog on
                // every path.
                try {
                    JSONObject dataJo = new JSONObject(data);
                    if (dataJo.optBoolean("success")) {
                        ToastUtils.showToast("推荐成功");
                        dismissLoadingDialog();
                        finish();
                    } else {
                        ToastUtils.showToast(dataJo.optString("msg"));
                    }
                } catch (Exception e) {
                    ToastUtils.showToast("转给其他直聘帐号失败");
                    e.printStackTrace();
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }


}
