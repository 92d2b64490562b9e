/*
 * Shows the detail screen of one rental listing. It takes the request parameters from the
 * launching intent, posts them as "get_rentout_desc", and on success fills the image area, price,
 * facts, facility grid, restriction labels and contact line from the returned "data" object. The
 * same requestParams map is reused by the report, favourite and chat actions, and bindDetail adds
 * chat and person entries to it, so those actions depend on a detail response having been bound
 * first. Every action that needs a login starts the login screen with request code 257, and an OK
 * result from it re-requests the detail so that report and favourite state match the signed-in
 * user. Loading states are passed as 1 before a request, 2 after success and 3 with a failure
 * message.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.JsonUtils;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.AutoLineFeedWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * describe：租房-房源详情
 */

public class RentalHouseDetailActivity extends BaseActivity {

    private ScrollView mainScrollView;
    //轮播
    private HorizontalScrollView smallImageScroll;
    private ViewPager bigImagePager;
    //大图
    private FrameLayout bigImageContainer;
    private TextView indicatorText;
    private RelativeLayout bottomButtonLayout;

    //多图片添加
    private LinearLayout smallImageContainer;
    //配套添加
    private LinearLayout furnitureContainer;
    //房源限制
    private AutoLineFeedWidget houseLimitWidget;

    private ImageView collectionIcon;

    private TextView titleText;//标题
    private TextView priceText;//租金
    private TextView browsingText;//浏览量
    private TextView sourceTimeText;//来源/发布时间
    private TextView leaseRoomText;//出租类型
    private TextView totalAreaText;//面积
    private TextView layoutText;//户型
    private TextView floorText;//层数
    private TextView descriptionText;//房源描述
    private TextView communityText;//小区名
    private TextView addressText;//地址
    private TextView contactText;//联系人
    private TextView houseNumberText;

    private RelativeLayout chatLayout;

    /**
     * Filled from "rent_qcloud_identifier" by bindDetail. It stays empty until a detail loads, and
     * while empty the chat button only shows "暂不能聊天".
     */
    private String chatUserId = "";
    /**
     * Filled from "link_mobile" by bindDetail and passed unchanged to CommonUtils.callPhone.
     */
    private String phoneNumber = "";
    /**
     * Taken from the last detail response. A true value blocks opening the report screen again.
     */
    private boolean isReported = false;
    /**
     * Mirrors the server favourite flag. It picks the add or remove action in toggleFavorite and
     * is flipped only after the server reports success.
     */
    private boolean isFavorite = false;

