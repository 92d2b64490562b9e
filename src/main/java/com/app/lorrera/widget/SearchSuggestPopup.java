/*
 * Shows a dropdown of search suggestions under an EditText, fetched from the server as the user
 * types. The constructor inflates the list, styles the window and registers the popup as a
 * TextWatcher on the field. Every text change runs searchKeyword, which sends the
 * "auto_resume_complete" request and, on success, refills the shared suggestion list, hands it to
 * SuggestAdapter and shows or hides the window. Rows highlight the characters they share with the
 * typed keyword. A click calls the keyword listener and, if set, the item listener. Nothing is
 * displayed at creation; the popup first appears when a query returns results.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索提示
 */
public class SearchSuggestPopup extends PopupWindow implements TextWatcher {

    private Activity activity;
    private SuggestAdapter adapter;
    private EditText editText;
    /**
     * Sent to the server as searchtype; the value "company_info" also makes the results JSON
     * objects instead of strings.
     */
    private String searchType;
    /**
     * One list is reused for every query. setData hands this same object to the adapter, so
     * clearing it here also empties the adapter's data.
     */
    private List<Object> suggestions;

    public SearchSuggestPopup(Activity activity, EditText editText, String searchType) {
        this.activity = activity;
        this.searchType = searchType;
        this.editText = editText;
        suggestions = new ArrayList<>();
        initView();
    }

    /**
     * Builds a popup whose row click writes the chosen keyword into the field and dismisses the
     * popup.
     */
    public static void show(final Activity activity, final EditText editText, String searchType) {
        final SearchSuggestPopup popup = new SearchSuggestPopup(activity, editText, searchType);
        popup.setKeywordListener(new OnKeywordSelectedListener() {
            @Override
            public void onKeywordSelected(String keyword) {
                // The watcher is removed during setText so writing the keyword does not fire
                // afterTextChanged and start a search that would reopen the list. It is added back
                // so later typing still searches.
                editText.removeTextChangedListener(popup);
                editText.setText(keyword);
                // Puts the cursor after the inserted keyword.
                editText.setSelection(keyword.length());
                editText.addTextChangedListener(popup);
                popup.dismiss();
            }
        });
    }

