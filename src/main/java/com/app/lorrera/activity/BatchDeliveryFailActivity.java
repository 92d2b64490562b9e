/*
 * Shows a list of the entries carried in the launching intent's serializable "fail_position" extra
 * under a fixed title, reusing an existing list layout. A missing or empty list hides the list and
 * shows the failure text view.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.BatchDeliveryFailAdapter;

import java.util.List;

public class BatchDeliveryFailActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before setupFailList, since every lookup there reads this
        // layout.
        setContentView(R.layout.activity_campus_recruit_position_list);
        setupFailList();
    }

    private void setupFailList() {
        initTitleBar();
        setTitle("投递失败职位");
        ListView failListView = findView(R.id.listView);
        BatchDeliveryFailAdapter failAdapter = new BatchDeliveryFailAdapter(BatchDeliveryFailActivity.this);
        failListView.setAdapter(failAdapter);
        TextView failTextView = findViewById(R.id.tv_LoadingFail);
        List positionList = (List) getIntent().getSerializableExtra("fail_position");
        // Null and empty lists both show the failure text; the adapter still receives the list as
        // is, null included.
        if (positionList == null || positionList.size() == 0) {
            failTextView.setVisibility(View.VISIBLE);
            failListView.setVisibility(View.GONE);
        } else {
            failTextView.setVisibility(View.GONE);
            failListView.setVisibility(View.VISIBLE);
        }
        failAdapter.setItems(positionList);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // The base hook is empty, so finishing here is what makes the back icon close the screen.
        finish();
    }
}
