/*
 * Full-screen bottom popup that proposes adding suggested job categories to the user's desired
 * ones and saves the result through save_resume_jobsorts. It opens in a hint mode naming the
 * suggested categories; submitting there saves suggested and existing codes together when they
 * total five or fewer, and otherwise switches to an edit mode. In edit mode two flowing lists let
 * the user move categories between the kept list (hasCategories) and the suggested list
 * (addCategories), keeping between one and five, and saving sends only the kept codes. The submit
 * button's tag ("1" hint, "2" edit) records the mode that onSubmit acts on.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.JsonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.utils.ViewModelStateUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendCategoryPopup extends PopupWindow implements View.OnClickListener {
    private Activity activity;
    private LayoutInflater inflater;
    private TextView titleText, userNameText, hintText, deleteTitleText, addTitleText, submitButton;
    private ImageView closeIcon;
    private RoundedImageView userHead;
    private LinearLayout hintInfoLayout;
    private AutoLineFeedWidget addCategoryLayout, hasCategoryLayout;
    private ProgressDialog loadingDialog = null;

    private String userName;
    /**
     * Both start empty so a null argument leaves an empty list; non-null arrays passed in are held
     * directly, so later put and remove calls change the caller's arrays too.
     */
    private JSONArray hasCategories = new JSONArray(), addCategories = new JSONArray();

    public RecommendCategoryPopup(Activity activity, JSONArray hasCategories, JSONArray addCategories, String userName) {
        this.activity = activity;
        if (hasCategories != null) this.hasCategories = hasCategories;
        if (addCategories != null) this.addCategories = addCategories;
        this.userName = userName;
        // initViews must run before bindHintText, which writes into the TextViews that initViews
        // looks up.
        initViews();
        bindHintText();
    }

    private void initViews() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_home_page_recommend_category, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // With neither focus nor outside touches enabled, taps outside do not dismiss the popup.
        setFocusable(false);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(R.style.popup_anim_style);

        inflater = LayoutInflater.from(activity);

        titleText = contentView.findViewById(R.id.tv_title);
        userNameText = contentView.findViewById(R.id.tv_userName);
        hintText = contentView.findViewById(R.id.tv_hintMessage);
        deleteTitleText = contentView.findViewById(R.id.tv_deleteTitle);
        addTitleText = contentView.findViewById(R.id.tv_addTitle);
        submitButton = contentView.findViewById(R.id.tv_submit);
        closeIcon = contentView.findViewById(R.id.iv_close);
        userHead = contentView.findViewById(R.id.iv_userHead);
        hintInfoLayout = contentView.findViewById(R.id.ll_hintInfo);
        addCategoryLayout = contentView.findViewById(R.id.al_addCategory);
        hasCategoryLayout = contentView.findViewById(R.id.al_hasCategory);

        closeIcon.setVisibility(View.GONE);
        closeIcon.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // The close icon appears after 5000 ms, so it cannot be closed through the icon during the
        // first five seconds.
        new Handler().postDelayed(() -> closeIcon.setVisibility(View.VISIBLE), 5000);
        // The popup opens in hint mode, which also sets the submit tag to "1".
        setEditMode(false);
        // 5 dp converted to pixels, passed as both spacing arguments of the two flowing layouts.
        int space = CommonUtils.dip2px(5.0F);
        addCategoryLayout.setSpacing(space, space);
        hasCategoryLayout.setSpacing(space, space);
    }

    private void bindHintText() {
        userNameText.setText(userName + "，Hi~");
        // Names every suggested category, joined by commas, in the highlight colour.
        hintText.setText(CommonUtils.fromHtml("将<font color=#0fd5c7>" +
                JsonUtils.joinJsonField(addCategories, ",", "name") +
                "</font>加入首页推荐，为你精准匹配岗位"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_submit:
                onSubmit();
                break;
        }
    }

    /**
     * 选择期望职位
     *
     * @param edit 开启编辑模式
     */
    private void setEditMode(boolean edit) {
        // Hint mode shows the avatar and hint block; edit mode swaps them for the title and the
        // two category lists.
        titleText.setVisibility(edit ? View.VISIBLE : View.GONE);
        userHead.setVisibility(edit ? View.GONE : View.VISIBLE);
        hintInfoLayout.setVisibility(edit ? View.GONE : View.VISIBLE);

        deleteTitleText.setVisibility(edit ? View.VISIBLE : View.GONE);
        hasCategoryLayout.setVisibility(edit ? View.VISIBLE : View.GONE);
        addTitleText.setVisibility(edit ? View.VISIBLE : View.GONE);
        addCategoryLayout.setVisibility(edit ? View.VISIBLE : View.GONE);

        submitButton.setText(edit ? "保存" : "帮我推荐");
        // onSubmit reads this tag to choose between saving both lists at once and saving only the
        // kept list.
        submitButton.setTag(edit ? "2" : "1");
    }

    /**
     * 刷新已有期望
     */
    private void refreshHasCategories() {
        // Rebuilt from scratch on each change, so every click handler captures the index its item
        // has in the current array.
        hasCategoryLayout.removeAllViews();
        for (int i = 0; i < hasCategories.length(); i++) {
            View item = inflater.inflate(R.layout.item_home_page_recommend_cateogry, hasCategoryLayout, false);
            int finalI = i;
            JSONObject jsonObject = hasCategories.optJSONObject(finalI);
            TextView tv = item.findViewById(R.id.tv_name);
            tv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.home_popup_reduce, 0, 0, 0);
            tv.setText(jsonObject.optString("name"));
            tv.setOnClickListener(v -> {
                // Refuses to remove the last kept category, so at least one stays.
                if (hasCategories.length() == 1) {
                    ToastUtils.showToast("至少保留一个期望职位");
                } else {
                    // Moves the item: appends it to the suggested list, replaces hasCategories
                    // with the array JsonUtils returns without index finalI, then redraws both
                    // lists.
                    addCategories.put(jsonObject);
                    hasCategories = JsonUtils.removeJsonItemAt(hasCategories, finalI);
                    refreshHasCategories();
                    refreshAddCategories();
                }
            });
            hasCategoryLayout.addView(item);
        }
    }

    private void refreshAddCategories() {
        addCategoryLayout.removeAllViews();
        for (int i = 0; i < addCategories.length(); i++) {
            View item = inflater.inflate(R.layout.item_home_page_recommend_cateogry, hasCategoryLayout, false);
            int finalI = i;
            JSONObject jsonObject = addCategories.optJSONObject(finalI);
            TextView tv = item.findViewById(R.id.tv_name);
            tv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.home_popup_add, 0, 0, 0);
            tv.setText(jsonObject.optString("name"));
            tv.setOnClickListener(v -> {
                // Caps the kept list at five entries; with five already kept, adding is refused
                // with a toast.
                if (hasCategories.length() == 5) {
                    ToastUtils.showToast("期望职位已满，请删除后添加");
                } else {
                    hasCategories.put(jsonObject);
                    // JSONArray.remove shifts later entries down, which is why both lists are
                    // redrawn before another click can use an outdated index.
                    addCategories.remove(finalI);
                    refreshAddCategories();
                    refreshHasCategories();
                }
            });
            addCategoryLayout.addView(item);
        }
    }

    /**
     * 保存期望职位
     *
     * @param code 期望拼接代码
     */
    private void saveCategories(String code) {
        showLoading("保存中...");
        // The category codes travel inside the action string as the jobsort_ids parameter, and no
        // parameter map is sent.
        NetWorkRequest.request(activity, "save_resume_jobsorts&jobsort_ids=" + code, null, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optBoolean("success")) {
                        ToastUtils.showToast("保存成功...");
                        // Sets the state value 257 on the ViewModelStateUtils scoped to
                        // MainActivity.sInstance, so that activity's side sees the save.
                        ViewModelStateUtils model = android.arch.lifecycle.ViewModelProviders.of(MainActivity.sInstance).get(ViewModelStateUtils.class);
                        model.getStateData().setValue(257);
                        dismiss();
                    } else
                        ToastUtils.showToast(object.optString("msg"));
                } catch (Exception ex) {
                    LogUtils.logError(ex.getLocalizedMessage());
                } finally {
                    // Closes the loading dialog whatever the outcome; on failure the popup stays
                    // open.
                    hideLoading();
                }
            }
        });
    }

    private void onSubmit() {
        if (TextUtils.equals(CommonUtils.getViewTag(submitButton), "1")) {
            // Hint mode: suggested codes 12, 4 and kept codes 3, 7, 8 total five, so "12,4,3,7,8"
            // is saved directly; four suggested plus three kept makes seven and sends the user to
            // edit mode to trim.
            if (hasCategories.length() + addCategories.length() <= 5) {
                saveCategories(JsonUtils.joinJsonCodes(addCategories, ",") + "," + JsonUtils.joinJsonCodes(hasCategories, ","));
            } else {
                submitButton.setTag("2");
                setEditMode(true);
                refreshAddCategories();
                refreshHasCategories();
            }
        } else {
            // Edit mode saves only the kept list; suggested items the user did not move across are
            // left out.
            saveCategories(JsonUtils.joinJsonCodes(hasCategories, ","));
        }
    }

    public void show() {
        // Anchored at the bottom of the activity's decor view; with MATCH_PARENT width and height
        // it covers the window.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void showLoading(String text) {
        // The text is used only when a new ProgressDialog is created; an existing one is just
        // shown again.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(activity, text);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        } else {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Nulling the reference lets the next showLoading create a dialog with new text.
            loadingDialog = null;
        }
    }
}
