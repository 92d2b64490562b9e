/*
 * Lets the user type an address, searches places in a city through the Baidu map search service,
 * and returns the chosen place to the calling activity as intent extras. Each text edit and each
 * tap on the search button sends a keyword search, and showPoiResults rebuilds the list from the
 * reply. Each listed place with a location also gets a reverse-geocode request whose reply fills
 * that row's detail line. initViews must run before initPoiSearch, which reads addressEdit. The
 * shared poiSearch is created only in initPoiSearch, but the text watcher that uses it fires only
 * on later edits.
 */
package com.lorrera.recruit.view;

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

import com.app.lorrera.utils.CommonUtils;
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
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.CoordinateUtils;
import com.lorrera.recruit.utils.DataObserver;

public class PoiSearchActivity extends BaseActivity {

    private EditText addressEdit;//输入的内容
    private LinearLayout addressListContainer;//关联的POI列表

    /**
     * Created in initPoiSearch; it reports every search reply to poiSearchListener.
     */
    private PoiSearch poiSearch;
    /**
     * Shown only while the input holds text; tapping it empties the input.
     */
    private ImageView clearButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_search_house);
        initViews();
        initPoiSearch();
    }

    private void initViews() {
        setTitleBar("添加新地址", "", true, true, "");
        addressEdit = (EditText) findView(R.id.et_address);
        addressListContainer = (LinearLayout) findView(R.id.ll_addressArea);

        findViewClickable(R.id.tv_search, true);
        clearButton = (ImageView) findViewClickable(R.id.iv_clearAddress, true);
        // Focus is taken here so the keyboard opened in initPoiSearch types straight into the
        // address field.
        addressEdit.setFocusable(true);
        addressEdit.setFocusableInTouchMode(true);
        addressEdit.requestFocus();
        addressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text only hides the clear button: no search is sent, and the current list
                // stays as it is.
                if (!TextUtils.isEmpty(editable.toString())) {
                    clearButton.setVisibility(View.VISIBLE);
                    // The city comes from CoordinateUtils.getCoordinate("5"), or the fixed name
                    // "重庆" when that value is empty.
                    poiSearch.searchInCity(new PoiCitySearchOption()
                            .city(TextUtils.isEmpty(CoordinateUtils.getCoordinate("5"))? "重庆": CoordinateUtils.getCoordinate("5"))
                            .keyword(addressEdit.getText().toString()));
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initPoiSearch() {
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(poiSearchListener);
        // Registers this activity with the shared DataObserver, passing null as the second
        // argument.
        DataObserver.getInstance().register(this, null);
        InputMethodManager imm = (InputMethodManager) addressEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(addressEdit, 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.tv_search) {
            // Same search as the text watcher, so tapping search repeats the query for the current
            // text.
            poiSearch.searchInCity(new PoiCitySearchOption()
                    .city(TextUtils.isEmpty(CoordinateUtils.getCoordinate("5"))? "重庆": CoordinateUtils.getCoordinate("5"))
                    .keyword(addressEdit.getText().toString()));
        } else if (viewId == R.id.iv_clearAddress) {
            // Setting empty text fires afterTextChanged, which hides the clear button and sends no
            // search.
            addressEdit.setText("");
        }
    }

    @Override
    public void onBackClick() {
        // Leaves without setResult, so the caller gets Android's default cancelled result and no
        // extras.
        super.onBackClick();
        hideKeyboard();
        finish();
    }

    private void showPoiResults(PoiResult result) {
        // Old rows are dropped first, so each reply replaces the list rather than adding to it.
        addressListContainer.removeAllViews();
        // With no reply or no place list, a single row shows the typed text; tapping it returns
        // only an "address" extra with that text and no coordinates.
        if (result == null || result.getAllPoi() == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.enp_item_poi_address, null);
            TextView addressView = view.findViewById(R.id.tv_address);
            final String address = addressEdit.getText().toString();
            addressView.setText(address);
            addressListContainer.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("address", address);
                    setResult(RESULT_OK, intent);
                    hideKeyboard();
                    finish();
                }
            });
            return;
        }
        int allPoiSize = result.getAllPoi().size();
        // At most 15 rows are built: 20 places give 15 rows, 4 places give 4.
        int loopSize = allPoiSize > 15 ? 15 : allPoiSize;
        for (int i = 0; i < loopSize; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.enp_item_poi_address, null);
            TextView addressView = view.findViewById(R.id.tv_address);
            TextView detailView = view.findViewById(R.id.tv_detail);
            final PoiInfo info = result.getAllPoi().get(i);
            if (info != null) {
                addressView.setText(info.name);
                if (info.location != null) {
                    // The detail line is filled later, when this row's reverse-geocode reply
                    // arrives.
                    loadAddress(info.location.latitude, info.location.longitude, detailView);
                }
            }
            view.setOnClickListener(v -> {
                Intent intent = new Intent();
                // The "address" extra is whatever the detail line shows when the row is tapped, so
                // it may not be filled yet if the reply is still pending.
                intent.putExtra("address", detailView.getText().toString());
                intent.putExtra("short_address", CommonUtils.getViewTag(detailView));
                // Coordinates are sent as strings, and only when the place has a location.
                if (info != null && info.location != null) {
                    intent.putExtra("latitude", String.valueOf(info.location.latitude));
                    intent.putExtra("longitude", String.valueOf(info.location.longitude));
                }
                setResult(RESULT_OK, intent);
                hideKeyboard();
                finish();

            });
            addressListContainer.addView(view);
        }
    }

    /**
     * Set up as a field initializer, so it exists before initPoiSearch registers it. Only keyword
     * results are acted on here.
     */
    OnGetPoiSearchResultListener poiSearchListener = new OnGetPoiSearchResultListener() {

        @Override
        public void onGetPoiResult(PoiResult result) {
            showPoiResults(result);
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult result) {
            result.getAddress();
        }
    };

    /**
     * Creates a separate GeoCoder for each call, so every row has its own request, and writes the
     * reply into the given TextView.
     */
    public void loadAddress(double latitude, double longitude, TextView addressView) {
        // Held in a one-element array so the listener below can reach the coder and destroy it.
        final GeoCoder[] mSearch = {GeoCoder.newInstance()};
        LatLng latLng = new LatLng(latitude, longitude);
        mSearch[0].reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
        mSearch[0].setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    // On failure only the text is set; the view's tag is left unchanged.
                    addressView.setText("未找到相关信息");
                } else {
                    ReverseGeoCodeResult.AddressComponent addressDetails = result.getAddressDetail();
                    StringBuilder shortAddress = new StringBuilder();
                    StringBuilder address = new StringBuilder();
                    // Text is province-district-street and the tag is district-street. For
                    // province A, district B and street C, the text is "A-B-C" and the tag is
                    // "B-C". With an empty district, they are "A-C" and "-C".
                    shortAddress.append(addressDetails.province);
                    String district = addressDetails.district;
                    if (!TextUtils.isEmpty(district)) {
                        shortAddress.append("-");
                        shortAddress.append(district);
                        address.append(district);
                    }
                    String street = addressDetails.street;
                    if (!TextUtils.isEmpty(street)) {
                        shortAddress.append("-");
                        shortAddress.append(street);
                        address.append("-");
                        address.append(street);
                    }
                    addressView.setText(shortAddress.toString());
                    addressView.setTag(address.toString());
                }
                // Releases this row's coder after its one reply, whether that reply succeeded or
                // failed.
                mSearch[0].destroy();
            }
        });
    }

}
