/*
 * Offers the selected job's saved address as a row to tap, plus an entry that opens
 * PoiSearchActivity for a new address. Either choice ends in returnAddress, which sets RESULT_OK
 * with the four extras and finishes. The job comes from HomePageFragment.jobList by the index the
 * caller passes.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.message.UserInfo2;

/**
 * 首页按距离排序时选择地址：所选职位的工作地址，或搜索新地址（PoiSearchActivity）。
 * Returns data (full address), shortAddress, mapX (longitude) and mapY (latitude).
 */
public class HomePageAddressActivity extends BaseActivity {

    /**
     * Request code matched in onActivityResult for the search result.
     */
    private static final int REQUEST_NEW_ADDRESS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_home_page_address);
        setTitleBar("选择地址", "", true, true, "");
        findViewClickable(R.id.tv_addAddress, true);
        // The index defaults to 0; when it is not below the list size, no job row is added and
        // only the search entry is shown.
        int index = getIntent().getIntExtra("selectedJobPosition", 0);
        if (index < HomePageFragment.jobList.size()) {
            UserInfo2 job = HomePageFragment.jobList.get(index);
            addAddress(job.getAddressInfo(), job.getShortAddress(), job.getMapX(), job.getMapY());
        }
    }

    private void addAddress(final String address, final String shortAddress, final String mapX, final String mapY) {
        LinearLayout addressArea = findView(R.id.ll_addressArea);
        // Inflated with attachToRoot false, so the row is added once by addView below.
        View item = LayoutInflater.from(this).inflate(R.layout.enp_item_poi_address, addressArea, false);
        ((TextView) item.findViewById(R.id.tv_address)).setText(shortAddress);
        ((TextView) item.findViewById(R.id.tv_detail)).setText(address);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnAddress(address, shortAddress, mapX, mapY);
            }
        });
        addressArea.addView(item);
    }

    private void returnAddress(String address, String shortAddress, String mapX, String mapY) {
        Intent intent = new Intent();
        intent.putExtra("data", address);
        intent.putExtra("shortAddress", shortAddress);
        intent.putExtra("mapX", mapX);
        intent.putExtra("mapY", mapY);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_addAddress) {
            startActivityForResult(new Intent(this, PoiSearchActivity.class), REQUEST_NEW_ADDRESS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search leaves this screen open, with nothing returned.
        if (requestCode == REQUEST_NEW_ADDRESS && resultCode == RESULT_OK && data != null) {
            // The search's longitude and latitude become mapX and mapY, so the caller gets the
            // same keys from both paths.
            returnAddress(data.getStringExtra("address"), data.getStringExtra("short_address"),
                    data.getStringExtra("longitude"), data.getStringExtra("latitude"));
        }
    }

    @Override
    public void onBackClick() {
        finish();
    }
}
