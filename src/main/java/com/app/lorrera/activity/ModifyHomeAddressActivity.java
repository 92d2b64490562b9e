/*
 * Lets the user pick a home address by typing a keyword and choosing from place-search results in
 * the shown city, then saves the choice and returns it to the caller. An intent extra selects one
 * of three sets of title, description and hint texts. On start, the cached current address, if
 * there is one, is shown as the only list row. Each text change runs a city search, and its
 * asynchronous result replaces the list. Tapping a row saves it through HomeAddressCache and, on
 * success, finishes with that PoiInfo in the result intent; the PoiSearch created in initViews is
 * released in onDestroy.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.ModifyAddressAdapter;
import com.app.lorrera.utils.DrawableTouchUtils;
import com.app.lorrera.utils.JobUtils;
import com.app.lorrera.utils.cache.HomeAddressCache;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.ArrayList;
import java.util.List;

public class ModifyHomeAddressActivity extends BaseActivity implements OnGetPoiSearchResultListener {

    private TextView titleText, describeText;

    private EditText keywordInput;

    private TextView cityText;

    private RecyclerView addressMatchList;

    private ModifyAddressAdapter addressAdapter;

    private PoiSearch poiSearch;

    /**
     * Stays 1 when there is no intent or no extra; values other than 1, 2 or 3 keep whatever texts
     * the layout itself defines.
     */
    private int addressType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_modify_address);

        // Must run before initViews, because the switch at the end of initViews reads addressType.
        readAddressType();

        initViews();
    }

    private void readAddressType() {

        Intent intent = getIntent();

        if (intent != null) {
            addressType = intent.getIntExtra("key_modify_address_type", 1);
        }
    }

    private void initViews() {

        initTitleBar();

        // The listener is registered here, before any text change can call searchAddress, because
        // onGetPoiResult is the only place results arrive.
        poiSearch = PoiSearch.newInstance();

        poiSearch.setOnGetPoiSearchResultListener(this);

        titleText = findViewById(R.id.tv_title);
        describeText = findViewById(R.id.tv_describe);

        keywordInput = findViewById(R.id.et_addressKeywords);

        cityText = findViewById(R.id.tv_city);

        addressMatchList = findViewById(R.id.rl_addressMatch);

        String cityName = JobUtils.getCache("15");
        // Falls back to 重庆市 when the cached value is empty; the city shown here is what every
        // search is scoped to.
        cityName = TextUtils.isEmpty(cityName) ? "重庆市" : JobUtils.getCache("15");

        cityText.setText(cityName);

        // Touching the field's drawable clears the text, and that counts as a text change, so it
        // also fires a search with an empty keyword.
        DrawableTouchUtils.bindTextViewDrawable(keywordInput, 2, (v, drawable, location) -> keywordInput.setText(""), 0);

        keywordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Runs on every edit, so typing "abc" issues three searches, for "a", "ab" and
                // "abc".
                searchAddress();
            }
        });

        addressMatchList.setLayoutManager(new LinearLayoutManager(this));

        addressAdapter = new ModifyAddressAdapter(this, new ArrayList<>());

        addressMatchList.setAdapter(addressAdapter);

        // The cast holds because the list is only ever filled with PoiInfo items, from the cache
        // or from search results.
        addressAdapter.setOnItemClickListener((adapter, view, position) -> saveAddress((PoiInfo) addressAdapter.getItem(position)));

        // A cached address appears as a one-row list until the first search result replaces it.
        HomeAddressCache.loadCurrentAddress(this, (success, result) -> {

            if (result != null) {

                List<PoiInfo> poiInfos = new ArrayList<>();
                poiInfos.add(result);

                addressAdapter.setNewData(poiInfos);
            }
        });

        addressMatchList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Hides the keyboard once a scroll settles, so it doesn't cover the results being
                // browsed.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    hideKeyboard();
                }
            }
        });

        switch (addressType) {

            case 1:
                titleText.setText("修改住址，查看职位距离");
                describeText.setText("只能填写期望城市地点,我们将展示出每个职位和您填写住址的准确距离");
                keywordInput.setHint("请输入并选择你当前的地址");
                break;

            case 2:
                titleText.setText("添加住址，准确推荐附近职位");
                describeText.setText("我们将精准推荐您住址附近的相关职位");
                keywordInput.setHint("请输入并选择您的住址");
                break;

            case 3:
                titleText.setText("修改住址，准确推荐附近职位");
                describeText.setText("我们将精准推荐您住址附近的相关职位");
                keywordInput.setHint("请输入并选择您的住址");
                break;

            default:
                break;
        }
    }

    private void saveAddress(PoiInfo addressInfo) {

        // The dialog is dismissed in the callback whatever the outcome; when saving fails, the
        // screen stays open and shows no message.
        showLoadingDialog("地址保存中...");

        HomeAddressCache.saveCurrentAddress(this, addressInfo, (success, result) -> {

            dismissLoadingDialog();

            if (success) {
                Intent intent = new Intent();

                // The caller reads the chosen place back under this key, paired with RESULT_OK.
                intent.putExtra("key_modify_address_result", addressInfo);

                setResult(RESULT_OK, intent);

                finish();
            }
        });
    }

    private void searchAddress() {

        String keyWord = keywordInput.getText().toString();

        poiSearch.searchInCity(new PoiCitySearchOption()
                .city(cityText.getText().toString())
                .keyword(keyWord)
        );

        addressAdapter.setKeyword(keyWord);
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {

        // A null result clears the list, so rows from an earlier keyword are not left showing.
        if (poiResult != null) {
            addressAdapter.setNewData(poiResult.getAllPoi());
        } else {
            addressAdapter.setNewData(new ArrayList<>());
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
    }


    @Override
    public void onBackClick() {
        super.onBackClick();

        finish();
    }

    @Override
    protected void onDestroy() {

        // Releases the search instance created in initViews before the activity goes away.
        if (poiSearch != null) {
            poiSearch.destroy();
        }

        super.onDestroy();
    }
}
