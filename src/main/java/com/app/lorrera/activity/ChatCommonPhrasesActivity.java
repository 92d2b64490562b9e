/*
 * Shows the user's greeting phrases from "get_person_template_msg" in a list and lets the user
 * toggle auto reply, pick a default phrase and edit a phrase's text. All three changes post to
 * "update_person_template_msg" with a "type" code: "3" for the toggle, "2" for the default and "1"
 * for content. They share one params map. On success the activity edits the JSONArray held by the
 * inner adapter in place and redraws, rather than reloading the list. The auto reply flag is
 * mirrored into UserPrefs, so the switch starts from the last saved value before the load returns.
 */
package com.app.lorrera.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.BaseRecyclerViewAdapter;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.widget.AddExampleWordDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatCommonPhrasesActivity extends BaseActivity {
    private LinearLayout phrasesLayout;
    private RecyclerView phrasesList;
    private ImageView switchIcon;
    /**
     * Seeded from UserPrefs so the switch can be drawn at once; loadPhrases and toggleAutoReply
     * overwrite it with the server's answer.
     */
    private boolean autoReply = UserPrefs.getAutoPhrasesFlag();
    private ChatCommonPhraseAdapter phraseAdapter;
    /**
     * Reused by every update request, and each request clears it before filling it, so a key from
     * an earlier type (such as "content" or "id") is not sent with a later one.
     */
    private HashMap<String, String> params = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_common_phrases);
        initViews();
    }

    private void initViews() {
        initTitleBar();
        initLoadingFailViews();
        initLoadingViews();

        setTitle("打招呼设置");
        setTitleRightVisible(false);

        phrasesLayout = (LinearLayout) findView(R.id.ll_showPhrases);
        switchIcon = (ImageView) findViewAndBindClick(R.id.iv_switch, true);
        phrasesList = (RecyclerView) findView(R.id.rv_chatCommonPhrase);
        phrasesList.setLayoutManager(new LinearLayoutManager(this));
        phraseAdapter = new ChatCommonPhraseAdapter(this);
        phrasesList.setAdapter(phraseAdapter);


        // Until the server answer arrives, the icon reflects only the cached flag.
        switchIcon.setImageResource(autoReply ? R.mipmap.my_open_icon : R.mipmap.my_conceal_icon);
        // State 1 is shown while the request runs; the override below hides the phrase layout for
        // every state but 2.
        showLoadingStateOnly(1);
        loadPhrases();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        int vid = view.getId();
        if (vid == R.id.iv_switch) {
            toggleAutoReply();
        }
    }

    private void loadPhrases() {
        NetWorkRequest.request(this, "get_person_template_msg", null, new StringCallback() {

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    boolean success = json.optBoolean("success");

                    if (success) {
                        JSONObject page = json.optJSONObject("page");
                        JSONArray data = json.optJSONArray("data");
                        // The flag comes from the "page" object, not from "data"; only the exact
                        // string "1" counts as on, so "0", an empty string or a missing key all
                        // mean off.
                        autoReply = TextUtils.equals(page.optString("is_auto"), "1");
                        switchIcon.setImageResource(autoReply ? R.mipmap.my_open_icon : R.mipmap.my_conceal_icon);
                        // 保存是否打开自动回复
                        UserPrefs.setAutoPhrasesFlag(autoReply);
                        // The adapter keeps this array itself, and markDefault and updateContent
                        // later change its objects in place.
                        phraseAdapter.setData(data);
                        showLoadingStateOnly(2);
                    } else {
                        // On a false success the server's "msg" is shown with state 3, and
                        // onLoadingFailClick can retry from there.
                        showLoadingState(3, json.optString("msg"));
                    }
                } catch (JSONException e) {
                    showLoadingState(3, "对不起，没找到您要的信息！");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the opposite of the current state and flips autoReply only after success, so a failed
     * or unparsable reply leaves the icon and the prefs unchanged. Example: with autoReply true,
     * is_auto "0" is sent, and on success autoReply becomes false and the conceal icon is shown.
     */
    private void toggleAutoReply() {
        showLoadingDialog("设置中...");
        params.clear();
        params.put("type", "3");
        params.put("is_auto", autoReply ? "0" : "1");
        NetWorkRequest.request(this, "update_person_template_msg", params, new StringCallback() {

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.optBoolean("success")) {
                        // 设置当前状态
                        autoReply = !autoReply;
                        switchIcon.setImageResource(autoReply ? R.mipmap.my_open_icon : R.mipmap.my_conceal_icon);
                        // 保存是否打开自动回复
                        UserPrefs.setAutoPhrasesFlag(autoReply);
                        ToastUtils.showToast("设置成功");
                    } else {
                        ToastUtils.showToast("设置失败");
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                } finally {
                    // Runs on success, failure and parse errors alike, so the loading dialog never
                    // stays open.
                    dismissLoadingDialog();
                }
            }
        });
    }


    /**
     * On success markDefault rewrites is_default on every row, so only rows whose id equals this
     * one end up marked.
     */
    private void setDefaultPhrase(final String id) {
        showLoadingDialog("设置中...");
        params.clear();
        params.put("type", "2");
        params.put("id", id);
        NetWorkRequest.request(this, "update_person_template_msg", params, new StringCallback() {

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.optBoolean("success")) {
                        // 设置成功,更新当前内容
                        phraseAdapter.markDefault(id);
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

    /**
     * The dialog is dismissed and the phrase content updated only on success. On
     * failure the dialog stays open with the typed text.
     */
    private void updatePhrase(final String id, final String content,
                              final AddExampleWordDialog dialog,
                              final TextView textView) {
        // Type "1" carries both the new content and the row id; on success only the adapter row
        // with that id gets the new text.
        showLoadingDialog("设置中...");
        params.clear();
        params.put("type", "1");
        params.put("content", content);
        params.put("id", id);
        NetWorkRequest.request(this, "update_person_template_msg", params, new StringCallback() {

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.optBoolean("success")) {
                        // 设置成功,更新当前内容
                        phraseAdapter.updateContent(id, content);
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

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();

        // Retrying after a failed load starts again from the loading state and refetches the whole
        // list.
        showLoadingStateOnly(1);
        loadPhrases();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void showLoadingStateOnly(int state) {
        // The layout is hidden before delegating, so the phrases are visible only in state 2.
        phrasesLayout.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        super.showLoadingStateOnly(state);
    }

    /**
     * Renders each JSONObject of data as a row with its content, a default marker and an edit
     * button. Until setData runs, data is null and the count is zero.
     */
    public class ChatCommonPhraseAdapter extends BaseRecyclerViewAdapter {

        private TextView selectedView = null;
        private Context context;

        public ChatCommonPhraseAdapter(Context context) {
            this.context = context;
        }

        private JSONArray data;

        public void setData(JSONArray data) {
            this.data = data;
            notifyDataSetChanged();
        }


        @Override
        public int getDataCount() {
            return data != null ? data.length() : 0;
        }

        @Override
        protected DefaultViewHolder createDefaultViewHolder(ViewGroup parent) {
            return new PhraseViewHolder(
                    LayoutInflater.from(context)
                            .inflate(R.layout.item_chat_common_phrases, parent, false));
        }

        /**
         * The start drawable shows the marker, and the tag "1" or "0" is what the row's click
         * listener reads to decide whether a request is needed; a null view is ignored.
         */
        public void setDefaultIndicator(boolean active, final TextView phrase) {
            if (phrase == null) return;
            phrase.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    active ? R.mipmap.data_selected_icon : R.mipmap.data_unselected_icon, 0, 0, 0);
            phrase.setTag(active ? "1" : "0");

            if (active) selectedView = phrase;
        }

        /**
         * Every row is rewritten, not just the chosen one. Example: ids "a", "b", "c" with id "b"
         * give is_default "0", "1", "0". An id that matches nothing leaves every row at "0".
         */
        public void markDefault(String id) {
            try {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject json = data.optJSONObject(i);
                    boolean active = TextUtils.equals(id, json.optString("id"));
                    json.put("is_default", active ? "1" : "0");
                }
            }catch (JSONException e) {
                    e.printStackTrace();
                }

                notifyDataSetChanged();
        }

        /**
         * Only rows whose id equals the given id get the new content, and every such row is
         * changed; the others keep their text.
         */
        private void updateContent(String id, String content) {
            try {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject json = data.optJSONObject(i);
                    if (TextUtils.equals(id, json.optString("id"))) json.put("content", content);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            notifyDataSetChanged();
        }

        @Override
        public void bindDefaultViewHolder(DefaultViewHolder holder, int viewType, int position) {
            // Rows are read by position, and optString turns missing fields into empty strings.
            JSONObject json = data.optJSONObject(position);
            final PhraseViewHolder phraseViewHolder = (PhraseViewHolder) holder;

            final String id = json.optString("id");

            phraseViewHolder.contentView.setText(json.optString("content"));
            phraseViewHolder.contentView.setTag(id);
            // Only the exact string "1" marks the default row.
            setDefaultIndicator(json.optString("is_default").equals("1"), phraseViewHolder.defaultView);
            // The tag set by setDefaultIndicator is checked first, so tapping the current default
            // sends no request.
            phraseViewHolder.defaultView.setOnClickListener(view -> {
                // 点击当前选中项不进行请求
                if (CommonUtils.getViewTag(phraseViewHolder.defaultView).equals("1")) return;
                // 请求接口
                setDefaultPhrase(id);
            });
            // The dialog opens prefilled with the text shown in the row and is handed to
            // updatePhrase, which dismisses it only on success.
            phraseViewHolder.editView.setOnClickListener(view -> {
                // 更改内容
                final AddExampleWordDialog dialog = new AddExampleWordDialog(
                        ChatCommonPhrasesActivity.this,
                        phraseViewHolder.contentView.getText().toString());
                dialog.setListener(content -> updatePhrase(id, content, dialog, phraseViewHolder.contentView));
                dialog.show();
            });
        }

        /**
         * Caches the three TextViews of the item layout, so binding does no view lookups.
         */
        private class PhraseViewHolder extends DefaultViewHolder {
            private TextView contentView;
            private TextView defaultView;
            private TextView editView;


            public PhraseViewHolder(View itemView) {
                super(itemView);

                contentView = (TextView) itemView.findViewById(R.id.tv_phrases);
                defaultView = (TextView) itemView.findViewById(R.id.tv_setDefault);
                editView = (TextView) itemView.findViewById(R.id.tv_editPhrases);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // finish is called after the superclass handles the back press.
        super.onBackPressed();

        finish();
    }

}
