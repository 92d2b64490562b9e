/*
 * Lets the user view and edit two greeting phrases and switch auto-greeting on or off, all backed
 * by one server record. loadTemplates fetches the switch state and both phrases. Each phrase's
 * server id is kept as the tag of its text view, and each slot's default flag as a "1" or "0" tag
 * on its option view; later requests read those tags back. Edits, the default choice and the
 * switch all post to update_person_template_msg, told apart by the type parameter ("1", "2" or
 * "3"). Each of them changes the screen only after the server reports success.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lorrera.utils.CommonUtils;
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.utils.UserPrefs;
import com.app.lorrera.widget.AddExampleWordDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatCommonPhrasesActivity extends BaseActivity {
    /*打招呼设置*/
    private LinearLayout phrasesLayout;//常用语区域
    private ImageView switchIcon;//自动打招呼开关
    private TextView phraseOneView;//常用语1
    private TextView setDefaultOneView;//默认常用语选项1
    private TextView editPhraseOneView;//编辑常用语按钮1
    private TextView phraseTwoView;//常用语2
    private TextView setDefaultTwoView;//默认常用语选项2
    private TextView editPhraseTwoView;//编辑常用语按钮2

    /*数据*/
    private HashMap<String, String> params = new HashMap<>();
    /**
     * Starts from the locally saved flag, so the switch icon is right before the server replies.
     * loadTemplates then overwrites it with the server value and saves that back. toggleAutoReply
     * flips it only after a successful update.
     */
    private boolean autoReply = UserPrefs.getAutoPhrasesFlag();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_chat_common_phrases);
        initViews();
    }

    private void initViews() {
        setTitleBar("打招呼设置", "", true, false, "");
        initLoadingViews();

        //过渡区域
        phrasesLayout = findView(R.id.ll_showPhrases);

        // The views fetched with findViewClickable are the ones whose ids onClick handles below.
        switchIcon = findViewClickable(R.id.iv_switch, true);

        phraseOneView = findView(R.id.tv_phrasesOne);
        setDefaultOneView = findViewClickable(R.id.tv_setDefaultOne, true);
        editPhraseOneView = findViewClickable(R.id.tv_editPhrasesOne, true);

        phraseTwoView = findView(R.id.tv_phrasesTwo);
        setDefaultTwoView = findViewClickable(R.id.tv_setDefaultTwo, true);
        editPhraseTwoView = findViewClickable(R.id.tv_editPhrasesTwo, true);
        switchIcon.setImageResource(autoReply ? R.mipmap.enp_my_open_icon : R.mipmap.enp_my_conceal_icon);
        // Loading state 1 is set before the request; loadTemplates moves it to 2 on success, or to
        // 3 with a message on failure.
        setLoadingState(1, phrasesLayout, "");
        loadTemplates();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.iv_switch) {
            toggleAutoReply();
        } else if (id == R.id.tv_setDefaultOne) {
            // The option's tag is "1" when this slot is already the default, so tapping it again
            // sends no request. Otherwise the phrase id stored on phraseOneView's tag is sent.
            if (!CommonUtils.getViewTag(setDefaultOneView).equals("1")) {
                setDefaultPhrase(CommonUtils.getViewTag(phraseOneView));
            }
        } else if (id == R.id.tv_editPhrasesOne) {
            // The dialog is prefilled with the current text. updatePhrase receives the dialog so
            // it can close it only after the server accepts the edit, which leaves it open on
            // failure.
            AddExampleWordDialog dialog = new AddExampleWordDialog(this, phraseOneView.getText().toString());
            dialog.setListener(new AddExampleWordDialog.ExampleWordListener() {
                @Override
                public void onWordAdded(String content) {
                    updatePhrase(true, content, dialog);
                }
            });
            dialog.show();
        } else if (id == R.id.tv_setDefaultTwo) {
            if (!CommonUtils.getViewTag(setDefaultTwoView).equals("1")) {
                setDefaultPhrase(CommonUtils.getViewTag(phraseTwoView));
            }
        } else if (id == R.id.tv_editPhrasesTwo) {
            // Same flow as slot one, with isOne false so that the second phrase's id and view are
            // used.
            AddExampleWordDialog dialog = new AddExampleWordDialog(this, phraseTwoView.getText().toString());
            dialog.setListener(new AddExampleWordDialog.ExampleWordListener() {
                @Override
                public void onWordAdded(String content) {
                    updatePhrase(false, content, dialog);
                }
            });
            dialog.show();
        }
    }

    private void loadTemplates() {
        // data.is_auto drives the switch, and data.list is read by position: index 0 fills the
        // first row and index 1 the second.
        NetWorkRequestUtils.request(this, "get_person_template_msg", null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.optBoolean("success")) {
                        JSONObject data = result.optJSONObject("data");

                        //处理自动操作
                        autoReply = TextUtils.equals(data.optString("is_auto"), "1");
                        switchIcon.setImageResource(autoReply ? R.mipmap.enp_my_open_icon : R.mipmap.enp_my_conceal_icon);
                        // Saving the server value means the next opening of this screen starts
                        // from it.
                        UserPrefs.setAutoPhrasesFlag(autoReply);

                        JSONArray list = data.optJSONArray("list");
                        JSONObject itemData = list.optJSONObject(0);
                        phraseOneView.setText(itemData.optString("content"));
                        // The id is kept as the view's tag; setDefaultPhrase and updatePhrase read
                        // it back to name the phrase in their requests.
                        phraseOneView.setTag(itemData.optString("id"));
                        // An is_default of "1" shows this slot's option as selected and sets its
                        // tag to "1".
                        updateDefaultState(true, itemData.optString("is_default").equals("1"));

                        itemData = list.optJSONObject(1);
                        phraseTwoView.setText(itemData.optString("content"));
                        phraseTwoView.setTag(itemData.optString("id"));
                        updateDefaultState(false, itemData.optString("is_default").equals("1"));

                        setLoadingState(2, phrasesLayout, "");
                    } else {
                        // A failed response shows the server's msg; a body that is not valid JSON
                        // shows the fixed not-found text instead.
                        setLoadingState(3, phrasesLayout, result.optString("msg"));
                    }
                } catch (JSONException e) {
                    setLoadingState(3, phrasesLayout, "对不起,没找到你要的信息");
                    e.printStackTrace();
                }
            }
        });
    }

    //自动打招呼开关
    private void toggleAutoReply() {
        showLoadingDialog(this, "设置中...");
        // The shared map is cleared first so that keys put for another request type, such as id or
        // content, are not sent with this one.
        params.clear();
        params.put("type", "3");
        // Sends the opposite of the current state: with autoReply true, is_auto is "0". autoReply
        // itself flips only on success, so a failed request leaves the icon and the saved flag
        // unchanged.
        params.put("is_auto", autoReply ? "0" : "1");
        NetWorkRequestUtils.request(this, "update_person_template_msg", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.optBoolean("success")) {
                        autoReply = !autoReply;
                        switchIcon.setImageResource(autoReply ? R.mipmap.enp_my_open_icon : R.mipmap.enp_my_conceal_icon);
                        UserPrefs.setAutoPhrasesFlag(autoReply);
                        ToastUtils.showToast("设置成功");
                    } else {
                        ToastUtils.showToast("设置失败");
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                } finally {
                    // The finally block closes the loading dialog whether the request succeeded,
                    // failed or threw.
                    dismissLoadingDialog();
                }
            }
        });
    }

    //设置默认内容
    private void setDefaultPhrase(final String id) {
        showLoadingDialog(this, "设置中...");
        params.clear();
        // Type "2" only tells the server which phrase becomes default; the screen works out the
        // other slot itself.
        params.put("type", "2");
        params.put("id", id);
        NetWorkRequestUtils.request(this, "update_person_template_msg", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.optBoolean("success")) {
                        // The slot whose stored id equals the requested id becomes default and the
                        // other is cleared. For example, if phrase one's tag is "12" and id is
                        // "12", slot one's option gets tag "1" and slot two's gets "0".
                        boolean isDefaultOne = CommonUtils.getViewTag(phraseOneView).equals(id);
                        updateDefaultState(true, isDefaultOne);
                        updateDefaultState(false, !isDefaultOne);
                        isDefaultOne = CommonUtils.getViewTag(phraseOneView).equals(id);
                        updateDefaultState(isDefaultOne, true);

                        ToastUtils.showToast("设置成功");
                    } else {
                        ToastUtils.showToast("设置失败");
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    //修改常用语
    private void updatePhrase(final boolean isOne, final String content, final AddExampleWordDialog dialog) {
        showLoadingDialog(this, "设置中...");
        params.clear();
        // Type "1" replaces the content of the phrase whose id sits on the chosen slot's tag.
        params.put("type", "1");
        params.put("content", content);
        params.put("id", CommonUtils.getViewTag(isOne ? phraseOneView : phraseTwoView));
        NetWorkRequestUtils.request(this, "update_person_template_msg", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.optBoolean("success")) {
                        // Only the text is updated; the id tag is left as it is.
                        if (isOne) {
                            phraseOneView.setText(content);
                        } else {
                            phraseTwoView.setText(content);
                        }
                        dialog.dismiss();
                        ToastUtils.showToast("设置成功");
                    } else {
                        ToastUtils.showToast("设置失败");
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    //刷新默认选择
    private void updateDefaultState(boolean isOne, boolean isDefault) {
        // Icon and tag are set together. The tag ("1" or "0") is what onClick checks to skip
        // re-selecting the current default.
        if (isOne) {
            setDefaultOneView.setCompoundDrawablesRelativeWithIntrinsicBounds(isDefault ? R.mipmap.enp_data_selected_icon : R.mipmap.enp_data_unselected_icon, 0, 0, 0);
            setDefaultOneView.setTag(isDefault ? "1" : "0");
        } else {
            setDefaultTwoView.setCompoundDrawablesRelativeWithIntrinsicBounds(isDefault ? R.mipmap.enp_data_selected_icon : R.mipmap.enp_data_unselected_icon, 0, 0, 0);
            setDefaultTwoView.setTag(isDefault ? "1" : "0");
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
