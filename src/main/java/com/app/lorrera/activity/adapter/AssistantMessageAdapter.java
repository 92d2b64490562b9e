/*
 * Renders assistant messages, each a JSON object, as rows showing a title, a date, optional
 * content and two groups of label-value lines, and makes a row clickable when it carries a
 * url_type. setData replaces the backing array and a type code, and getView rebinds a recycled row
 * from the object at its position. A click dispatches on the type code and url_type to open a web
 * page or one of several screens through CommonUtils.startActivity. For the company, job and
 * interview destinations, parseParams turns the message's other_params array into the key/value
 * map those screens read.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.BlueCreateAndEditResumeActivity;
import com.app.lorrera.activity.CompanyDetailActivity;
import com.app.lorrera.activity.InterviewNoteActivity;
import com.app.lorrera.activity.InterviewNoteDetailActivity;
import com.app.lorrera.activity.JobDetailSlideActivity;
import com.app.lorrera.activity.MyAlreadyReleasedHouseActivity;
import com.app.lorrera.activity.NewUserGuideMessageActivity;
import com.app.lorrera.activity.RentHouseBrokerActivity;
import com.app.lorrera.activity.ResumeEditActivity;
import com.app.lorrera.activity.VideoInterviewCompanyDetailActivity;
import com.app.lorrera.activity.VideoInterviewResultListActivity;
import com.app.lorrera.activity.WhoLookMyResumeActivity;
import com.app.lorrera.activity.X5WebView;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.UserPrefs;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssistantMessageAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Starts as an empty array, so getCount returns 0 before setData is first called.
     */
    private JSONArray items = new JSONArray();
    private Activity activity;
    /**
     * Type code passed to setData; in the click handler a value of 2 sends every clickable row to
     * its url, whatever its url_type.
     */
    private int viewType;

    public AssistantMessageAdapter(Activity context) {
        activity = context;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * A null array is ignored, which keeps both the previous rows and the previous type code and
     * skips the refresh.
     */
    public void setData(JSONArray data, int type) {
        if (data != null) {
            items = data;
            viewType = type;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.length();
    }

    @Override
    public Object getItem(int position) {
        return items.opt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AssistantMessageHolder holder;
        // Child views are inflated and looked up once per new row; a recycled row gets back the
        // holder stored in its view tag.
        if (convertView == null) {
            holder = new AssistantMessageHolder();
            convertView = inflater.inflate(R.layout.activity_assistant_message_item, null);
            holder.timeView = convertView.findViewById(R.id.tv_time);
            holder.titleView = convertView.findViewById(R.id.tv_messageTitle);
            holder.typeNameView = convertView.findViewById(R.id.tv_titleTypeName);
            holder.topItemsLayout = convertView.findViewById(R.id.ll_topItems);
            holder.contentView = convertView.findViewById(R.id.tv_content);
            holder.bottomItemsLayout = convertView.findViewById(R.id.ll_bottomItems);
            holder.arrowView = convertView.findViewById(R.id.iv_arrow);
            holder.lineView = convertView.findViewById(R.id.view_line);
            holder.titleLineView = convertView.findViewById(R.id.view_titleLine);
            convertView.setTag(holder);
        } else {
            holder = (AssistantMessageHolder) convertView.getTag();
        }

        final JSONObject bean = items.optJSONObject(position);
        // optString yields an empty string for a missing key, so a message without content hides
        // the content line instead of leaving a blank gap.
        holder.contentView.setVisibility(TextUtils.isEmpty(bean.optString("content")) ? View.GONE : View.VISIBLE);
        holder.contentView.setText(bean.optString("content"));
        holder.timeView.setText(bean.optString("date"));
        holder.titleView.setText(bean.optString("title"));
        holder.typeNameView.setText(bean.optString("button_name"));

        //顶部信息展示
        JSONArray topItems = bean.optJSONArray("top_items");
        JSONArray bottomItems = bean.optJSONArray("bottom_items");
        // A recycled row still holds the lines of the message it showed before, so both groups are
        // cleared before being refilled; without this, lines would pile up as the list scrolls.
        holder.topItemsLayout.removeAllViews();
        holder.bottomItemsLayout.removeAllViews();

        int topSize = topItems.length();
        int bottomSize = bottomItems.length();
        for (int i = 0; i < topSize; i++) {
            JSONObject jo = topItems.optJSONObject(i);
            View itemView = inflater.inflate(R.layout.activity_assistant_message_text_item, null);
            TextView textView = itemView.findViewById(R.id.tv_reportSure);
            // In the top group, only the value is wrapped in a highlight font when is_important is
            // "1"; the name and colon keep the default style.
            if (jo.optString("is_important").equals("1")) {
                textView.setText(TextUtils.concat(jo.optString("target_name") + ": ",
                        Html.fromHtml("<font color='#ff9600'>" + jo.optString("target_content") + "</font>")));
            } else {
                textView.setText(jo.optString("target_name") + ": " + jo.optString("target_content"));
            }
            holder.topItemsLayout.addView(itemView);
        }

        for (int i = 0; i < bottomSize; i++) {
            JSONObject jo = bottomItems.optJSONObject(i);
            View itemView = inflater.inflate(R.layout.activity_assistant_message_text_item, null);
            TextView tv = itemView.findViewById(R.id.tv_reportSure);
            // Bottom lines are always built as HTML in a grey font; an important line nests a
            // second font tag around just the value, which overrides the grey for that part.
            if ("1".equals(jo.optString("is_important"))) {
                tv.setText(Html.fromHtml("<font color='#999999'>" + jo.optString("target_name") + ": " + "<font color='#ff9600'>"
                        + jo.optString("target_content") + "</font></font>"));
            } else {
                tv.setText(Html.fromHtml("<font color='#999999'>" + jo.optString("target_name") + ": "
                        + jo.optString("target_content") + "</font>"));
            }
            holder.bottomItemsLayout.addView(itemView);
        }

        holder.topItemsLayout.setVisibility(topSize > 0 ? View.VISIBLE : View.GONE);
        holder.bottomItemsLayout.setVisibility(bottomSize > 0 ? View.VISIBLE : View.GONE);
        // The divider between the groups shows only when both groups have lines, and the title
        // divider takes its place otherwise: for 2 top lines and 0 bottom lines, lineView is
        // hidden and titleLineView is shown.
        holder.lineView.setVisibility(topSize > 0 && bottomSize > 0 ? View.VISIBLE : View.GONE);
        holder.titleLineView.setVisibility(topSize > 0 && bottomSize > 0 ? View.GONE : View.VISIBLE);

        final String urlType = bean.optString("url_type");
        // Only a non-empty url_type makes the row clickable and shows the arrow; a url_type that
        // matches none of the branches below still shows the arrow, but the click does nothing.
        if (!TextUtils.isEmpty(urlType)) {
            holder.arrowView.setVisibility(View.VISIBLE);
            convertView.setOnClickListener(view -> {
                if (viewType == 2) {
                    //此类型消息统一打开网页
                    CommonUtils.startActivity(activity, X5WebView.class, "url", bean.optString("url"));
                } else {
                    if (urlType.equals("-1")) {
                        //进入新手引导页面
                        CommonUtils.startActivity(activity, NewUserGuideMessageActivity.class);
                    } else if (urlType.equals("0")) {
                        //推送跳入图文详情
                        CommonUtils.startActivity(activity, X5WebView.class, "url", bean.optString("url"));
                    } else if (urlType.equals("2")) {
                        //推送跳入编辑简历页面
                        CommonUtils.startActivity(activity, UserPrefs.getChange() ? BlueCreateAndEditResumeActivity.class : ResumeEditActivity.class);
                        // The current activity is closed after the resume editor is started,
                        // unlike every other branch here.
                        activity.finish();
                    } else if (urlType.equals("3") || urlType.equals("4")) {
                        //推送跳入企业详情
                        openCompanyDetail(bean, urlType.equals("4"));
                    } else if (urlType.equals("5")) {
                        //推送跳入面试记录页面
                        CommonUtils.startActivity(activity, InterviewNoteActivity.class);
                    } else if (urlType.equals("6")) {
                        //推送跳入企业查看简历页面
                        CommonUtils.startActivity(activity, WhoLookMyResumeActivity.class);
                    } else if (urlType.equals("7")) {
                        //推送跳入已发布房源管理（第2页）
                        CommonUtils.startActivity(activity, MyAlreadyReleasedHouseActivity.class, "currentPage", "2");
                    } else if (urlType.equals("8")) {
                        //推送跳入经纪人页面
                        CommonUtils.startActivity(activity, RentHouseBrokerActivity.class);
                    } else if (urlType.equals("9")) {
                        // Type "9" opens a job detail only when other_params carries a non-empty
                        // job_flag.
                        openJobDetail(bean);
                    } else if (urlType.equals("11")) {
                        //推送跳入已发布房源管理（第3页）
                        CommonUtils.startActivity(activity, MyAlreadyReleasedHouseActivity.class, "currentPage", "3");
                    } else if (urlType.equals("12")) {
                        //推送跳入视频面试投递结果列表
                        CommonUtils.startActivity(activity, VideoInterviewResultListActivity.class);
                    } else if (urlType.equals("13")) {
                        //推送企业视频面试详情
                        HashMap<String, String> map = parseParams(bean.optJSONArray("other_params"));
                        // The whole other_params map is passed to the screen; when other_params is
                        // absent or empty, parseParams returns null and that null is passed as is.
                        CommonUtils.startActivity(activity, VideoInterviewCompanyDetailActivity.class, map);
                    } else if (urlType.equals("14")) {
                        //推送跳入面试助手通知详情
                        HashMap<String, String> map = parseParams(bean.optJSONArray("other_params"));
                        // Nothing opens unless other_params holds a non-empty invite_id.
                        if (map != null && map.size() > 0) {
                            String inviteId = map.get("invite_id");
                            if (!TextUtils.isEmpty(inviteId)) {
                                CommonUtils.startActivity(activity, InterviewNoteDetailActivity.class, "invite_id", inviteId);
                            }
                        }
                    }
                }

            });
        } else {
            holder.arrowView.setVisibility(View.GONE);
            // Clearing the listener and clickability stops a recycled row from still running the
            // click handler of the message it showed before.
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
        }
        return convertView;
    }

    /**
     * 解析消息的点击配置参数
     */
    private HashMap<String, String> parseParams(JSONArray paramsArray) {
        // Returns null when the array is null or empty; otherwise each element's key and value
        // become one entry, and a later duplicate key replaces an earlier one. An element that is
        // not a JSON object throws inside the loop, and the catch then makes the whole result
        // null.
        try {
            if (paramsArray != null && paramsArray.length() > 0) {
                HashMap<String, String> map = new HashMap<>();
                for (int i = 0; i < paramsArray.length(); i++) {
                    JSONObject itemObj = paramsArray.optJSONObject(i);
                    map.put(itemObj.optString("key"), itemObj.optString("value"));
                }
                return map;
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return null;
    }

    /**
     * 根据配置打开来打开职位详情
     */
    private void openJobDetail(JSONObject bean) {
        HashMap<String, String> map = parseParams(bean.optJSONArray("other_params"));
        // jobFlag stays empty when other_params is missing or empty, and in that case no job
        // screen is opened.
        String jobFlag = "";
        if (map != null && map.size() > 0) {
            jobFlag = CommonUtils.getMapValue(map, "job_flag");
        }
        if (!TextUtils.isEmpty(jobFlag)) {
            JobDetailSlideActivity.startWithSpread(activity, "", jobFlag, "",
                    "", "", 0);
        }
    }

    /**
     * 企业详情页,showWhichPage 为 "1" 或 "0"
     */
    private void openCompanyDetail(JSONObject bean, boolean showJobOrCompanyTab) {
        HashMap<String, String> map = parseParams(bean.optJSONArray("other_params"));
        if (map != null && map.size() > 0) {
            // showWhichPage is added to the parsed map itself, so url_type "4" passes "1" and "3"
            // passes "0" to the same company screen; nothing opens when other_params is missing or
            // empty.
            map.put("showWhichPage", showJobOrCompanyTab ? "1" : "0");
            CommonUtils.startActivity(activity, CompanyDetailActivity.class, map);
        }
    }

    /**
     * Caches a row's child views so getView can bind data without repeating findViewById on
     * recycled rows.
     */
    public class AssistantMessageHolder {
        private TextView timeView;
        private TextView titleView;
        private TextView typeNameView;
        private TextView contentView;
        private LinearLayout topItemsLayout;
        private LinearLayout bottomItemsLayout;
        private ImageView arrowView;
        private View lineView;
        private View titleLineView;
    }
}
