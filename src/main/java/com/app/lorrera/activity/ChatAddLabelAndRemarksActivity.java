/*
 * Lets the user edit the tags attached to one HR account and a free-text remark for it. The
 * opening intent supplies the account id, the current tags, a pool of earlier tags and the current
 * remark, with the tags sent as JSON strings. Two JSON arrays hold the tag lists, and
 * refreshLabelList redraws each one into its own wrapping layout. Adding or deleting a tag calls
 * the server through PersonAccountApi first and changes the local arrays only on success. The
 * remark is sent only by the title-bar save or a confirmed back press, and setInputMode switches
 * one button and the text field between typing a tag and showing the tag chips.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.user.PersonAccountApi;
import com.app.lorrera.utils.ErrorUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.AutoLineFeedWidget;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 作用：设置HR的标签与备注
 */
public class ChatAddLabelAndRemarksActivity extends BaseActivity {

    private String hrAccountId = ""; //HR账户id
    private AutoLineFeedWidget inputLabelLayout, historyLabelLayout; //输入标签布局，历史标签布局
    private EditText labelInput, remarkInput;//标签输入以及备注输入
    private TextView historyLabelTitle, addLabelButton;//历史标签标题以及添加(确定)按钮
    private PersonAccountApi chatRepository;
    private JSONArray labelArray = new JSONArray(), //本地标签汇总
            historyLabelArray = new JSONArray(); //历史同步过来的标签
    /**
     * Compared with the remark field when the user presses back, to decide whether to ask about
     * saving.
     */
    private String originalRemark = "";//备注内容，用于判断是否更改

    /*
     * 标签汇总原则：
     * 最原始拿到标签列表，是由接口返回回来的标签数据
     * 用户在接口返回回来的标签数据基础上，进行添加/删除操作
     * 在其他情况下，即除用户操作外，本地标签的数据，只能等于，接口返回回来的标签数据
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_add_label_and_remoarks);
        initViews();
        // Must run after initViews, because it writes into remarkInput and redraws both tag
        // layouts.
        loadIntentData();
    }

    private void initViews() {
        initStatusBar(R.color.white);
        initTitleBar();
        setTitle("设置备注");
        setTitleRight(true, "保存");
        labelInput = findView(R.id.et_inputLabel);
        remarkInput = findView(R.id.et_inputRemarks);
        historyLabelTitle = findView(R.id.tv_historyLabelTitle);
        addLabelButton = findViewAndBindClick(R.id.tv_addAndInputLabel, true);
        inputLabelLayout = findView(R.id.al_inputLabel);
        historyLabelLayout = findView(R.id.al_historyLabel);
        inputLabelLayout.setSpacing(10, 10);
        historyLabelLayout.setSpacing(10, 10);

        labelInput.setVisibility(View.VISIBLE);
        inputLabelLayout.setVisibility(View.GONE);
        addLabelButton.setVisibility(View.VISIBLE);
        // The page starts in input mode; loadIntentData switches to chip mode once tags exist.
        setInputMode(true);
    }

    private void loadIntentData() {
        chatRepository = new PersonAccountApi(this);
        Intent intent = getIntent();
        if(intent != null) {
            try {
                //拿HR账号id
                hrAccountId = intent.getStringExtra("key_hr_account_id");
                //拿页面相关标签
                String labelString = intent.getStringExtra("key_chat_label_data"),
                        historyLabelString = intent.getStringExtra("key_chat_history_label_data");
                // An absent or empty extra leaves the empty array from the field initializer, so
                // later put calls always have a target. A malformed string throws and skips the
                // rest of the block, so later extras, including the remark, keep their defaults.
                if(!TextUtils.isEmpty(labelString))
                    labelArray = new JSONArray(labelString);
                if(!TextUtils.isEmpty(historyLabelString))
                    historyLabelArray = new JSONArray(historyLabelString);
                //设置原始备注内容
                originalRemark = intent.getStringExtra("key_chat_hr_remark");
                remarkInput.setText(originalRemark);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ErrorUtils.finishOnEmpty(this, hrAccountId, "需传入HR的account id");//HR账号id为空，直接关闭页面
        // The chips are drawn before setInputMode(false) runs, so the chip layout is already
        // filled when it becomes visible and the text field hides.
        if(labelArray != null && labelArray.length() > 0) {
            //标签列表数据不为空，表示非初次为该HR设置标签，先刷新，再切换页面状态
            refreshLabelList(false);
            setInputMode(false);
        }else
            setInputMode(true); //本地数据为空，直接设置为如新增页面布局
        // The history list is drawn in both branches; if it is empty, its title and layout are
        // hidden.
        refreshLabelList(true);
    }

    /*
     * 点击
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The same button either confirms or opens input, depending on whether the text field is
        // showing. In input mode with chips present and empty text, addLabel receives "" and only
        // returns to chip mode.
        if(view.getId() == R.id.tv_addAndInputLabel) {
            //点击确定/添加按钮，根据输入框显示判断为确定/还是添加
            if(labelInput.getVisibility() == View.VISIBLE) {
                //无标签且未输入标签内容，保持输入状态
                if(inputLabelLayout.getChildCount() <= 0
                        && TextUtils.isEmpty(labelInput.getText().toString()))
                    setInputMode(true);
                else
                    addLabel(labelInput.getText().toString(), false);
            }else
                //点击添加，切换为确定布局
                setInputMode(true);
        }
    }

    /*
     * 添加标签
     */
    private void addLabel(String newLabelString, boolean isFromHistory) {
        // Empty text means nothing to send, so the page only leaves input mode.
        if(TextUtils.isEmpty(newLabelString)) {
            setInputMode(false);
            return;
        }
        showLoadingDialog("正在添加...");
        // On success, additionalObject is the tag object from the server and is appended as-is. On
        // failure, a String in additionalObject is shown as the message.
        chatRepository.addTag(hrAccountId, newLabelString, (isSuccess, additionalObject) -> {
            dismissLoadingDialog();
            if(isSuccess) {
                //添加标签成功，刷新标签列表，刷新历史标签列表
                //1、刷新输入框标签数据
                labelArray.put(additionalObject);
                setInputMode(false);
                refreshLabelList(false);
                labelInput.setText("");
                //2、刷新历史标签
                if(!isFromHistory) {
                    historyLabelArray.put(additionalObject);
                    refreshLabelList(true);
                }
            }else
                ToastUtils.showToast(additionalObject instanceof String ? additionalObject + "" : "保存失败");
        });
    }

