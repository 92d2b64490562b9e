/*
 * Lists the group template phrases from "get_qroud_template_msg" in a ListView and lets the user
 * add new ones through the title-bar button, capped at 10 entries. The loaded items live in the
 * public static exampleWords list, which is given to the adapter after every load and after every
 * successful add. Because the list is static, it outlives this activity instance. Adding sends the
 * URL-encoded content inside the action string, then appends a new id and content object locally
 * instead of reloading.
 */
package com.app.lorrera.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.ExampleWordAdapter;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.AddExampleWordDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatExampleWordActivity extends BaseActivity {

    private ListView listView;
    private ExampleWordAdapter exampleAdapter;

    /**
     * Static and shared, so its entries persist across instances of this activity; only a
     * successful load clears it.
     */
    public static List<JSONObject> exampleWords = new ArrayList<JSONObject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_example_word);
        initViews();
    }

    private void initViews() {
        initTitleBar();
        initLoadingFailViews();
        initLoadingViews();

        setTitle("选择常用语");
        setTitleRight(true, "添加");

        initListView();
        showLoadingStateOnly(1);
        loadExamples();
    }

    private void initListView() {
        listView = (ListView) findView(R.id.listView);
        exampleAdapter = new ExampleWordAdapter(this);
        listView.setAdapter(exampleAdapter);
    }

    private void loadExamples() {
        NetWorkRequest.request(this, "get_qroud_template_msg", null, new StringCallback() {

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    boolean success = json.optBoolean("success");

                    if (success) {
                        // The list is cleared only on success. After a failed response the earlier
                        // entries stay, and if any exist they are shown with a toast instead of
                        // the error page.
                        exampleWords.clear();
                        JSONArray data = json.optJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            exampleWords.add(data.optJSONObject(i));
                        }
                    }

                    if (exampleWords.size() > 0) {
                        showLoadingStateOnly(2);
                        if (!success) {
                            ToastUtils.showToast("数据加载失败!");
                        }
                    } else {
                        // With nothing to show, the message is "暂无数据" for a successful but empty
                        // result, or the server's "msg" for a failure.
                        showLoadingState(3, success ? "暂无数据" : json.optString("msg"));
                    }
                } catch (JSONException e) {
                    showLoadingState(3, "对不起，没找到您要的信息！");
                    e.printStackTrace();
                } finally {
                    // The adapter gets the list on every outcome, including parse errors.
                    exampleAdapter.setItems(exampleWords);
                }
            }
        });
    }

    private void showAddDialog() {
        final AddExampleWordDialog dialog = new AddExampleWordDialog(this);
        dialog.setListener(new AddExampleWordDialog.ExampleWordListener() {
            @Override
            public void onWordAdded(final String content) {
                showLoadingDialog("设置中...");
                // Uri.encode keeps spaces, "&" and non-ASCII text from breaking the query, since
                // the content is appended to the action string rather than passed in params.
                NetWorkRequest.request(ChatExampleWordActivity.this, "add_qroud_template_msg&content=" + Uri.encode(content), null, new StringCallback() {

                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.optBoolean("success")) {
                                JSONObject data = new JSONObject();
                                // The new row takes its id from the response's data object and its
                                // content from what the user typed.
                                data.put("id", json.optJSONObject("data").optString("id"));
                                data.put("content", content);
                                exampleWords.add(data);
                                dialog.dismiss();
                                exampleAdapter.setItems(exampleWords);
                                // The first added entry may follow an empty or failure view, so
                                // the list is switched back to visible here.
                                showLoadingStateOnly(2);
                            } else {
                                ToastUtils.showToast(json.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            dismissLoadingDialog();
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();

        showLoadingStateOnly(1);
        loadExamples();
    }

    @Override
    public void onTitleRightClick() {
        super.onTitleRightClick();

        // The cap is checked against the local list before the dialog opens. Example: with 10
        // entries loaded, only the toast appears and no dialog is shown.
        if (exampleWords.size() >= 10) {
            ToastUtils.showToast("常用语最多保存10条");
            return;
        }

        showAddDialog();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();

        finish();
    }

    @Override
    public void showLoadingStateOnly(int state) {
        super.showLoadingStateOnly(state);
        // The list is shown only in state 2, and this runs after the superclass updates its own
        // views.
        listView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

}
