/*
 * Displays cached secretary messages of one kind, chosen by the "which" Intent extra, and marks
 * them as read. The messages come from a local cache file, not the network. After they are shown,
 * the unread count stored in the file is subtracted from the global AppConfig.newMessageCount and
 * written back as zero, and MainActivity redraws its badges.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppConfig;
import com.lorrera.recruit.utils.CacheUtils;
import com.lorrera.recruit.view.adapater.RecruitSecretaryAdapter;
import com.lorrera.recruit.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecruitSecretaryActivity extends BaseActivity{

    private XListView listView;
    private RecruitSecretaryAdapter adapter;
    private String which;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_recruit_secretary);
        initViews();
        loadData();
    }

    private void initViews() {
        which = getIntent().getStringExtra("which");
        listView = (XListView) findViewById(R.id.mListView);
        adapter = new RecruitSecretaryAdapter(this, which);
        listView.setAdapter(adapter);
        // Only "2" gives the recruiting-secretary title; any other value, null included, gives the
        // learning-secretary title.
        setTitleBar("2".equals(which) ? "招聘小秘书" : "学习小秘书", "", true, false, "#ffffff");
    }

    private void loadData() {
        try {
            if (TextUtils.isEmpty(which)){
                finish();
            }
            List<JSONObject> list = new ArrayList<>();
            String result = CacheUtils.readFile(AppConfig.getMessageFilePath(which));
            if (!TextUtils.isEmpty(result)) {
                JSONObject resultJO = new JSONObject(result);
                JSONArray array = resultJO.optJSONArray("data");
                // A file without a "data" array makes optJSONArray return null and length() throw.
                // The catch absorbs that before the count and badge updates.
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        list.add(array.optJSONObject(i));
                    }
                    adapter.setData(list);
                    adapter.notifyDataSetChanged();
                }

                // Example: with a global count of 5 and is_new 2 in this file, the count becomes
                // 3. Writing is_new back as 0 keeps a later visit from subtracting it again.
                AppConfig.newMessageCount = AppConfig.newMessageCount - resultJO.optInt("is_new");
                resultJO.put("is_new", 0);
                CacheUtils.writeFile(AppConfig.getMessageFilePath(which), resultJO.toString());
            }
            // Runs even when the file is empty, and relies on MainActivity.instance being set.
            MainActivity.instance.refreshBadges(2);
        } catch (Exception e) {
            String error = e.getLocalizedMessage();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
        }
        super.onClick(v);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }
}