    /*
     * 删除标签
     */
    private void deleteLabel(String labelId, int position) {
        CommonDialog.builder(this)
                .setTitleText("是否删除该标签？")
                .setPositiveListener(v -> {
                    v.dismiss();
                    showLoadingDialog("正在删除...");
                    chatRepository.deleteTag(labelId, isSuccess -> {
                        dismissLoadingDialog();
                        if(isSuccess) {
                            // position is the index captured when the chip was drawn. It stays
                            // correct because every change to labelArray is followed by
                            // refreshLabelList(false), which binds each chip to its current index
                            // again.
                            labelArray.remove(position);
                            refreshLabelList(false);
                        }else
                            ToastUtils.showToast("删除失败");
                    });
                })
                .initWindow()
                .show();
    }

    /*
     * 接口：设置备注
     */
    private void saveRemark() {
        String remarkString = remarkInput.getText().toString();
        showLoadingDialog("正在保存...");
        chatRepository.setRemark(hrAccountId, remarkString, isSuccess -> {
            dismissLoadingDialog();
            if(isSuccess) {
                ToastUtils.showToast("保存成功");
                // RESULT_OK tells the calling page to fetch its settings again.
                setResult(RESULT_OK);
                finish();
            }else
                ToastUtils.showToast("保存失败");
        });
    }

    /*
     * 点击返回按钮
     */
    @Override
    public void onBackClick() {
        super.onBackClick();
        // Only the remark is checked here, because tag changes have already been sent to the
        // server. Confirming saves and closes the page once the save succeeds; declining closes it
        // without saving.
        if(!TextUtils.equals(originalRemark, remarkInput.getText().toString()))
            CommonDialog.builder(this)
                    .setTitleText("备注已修改，是否保存")
                    .setPositiveListener(v -> saveRemark())
                    .setNegativeListener(v -> finish())
                    .initWindow()
                    .show();
        else
            finish();
    }

    /*
     * 点击标题栏右边文字
     */
    @Override
    public void onTitleRightClick() {
        super.onTitleRightClick();
        saveRemark();
    }

    /*
     * 刷新标签列表
     */
    private void refreshLabelList(boolean isRefreshHistoryList) {
        // The local labelArray hides the field of the same name, so the field is reached through
        // this.labelArray.
        AutoLineFeedWidget autoLaoutView = isRefreshHistoryList ? historyLabelLayout : inputLabelLayout;
        JSONArray labelArray = isRefreshHistoryList ? historyLabelArray : this.labelArray;
        autoLaoutView.removeAllViews();
        if(labelArray != null && labelArray.length() > 0) {
            historyLabelTitle.setVisibility(View.VISIBLE);
            autoLaoutView.setVisibility(View.VISIBLE);
            for (int index = 0;index < labelArray.length();index ++) {
                JSONObject labelObject = labelArray.optJSONObject(index);
                String labelId = labelObject.optString("id"),
                        labelName = labelObject.optString("tag_name");
                View itemView = LayoutInflater.from(this).inflate(
                        isRefreshHistoryList ? R.layout.item_chat_add_label_defualt : R.layout.item_chat_add_label,
                        null);
                ((TextView) itemView.findViewById(R.id.tv_selected)).setText(labelName);
                if(!isRefreshHistoryList) {
                    //本地标签列表，点击删除标签
                    final int finalIndex = index;
                    // The index is copied into a final local because the lambda needs an
                    // effectively final value.
                    itemView.setOnClickListener(v -> deleteLabel(labelId, finalIndex));
                }else
                    //历史标签，点击输入标签
                    itemView.setOnClickListener(v -> addLabel(labelName, true));
                autoLaoutView.addView(itemView);
            }
        }else {
            autoLaoutView.setVisibility(View.GONE);
            // For the local list, setInputMode(false) then makes the chip layout visible again and
            // shows the add button.
            if(!isRefreshHistoryList)
                setInputMode(false);
            else
                historyLabelTitle.setVisibility(View.GONE);
        }
    }

    /*
     * 根据输入、选择模式，切换展示不同的界面
     */
    private void setInputMode(boolean isInputMode) {
        // Input mode shows the text field and a confirm button; chip mode shows the chip layout
        // and an add button. Each mode hides the other's view.
        addLabelButton.setTextColor(ContextCompat.getColor(this,
                isInputMode ? R.color.base_color : R.color.color_333333));
        addLabelButton.setText(isInputMode ? "确定" : "添加");
        addLabelButton.setCompoundDrawablesWithIntrinsicBounds(isInputMode ? R.mipmap.chat_label_input : R.mipmap.chat_label_add,
                0,0,0);
        labelInput.setVisibility(isInputMode ? View.VISIBLE : View.GONE);
        inputLabelLayout.setVisibility(isInputMode ? View.GONE : View.VISIBLE);
        if(isInputMode)
            labelInput.requestFocus();
    }
}
