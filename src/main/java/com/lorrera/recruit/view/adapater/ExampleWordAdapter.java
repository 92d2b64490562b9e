package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.app.lorrera.widget.AddExampleWordDialog;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows template messages in swipe-menu rows. Tapping a row's text returns that text to the
 * calling activity and finishes it. The edit action opens AddExampleWordDialog prefilled with the
 * text and sends the result to save_template_msg. The delete action sends delete_template_msg
 * unless only one item is left. On a successful response, each network callback updates items at
 * the position captured when the row was bound, then notifies the list.
 */
public class ExampleWordAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Starts empty, so getCount is 0 until setItems is called. setItems stores the caller's list,
     * and saves and deletes change that same list.
     */
    private List<JSONObject> items = new ArrayList<>();

    public ExampleWordAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItems(List<JSONObject> items) {
        this.items = items;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // Final so the click listeners can reach this row's swipe menu and close it.
        final ExampleWordViewHolder holder;

        if (view == null) {
            holder = new ExampleWordViewHolder();
            // Inflated against the parent without attaching, so the row's layout params are
            // resolved for the list.
            view = LayoutInflater.from(activity).inflate(R.layout.enp_item_chat_example_word, viewGroup, false);
            holder.wordView = (TextView) view.findViewById(R.id.tv_exampleWord);
            holder.editView = (TextView) view.findViewById(R.id.tv_editExampleWord);
            holder.deleteView = (TextView) view.findViewById(R.id.tv_deleteExampleWord);
            holder.swipeMenuLayout = (SwipeMenuLayout) view.findViewById(R.id.rootView);
            view.setTag(holder);
        }else {
            holder = (ExampleWordViewHolder) view.getTag();
        }
        final JSONObject obj = items.get(position);
        final String content = obj.optString("content");
        holder.wordView.setText(content);
        // Listeners are set again on every bind. A recycled view therefore acts on the current
        // row's id, content and position.
        final String id = obj.optString("id");
        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddExampleWordDialog dialog = new AddExampleWordDialog(activity, content);
                dialog.setListener(new AddExampleWordDialog.ExampleWordListener() {
                    @Override
                    public void onWordAdded(String words) {
                        saveExampleWord(position,id,words);
                    }
                });
                dialog.show();

                // The menu closes as soon as the dialog is shown, without waiting for an edit.
                holder.swipeMenuLayout.smoothClose();
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteExampleWord(position,id);
                // The menu closes right away, whatever the request's outcome or the one-item guard
                // decides.
                holder.swipeMenuLayout.smoothClose();
            }
        });
        holder.wordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen text goes back under the "message" extra with RESULT_OK, and the
                // activity closes.
                Intent data = new Intent();
                data.putExtra("message", content);
                activity.setResult(Activity.RESULT_OK,data);
                activity.finish();
            }
        });
        return view;
    }
    private void saveExampleWord(final int i, String id, final String content){
        HashMap<String, String> params = new HashMap<>();
        params.put("id",id);
        params.put("content",content);
        // The id and the new content are sent as parameters. The row is updated only after the
        // server reports success.
        NetWorkRequestUtils.request(activity, "save_template_msg", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    if (json.optBoolean("success")) {
                        JSONObject obj = new JSONObject();
                        // The stored id comes from the response's data.id, not from the id that
                        // was sent.
                        obj.put("id",json.optJSONObject("data").optString("id"));
                        obj.put("content",content);
                        // The whole object at that index is replaced, so it keeps only id and
                        // content and drops any other fields of the original item.
                        items.set(i,obj);
                        notifyDataSetChanged();
                        ToastUtils.showToast("修改成功");
                    }else {
                        ToastUtils.showToast(json.optString("msg"));
                    }
                } catch (JSONException e) {
                    // A response that is not valid JSON leaves the list unchanged and shows no
                    // toast.
                    e.getLocalizedMessage();
                }
            }
        });

    }
    private void deleteExampleWord(final int i, String id){
        // With one item left, a toast is shown and no request is sent, so the list never becomes
        // empty through this adapter.
        if (items.size() == 1) {
            ToastUtils.showToast("至少保留一条");
            return;
        }
        // The id is appended to the action string, and no parameter map is passed.
        NetWorkRequestUtils.request(activity, "delete_template_msg&id=" + id, null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    if (json.optBoolean("success")) {
                        // Removing by index shifts every later row down one position.
                        items.remove(i);
                        notifyDataSetChanged();
                        ToastUtils.showToast("删除成功");
                    } else {
                        ToastUtils.showToast(json.optString("msg"));
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
            }
        });

    }
    class ExampleWordViewHolder{
        private SwipeMenuLayout swipeMenuLayout;
        private TextView wordView;
        private TextView editView;
        private TextView deleteView;
    }
}