    /**
     * Works like show, except that selecting a keyword leaves the popup open. The extra listener
     * receives the popup and the row's JSON object, so it can dismiss the popup itself.
     */
    public static void showWithListener(final Activity activity, final EditText editText, String searchType,OnSuggestItemClickListener listener) {
        final SearchSuggestPopup popup = new SearchSuggestPopup(activity, editText, searchType);
        popup.setKeywordListener(new OnKeywordSelectedListener() {
            @Override
            public void onKeywordSelected(String keyword) {
                editText.removeTextChangedListener(popup);
                editText.setText(keyword);
                editText.setSelection(keyword.length());
                editText.addTextChangedListener(popup);
            }
        });
        popup.setItemClickListener(listener,popup);
    }
    private void initView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_window_input_suggest, null);
        ListView listView = view.findViewById(R.id.lv_suggest);
        setContentView(view);
        initWindow();
        adapter = new SuggestAdapter(activity);
        listView.setAdapter(adapter);
        // From here on every edit of the field triggers searchKeyword.
        editText.addTextChangedListener(this);
    }

    private void initWindow() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Semi-transparent dark background behind the suggestion list.
        ColorDrawable drawable = new ColorDrawable(0xb0000000);
        drawable.setAlpha(150);
        setBackgroundDrawable(drawable);
        // Outside touches close the window, and the input method mode lets it work alongside the
        // soft keyboard.
        setOutsideTouchable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(INPUT_METHOD_NEEDED);
    }

    private void searchKeyword(final String keyword) {
        // An empty field, or a field that has lost focus, closes the list without sending a
        // request.
        if (TextUtils.isEmpty(keyword) || !editText.isFocused()) {
            dismiss();
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("keyword", keyword);
        map.put("searchtype", searchType);
        map.put("topnum", "30");
        NetWorkRequest.request(activity, "auto_resume_complete", map, new StringCallback() {
            @Override
            public void onResponse(String data) {
                try {
                    // 重要,防止返回数据时，activity不存在了，报异常
                    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(data);
                    // getBoolean throws JSONException when success is missing; that lands in the
                    // catch below and leaves the list as it was.
                    if (jsonObject.getBoolean("success")) {
                        JSONArray dataArray = jsonObject.optJSONArray("data");
                        // Earlier results are dropped before the new ones are added, so the list
                        // holds only the latest reply.
                        suggestions.clear();
                        for (int i = 0; i < dataArray.length(); i++) {
                            // 企业搜索
                            if (searchType.equals("company_info")) {
                                JSONObject companyJson = dataArray.optJSONObject(i);
                                suggestions.add(companyJson);
                            }
                            // 其他搜索
                            else {
                                String suggest = dataArray.optString(i);
                                suggestions.add(suggest);
                            }
                        }
                        adapter.setData(suggestions, keyword);
                        // The field is checked again because it may have been cleared while the
                        // request was in flight. An empty result set also closes the window.
                        if (suggestions.size() > 0 && !TextUtils.isEmpty(editText.getText())) {
                            showBelowInput();
                        } else {
                            dismiss();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Android 7.0 单独计算高度和位置
    public void showBelowInput() {
        // 固定展示高度
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            // On SDK 24 the window is placed by absolute screen position. With the field's top at
            // y 300, a field height of 100 and a screen height of 1920, a full-screen height
            // becomes 1920 - 300 - 100 = 1520 and the window is drawn at y 400. Other versions
            // anchor it with showAsDropDown.
            int[] location = new int[2];
            editText.getLocationOnScreen(location);
            int currentHeight = getHeight();
            if (currentHeight == ViewGroup.LayoutParams.MATCH_PARENT ||
                    CommonUtils.getScreenHeight(activity) <= currentHeight) {
                setHeight(CommonUtils.getScreenHeight(activity) - location[1] - editText.getHeight());
            }
            //展示位置
            showAtLocation(editText, Gravity.NO_GRAVITY, 0, location[1] + editText.getHeight());
            // Pushes any height change to the window already on screen.
            update();
        } else {
            showAsDropDown(editText, 0, 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit, including deletions, issues a new request with the full current text.
        searchKeyword(s.toString());
    }

    public void setKeywordListener(OnKeywordSelectedListener listener) {
        adapter.setKeywordListener(listener);
    }

    /**
     * The popup is stored with the listener so the adapter can pass it back on each item click.
     */
    public void setItemClickListener(OnSuggestItemClickListener listener,SearchSuggestPopup popup) {
        adapter.setItemClickListener(listener,popup);
    }

    /**
     * Renders the suggestion list; a row's text is either the string itself or, for JSON objects,
     * their company_name.
     */
    private static class SuggestAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private List<Object> items = new ArrayList<>();
        private OnKeywordSelectedListener keywordListener;
        private OnSuggestItemClickListener itemClickListener;
        private String keyword = "";
        private SearchSuggestPopup popup;

        SuggestAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Takes the caller's list by reference, together with the keyword used to highlight
         * matches.
         */
        public void setData(List<Object> items, String key) {
            this.items = items;
            this.keyword = key;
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
        public View getView(int position, final View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            try {
                // Items that are neither strings nor JSON objects show as empty text with a null
                // JSON payload.
                Object item = items.get(position);
                final String key;
                final JSONObject json;
                if (item instanceof String) {
                    key = (String) item;
                    json = null;
                } else if (item instanceof JSONObject) {
                    json = (JSONObject) item;
                    key = json.optString("company_name");
                } else {
                    key = "";
                    json = null;
                }
                // Recycled rows reuse the holder stored in their tag; new rows hide both divider
                // lines once, when inflated.
                if (convertView != null) {
                    holder = (ViewHolder) view.getTag();
                } else {
                    holder = new ViewHolder();
                    view = inflater.inflate(R.layout.item_common_home_page_search, parent, false);
                    holder.valueText = view.findViewById(R.id.tv_searchValue);
                    holder.shortDivider = view.findViewById(R.id.view_shortDivisionLine);
                    View longDivider = view.findViewById(R.id.view_divisionLine);
                    longDivider.setVisibility(View.GONE);
                    holder.shortDivider.setVisibility(View.GONE);
                    view.setTag(holder);
                }
                // Highlighting works per character, not per substring: any character of the row
                // that appears anywhere in the keyword is coloured. With keyword "ab" and row
                // "bca", b and a are wrapped in font tags and c is left plain.
                char[] keyArray = keyword.toCharArray();
                char[] itemArray = key.toCharArray();
                String suggest = "";
                for (char value : itemArray) {
                    String target = value + "";
                    boolean isKey = false;
                    for (char finalKey : keyArray) {
                        if ((value + "").equals(finalKey + "")) {
                            isKey = true;
                        }
                    }
                    if (isKey) {
                        target = "<font color='#0ddfce'>" + target + "</font>";
                    }
                    suggest = suggest + target;
                    holder.valueText.setText(CommonUtils.fromHtml(suggest));
                }
                // A new listener is attached on every bind, so the click reports this row's key
                // and JSON rather than those of the row the view was recycled from.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 回调点击结果
                        if (keywordListener != null) {
                            keywordListener.onKeywordSelected(key);
                        }
                        // 对象类型的提示回传JSONObject
                        if (itemClickListener != null) {
                            // String rows pass a null JSON payload to the item listener.
                            itemClickListener.onItemClick(popup,json);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        public void setKeywordListener(OnKeywordSelectedListener listener) {
            this.keywordListener = listener;
        }

        public void setItemClickListener(OnSuggestItemClickListener listener, SearchSuggestPopup popup) {
            this.itemClickListener = listener;
            this.popup = popup;
        }

        /**
         * Caches the looked-up views so recycled rows skip findViewById.
         */
        private static class ViewHolder {
            TextView valueText;
            View shortDivider;
        }

    }

    // 列表点击回调
    public interface OnKeywordSelectedListener {
        /**
         * Receives the plain display text of the tapped row, without highlight markup.
         */
        void onKeywordSelected(String keyword);
    }

    // 提示点击回调
    public interface OnSuggestItemClickListener {
        /**
         * obj is the tapped row's JSONObject for company searches and null for string rows.
         */
        void onItemClick(SearchSuggestPopup popup,Object obj);
    }

}
