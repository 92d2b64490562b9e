/*
 * Lists the user's saved phrases and lets them add new ones. loadPhrases fills the static phrases
 * list from get_template_list and hands it to ExampleWordAdapter. The title bar's right button
 * opens AddExampleWordDialog, whose text is saved through save_template_msg and then appended to
 * the same list. Because the list is static, it outlives this activity.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.widget.ListView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.adapater.ExampleWordAdapter;
import com.app.lorrera.widget.AddExampleWordDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatExampleWordActivity extends BaseActivity {
    private ExampleWordAdapter adapter;
    private ListView listView;
    /**
     * Cleared and refilled only on a successful load, so a failed load keeps whatever an earlier
     * load or add left in it.
     */
    public static List<JSONObject> phrases = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_chat_example_word);
        initViews();
    }

    private void initViews() {
        setTitleBar("选择常用语", "添加", true, false, "#ffffff");
        initLoadingViews();
        listView = findView(R.id.listView);
        adapter = new ExampleWordAdapter(this);
        listView.setAdapter(adapter);
        setLoadingState(1, listView, "");
        loadPhrases();
    }

    private void loadPhrases() {
        NetWorkRequestUtils.request(this, "get_template_list", null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    boolean success = result.optBoolean("success");
                    if (success) {
                        phrases.clear();
                        JSONArray list = result.optJSONArray("data");
                        for (int i = 0; i < list.length(); i++) {
                            phrases.add(list.optJSONObject(i));
                        }
                    }
                    // A failed request that still has earlier entries shows the list plus a toast.
                    // With no entries, the error view shows the empty-list text after a successful
                    // load, or the server msg after a failed one.
                    if (phrases.size() > 0) {
                        setLoadingState(2, listView, "");
                        if (!success) {
                            ToastUtils.showToast("数据加载失败!");
                        }
                    } else {
                        setLoadingState(3, listView, success ? "暂无数据" : result.optString("msg"));
                    }
                } catch (JSONException e) {
                    setLoadingState(3, listView, "对不起,没找到你要的信息");
                    e.printStackTrace();
                } finally {
                    // Runs on every outcome, including a JSON error, so the adapter always shows
                    // the list's current contents.
                    adapter.setItems(phrases);
                }
            }
        });
    }

    @Override
    public void onLoadingRetry() {
        super.onLoadingRetry();
        setLoadingState(1, listView, "");
        loadPhrases();
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        // Caps the list at 30 entries by counting the loaded list; with 30 already present, the
        // dialog is not opened.
        if (phrases.size() >= 30) {
            ToastUtils.showToast("常用语最多保存30条");
            return;
        }
        addPhrase();
    }

    private void addPhrase() {
        final AddExampleWordDialog dialog = new AddExampleWordDialog(this);
        dialog.setListener(new AddExampleWordDialog.ExampleWordListener() {
            @Override
            public void onWordAdded(final String content) {
                HashMap<String, String> requestParams = new HashMap<>();
                requestParams.put("content", content);
                NetWorkRequestUtils.request(ChatExampleWordActivity.this, "save_template_msg", requestParams, new NetWorkRequestUtils.ResponseCallback() {
                    @Override
                    public void onResult(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            boolean success = result.optBoolean("success");
                            if (success) {
                                // The local entry is built from the server-assigned id and the
                                // text just submitted, so no reload is needed to show it. Setting
                                // state 2 replaces the empty-list view when this is the first
                                // entry.
                                JSONObject phrase = new JSONObject();
                                phrase.put("id", result.optJSONObject("data").optString("id"));
                                phrase.put("content", content);
                                phrases.add(phrase);
                                adapter.setItems(phrases);
                                setLoadingState(2, listView, "");
                            } else {
                                ToastUtils.showToast(result.optString("msg"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
