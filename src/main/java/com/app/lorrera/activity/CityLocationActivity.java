/*
 * Lets the user pick a region, either by automatic location matched against a city list read from
 * a raw JSON resource or by tapping an area button, and stores the pick as a name and code in
 * UserPrefs. onCreate builds one section per city, each with rows of three area buttons, then
 * starts locating. updateLocationState switches the status line and the relocate button among the
 * locating, matched and failed states. selectedCityName and selectedCityCode carry a match from
 * matchLocationCity to the relocate button's click. Every exit goes through onBackPressed, which
 * refuses to leave until a city code is stored and then routes to login, the main screen or the
 * caller.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.FileUtils;
import com.app.lorrera.utils.JobUtils;
import com.app.lorrera.utils.LocationHelper;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.widget.CommonHintDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：地址定位页面
 */
public class CityLocationActivity extends BaseActivity {

    private TextView currentCityView;
    private TextView locationCityView;
    private Button relocateButton;
    private ImageView locationProgress;
    private LinearLayout addressLayout;
    /**
     * Parsed "data" array from the raw resource, where each entry has area_name, area_code and a
     * children array of areas. It is loaded once in loadCityList and reused by matchLocationCity.
     */
    private JSONArray cityArray;
    /**
     * Area buttons whose area_type is "1", collected across all cities. Tapping a "其他区县" button
     * toggles every one of them between shown and its recorded hidden mode.
     */
    private List<Button> areaButtons = new ArrayList<>();
    /**
     * Set in initData and read only in onBackPressed, where it decides whether leaving opens login
     * or the main screen instead of returning a result.
     */
    private boolean returnToMain = false;
    /**
     * Filled only by matchLocationCity. An empty name or code means no match, which brings up the
     * fallback dialog; the pair is what a tap on the relocate button saves.
     */
    private String selectedCityName = "";
    private String selectedCityCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_location);

        initViews();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request code 17 restarts locating, whatever the result code.
        if (requestCode == 17) {
            startLocation();
        }
    }

    //初始化视图
    private void initViews() {
        initTitleBar();
        setTitle("地区选择");
        currentCityView = (TextView) findView(R.id.tv_currentCity);
        locationCityView = (TextView) findView(R.id.tv_locationCity);
        relocateButton = (Button) findView(R.id.btn_reLocation);
        locationProgress = (ImageView) findView(R.id.iv_locationProgress);
        addressLayout = (LinearLayout) findView(R.id.ll_address);
        // Runs before initData, so the city list is built before startLocation can match against
        // it. If the list cannot be loaded, the activity finishes.
        loadCityList();//加载城市数据列表
    }

    //初始化数据
    private void initData() {
        // Name of the launching activity. An exact match on the Welcome or Main class name, or any
        // name containing the Guide class name, sets returnToMain.
        String fromActivity = getIntent().getStringExtra("comeFromThatActivity");
        String historyCity = UserPrefs.getHistoryLocationCityName();
        currentCityView.setText("当前选择城市：" + (TextUtils.isEmpty(historyCity) ? "未选择" : historyCity));
        relocateButton.setOnClickListener(this);
        startLocation();//启动定位
        returnToMain = !TextUtils.isEmpty(fromActivity) && (fromActivity.equals(WelcomeActivity.class.getSimpleName())
                || fromActivity.equals(MainActivity.class.getSimpleName())
                || fromActivity.contains(GuideActivity.class.getSimpleName()));
    }

    //点击事件
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.btn_reLocation) {
            // After a successful match the button shows the matched city name. Any text other than
            // "重新定位" therefore means the user accepts that match, and it is saved before leaving.
            String btnText = ((Button) view).getText().toString();
            if (TextUtils.isEmpty(btnText) || btnText.equals("重新定位")) {
                startLocation();//重新定位
            } else {
                UserPrefs.setHistoryLocationCityName(selectedCityName);
                UserPrefs.setHistoryLocationCityCode(selectedCityCode);
                onBackPressed();
            }
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    //更新定位状态: 类型1正在定位，2定位成功，其他值定位失败
    private void updateLocationState(int type) {
        if (type == 1) {
            locationCityView.setText("当前自动定位城市：");
            locationProgress.setVisibility(View.VISIBLE);
            relocateButton.setVisibility(View.INVISIBLE);
            setAnimationRunning(locationProgress, true);
        } else if (type == 2) {
            setAnimationRunning(locationProgress, false);
            locationProgress.setVisibility(View.GONE);
            locationCityView.setText("当前自动定位城市：");
            relocateButton.setVisibility(View.VISIBLE);
            relocateButton.setText(selectedCityName);
        } else {
            setAnimationRunning(locationProgress, false);
            locationProgress.setVisibility(View.GONE);
            locationCityView.setText("当前自动定位失败");
            relocateButton.setVisibility(View.VISIBLE);
            relocateButton.setText("重新定位");
        }
    }

    //启动定位
    private void startLocation() {
        // Shows the spinner and hides the relocate button first, so it cannot be tapped while a
        // request is pending.
        updateLocationState(1);

        LocationHelper.getInstance().requestLocation(this, new LocationHelper.LocationCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                if (isSuccess) {
                    // On success the located city name is read from JobUtils' cache under key "3"
                    // and matched against the list. Failure goes straight to the failed state.
                    CityLocationActivity.this.matchLocationCity(JobUtils.getCache("3"));
                } else {
                    CityLocationActivity.this.updateLocationState(3);
                }
            }
        });
    }

    //匹配定位城市
    private void matchLocationCity(String locationCityName) {
        try {
            // A missing located name or an empty city list ends in the failed state without any
            // matching.
            if (!TextUtils.isEmpty(locationCityName) && cityArray != null && cityArray.length() > 0) {
                outer:
                for (int i = 0; i < cityArray.length(); i++) {
                    JSONObject jsonObject = cityArray.optJSONObject(i);
                    String cityName = jsonObject.optString("area_name");
                    String cityCode = jsonObject.optString("area_code");
                    // This is a substring match: the located name must contain the list entry's
                    // name, so a located name with a longer suffix still matches its city. Only a
                    // city whose code is "0300" is selected at this level; other cities are
                    // selected only through one of their children.
                    if (locationCityName.contains(cityName)) {
                        if (cityCode.equals("0300")) {
                            selectedCityName = cityName;
                            selectedCityCode = cityCode;
                        }
                        // The first child whose name is also contained in the located name and
                        // whose code is not "0300" wins and ends both loops through the outer
                        // label. A matched city with no matching child lets the scan go on to
                        // later cities.
                        JSONArray jsonArray = jsonObject.optJSONArray("children");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject1 = jsonArray.optJSONObject(j);
                            String areaName = jsonObject1.optString("area_name");
                            String areaCode = jsonObject1.optString("area_code");
                            if (locationCityName.contains(areaName) && !areaCode.equals("0300")) {
                                selectedCityName = areaName;
                                selectedCityCode = areaCode;
                                break outer;
                            }
                        }
                    }
                }

                // With no match, a dialog offers to store "重庆" with code "0300" and leave. Cancel
                // shows the failed state so locating can be retried.
                if (TextUtils.isEmpty(selectedCityName) || TextUtils.isEmpty(selectedCityCode)) {
                    CommonHintDialog dialog = new CommonHintDialog(this, "当前定自动定位城市暂未开通，点击确定将自动定位到重庆", "确定", "取消");
                    dialog.show();
                    dialog.setListener(new CommonHintDialog.HintDialogListener() {
                        @Override
                        public void onConfirm() {
                            UserPrefs.setHistoryLocationCityName("重庆");
                            UserPrefs.setHistoryLocationCityCode("0300");
                            onBackPressed();
                        }

                        @Override
                        public void onCancel() {
                            CityLocationActivity.this.updateLocationState(3);
                        }
                    });
                } else {
                    updateLocationState(2);
                }
            } else {
                updateLocationState(3);
            }
        } catch (Exception e) {
            updateLocationState(3);
            e.getLocalizedMessage();
        }
    }

    //返回键
    @Override
    public void onBackPressed() {
        // No stored code means no region has been chosen yet, so leaving is blocked with a tip.
        // This check covers the back key, the title back button and every selection path, since
        // all of them call this method.
        if (TextUtils.isEmpty(UserPrefs.getHistoryLocationCityCode())) {
            showTipDialog("请选择地区");
        } else {
            if (returnToMain) {
                // Screens opened from the welcome, guide or main screens move forward instead of
                // back. Without a token they go to login; otherwise they open MainActivity with
                // CLEAR_TOP, which clears the activities above it.
                if (TextUtils.isEmpty(UserPrefs.getToken())) {
                    LoginActivity.startLogin(this, true);
                } else {
                    Intent mainIntent = new Intent(this, MainActivity.class);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainIntent);
                    finish();
                }
            } else {
                // Other callers get RESULT_OK and read the choice from UserPrefs.
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    //加载城市数据列表
    private void loadCityList() {
        try {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            addressLayout.removeAllViews();
            // The raw file is read and parsed only while cityArray is still null.
            if (cityArray == null) {
                String address = FileUtils.readStream(getResources().openRawResource(R.raw.location_city));
                if (!TextUtils.isEmpty(address)) {
                    cityArray = new JSONObject(address).optJSONArray("data");
                }
            }

            if (cityArray != null && cityArray.length() > 0) {
                int[] addressBtnId = new int[]{R.id.btn_address01, R.id.btn_address02, R.id.btn_address03};
                for (int i = 0; i < cityArray.length(); i++) {
                    JSONObject jsonObject = cityArray.optJSONObject(i);
                    JSONArray jsonArray = jsonObject.optJSONArray("children");
                    View addressView = layoutInflater.inflate(R.layout.activity_city_location_address_item, null);
                    TextView cityTitle = (TextView) addressView.findViewById(R.id.tv_cityTitle);
                    LinearLayout addressBtnParentLayout = (LinearLayout) addressView.findViewById(R.id.ll_addressDetail);
                    addressBtnParentLayout.removeAllViews();
                    cityTitle.setText(jsonObject.optString("area_name"));

                    // Rows hold three buttons. For example, 7 children give 7 % 3 = 1, so there
                    // are 7 / 3 + 1 = 3 rows, and the last row fills one button and hides the
                    // other two.
                    int sumRow = jsonArray.length() % 3 == 0 ? jsonArray.length() / 3 : jsonArray.length() / 3 + 1;
                    int arrayIndex = 0;
                    for (int j = 0; j < sumRow; j++) {
                        View addressBtnView = layoutInflater.inflate(R.layout.activity_city_location_address_item02, null);
                        int otherAreaIndex = -1;
                        for (int k = 0; k < addressBtnId.length; k++) {
                            Button btnAddress = (Button) addressBtnView.findViewById(addressBtnId[k]);
                            // Once every child is placed, the remaining slots in the row are
                            // INVISIBLE rather than GONE, so they keep their space.
                            if (arrayIndex == jsonArray.length()) {
                                btnAddress.setVisibility(View.INVISIBLE);
                            } else {
                                JSONObject jsonObject1 = jsonArray.optJSONObject(arrayIndex);
                                String areaName = jsonObject1.optString("area_name");
                                arrayIndex++;
                                String areaCode = jsonObject1.optString("area_code");
                                // The area whose code matches the stored code is drawn in the
                                // highlighted style with white text.
                                if (!TextUtils.isEmpty(UserPrefs.getHistoryLocationCityCode()) && UserPrefs.getHistoryLocationCityCode().equals(areaCode)) {
                                    btnAddress.setBackgroundResource(R.drawable.common_submit_btn_click_style);
                                    btnAddress.setTextColor(getResources().getColor(R.color.color_ffffff));
                                } else {
                                    btnAddress.setBackgroundResource(R.drawable.home_page_search_hot_job_btn_style);
                                    btnAddress.setTextColor(getResources().getColor(R.color.color_222222));
                                }
                                // Records the column of the "其他区县" button under "重庆" in the
                                // current row. The value is reset to -1 at the start of each row.
                                if (cityTitle.getText().toString().equals("重庆") && areaName.equals("其他区县")) {
                                    otherAreaIndex = k;
                                }
                                btnAddress.setText(areaName);
                                btnAddress.setTag(areaCode);
                                // Areas with type "1" start hidden and are collected for the
                                // toggle. If a "其他区县" button sits at column 0 or 1 of this row,
                                // later type "1" buttons in the row become INVISIBLE; otherwise
                                // they are GONE. For example, "其他区县" at column 0 gives 0 + 1 < 3,
                                // so columns 1 and 2 turn INVISIBLE. The hide mode is stored under
                                // city_location_how_gone for use by the toggle.
                                if (jsonObject1.optString("area_type").equals("1")) {
                                    if (otherAreaIndex != -1 && otherAreaIndex + 1 < addressBtnId.length) {
                                        btnAddress.setVisibility(View.INVISIBLE);
                                        btnAddress.setTag(R.id.city_location_how_gone, "INVISIBLE");
                                    } else {
                                        btnAddress.setVisibility(View.GONE);
                                        btnAddress.setTag(R.id.city_location_how_gone, "GONE");
                                        otherAreaIndex = -1;
                                    }
                                    areaButtons.add(btnAddress);
                                }
                                btnAddress.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Button btnView = (Button) view;
                                        // Flips every collected button: a visible one goes back to
                                        // its recorded hide mode, or GONE if none is recorded, and
                                        // a hidden one becomes visible.
                                        if (btnView.getText().equals("其他区县")) {
                                            for (Button btn : areaButtons) {
                                                String tag = "";
                                                if (btn.getTag(R.id.city_location_how_gone) != null) {
                                                    tag = btn.getTag(R.id.city_location_how_gone).toString();
                                                }
                                                if (btn.getVisibility() == View.VISIBLE) {
                                                    if (tag.equals("INVISIBLE")) {
                                                        btn.setVisibility(View.INVISIBLE);
                                                    } else {
                                                        btn.setVisibility(View.GONE);
                                                    }
                                                } else {
                                                    btn.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        } else {
                                            // The name is always saved, but the code only when the
                                            // tag is non-empty. An area with an empty code
                                            // therefore leaves the earlier code in place, and
                                            // onBackPressed checks that code.
                                            UserPrefs.setHistoryLocationCityName(btnView.getText().toString());
                                            if (btnView.getTag() != null && !TextUtils.isEmpty(btnView.getTag().toString())) {
                                                UserPrefs.setHistoryLocationCityCode(btnView.getTag().toString());
                                            }
                                            onBackPressed();
                                        }
                                    }
                                });
                            }
                        }
                        addressBtnParentLayout.addView(addressBtnView);
                    }

                    addressLayout.addView(addressView);
                }
            } else {
                // An empty or unreadable city list closes the screen.
                finish();
            }
        } catch (Exception e) {
            finish();
            e.getLocalizedMessage();
        }
    }
}
