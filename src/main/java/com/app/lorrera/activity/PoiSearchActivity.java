/*
 * Lets the user search for a place by keyword within a city and returns the chosen place to the
 * calling page as a result. Each non-empty text change, or a tap on the search button, runs a city
 * POI search, and its listener fills resultContainer with up to 15 rows. Each row starts a reverse
 * geocode for its coordinates. That callback writes a province-district-business circle line into
 * the row's address view and stores the area and business circle as view tags, which the row's
 * click handler reads when it builds the result intent. When the search returns no list, a single
 * row offering the typed text itself is shown instead.
 */
package com.app.lorrera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.JobUtils;
import com.app.lorrera.utils.LocationHelper;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

public class PoiSearchActivity extends BaseActivity {


    /**
     * Created in initPoiSearch, which onCreate calls after initViews; the text watcher uses it
     * only once text is typed.
     */
    private PoiSearch poiSearch;
    private EditText addressInput;
    private LinearLayout resultContainer;
    private ImageView clearIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_house);
        initViews();
        initPoiSearch();
    }

    private void initViews() {
        initTitleBar();
        initLoadingFailViews();
        addressInput = (EditText) findView(R.id.et_address);
        resultContainer = (LinearLayout) findView(R.id.ll_addressArea);
        findViewAndBindClick(R.id.tv_search, true);
        clearIcon = (ImageView) findViewAndBindClick(R.id.iv_clearAddress, true);
        addressInput.setFocusable(true);
        addressInput.setFocusableInTouchMode(true);
        addressInput.requestFocus();
        addressInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit that leaves text runs a new search, so the results follow typing. The
                // city is the value cached under key "15", or 重庆 when that value is empty.
                if(!TextUtils.isEmpty(s.toString())){
                    clearIcon.setVisibility(View.VISIBLE);
                    poiSearch.searchInCity((new PoiCitySearchOption())
                            .city(TextUtils.isEmpty(JobUtils.getCache("15"))?"重庆":JobUtils.getCache("15")).keyword(addressInput.getText().toString()));
                }else {
                    // Clearing the field hides the clear icon but leaves the last results on
                    // screen.
                    clearIcon.setVisibility(View.GONE);
                }
            }
        });
        // The results area stays hidden until a search result moves the state to 2.
        showLoadingState(3, "");
    }

    private void initPoiSearch() {
        setTitle("选择小区");
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(poiResultListener);
        LocationHelper.getInstance().requestLocation(PoiSearchActivity.this, null);
        InputMethodManager imm = (InputMethodManager) addressInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Opens the soft keyboard on the input, which initViews has already focused.
        imm.showSoftInput(addressInput, 0);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_search:
                poiSearch.searchInCity((new PoiCitySearchOption())
                        .city(TextUtils.isEmpty(JobUtils.getCache("15"))?"重庆":JobUtils.getCache("15")).keyword(addressInput.getText().toString()));
                break;
            case R.id.iv_clearAddress:
                // Emptying the text fires the watcher, which hides the clear icon.
                addressInput.setText("");
                break;
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // Hides the keyboard before closing so that it does not stay over the previous page.
        hideKeyboard();
        finish();
    }

    private void showPoiResults(PoiResult poiResult) {
        // Removes the old rows first, so each search replaces the previous list.
        resultContainer.removeAllViews();
        // With no POI list the caller still gets a choice: the typed keyword as the name, and
        // empty strings for area, detail address and business circle.
        if (poiResult == null || poiResult.getAllPoi() == null) {
            View item = LayoutInflater.from(this).inflate(R.layout.item_house_address, null);
            TextView name = (TextView) item.findViewById(R.id.tv_houseName);
            TextView address = (TextView) item.findViewById(R.id.tv_houseAddress);
            // The keyword is read once when the row is built, so later edits to the field do not
            // change what this row returns.
            final String keyword = addressInput.getText().toString();
            name.setText(addressInput.getText().toString());
            address.setVisibility(View.GONE);
            resultContainer.addView(item);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("area", "");
                    intent.putExtra("name", keyword);
                    intent.putExtra("detailAddress", "");
                    intent.putExtra("businessCircle", "");
                    setResult(RESULT_OK, intent);
                    hideKeyboard();
                    finish();
                }
            });
            return;
        }
        int size = poiResult.getAllPoi().size();
        // Shows at most 15 rows; for example, 40 results show 15 and 6 results show all 6.
        for (int i = 0; i < (size > 15 ? 15 : size); i++) {
            View item = LayoutInflater.from(this).inflate(R.layout.item_house_address, null);
            TextView name = (TextView) item.findViewById(R.id.tv_houseName);
            TextView address = (TextView) item.findViewById(R.id.tv_houseAddress);
            final PoiInfo poiInfo = poiResult.getAllPoi().get(i);
            name.setText(poiInfo.name);
            // A row without coordinates keeps an empty address line and no tags, so its area and
            // business circle extras become empty strings.
            if (poiInfo.location != null) {
                reverseGeocodeInto(poiInfo.location.latitude, poiInfo.location.longitude, address);
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Area and business circle come from the tags set by the reverse geocode. A
                    // tap before that callback arrives sends empty strings for both.
                    intent.putExtra("area", address.getTag(R.id.rental_house_area) != null ? address.getTag(R.id.rental_house_area).toString() : "");
                    intent.putExtra("businessCircle", address.getTag(R.id.rental_house_business_circle) != null ? address.getTag(R.id.rental_house_business_circle).toString() : "");
                    intent.putExtra("name", poiInfo.name);
                    intent.putExtra("detailAddress", poiInfo.address);
                    setResult(RESULT_OK, intent);
                    hideKeyboard();
                    finish();
                }
            });
            resultContainer.addView(item);
        }
    }

    @Override
    public void showLoadingState(int state, String msg) {
        super.showLoadingState(state, msg);
        // Only state 2 shows the result list; every other state, including the 3 used at start-up,
        // hides it.
        resultContainer.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }


    public void reverseGeocodeInto(double lat, double lng, final TextView textView) {
        // Kept in a one-element array so that the callback can reach this same instance and
        // destroy it after its single lookup.
        final GeoCoder[] geoCoder = new GeoCoder[1];
        geoCoder[0] = GeoCoder.newInstance();
        geoCoder[0].reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(lat, lng)));
        geoCoder[0].setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    ReverseGeoCodeResult.AddressComponent addressDetail = reverseGeoCodeResult.getAddressDetail();
                    String businessCircle = reverseGeoCodeResult.getBusinessCircle();
                    // The tag holds the whole business circle string; only the displayed text and
                    // the area tag use its first comma-separated part.
                    textView.setTag(R.id.rental_house_business_circle, businessCircle);
                    if (!TextUtils.isEmpty(businessCircle)) {
                        String[] split = businessCircle.split(",");
                        businessCircle = split[0];
                    }
                    // For example, province A, district B and business circle "C,D" give the text
                    // "A-B-C" and the area tag "B-C". An empty business circle gives "A-B" and
                    // "B-".
                    textView.setText(addressDetail.province + "-" + addressDetail.district + (TextUtils.isEmpty(businessCircle) ? "" : "-") + businessCircle);
                    textView.setTag(R.id.rental_house_area, addressDetail.district + "-" + businessCircle);
                } else {
                    // A failed lookup leaves the tags unset, so this row returns an empty area and
                    // business circle.
                    textView.setText("未找到相关信息");
                }
                geoCoder[0].destroy();
            }
        });
    }

    OnGetPoiSearchResultListener poiResultListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            // Switches to state 2 before adding rows, so the list becomes visible.
            showLoadingStateOnly(2);
            showPoiResults(poiResult);
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
            poiDetailResult.getAddress();
        }
    };
}
