/*
 * Lists blocked company keywords from "get_blench_keywords" and lets the user unblock one after a
 * confirm dialog via "del_blench_keyword". Adding more goes through AddShieldCompanyActivity, and
 * the list reloads when that activity returns OK. The keywords list is shared by loading, removal
 * and the adapter. showLoadingState ties the visibility of the list, about panel, about link and
 * add button to the load state and to whether any keywords exist. handleBackPress lets the host
 * activity close the about panel before leaving.
 */
package com.app.lorrera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.ShieldCompanyAdapter;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.CommonHintDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShieldCompanyFragment extends BaseFragment implements ShieldCompanyIndustryActivity.BackPressHandler {
    private View rootView;
    private LinearLayout addLayout;
    private ListView listView;
    private ShieldCompanyAdapter adapter;
    /**
     * Rows shown by the adapter; refilled on a successful load, with single items removed by
     * position after a successful unblock.
     */
    private List<JSONObject> keywords = new ArrayList<>();
    private LinearLayout aboutLayout;
    /**
     * Identifies the add screen's result in onActivityResult.
     */
    private final int requestCode = 257;
    private TextView aboutText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once, but initViews and initLoadState run on every call, so each
        // reattachment re-finds views, sets a new adapter and reloads.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_shield_company, container, false);
            initViews();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        initViews();
        initLoadState();
        return rootView;
    }

    private void initViews() {
        initLoadingFailViews(rootView);
        initLoadingViews(rootView);

        aboutText = findChildViewAndBindClick(rootView, R.id.tv_aboutShieldCompany, true);
        aboutLayout = findChildView(rootView, R.id.ll_aboutShiedCompany);
        addLayout = findChildViewAndBindClick(rootView, R.id.ll_addShield, true);
        listView = findChildView(rootView, R.id.listView);
        adapter = new ShieldCompanyAdapter(getActivity());
        listView.setAdapter(adapter);
        // The adapter reports the code, position and text of the row the user wants to unblock.
        adapter.setRefuseListener((keywordCode, position, keyword) -> confirmRemoveKeyword(keywordCode, position, keyword));
    }

    /**
     * Shows the loader and the title's right action before requesting the list.
     */
    private void initLoadState(){
        showLoadingStateOnly(1);
        setTitleRight(true, "添加");
        loadShieldKeywords();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_aboutShieldCompany:
                // Swaps the list for the about panel and hides the title action and the link;
                // handleBackPress reverses this.
                listView.setVisibility(View.GONE);
                aboutLayout.setVisibility(View.VISIBLE);
                setTitleRightVisible(false);
                aboutText.setVisibility(View.GONE);
                break;
            case R.id.ll_addShield:
                Intent intent = new Intent(getContext(), AddShieldCompanyActivity.class);
                intent.putExtra("comeFromThatActivity", ShieldCompanyIndustryActivity.class.getSimpleName());
                this.startActivityForResult(intent, requestCode);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the add screen finishes with RESULT_OK.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            showLoadingStateOnly(1);
            loadShieldKeywords();
        }
    }

    private void loadShieldKeywords() {
        NetWorkRequest.request(getActivity(), "get_blench_keywords", null, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optBoolean("success")) {
                        // Old rows are cleared before appending, so a reload replaces the list
                        // instead of duplicating it.
                        if (listView != null && keywords.size() > 0) {
                            keywords.clear();
                        }
                        JSONArray array = json.optJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            keywords.add(array.optJSONObject(i));
                        }
                        showLoadingStateOnly(2);
                    } else {
                        String msg = json.optString("msg");
                        showLoadingState(3, msg);
                    }
                } catch (JSONException e) {
                    showLoadingState(3, "对不起，没找到您要的信息！");
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    // The adapter receives the current list after success and after a parse error
                    // alike.
                    adapter.setKeywords(keywords);
                }
            }
        });
    }

    /**
     * The dialog cannot be dismissed by touching outside it. On confirm, the code is appended to
     * the action name as a query parameter. On success, the row is removed at the position
     * captured when the dialog opened.
     */
    private void confirmRemoveKeyword(final String keywordCode, final int position, String keyword) {
        CommonHintDialog dialog = new CommonHintDialog(getActivity(), "确定要解除对" + keyword + "的屏蔽吗?");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setListener(new CommonHintDialog.HintDialogListener() {
            @Override
            public void onConfirm() {
                showLoadingDialog("正在解除屏蔽");

                NetWorkRequest.request(getActivity(), "del_blench_keyword&keyword_code=" + keywordCode, null, new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.optBoolean("success")) {
                                ToastUtils.showToast("解除屏蔽成功");
                                keywords.remove(position);
                                // Once the last keyword is gone, state 2 is applied again for the
                                // now-empty list.
                                if (keywords.size() <= 0) {
                                    showLoadingStateOnly(2);
                                }
                                adapter.setKeywords(keywords);
                            } else {
                                ToastUtils.showToast("解除屏蔽失败");
                            }
                        } catch (JSONException e) {
                            ToastUtils.showToast("解除屏蔽失败");
                            e.printStackTrace();
                        } finally {
                            // The loading dialog closes whatever the outcome.
                            dismissLoadingDialog();
                        }
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        showLoadingStateOnly(1);
        loadShieldKeywords();
    }

    @Override
    public void showLoadingState(int state,String message) {
        super.showLoadingState(state,message);
        listView.setVisibility(state == 2 && keywords.size() > 0 ? View.VISIBLE : View.GONE);
        aboutText.setVisibility(listView.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        aboutLayout.setVisibility(listView.getVisibility() == View.GONE && state == 2 ? View.VISIBLE : View.GONE);
        addLayout.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean handleBackPress() {
        if (aboutLayout.getVisibility() == View.VISIBLE && keywords.size() > 0) {
            aboutLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            setTitleRightVisible(true);
            aboutText.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the status bar colour each time the page resumes.
        initStatusBar(R.color.white);
    }
}