    /**
     * Replaced by the intent parameters in loadIntentData and then extended by bindDetail with
     * cardInfo, im_target* and person_id entries. It is sent as-is with the detail, favourite,
     * report and chat calls.
     */
    private HashMap<String,String> requestParams = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rental_house_detail);

        initViews();
        loadIntentData();
    }

    private void initViews() {
        initLoadingFailViews();
        initLoadingViews();

        mainScrollView = (ScrollView) findView(R.id.scrollView);
        smallImageScroll = findView(R.id.horizontalScrollView_smallImage);
        bigImagePager = findView(R.id.viewpager_bigImage);
        bigImageContainer = findView(R.id.fl_bigImage);
        bottomButtonLayout = findView(R.id.rl_bottomButton);
        smallImageContainer = findView(R.id.ll_addSmallImage);
        furnitureContainer = findView(R.id.ll_addFurniture);
        houseLimitWidget = findView(R.id.al_rentHouseLimit);
        indicatorText = findView(R.id.tv_indicator);
        titleText = findView(R.id.tv_houseTitleName);
        priceText = findView(R.id.tv_priceAndDeposit);
        browsingText = findView(R.id.tv_browsingVolume);
        sourceTimeText = findView(R.id.tv_sourceAndReleaseTime);
        leaseRoomText = findView(R.id.tv_leaseRoomName);
        totalAreaText = findView(R.id.tv_houseTotalArea);
        layoutText = findView(R.id.tv_apartmentLayout);
        floorText = findView(R.id.tv_floor);
        addressText = findView(R.id.tv_address);
        descriptionText = findView(R.id.tv_detailedDescription);
        communityText = findView(R.id.tv_residentialAreasName);
        contactText = findView(R.id.tv_contactsAndSource);
        // Tapping the listing count opens the person's other listings, using the person_id that
        // bindDetail stored.
        houseNumberText = findViewAndBindClick(R.id.tv_rentHouseNumberInfo,true);
        collectionIcon = findViewAndBindClick(R.id.iv_collectionHouse,true);
        chatLayout = findViewAndBindClick(R.id.rl_chat,true);
        findViewAndBindClick(R.id.iv_back,true);
        findViewAndBindClick(R.id.iv_report,true);
        findViewAndBindClick(R.id.rl_callPhone,true);
        findViewAndBindClick(R.id.rl_address,true);

        //房源限制
        houseLimitWidget.setSpacing(10,10);
    }

    private void loadIntentData() {
        //获取从上个页面发送过来的参数
        requestParams = CommonUtils.getIntentParams(this);
        // Without intent parameters there is nothing to query, so the failure message is shown and
        // no request is sent.
        if (requestParams==null){
            showLoadingState(3,"对不起，没找到您要的信息！");
            return;
        }

        requestDetail();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_collectionHouse:
                toggleFavorite();
                break;
            case R.id.iv_report:
                // All login-gated actions use code 257, which onActivityResult treats as "reload
                // the detail".
                if (TextUtils.isEmpty(UserPrefs.getToken())) {
                    LoginActivity.startLogin(this, 257);
                    return;
                }

                // isReported comes from the latest bound response, so after a login refresh it
                // reflects the signed-in user.
                if (isReported) {
                    ToastUtils.showToast("你已举报了该信息");
                    return;
                }

                CommonUtils.startActivity(this, ZuFangJuBaoActivity.class, requestParams);

                break;
            case R.id.rl_address:
                HashMap<String,String> parameter = new HashMap<>();
                // The address sent to navigation is the map_address tag set in bindDetail, not the
                // visible address text.
                parameter.put("address",CommonUtils.getViewTag(addressText));
                parameter.put("company_name",communityText.getText().toString());
                parameter.put(BaiDuNavigationActivity.EXTRA_NAVIGATION_FLAG,"1");

                CommonUtils.startActivity(this, BaiDuNavigationActivity.class, parameter);
                break;
            case R.id.rl_callPhone:
                if (TextUtils.isEmpty(UserPrefs.getToken())) {
                    LoginActivity.startLogin(this, 257);
                    return;
                }

                CommonUtils.callPhone(this, phoneNumber);

                break;
            case R.id.rl_chat:
                if (TextUtils.isEmpty(UserPrefs.getToken())) {
                    LoginActivity.startLogin(this, 257);
                    return;
                }

                String self_id = UserPrefs.getNeteaseIMUserId();
                // The self-chat check runs before the empty check, so the user sees "不能与自己聊天" only
                // when both ids are present and equal. If either id is empty, the next check shows
                // "暂不能聊天" instead.
                if (!TextUtils.isEmpty(chatUserId) && !TextUtils.isEmpty(self_id) && chatUserId.equals(self_id)) {
                    ToastUtils.showToast("不能与自己聊天");
                    return;
                }

                if (TextUtils.isEmpty(chatUserId) || TextUtils.isEmpty(self_id)) {
                    ToastUtils.showToast("暂不能聊天");
                    return;
                }

                // ChatActivity receives requestParams, which after bindDetail holds the target
                // user id, name, avatar and the serialized cardInfo.
                CommonUtils.startActivity(this, ChatActivity.class, requestParams);
                break;
            case R.id.tv_rentHouseNumberInfo:
                CommonUtils.startActivity(this,RentalHouseRecentlyReleaseActivity.class,"getPersonId",requestParams.get("person_id"));
                break;
        }
    }

    /*请求详情*/
    private void requestDetail() {
        // Shows state 1 while waiting. A response with success true moves to state 2 and binds
        // "data". A false flag shows the server's "msg", and an unparseable body shows the generic
        // not-found message.
        showLoadingStateOnly(1);
        NetWorkRequest.request(this, "get_rentout_desc", requestParams, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optBoolean treats a missing "success" key as false, so that case takes the
                    // server-message branch.
                    if (jsonObject.optBoolean("success")) {
                        showLoadingStateOnly(2);
                        bindDetail(jsonObject.optJSONObject("data"));
                    } else {
                        showLoadingState(3, jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    showLoadingState(3, "对不起，没找到您要的信息！");
                    LogUtils.logError(e.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void showLoadingState(int state, String failMsg) {
        super.showLoadingState(state, failMsg);
        // Only state 2 reveals the favourite icon, the scrolling content and the bottom buttons.
        // Loading and failure states hide all three.
        boolean success = state == 2;
        collectionIcon.setVisibility(success ? View.VISIBLE : View.GONE);
        mainScrollView.setVisibility(success ? View.VISIBLE : View.GONE);
        bottomButtonLayout.setVisibility(success ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        // Retry from the failure view sends the same requestParams again.
        requestDetail();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful login reloads the detail so that is_report and is_fav are fetched for the
        // now signed-in user.
        if (requestCode == 257 && resultCode == RESULT_OK) {
            requestDetail();
        }
    }

    /*绑定详情*/
    private void bindDetail(JSONObject object) {
        // All binding runs in one try. An exception part way through leaves the later fields, such
        // as phone, favourite state and chat ids, at their previous values, and the error is only
        // logged.
        try {
            //轮播图片
            showImages(object.optJSONArray("imgs"));

            //房源标题
            titleText.setText(object.optString("title"));

            //租金
            String feeName = object.optString("fee_name");

            String rentPayType = object.optString("pay_type_info");

            // Builds the fee large and the payment type in grey. For example, fee_name "2000元/月"
            // and pay_type_info "押一付三" give "<big>2000元/月</big><font
            // color=#666666>押一付三&nbsp;</font>".
            String moneyInfo = "<big>"
                    + feeName
                    + "</big>"
                    + "<font color=#666666>"
                    + rentPayType
                    + "&nbsp;</font>";

            priceText.setText(CommonUtils.fromHtml(moneyInfo));

            //浏览
            String visit_count = object.optString("visit_count");
            browsingText.setText("浏览量：" + visit_count);

            //来源、发布时间、标签
            String timeAndLable = object.optString("short_issue_time");
            // For example, a short_issue_time of "3天前" becomes "3天前发布/", and the source word is
            // then appended.
            String postTime = timeAndLable + "发布/";

            //recruit_type个人或中介
            String recruitType = object.optString("recruit_type");
            String intermediary = "个人";

            // Only recruit_type "2" reads as 中介. Any other value, including a missing key, stays
            // 个人, and the same word is reused in the contact line.
            if ("2".equals(recruitType)) {
                intermediary = "中介";

            }
            //中介标签contract_type_text
            String intermediaryLabel = object.optString("contract_type_text");

            // An empty contract label adds nothing. A non-empty one is wrapped in orange after the
            // source word.
            if (TextUtils.isEmpty(intermediaryLabel))
                intermediaryLabel = "";
            else
                intermediaryLabel = "<font color=#ff9600>" + intermediaryLabel + "</font>";

            sourceTimeText.setText(CommonUtils.fromHtml(postTime + intermediary + intermediaryLabel));

            //出租类型
            String housingName = object.optString("rentout_type_name");
            //面积
            String acreage = object.opt("rentout_acreage") + "m2";

            // acreage is built with opt rather than optString, so a missing key becomes "nullm2".
            // Type and area are joined without a separator, for example "出租：整租30m2".
            leaseRoomText.setText(CommonUtils.colorText("出租：" + housingName + acreage, ContextCompat.getColor(this, R.color.color_333333), 3));

            //户型
            String houseType = "户型：";
            String house = object.optString("house_type_name");

            layoutText.setText(CommonUtils.fromHtml(houseType + "<font color=#333333>" + house + "</font>"));

            //面积
            String areaText = "面积：";
            // optString yields "" for a missing key, so this line shows just "m2" in that case.
            String areaValue = object.optString("acreage") + "m2";

            totalAreaText.setText(CommonUtils.colorText(areaText + areaValue, ContextCompat.getColor(this, R.color.color_333333), 3));

            //楼层
            floorText.setText(CommonUtils.fromHtml("楼层：<font color=#333333>" + object.optString("floor") + "</font>"));

            //配套设施
            showFacilities(object.optJSONArray("support_facility_json"));

            //房源描述
            descriptionText.setText(object.optString("content"));
            //房源描述为空的时候  隐藏
            descriptionText.setVisibility(TextUtils.isEmpty(descriptionText.getText().toString()) ? View.GONE : View.VISIBLE);

            //小区名
            communityText.setText(object.optString("court"));

            //地址
            addressText.setText(object.optString("address"));
            //地图
            addressText.setTag(object.optString("map_address"));
            //处理中介电话页面显示 （中介）在租房源 （举报）
            String totalPub = object.optString("total_pub");
            // Only the exact string "0" hides the listing count. An empty total_pub still shows
            // the line, for example "3套在租房源 (1次举报)".
            houseNumberText.setVisibility("0".equals(totalPub) ? View.GONE : View.VISIBLE);
            houseNumberText.setText(totalPub + "套在租房源"
                    + " (" + object.optString("report_count") + "次举报)");

            //房源限制both_sex
            JSONArray jsonArray = object.optJSONArray("other_require_json");
            String male = object.optString("sex_name");

            // A sex requirement other than "不限" becomes an extra label, with code from "sex",
            // passed to insertJsonObject at index 0. A missing sex_name gives an empty name, which
            // showLabels then skips.
            if (!"不限".equals(male)) {
                JSONObject obj = new JSONObject();
                obj.put("code", object.optString("sex"));
                obj.put("name", male);

                jsonArray = JsonUtils.insertJsonObject(0, jsonArray, obj);
            }

            showLabels(jsonArray);

            //联系人即来源
            String linkMan = object.optString("link_short_man");


            contactText.setText(linkMan + "(" + intermediary + ")");

            //电话
            phoneNumber = object.optString("link_mobile");

            // Missing flags default to false, which shows the un-favourited icon and allows
            // reporting.
            isReported = object.optBoolean("is_report");
            isFavorite = object.optBoolean("is_fav");
            collectionIcon.setImageResource(isFavorite ? R.mipmap.renting_collection_on_icon :
                    R.mipmap.renting_collection_icon);

            //发送给聊天界面的数据
            JSONObject chatData = new JSONObject();
            // The chat card payload is type "3" plus the in_flag and out_flag copied from the
            // intent parameters. It is serialized into the cardInfo entry for ChatActivity.
            chatData.put("chatCardType", "3");
            chatData.put("in_flag", CommonUtils.getMapValue(requestParams, "in_flag"));
            chatData.put("out_flag",CommonUtils.getMapValue(requestParams,"out_flag"));

            requestParams.put("cardInfo", chatData.toString());

            //用于聊天
            chatUserId = object.optString("rent_qcloud_identifier");
            // These entries extend the shared parameter map, so later favourite and report
            // requests also carry them.
            requestParams.put("im_targetUserId", chatUserId);
            requestParams.put("im_targetUserName", object.optString("person_user_name"));
            requestParams.put("im_targetUserHead", object.optString("person_photo"));
            requestParams.put("person_id",object.optString("person_id"));
        } catch (Exception e) {
            // Binding errors are logged only. The screen stays in state 2 with whatever fields
            // were set before the failure.
            LogUtils.logError(e.getLocalizedMessage());
        }
    }
    //房源限制
    private void showLabels(JSONArray array) {
        // A null or empty array hides the whole restriction area instead of leaving an empty
        // widget.
        if (array == null || array.length() == 0) {
            houseLimitWidget.setVisibility(View.GONE);
            return;
        }

        houseLimitWidget.setVisibility(View.VISIBLE);
        // Clearing first keeps a re-bind after login from duplicating labels.
        houseLimitWidget.removeAllViews();

        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            //添加标签
            View viewLayout = LayoutInflater.from(this).inflate(R.layout.item_search_company_label, null);
            TextView labelText = (TextView) viewLayout.findViewById(R.id.tv_companyLabel);

            String lable = object.optString("name");

            labelText.setText(lable);
            // The view is inflated before the check, but entries with an empty name are never
            // added, so blank labels do not appear.
            if (TextUtils.isEmpty(lable)) continue;

            houseLimitWidget.addView(viewLayout);
        }
    }

    //配套设施
    private void showFacilities(JSONArray array) {
        try {
            // Facility codes in the response are 1-based positions in this list. For example, code
            // "3" marks 冰箱.
            String[] lables = new String[]{"床", "衣柜", "冰箱", "洗衣机", "热水器", "宽带", "空调", "暖气", "天然气",
                    "微波炉", "沙发", "电视"};

            //每行5个，计算行数
            int labelsSize = lables.length;

            // The value is the number of rows of five. For 12 labels: 12 % 5 = 2, so 12 / 5 + 1 =
            // 3 rows.
            int columnCount = labelsSize % 5 == 0 ? labelsSize / 5 : labelsSize / 5 + 1;

            int index = 0;

            furnitureContainer.removeAllViews();

            for (int i = 0; i < columnCount; i++) {
                LinearLayout parentLayout = new LinearLayout(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);

                // Every row after the first gets a 10dp top margin to separate the rows.
                if (i != 0 && labelsSize > 1) {
                    params.setMargins(0, CommonUtils.dip2px(10), 0, 0);
                }

                parentLayout.setLayoutParams(params);

                parentLayout.setVerticalGravity(7);

                // Each row always gets five weight-1 cells, so the last row keeps equal widths.
                // With 12 labels, index runs 1 to 15, and cells 13 to 15 are blank.
                for (int j = 0; j < 5; j++) {
                    index++;

                    TextView nameText = new TextView(this);
                    nameText.setTextColor(ContextCompat.getColor(this, R.color.color_cccccc));
                    // Every cell starts grey and struck through, meaning the facility is absent,
                    // unless a matching code clears both.
                    nameText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    nameText.setTextSize(15);
                    nameText.setLayoutParams(new LinearLayout.LayoutParams(-1, -2, 1));

                    nameText.setText(index > lables.length ? "" : lables[index - 1]);

                    // Blank filler cells are never matched. Each listed facility is compared
                    // against every entry in the response array until one matches.
                    if (index <= lables.length && array != null && array.length() > 0) {

                        for (int k = 0; k < array.length(); k++) {
                            JSONObject object = array.optJSONObject(k);

                            // A non-numeric code makes Integer.valueOf throw. The catch below then
                            // stops the build, leaving only the rows already added.
                            int value = Integer.valueOf(object.optString("support_facility"));

                            // A match recolours the cell with the base colour and clears the paint
                            // flags, which removes the strike-through.
                            if (value == index) {
                                nameText.setTextColor(ContextCompat.getColor(this, R.color.base_color));
                                nameText.getPaint().setFlags(0);
                                break;
                            }
                        }
                    }
                    parentLayout.addView(nameText);
                }

                furnitureContainer.addView(parentLayout);
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }

    }

    private void showImages(JSONArray array) {
        // No images hides both the thumbnail strip and the pager area.
        if (array == null || array.length() == 0) {
            bigImageContainer.setVisibility(View.GONE);
            smallImageScroll.setVisibility(View.GONE);
            return;
        }

        try {
            // The mode flag chooses the layout. False builds a horizontal strip of thumbnails,
            // each opening the viewer for its own URLs. True builds a swipeable pager of full-size
            // images with an "n/total" indicator.
            if (!CommonUtils.isBigImageMode()) {
                // Clearing first prevents duplicate thumbnails when the detail is bound again.
                smallImageContainer.removeAllViews();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    final String smallUrl = obj.optString("small_url");
                    final String bigUrl = obj.optString("url");

                    //轮播图片
                    ImageView imageView = createImageView(true);
                    imageView.setBackgroundResource(R.mipmap.weijiazaizhaopianx1);
                    ImageLoader.getInstance().loadImage(this, smallUrl, imageView, R.mipmap.weijiazaizhaopianx1);
                    imageView.setTag(i);

                    //给图片添加点击事件
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // smallUrl and bigUrl are per-iteration finals, so each thumbnail
                            // opens its own picture.
                            LookAtTheBigPictureActivity.start(RentalHouseDetailActivity.this, smallUrl, bigUrl);
                        }
                    });
                    //添加图片到父容器
                    smallImageContainer.addView(imageView);
                }

                smallImageScroll.setVisibility(View.VISIBLE);
            } else {
                final ArrayList<ImageView> lists = new ArrayList<>();
                //查看大图
                final List<String> bigUrls = new ArrayList<>();
                final List<String> smallUrls = new ArrayList<>();

                // The indicator starts at "1/N" because the pager opens on the first page.
                indicatorText.setText("1/" + array.length());

                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);

                    final String bigUrl = obj.optString("url");
                    final String smallUrl = obj.optString("small_url");

                    ImageView imageView = createImageView(false);
                    imageView.setBackgroundResource(R.mipmap.fangyuanmorenbeijing);
                    ImageLoader.getInstance().loadImage(this, bigUrl, imageView, R.mipmap.fangyuanmorenbeijing);
                    imageView.setTag(i);
                    lists.add(imageView);
                    //查看大图
                    bigUrls.add(bigUrl);
                    smallUrls.add(smallUrl);

                    // The tapped position is captured so the viewer opens on that image, with the
                    // full lists available for swiping.
                    final int index = i;
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LookAtTheBigPictureActivity.start(RentalHouseDetailActivity.this,index,smallUrls,bigUrls);
                        }
                    });
                }

                // The adapter serves prebuilt ImageViews. instantiateItem attaches the view for a
                // position and destroyItem detaches it, so each view is in the pager only while
                // its page is in range.
                bigImagePager.setAdapter(new PagerAdapter() {
                    @Override
                    public int getCount() {
                        return lists.size();
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {
                        container.addView(lists.get(position));
                        return lists.get(position);
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position, Object object) {
                        container.removeView((View) object);
                    }

                    @Override
                    public boolean isViewFromObject(View view, Object o) {
                        return view == o;
                    }
                });

                bigImagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        // Positions are 0-based. For example, position 0 of 4 images shows "1/4".
                        indicatorText.setText((position + 1) + "/" + lists.size());
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                bigImageContainer.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any failure while building hides both image areas rather than showing a half-built
            // gallery.
            bigImageContainer.setVisibility(View.GONE);
            smallImageScroll.setVisibility(View.GONE);

            LogUtils.logError(e.getLocalizedMessage());
        }

    }
    //创建图片用于轮播
    private ImageView createImageView(boolean isSmall) {
        ImageView imageView = new ImageView(this);
        // FIT_XY stretches each image to fill its view, ignoring aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams params;

        // Pager images fill their page. Thumbnails are 120dp squares with right padding that
        // spaces them apart in the strip.
        if (!isSmall) {
            params = new LinearLayout.LayoutParams(-1, -1);
        } else {
            int size = CommonUtils.dip2px(120);
            params = new LinearLayout.LayoutParams(size, size);
            imageView.setPadding(0, 0, CommonUtils.dip2px(getResources().getDimension(R.dimen.dimen_5dp)), 0);
        }

        imageView.setLayoutParams(params);

        return imageView;
    }

    private void toggleFavorite() {
        if (TextUtils.isEmpty(UserPrefs.getToken())) {
            LoginActivity.startLogin(this, 257);
            return;
        }

        // The current state decides the call: a favourited listing sends "del_fav_rent", otherwise
        // "fav_rent".
        String action = isFavorite ? "del_fav_rent" : "fav_rent";

        // The icon is disabled until the response arrives, so repeated taps cannot send a second
        // request.
        collectionIcon.setEnabled(false);

        NetWorkRequest.request(this, action, requestParams, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getBoolean throws if "success" is missing. That is caught below, so the
                    // state and icon stay unchanged.
                    if (jsonObject.getBoolean("success")) {
                        // Icon and toast are chosen from the old value, and only then is
                        // isFavorite flipped.
                        collectionIcon.setImageResource(isFavorite ? R.mipmap.renting_collection_icon :
                                R.mipmap.renting_collection_on_icon);

                        ToastUtils.showToast(isFavorite ? "取消收藏成功" : "收藏成功");

                        isFavorite = !isFavorite;
                    } else {
                        ToastUtils.showToast(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    // Re-enabled in finally, so the icon works again whether the call succeeded,
                    // was refused or failed to parse.
                    collectionIcon.setEnabled(true);
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }
}
