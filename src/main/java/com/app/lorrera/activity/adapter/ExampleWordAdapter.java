/*
 * Lists saved chat example phrases, stored as JSONObjects with an id and content, and lets the
 * user pick, edit or delete one. Tapping the phrase text hands it back to the hosting activity as
 * its result. The swipe menu's edit action opens AddExampleWordDialog, which feeds the entered
 * word to updateExampleWord. The delete action calls deleteExampleWord. Both server calls go
 * through NetWorkRequest, and on success they change the shared items list in place and call
 * notifyDataSetChanged so the rows redraw.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.AddExampleWordDialog;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExampleWordAdapter extends BaseAdapter {

    private List<JSONObject> items = new ArrayList<>();
    private Activity activity;

    public ExampleWordAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * The list is kept by reference, so the server callbacks below edit the caller's list
     * directly.
     */
    public void setItems(List<JSONObject> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExampleWordViewHolder viewHolder;
        // A new row is inflated, and its three text views and swipe layout are cached in a holder
        // in the view tag. Recycled rows take the holder back from the tag.
        if (convertView == null) {
            viewHolder = new ExampleWordViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_chat_example_word, parent, false);
            viewHolder.exampleWordText = convertView.findViewById(R.id.tv_exampleWord);
            viewHolder.editText = convertView.findViewById(R.id.tv_editExampleWord);
            viewHolder.deleteText = convertView.findViewById(R.id.tv_deleteExampleWord);
            viewHolder.swipeLayout = convertView.findViewById(R.id.rootView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ExampleWordViewHolder) convertView.getTag();
        }
        JSONObject item = items.get(position);
        final String content = item.optString("content");
        viewHolder.exampleWordText.setText(content);
        final String id = item.optString("id");
        // Both branches set the swipe state because rows are recycled. A row reused for an entry
        // that has an id must get swiping turned back on.
        if (TextUtils.isEmpty(id)) {
            viewHolder.swipeLayout.setIos(false).setSwipeEnable(false);  // 无id的条目不可侧滑
        } else {
            viewHolder.swipeLayout.setIos(true).setSwipeEnable(true);
        }
        // Listeners are rebound on every call, so a recycled row's buttons act on its current
        // content, id and position.
        viewHolder.editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog starts with the current phrase. It is dismissed only on
                // updateExampleWord's success path, so after a server failure it stays open while
                // the message shows as a toast.
                final AddExampleWordDialog dialog = new AddExampleWordDialog(activity, content);
                dialog.setListener(new AddExampleWordDialog.ExampleWordListener() {
                    @Override
                    public void onWordAdded(String word) {
                        updateExampleWord(position, id, word, dialog);
                    }
                });
                dialog.show();
                viewHolder.swipeLayout.smoothClose();  // 恢复成收起状态
            }
        });
        viewHolder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteExampleWord(position, id);
                viewHolder.swipeLayout.smoothClose();  // 恢复成收起状态
            }
        });
        viewHolder.exampleWordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen phrase goes back as the "message" extra with RESULT_OK, and then the
                // hosting activity closes.
                Intent intent = new Intent();
                intent.putExtra("message", content);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
        return convertView;
    }

    /**
     * Sends the row's id and the new text. On success it builds a fresh entry from the id the
     * server returns in data plus the entered word. It puts that entry in place of the row whose
     * id matches the one sent, then refreshes and closes the dialog. If no row has that id any
     * more, nothing is replaced, but the list still refreshes.
     */
    private void updateExampleWord(final int position, final String id, final String word, final AddExampleWordDialog dialog) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("content", word);
        NetWorkRequest.request(activity, "add_qroud_template_msg", params, new StringCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // When success is false, the server's msg field is shown as a toast and the
                    // list and dialog are left untouched.
                    if (jsonObject.optBoolean("success")) {
                        JSONObject exampleWord = new JSONObject();
                        exampleWord.put("id", jsonObject.optJSONObject("data").optString("id"));
                        exampleWord.put("content", word);
                        // The row is looked up again by the id that was sent, since the list may
                        // have changed while the request was pending.
                        for (int i = 0; i < items.size(); i++) {
                            if (id.equals(items.get(i).optString("id"))) {
                                items.set(i, exampleWord);
                                break;
                            }
                        }
                        notifyDataSetChanged();
                        ToastUtils.showToast("修改成功");
                        dialog.dismiss();
                    } else {
                        ToastUtils.showToast(jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    LogUtils.logError(e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * The entry is captured by position before the request, so the later removal targets that
     * object even if rows shift in the meantime.
     */
    private void deleteExampleWord(final int position, String id) {
        final JSONObject target = items.get(position);
        // The id is carried in the endpoint string itself, so no parameter map is sent.
        String url = "delete_qroud_template_msg&id=" + id;
        NetWorkRequest.request(activity, url, null, new StringCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // On success the captured entry is removed from the current list. If the list
                    // no longer holds it, the list stays as it is.
                    if (jsonObject.optBoolean("success")) {
                        // Removes the entry captured when the delete was requested.
                        items.remove(target);
                        notifyDataSetChanged();
                        ToastUtils.showToast("删除成功");
                    } else {
                        ToastUtils.showToast(jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    LogUtils.logError(e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Caches each row's phrase text, edit and delete buttons, and swipe layout, kept in the view
     * tag.
     */
    class ExampleWordViewHolder {
        private TextView exampleWordText;
        private TextView editText;
        private TextView deleteText;
        private SwipeMenuLayout swipeLayout;
    }

}
