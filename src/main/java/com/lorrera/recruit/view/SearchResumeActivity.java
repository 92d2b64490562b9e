/*
 * Entry screen for resume search. It combines a keyword box, a horizontal list of suggested jobs
 * from "get_search_job" and a history of past searches kept as a JSON array in a cache file.
 * Keyword search, job taps and history taps all end in submitSearch. submitSearch opens
 * FindSearchResumeActivity with a string map and finishes this screen. Only non-empty keyword
 * searches are recorded. History is re-read on every onResume and shown as tappable chips that
 * replay the stored map.
 */
package com.lorrera.recruit.view;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.CacheUtils;
import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.utils.DrawableClickHelper;
import com.lorrera.recruit.utils.FilePaths;
import com.app.lorrera.utils.JsonUtils;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.view.adapater.AdvertisingJobAdapter;
import com.app.lorrera.widget.AutoLineFeedWidget;
import com.lorrera.recruit.widget.ConfirmDialog2;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResumeActivity extends BaseActivity {
    private static final String TAG = "SearchResumeActivity";
    private EditText keywordEdit;
    private TextView jobsTitleView;
    private RecyclerView jobsList;
    private RelativeLayout historyTitleLayout;
    private AutoLineFeedWidget historyView;
    private AdvertisingJobAdapter jobAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_search_resume);
        initViews();
        loadSearchJobs();
    }

    private void initViews() {
        keywordEdit = (EditText) findViewById(R.id.et_titleSearch);
        jobsTitleView = (TextView) findViewById(R.id.tv_advertisingJobsTitle);
        jobsList = (RecyclerView) findViewById(R.id.rv_advertisingJob);
        historyView = (AutoLineFeedWidget) findViewById(R.id.alfw_searchHistory);
        historyTitleLayout = (RelativeLayout) findViewById(R.id.rl_searchHistoryTitle);
        findViewClickable(R.id.tv_searchResume, true);
        findViewClickable(R.id.iv_back, true);
        findViewClickable(R.id.ll_combinationSearch, true);
        findViewClickable(R.id.iv_clearHistory, true);
        // The helper's drawable-click callback clears the keyword text.
        DrawableClickHelper.setDrawableClickListener(keywordEdit, 2, (View view, Drawable drawable, int direction) -> keywordEdit.setText(""));
        String jobText = jobsTitleView.getText().toString();
        SpannableString title = new SpannableString(jobText);
        // The title splits at its first "(": the text before it is bold, and from "(" to the end
        // it is 12dp and the secondary font colour. The layout text must contain "(" for these
        // indexes to be valid.
        title.setSpan(new StyleSpan(Typeface.BOLD), 0, jobText.indexOf("("), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        title.setSpan(new AbsoluteSizeSpan(12, true), jobText.indexOf("("), jobText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(SearchResumeActivity.this, R.color.enp_color_base_font_secondary)), jobText.indexOf("("), jobText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        jobsTitleView.setText(title);
        jobAdapter = new AdvertisingJobAdapter();
        // The position indexes the adapter's data, whose items are cast to JSONObject and turned
        // into search params by openJob.
        jobAdapter.setOnItemClickListener((BaseQuickAdapter adapter, View view, int position) -> {
            openJob((JSONObject) jobAdapter.getData().get(position));
        });
        jobsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        jobsList.setItemAnimator(new DefaultItemAnimator());
        jobsList.setAdapter(jobAdapter);
        historyView.setSpacing(10, 10);
        // Chips are added later by renderHistory, called from onResume through loadHistory.
        historyView.removeAllViews();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_searchResume) {
            search();
        } else if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.ll_combinationSearch) {
            CommonUtils.startActivity(this, FindSearchResumeEditConditionActivity.class);
        } else if (id == R.id.iv_clearHistory) {
            clearHistory();
        }
    }

    private void loadSearchJobs() {
        // No parameters are sent; the callback fills the adapter from the "data" array.
        NetWorkRequestUtils.request(SearchResumeActivity.this, "get_search_job", null, (String responseBody) -> {
            try {
                JSONObject response = new JSONObject(responseBody);
                // getBoolean throws JSONException when "success" is missing; that is caught below,
                // and visibility is still settled in finally.
                if (response.getBoolean("success")) {
                    JSONArray jobs = response.optJSONArray("data");
                    jobAdapter.setJobs(jobs);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs after success, failure or a parse error, so the list and its title are
                // shown only when the adapter holds at least one job.
                if (jobAdapter.getData().isEmpty()) {
                    jobsList.setVisibility(View.GONE);
                    jobsTitleView.setVisibility(View.GONE);
                } else {
                    jobsList.setVisibility(View.VISIBLE);
                    jobsTitleView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void loadHistory() {
        String data = CacheUtils.readFile(FilePaths.searchConditionFile);
        // A missing or empty file hides the history title. Malformed JSON is only logged, leaving
        // visibility unchanged.
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONArray history = new JSONArray(data);
                renderHistory(history);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            historyTitleLayout.setVisibility(View.GONE);
        }
    }

    private void search() {
        String keywords = keywordEdit.getText().toString().trim();
        HashMap<String, String> params = new HashMap<>();
        // The same trimmed text goes under both keys; "str" is the key saveHistory dedupes on and
        // renderHistory shows as the chip label.
        params.put("keyword", keywords);
        params.put("str", keywords);
        // An empty keyword still opens the results screen but is not saved to history.
        submitSearch(params, !TextUtils.isEmpty(keywords));
    }

    private void submitSearch(HashMap<String, String> params, boolean record) {
        if (record) {
            saveHistory(params);
        }
        CommonUtils.startActivity(SearchResumeActivity.this, FindSearchResumeActivity.class, params);
        // Finishing removes this screen from the back stack after the results screen starts.
        SearchResumeActivity.this.finish();
    }

    /**
     * Builds the same kind of param map from a suggested job and submits it without recording
     * history.
     */
    private void openJob(JSONObject data) {
        HashMap<String, String> params = new HashMap<>();
        String station = data.optString("station");
        params.put("station", station);
        params.put("workyear_min", data.optString("search_workyear_min"));
        params.put("last_work_not_empty", "1");
        String codes = data.optString("search_jobsorts");
        String json = data.optString("search_jobsort_json");
        // Both values are required; the single jobsort object is wrapped in a one-element array
        // and sent as a string. If parsing fails, neither key is added.
        if (!TextUtils.isEmpty(codes) && !TextUtils.isEmpty(json)) {
            try {
                JSONObject jobsort = new JSONObject(json);
                JSONArray array = new JSONArray();
                array.put(jobsort);
                params.put("jobsorts_data", array.toString());
                params.put("jobsorts", codes);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        int degree = data.optInt("search_degree_min", 0);
        int lower = data.optInt("search_age_lower", 0);
        int upper = data.optInt("search_age_upper", 0);
        // A non-zero degree gets a leading "0": 3 becomes "03", while 0 stays "0". Ages are sent
        // as plain integers, 0 when absent.
        params.put("degree_min", degree == 0 ? "0" : "0" + degree);
        params.put("age_lower", lower + "");
        params.put("age_upper", upper + "");
        // The flag is "1" if any of the three is non-zero; for example, degree 0, lower 22 and
        // upper 0 gives "1".
        boolean otherNotEmpty = (degree != 0 || lower != 0 || upper != 0);
        params.put("other_not_empty", otherNotEmpty ? "1" : "0");
        params.put("str", station);
        submitSearch(params, false);
    }

    private void renderHistory(JSONArray history) {
        // Clearing first keeps chips from piling up, since this runs on every onResume.
        historyView.removeAllViews();
        // Both null (used by clearHistory) and an empty array hide the history title.
        if (history != null && history.length() > 0) {
            historyTitleLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < history.length(); i++) {
                JSONObject item = history.optJSONObject(i);
                if (item != null) {
                    String title = item.optString("str");
                    // Entries that are not objects, or whose "str" is blank, get no chip.
                    if (title != null && !title.trim().isEmpty()) {
                        View historyItem = LayoutInflater.from(SearchResumeActivity.this).inflate(R.layout.enp_item_one_text_view_bg_gray, historyView, false);
                        TextView titleView = (TextView) historyItem.findViewById(R.id.tv_text);
                        titleView.setText(item.optString("str"));
                        historyItem.setOnClickListener((View v) -> {
                            // Replays the stored map as-is and passes false so the replay is not
                            // saved again.
                            HashMap<String, String> params = JsonUtils.jsonToMap(item);
                            submitSearch(params, false);
                        });
                        historyView.addView(historyItem);
                    }
                }
            }
        } else {
            historyTitleLayout.setVisibility(View.GONE);
        }
    }

    private void clearHistory() {
        // On confirm, the chips are cleared and the file is emptied, which loadHistory then treats
        // as no history.
        ConfirmDialog2 dialog = new ConfirmDialog2(SearchResumeActivity.this, "是否要清空常用搜索列表？", 2);
        dialog.show();
        dialog.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
            @Override
            public void onConfirm() {
                renderHistory(null);
                CacheUtils.writeFile(FilePaths.searchConditionFile, "");
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Keeps a newest-first list of at most ten entries. The new entry goes first, then old entries
     * are copied until index 8. For example, with 12 stored, the result is the new entry plus old
     * 0 to 8. If an entry with the same "str" already exists, nothing is written and that entry
     * keeps its place.
     */
    private void saveHistory(HashMap<String, String> params) {
        try {
            String text = CacheUtils.readFile(FilePaths.searchConditionFile);
            JSONArray history = null;
            if (!TextUtils.isEmpty(text)) {
                history = new JSONArray(text);
            } else {
                history = new JSONArray();
            }
            boolean exists = false;
            for (int i = 0; i < history.length(); i++) {
                JSONObject item = history.optJSONObject(i);
                // Duplicates are matched on "str" alone, so the same keyword with other differing
                // params still counts as existing.
                if (item.optString("str").equals(params.get("str"))) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                JSONObject obj = new JSONObject();
                Set<String> keys = params.keySet();
                for (String key : keys) {
                    String value = params.get(key);
                    obj.put(key, value);
                }
                JSONArray newHistory = new JSONArray();
                newHistory.put(obj);
                for (int i = 0; i < history.length(); i++) {
                    newHistory.put(history.optJSONObject(i));
                    if (i == 8) {
                        break;
                    }
                }
                CacheUtils.writeFile(FilePaths.searchConditionFile, newHistory.toString());
            }
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume makes history saved or cleared elsewhere show up when the user
        // returns.
        loadHistory();
    }
}
