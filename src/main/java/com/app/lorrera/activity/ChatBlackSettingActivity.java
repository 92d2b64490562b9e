/*
 * Chat settings for one HR contact: a profile header, the tags and remark, and switches for
 * reminders, "not interested" and the blacklist. The header is drawn first from a ChatJobCompany
 * parcel in the intent. refreshData then fetches the account settings through PersonAccountApi and
 * rebinds the header, tags, remark and switches in bindHrInfo. Switch changes go to the server or
 * to the NIM SDK. setSwitchSilently applies values from the server without calling
 * onCheckedChanged again. Tag and remark editing is passed to ChatAddLabelAndRemarksActivity under
 * request code 257, and the data is fetched again on every onResume.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.user.PersonAccountApi;
import com.app.lorrera.model.ChatJobCompany;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.utils.TextViewHelper;
import com.app.lorrera.utils.CommonUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 作用：聊天设置
 */
public class ChatBlackSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private ChatJobCompany hrInfo; //HR信息
    /**
     * Filled from the server's "account_id" in bindHrInfo; it stays null until then, so a header
     * tap before the first response does nothing.
     */
    private String accountId; //账号id
    /**
     * Both stay null until bindHrInfo runs, and optJSONArray leaves them null when a key is
     * missing; onClick sends "" in that case.
     */
    private JSONArray labelArray/*本地标签汇总*/, historyLabelArray/*历史标签*/; //标签数组
    private Switch stickSwitch/*聊天置顶*/, weChatRemindSwitch,/*微信提示*/
            uninterestedSwitch/*不感兴趣*/, addToBlackSwitch;/*加入黑名单*/
    private ImageView hrPortrait; //HR头像
    private TextView hrNameText, stationText, labelRemarkTitle,/*标签与备注时的标题（文案）*/
            hrLabelText, hrRemarkText, uninterestedInfo/*不感兴趣文案*/;
    private RelativeLayout topHrLayout; //顶部HR信息布局
    private LinearLayout hrLabelLayout, hrRemarkLayout; //HR标签以及备注布局
    /**
     * Read from the NIM SDK at load and changed only in the success callbacks of setBlacklisted.
     */
    private boolean inBlackList = false; //当前TA屏蔽关系，true就是我屏蔽了TA，反之就是我没有屏蔽TA

    private PersonAccountApi chatRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_black_setting);
        initViews();
        loadData();
        // Listeners are attached last. Changes made through setSwitchSilently take the listener
        // off and put it back around setChecked, so values from the server send no request.
        bindSwitchListeners();
    }

    private void initViews() {
        initTitleBar();
        setTitle("聊天设置");
        setTitleBarBackground(R.color.white);
        initStatusBar(R.color.white);
        hrPortrait = findView(R.id.iv_hrPortrait);
        hrNameText = findView(R.id.tv_hrName);
        stationText = findView(R.id.tv_station);
        topHrLayout = findViewAndBindClick(R.id.rl_topHrLayout, true);
        labelRemarkTitle = findViewAndBindClick(R.id.tv_setLabelRemarkTitle, true);
        hrLabelLayout = findViewAndBindClick(R.id.ll_hrLabelLayout, true);
        hrRemarkLayout = findViewAndBindClick(R.id.ll_hrRemarkLayout, true);
        findViewAndBindClick(R.id.tv_delateHr, true);
        findViewAndBindClick(R.id.btn_delete, true);
        hrLabelText = findView(R.id.tv_hrLabel);
        hrRemarkText = findView(R.id.tv_hrRemark);
        uninterestedInfo = findView(R.id.tv_uninterestedInfo);
        stickSwitch = findViewById(R.id.switch_stick);
        weChatRemindSwitch = findViewById(R.id.switch_weChatRemind);
        uninterestedSwitch = findViewById(R.id.switch_uninterested);
        addToBlackSwitch = findViewById(R.id.switch_addToBlack);
    }

    private void loadData() {
        hrInfo = getIntent().getParcelableExtra("key_target_hr_info");
        // Asks the NIM SDK whether the HR account is on this user's blacklist, then sets the
        // blacklist switch to match without firing its listener.
        inBlackList = NIMClient.getService(FriendService.class).isInBlackList(hrInfo.accountId);
        hrNameText.setText(hrInfo.name);
        hrLabelText.setText(hrInfo.companyName);
        ImageLoader.getInstance().displayCircle(this, hrInfo.headPhoto, hrPortrait, R.mipmap.chat_user_default);
        setSwitchSilently(addToBlackSwitch, inBlackList);
        //获取聊天设置界面数据
        chatRepository = new PersonAccountApi(this);
        // onResume also calls refreshData, so on first display the settings are fetched twice.
        refreshData();
    }

    private void bindSwitchListeners() {
        //监听各个switch状态
        stickSwitch.setOnCheckedChangeListener(this);
        weChatRemindSwitch.setOnCheckedChangeListener(this);
        uninterestedSwitch.setOnCheckedChangeListener(this);
        addToBlackSwitch.setOnCheckedChangeListener(this);
    }

    /*
     * 监听switch状态
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switch_weChatRemind:
                //通知栏的聊天消息提示
                String notificationTag = CommonUtils.getViewTag(weChatRemindSwitch);
                if(isChecked) {
                    if (!TextUtils.isEmpty(notificationTag))
                        CommonUtils.cancelRemindNotification(notificationTag);
                    else
                        syncWeChatRemind();
                } else
                    chatRepository.unbindWeixin(isSuccess -> {
                        if (isSuccess)
                            setSwitchSilently(weChatRemindSwitch, false);
                    });
                break;
            case R.id.switch_uninterested:
                //不感兴趣
                showLoadingDialog("正在设置不感兴趣");
                // The setting is sent, and then the settings are always fetched again to pick up
                // the new explanation text. The toast reports success only when both calls
                // succeed, and the loading dialog closes only in the inner callback.
                chatRepository.setNotInterested(hrInfo.accountId, uninterestedSwitch.isChecked(), isSuccess -> {
                    //设置后，获取表单数据，设置不感兴趣的文案
                    chatRepository.getAccountSet(hrInfo.accountId, jsonObject -> {
                        if (jsonObject != null)
                            bindHrInfo(jsonObject);
                        ToastUtils.showToast(isSuccess && jsonObject != null ? "设置成功" : "设置失败");
                        dismissLoadingDialog();
                    });
                });
                break;
            case R.id.switch_addToBlack:
                //加入、移除黑名单
                setBlacklisted(isChecked);
                break;
        }
    }

    /*
     * 点击事件处理
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // Removes the NIM recent-contact entry for this HR and returns result_need_finish so
            // the calling page can close too.
            case R.id.btn_delete:
                //删除会话
                RecentContact recentContact = NIMClient.getService(MsgService.class)
                        .queryRecentContact(hrInfo.accountId, SessionTypeEnum.P2P);
                NIMClient.getService(MsgService.class).deleteRecentContact(recentContact);
                Intent intent = new Intent();
                intent.putExtra("result_need_finish", true);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.tv_setLabelRemarkTitle:
            case R.id.ll_hrRemarkLayout:
            case R.id.ll_hrLabelLayout:
                //设置标签、备注，向下个页面传数据时，需要传递原始标签数据，历史标签数据
                Intent labelIntent = new Intent(this, ChatAddLabelAndRemarksActivity.class);
                // A null array is sent as "", which the label page treats as no tags.
                labelIntent.putExtra("key_chat_history_label_data",
                        historyLabelArray == null ? "" : historyLabelArray.toString());
                labelIntent.putExtra("key_chat_label_data", labelArray == null ? "" : labelArray.toString());
                labelIntent.putExtra("key_hr_account_id", hrInfo.accountId);
                labelIntent.putExtra("key_chat_hr_remark", hrRemarkText.getText());
                // 257 is the code that onActivityResult checks before fetching the data again.
                startActivityForResult(labelIntent, 257);
                break;
            case R.id.rl_topHrLayout:
                //进入职场主页
                if(!TextUtils.isEmpty(accountId))
                    CommonUtils.startActivity(this, HRInfoPageActivity.class,
                            "key_company_account_id", accountId);
                break;
            case R.id.tv_delateHr:
                //举报职位
                if(TextUtils.isEmpty(UserPrefs.getToken()))
                    LoginActivity.startLogin(this);
                else {
                    HashMap<String, String> arguments = new HashMap<>();
                    arguments.put("company_id", hrInfo.companyId);
                    arguments.put("company_name", hrInfo.companyName);
                    arguments.put("job_name", hrInfo.accountStation);
                    arguments.put("job_flag", hrInfo.jobFlag);
                    CommonUtils.startActivity(this, JobAndCompanyReportActivity.class, arguments);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 257 && resultCode == RESULT_OK)
            refreshData();
    }

    /*
     * 刷新数据
     */
    private void refreshData() {
        //获取表单数据
        chatRepository.getAccountSet(hrInfo.accountId, jsonObject -> {
            if(jsonObject != null)
                bindHrInfo(jsonObject);
            else
                ToastUtils.showToast("设置数据拉取失败");
            dismissLoadingDialog();
        });
        // The reminder binding is fetched separately from the settings call, so each result
        // updates its own views.
        syncWeChatRemind();
    }

    private void syncWeChatRemind() {
        //获取微信提醒绑定数据
        chatRepository.getWeixinBind((isOn, bindId) -> {
            // The switch is changed only when the server state differs. The bind id is always
            // stored as the tag so the reminder case in onCheckedChanged can use it later.
            if(isOn != weChatRemindSwitch.isChecked())
                setSwitchSilently(weChatRemindSwitch, isOn);
            weChatRemindSwitch.setTag(bindId);
        }, weChatRemindSwitch.isChecked());
    }

    private void bindHrInfo(JSONObject jsonObject) {
        if(jsonObject == null) return;
        //按返回数据进行绑定
        this.accountId = jsonObject.optString("account_id");
        ImageLoader.getInstance().displayCircle(this, jsonObject.optString("head_photo"), hrPortrait, R.mipmap.chat_user_default);
        hrNameText.setText(jsonObject.optString("user_name"));
        String companyName = jsonObject.optString("company_name"),
                stationName = jsonObject.optString("station");
        //绑定公司、岗位信息
        companyName = TextUtils.isEmpty(companyName) || TextUtils.isEmpty(stationName) ?
                companyName : companyName + " · ";
        companyName += stationName;
        stationText.setText(companyName);
        //获取当前HR的标签以及备注内容
        historyLabelArray = jsonObject.optJSONArray("person_all_tag");
        labelArray = jsonObject.optJSONArray("person_to_account_tag");
        String remarkString = jsonObject.optString("remark");
        hrRemarkText.setText(remarkString);
        // With neither tags nor a remark, only the prompt title shows. Otherwise both rows are
        // shown, even if one of them is empty.
        if((labelArray == null || labelArray.length() <= 0)
                && TextUtils.isEmpty(remarkString)/*无标签，无备注，不显示*/) {
            labelRemarkTitle.setVisibility(View.VISIBLE);
            hrLabelLayout.setVisibility(View.GONE);
            hrRemarkLayout.setVisibility(View.GONE);
        }else {
            labelRemarkTitle.setVisibility(View.GONE);
            hrLabelLayout.setVisibility(View.VISIBLE);
            hrRemarkLayout.setVisibility(View.VISIBLE);
            //转换本地标签，设置标签
            StringBuilder labels = new StringBuilder();
            for (int index = 0;labelArray != null && index < labelArray.length();index++) {
                JSONObject object = labelArray.optJSONObject(index);
                labels.append(object.optString("tag_name")).append(",");
            }
            // The trailing comma is removed: tags a and b build "a,b," and become "a,b".
            if(labels.length() > 0)
                labels.deleteCharAt(labels.length() - 1);
            hrLabelText.setText(labels.toString());
        }
        //设置不感兴趣
        setSwitchSilently(uninterestedSwitch, TextUtils.equals("1", jsonObject.optString("is_not_interested")));
        TextViewHelper.setTextOrHide(uninterestedInfo, jsonObject.optString("not_interest_text"));
    }

    /*
     * 设置checked，但是不触发事件
     */
    private void setSwitchSilently(Switch view, boolean isChecked) {
        // The method does nothing if the switch is already in the wanted state. Taking the
        // listener off stops setChecked from reaching onCheckedChanged and sending a request.
        if(isChecked != view.isChecked()) {
            view.setOnCheckedChangeListener(null);
            view.setChecked(isChecked);
            view.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    /**
     * Adds the HR account to the NIM blacklist or removes it from there. inBlackList changes only
     * in onSuccess, and each result is reported with a toast naming the HR.
     */
    public void setBlacklisted(boolean isInBlackList) {
        if (isInBlackList) {
            //拉入黑名单，调用
            NIMClient.getService(FriendService.class)
                    .addToBlackList(hrInfo.accountId)
                    .setCallback(new RequestCallback<Void>() {
                        @Override
                        public void onSuccess(Void param) {
                            inBlackList = true;
                            ToastUtils.showToast(hrInfo.name + "加入黑名单成功");
                        }
                        @Override
                        public void onFailed(int code) {
                            ToastUtils.showToast(hrInfo.name + "加入黑名单失败");
                        }
                        @Override
                        public void onException(Throwable exception) {
                            ToastUtils.showToast(hrInfo.name + "加入黑名单失败");
                        }
                    });
        } else {
            //移除黑名单
            NIMClient.getService(FriendService.class)
                    .removeFromBlackList(hrInfo.accountId)
                    .setCallback(new RequestCallback<Void>() {
                        @Override
                        public void onSuccess(Void param) {
                            inBlackList = false;
                            ToastUtils.showToast(hrInfo.name + "解除黑名单成功");
                        }
                        @Override
                        public void onFailed(int code) {
                            ToastUtils.showToast(hrInfo.name + "解除黑名单失败");
                        }
                        @Override
                        public void onException(Throwable exception) {
                            ToastUtils.showToast(hrInfo.name + "解除黑名单失败");
                        }
                    });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the page returns to the front, so changes made on pages opened from here
        // appear without a result code.
        refreshData();
    }
}
