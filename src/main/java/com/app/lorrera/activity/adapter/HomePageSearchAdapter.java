/*
 * Shows search suggestions in which each JSON item is either a company match (type "2") or a
 * keyword suggestion. Company rows show an arrow and a summary of the matched name with its
 * company count in num. Other rows highlight each character that also appears in the current
 * keyword. Tapping a company row either returns the name as the activity result in select mode or
 * opens SearchCompanyActivity, and it finishes the activity in both cases. Tapping another row
 * saves the name to history and submits it, which requires the host to be a
 * HomePageSearchActivity.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.HomePageSearchActivity;
import com.app.lorrera.activity.SearchCompanyActivity;
import com.app.lorrera.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 搜索Adapter
 */
public class HomePageSearchAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<JSONObject> items = new ArrayList<>();
    /**
     * Stays "" until setItems runs. With an empty keyword, no character in a suggestion is
     * highlighted.
     */
    private String keyword = "";
    /**
     * Select mode only changes what a company tap does. It is read when the row is clicked, so
     * setSelectMode needs no redraw.
     */
    private boolean selectMode = false;//是否选择模式

    public HomePageSearchAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    public void setItems(List<JSONObject> items, String keyword) {
        this.items = items;
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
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
        View v = convertView;
        ViewHolder holder = null;
        JSONObject jsonObject = null;
        try {
            jsonObject = items.get(position);
            if (v != null) {
                holder = (ViewHolder) v.getTag();
            } else {
                holder = new ViewHolder();
                v = inflater.inflate(R.layout.item_common_home_page_search, parent, false);
                holder.valueText = (TextView) v.findViewById(R.id.tv_searchValue);
                holder.divisionLine = v.findViewById(R.id.view_divisionLine);
                holder.shortDivisionLine = v.findViewById(R.id.view_shortDivisionLine);
                v.setTag(holder);
            }
            int num = jsonObject.optInt("num");
            final String name = jsonObject.optString("name");
            // Any type other than "2", including a missing one, is treated as a keyword
            // suggestion.
            final boolean isCompany = jsonObject.optString("type").equals("2");
            holder.shortDivisionLine.setVisibility(isCompany ? View.GONE : View.VISIBLE);
            holder.divisionLine.setVisibility(isCompany ? View.VISIBLE : View.GONE);
            // The arrow is drawn at the end side only for company rows. A 0 clears any drawable
            // left on a recycled row.
            holder.valueText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, isCompany ? R.mipmap.list_row_arrow : 0, 0);
            if (isCompany) {
                holder.valueText.setText(CommonUtils.fromHtml("\"<font color=#0ddfce>" + name + "</font>\"相关公司<font color=#0ddfce>" + num + "</font>个"));
            } else {
                // Each character of name is highlighted if it equals any character of the keyword,
                // wherever that character sits. For example, keyword "ab" and name "bca" highlight
                // b and a and leave c plain. The HTML text is built up one character at a time.
                char[] textCharList = keyword.toCharArray();
                char[] itemCharList = name.toCharArray();
                String type = "";
                for (char itemChar : itemCharList) {
                    String charText = "" + itemChar;
                    boolean same = false;//是否相同
                    for (char textChar : textCharList) {
                        if (("" + itemChar).equals("" + textChar)) {
                            same = true;
                        }
                    }
                    if (same) {
                        charText = "<font color='#0ddfce'>" + charText + "</font>";
                    }
                    type += charText;
                    holder.valueText.setText(CommonUtils.fromHtml(type));
                }
            }

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /**
                     * isCompany ? 区分职位 或者 公司
                     * */
                    if (isCompany) {
                        if (selectMode) {
                            Intent intent = new Intent();
                            intent.putExtra("keyword", name);
                            // Select mode hands the company name back to the calling screen as
                            // RESULT_OK with the extra "keyword". The finish call below then
                            // delivers it.
                            activity.setResult(Activity.RESULT_OK, intent);
                        } else {
                            HashMap<String, String> mapParam = new HashMap<>();
                            mapParam.put("keyword", name);
                            mapParam.put("searchtype", "company");
                            mapParam.put("code", "");
                            mapParam.put("search_type", "2");
                            CommonUtils.startActivity(activity, SearchCompanyActivity.class, mapParam);
                        }
                        // Runs in both company branches, so the search screen also closes after it
                        // opens SearchCompanyActivity.
                        activity.finish();
                    } else {
                        ((HomePageSearchActivity) activity).saveSearchHistory(name);
                        ((HomePageSearchActivity) activity).submitKeyword(name);
                    }
                }
            });
        } catch (Exception e) {
            // Errors are only printed, and the view as it stands is returned.
            e.printStackTrace();
        }
        return v;
    }

    private class ViewHolder {
        TextView valueText;
        View divisionLine;//下划线
        View shortDivisionLine;//短下划线

    }
}
