/*
 * Shows one job posting inside a paging host activity. It reads its arguments, fetches the posting
 * from query_job_info and spreads the JSON over many views, then handles calls, chat, resume
 * delivery, favoriting, sharing and reporting. A page whose job_flag argument is empty sends no
 * request and shows the more-positions layout instead. Fields filled by fillJobInfo (ids, phone
 * numbers, chat parameters, favorite state) are what the click handlers and later requests read.
 * The scroll view's visibility serves as the content-loaded flag checked by canOperate,
 * reportSpreadClick, checkMobileBind and setUserVisibleHint.
 */
package com.app.lorrera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.user.LoginPresenter;
import com.app.lorrera.user.PersonAccountApi;
import com.app.lorrera.utils.CharSubstitutionUtils;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.DateUtils;
import com.app.lorrera.utils.ImageFileUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.JobUtils;
import com.app.lorrera.utils.LinkSpan;
import com.app.lorrera.utils.LocationHelper;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.NimManager;
import com.app.lorrera.utils.OneKeyLoginHelper;
import com.app.lorrera.utils.PhotoPicker;
import com.app.lorrera.utils.ScreenshotHelper;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.utils.cache.HomeAddressCache;
import com.app.lorrera.widget.ApplyCountDialog;
import com.app.lorrera.widget.AutoLineFeedWidget;
import com.app.lorrera.widget.CommonHintDialog;
import com.app.lorrera.widget.CompletePhoneDialog;
import com.app.lorrera.widget.CustomTextImageMix;
import com.app.lorrera.widget.OnlineHrTipPopup;
import com.app.lorrera.widget.PhoneCallDialog;
import com.app.lorrera.widget.ShareDialog;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobDetailFragment extends BaseFragment {
    private ImageView favoriteIcon;
    /**
     * Inflated once and kept across view recreations; onCreateView detaches it from any earlier
     * parent before returning it.
     */
    private View rootView;
    private ImageView companyLogo;
    private TextView salaryText;
    private TextView salaryMoreText;
    private TextView stationText;
    private AutoLineFeedWidget workDutyLabels;
    private AutoLineFeedWidget welfareLabels;
    private TextView recruitTrainNoticeText;
    private TextView callPhoneText;
    private TextView chatText;
    private ImageView bannerImage;
    private TextView companyNatureText;
    private TextView addressText;
    /**
     * Current home address from HomeAddressCache, filled asynchronously in initData; it stays null
     * until that load succeeds, and it is passed with the coordinates to AddressRouteActivity.
     */
    private PoiInfo poiInfo;
    private TextView workDutiesText;
    private TextView requirementText;
    private TextView dutyPreciseText;
    private TextureMapView mapView;
    private TextView reversionRateText;
    private ImageView hrPhoto;
    private TextView hrNameText;
    private TextView hrIntroduceText;
    private TextView deliverButton;
    private TextView nextPositionHintText;
    private TextView lineDescriptionText;
    private String logoPath;
    private LinearLayout addSimilarLayout;
    private RelativeLayout companyInfoLayout;
    private LinearLayout bottomButtonLayout;
    private LinearLayout morePositionLayout;
    private LinearLayout similarPositionsLayout;
    private TextView chatNextText;
    private TextView chatUninterestedText;
    private TextView goingChatText;
    private LinearLayout positionBottomChatLayout;

    private LinearLayout positionBottomDefaultLayout;

    private TextView salaryPreciseText;
    private TextView completeResumeText;
    private ImageView completeResumeArrow;

    private TextView specialtyText;

    private ScreenshotHelper screenshotObserver;
    private LinearLayout screenShotLayout;
    private ImageView screenShotImage;

    private String shareUrl;
    /**
     * Mirrors the server's is_jobfav; it flips only after the favorite endpoint reports success,
     * and it is read whenever the host's shared favorite button is repainted.
     */
    private boolean isFavorite;
    private String jobFlag;
    private String sourceActivity;
    private LinearLayout allLayout;

    /**
     * Comes from the arguments and is sent with the job, tip and delivery requests; when it is
     * non-empty the similar-position list is hidden.
     */
    private String sid;

    // 重要信息
    private String companyFlag;
    private String companyId;
    private String accountId;
    private String jobId;
    private String recruitType;

    private ImageView blueRecruitAdvImage;
    private String advertId;

    /**
     * Holds up to three decoded contact numbers, rebuilt by fillDeliveryInfo; its size decides
     * between a direct call and PhoneCallDialog.
     */
    private List<String> phoneNumbers = new ArrayList<>();
    private String schoolApplySid = "";
    private TextView workQualificationsTitle;
    private TextView workQualificationsText;
    private TextView welfareTitle;

    private CustomTextImageMix companyNameMix;
    /**
     * Remembered so setUserVisibleHint can show the chat tip again when the page comes back into
     * view.
     */
    private boolean showOnlineHrTip;
    private String activeTime;
    private String accountPhoto;
    private OnlineHrTipPopup onlineTipPopup;
    /**
     * True when the chatGoJobDetail argument equals "1"; it swaps the default bottom bar for the
     * chat bar.
     */
    private boolean chatGoJobDetail;
    /**
     * Makes the IM history load in setUserVisibleHint happen only once per fragment instance.
     */
    private boolean imSynced;
    private String imTargetUserId = "";

    private String spreadId;
    private ScrollView scrollView;
    private TextView createResumeText;
    private LinearLayout createResumeLayout;
    /**
     * Set once both resume tips come back empty. From then on onResume stops calling
     * requestResumeTips, which also stops refreshing the advert banner.
     */
    private boolean hideResumeTips;
    private String pushMessageId = "";
    /**
     * Snapshot of the login state at the last fillJobInfo; setUserVisibleHint reloads the job once
     * a user who was logged out has since logged in.
     */
    private boolean notLoggedIn = false;

    /**
     * Request code passed to LoginActivity; onActivityResult reloads the job when this code
     * returns and a token is present.
     */
    private final int requestCodeLogin = 273;       // 登录
    /**
     * Replaced by the arguments' data map in onCreate; it is also forwarded unchanged to the
     * more-positions screens.
     */
    private HashMap<String, String> argsData = new HashMap<>();
    /**
     * Filled by fillDeliveryInfo only when chat is allowed; tv_chat does nothing while this map is
     * empty.
     */
    private HashMap<String, String> chatParams = new HashMap<>();      // 聊天参数
    /**
     * Scratch map reused by several click handlers, reportCompany and submitDelivery; most of them
     * clear it first, but the company-info handler only overwrites its three keys.
     */
    private HashMap<String, String> paramMap = new HashMap<>();

    private boolean isLastPosition = false;      // 是否已经是最后一页
    private boolean fromSchool = false;     // 是否是从校园招聘入口进入

    /**
     * Packs the argument map and the last-page flag into the fragment's Bundle; HashMap is
     * Serializable, so onCreate can read both back after the fragment is recreated.
     */
    public static JobDetailFragment newInstance(HashMap<String, String> data, boolean lastPosition) {
        JobDetailFragment contentFragment = new JobDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        args.putBoolean("lastPosition", lastPosition);
        contentFragment.setArguments(args);
        return contentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate; without arguments argsData stays the empty map
        // created at declaration.
        if (getArguments() != null) {
            argsData = (HashMap<String, String>) getArguments().getSerializable("data");
            isLastPosition = getArguments().getBoolean("lastPosition");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is inflated and wired only on the first call; later calls reuse it.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_job_detail, null);
            initViews();
        }
        // A view can have only one parent, so the cached root is removed from its earlier
        // container; adding it again while attached would throw.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // initData runs on every onCreateView, so arguments are re-parsed and the job is requested
        // again each time the view is recreated.
        initData();
        return rootView;
    }

    private void initViews() {
        initLoadingFailViews(rootView);
        initLoadingViews(rootView);

        stationText = findChildView(rootView, R.id.tv_station);
        salaryText = findChildView(rootView, R.id.tv_salary);
        salaryMoreText = findChildView(rootView, R.id.tv_salaryMore);
        specialtyText = findChildView(rootView, R.id.tv_specialty);
        // Most views fetched through findChildViewAndBindClick have a case in onClick;
        // tv_recruitTrainNotice has none and reacts through its clickable span instead.
        chatText = findChildViewAndBindClick(rootView, R.id.tv_chat, true);
        callPhoneText = findChildViewAndBindClick(rootView, R.id.tv_callPhone, true);
        companyNatureText = findChildView(rootView, R.id.tv_companyNature);
        workDutiesText = findChildView(rootView, R.id.tv_workDuties);
        deliverButton = findChildViewAndBindClick(rootView, R.id.tv_deliverResume, true);
        nextPositionHintText = findChildView(rootView, R.id.tv_showNextPosition);
        requirementText = findChildView(rootView, R.id.tv_recruitBasicRequirements);
        salaryPreciseText = findChildView(rootView, R.id.tv_salaryPrecise);
        recruitTrainNoticeText = findChildViewAndBindClick(rootView, R.id.tv_recruitTrainNotice, true);
        hrNameText = findChildView(rootView, R.id.tv_hrName);
        reversionRateText = findChildView(rootView, R.id.tv_reversionRateAndTime);
        hrIntroduceText = findChildView(rootView, R.id.tv_hrIntroduce);
        dutyPreciseText = findChildView(rootView, R.id.tv_dutyPrecise);
        workQualificationsTitle = findChildView(rootView, R.id.tv_workQualificationsTitle);
        workQualificationsText = findChildView(rootView, R.id.tv_workQualifications);
        welfareTitle = findChildView(rootView, R.id.tv_welfareTitle);

        chatNextText = findChildViewAndBindClick(rootView, R.id.tv_chatNext, true);
        chatUninterestedText = findChildViewAndBindClick(rootView, R.id.tv_chatUninterested, true);
        goingChatText = findChildViewAndBindClick(rootView, R.id.tv_goingChat, true);

        workDutyLabels = findChildView(rootView, R.id.al_workDutyLabel);
        welfareLabels = findChildView(rootView, R.id.al_welfare);
        mapView = findChildView(rootView, R.id.mapView);
        addressText = findChildView(rootView, R.id.tv_detailAddress);
        lineDescriptionText = findChildView(rootView, R.id.tv_lineDescription);

        companyInfoLayout = findChildViewAndBindClick(rootView, R.id.rl_companyInfo, true);
        companyLogo = findChildView(rootView, R.id.iv_companyLogo);
        screenShotImage = findChildView(rootView, R.id.iv_screenShot);
        bannerImage = findChildViewAndBindClick(rootView, R.id.iv_banner, true);
        blueRecruitAdvImage = findChildViewAndBindClick(rootView, R.id.iv_blueRecruitAdv, true);
        hrPhoto = findChildView(rootView, R.id.iv_hrPhoto);
        bottomButtonLayout = findChildView(rootView, R.id.ll_bottomButton);
        morePositionLayout = findChildView(rootView, R.id.ll_morePosition);
        screenShotLayout = findChildViewAndBindClick(rootView, R.id.ll_screenShot, true);
        allLayout = findChildView(rootView, R.id.ll_allLayout);
        addSimilarLayout = findChildView(rootView, R.id.ll_addSimilarPositions);
        similarPositionsLayout = findChildView(rootView, R.id.ll_similarPositions);

        // 投递前完善简历
        completeResumeText = findChildViewAndBindClick(rootView, R.id.tv_completeResume, true);
        completeResumeArrow = findChildView(rootView, R.id.iv_completeResumeArrow);
        createResumeText = findChildView(rootView, R.id.tv_createResume);
        createResumeLayout = findChildView(rootView, R.id.ll_createResume);

        // 注册点击事件
        findChildViewAndBindClick(rootView, R.id.rl_address, true);
        findChildViewAndBindClick(rootView, R.id.btn_morePosition, true);
        findChildViewAndBindClick(rootView, R.id.rl_hrInfo, true);
        findChildViewAndBindClick(rootView, R.id.ll_addressInfo, true);

        scrollView = findChildView(rootView, R.id.scrollview);
        companyNameMix = findChildView(rootView, R.id.customTextImageMix_companyName);

        welfareLabels.setSpacing(10, 10);//横向纵向
        workDutyLabels.setSpacing(10, 10);//横向纵向

        positionBottomDefaultLayout = findChildView(rootView, R.id.ll_positionBottomDefaultButton);
        positionBottomChatLayout = findChildView(rootView, R.id.ll_positionBottomChatButton);

        // 清空相似职位，隐藏广告
        addSimilarLayout.removeAllViews();
        // The similar-position list and both adverts start hidden; fillJobInfo, fillSchoolBanner
        // and fillAdvertBanner reveal them only when data arrives.
        similarPositionsLayout.setVisibility(View.GONE);
        bannerImage.setVisibility(View.GONE);
        blueRecruitAdvImage.setVisibility(View.GONE);
    }

    private void initData() {
        // job_flag decides between the more-positions layout and a real request; sourceActivity is
        // later compared against activity class names to route clicks.
        sourceActivity = CommonUtils.getMapValue(argsData, "comeFromThatActivity");
        fromSchool = CommonUtils.getMapValue(argsData, "from_school").equals("1");
        jobFlag = CommonUtils.getMapValue(argsData, "job_flag");

        sid = CommonUtils.getMapValue(argsData, "sid");
        spreadId = CommonUtils.getMapValue(argsData, "spread_id");

        chatGoJobDetail = TextUtils.equals(CommonUtils.getMapValue(argsData, "chatGoJobDetail"), "1");
        imTargetUserId = CommonUtils.getMapValue(argsData, "im_targetUserId");
        pushMessageId = CommonUtils.getMapValue(argsData, "push_message_id");

        // The observer is started in onResume and stopped in onPause, so only screenshots taken
        // while this page is resumed reach the listener.
        screenshotObserver = new ScreenshotHelper(getActivity());
        // Each screenshot is handled after a 3-second delay. The image is decoded and saved to the
        // shared PhotoPicker.screenshotPath, then a thumbnail sized to screenShotImage is shown
        // for another 3 seconds. Tapping the thumbnail in that window opens GossipReleaseActivity
        // with that file.
        screenshotObserver.setListener(screenshotPath -> new Handler().postDelayed(() -> {
             Bitmap bitmap = ImageFileUtils.decodeSampled(getActivity(), screenshotPath, 0, 0, true);

            // If saving fails, the thumbnail is not shown.
            boolean ret = ImageFileUtils.saveBitmap(bitmap, PhotoPicker.screenshotPath, 150);

            if (ret) {
                screenShotImage.setImageBitmap(ImageFileUtils.decodeSampled(getActivity(), PhotoPicker.screenshotPath, screenShotImage.getWidth(), screenShotImage.getHeight(), true));
                screenShotLayout.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        screenShotLayout.setVisibility(View.GONE);
                    }
                }, 3000);
            }
        }, 3000));

        companyInfoLayout.setVisibility(View.VISIBLE);
        // An empty job_flag hides the content, the bottom bar and the thumbnail, and shows
        // morePositionLayout with one of two hint strings picked by isLastPosition; no request is
        // made.
        if (TextUtils.isEmpty(jobFlag)) {
            morePositionLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            bottomButtonLayout.setVisibility(View.GONE);
            screenShotLayout.setVisibility(View.GONE);
            nextPositionHintText.setText(isLastPosition ? "\u5df2\u7ecf\u662f\u6700\u540e\u4e00\u4e2a\u516c\u53f8\u4e86" : "\u7ee7\u7eed\u6ed1\u52a8\u67e5\u770b\u4e0b\u4e00\u4e2a\u516c\u53f8\u804c\u4f4d");
        } else {
            requestJobInfo();
        }

        // chatGoJobDetail picks exactly one of the two bottom bars.
        positionBottomChatLayout.setVisibility(chatGoJobDetail ? View.VISIBLE : View.GONE);
        positionBottomDefaultLayout.setVisibility(chatGoJobDetail ? View.GONE : View.VISIBLE);

        // The home address arrives through a callback, so poiInfo may still be null if the address
        // row is tapped early; a failed load leaves it unchanged.
        HomeAddressCache.loadCurrentAddress(getActivity(), (success, poi) -> {
            if (success) {
                poiInfo = poi;
            }
        });

        // Reports status 1; reportPushStatus does nothing unless a push_message_id was passed.
        // Later steps report 3 when chat opens and 2 after a delivery succeeds.
        reportPushStatus(1);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_callPhone:
                if (TextUtils.isEmpty(UserPrefs.getToken())) {
                    gotoLogin();
                    return;
                }

                // fillDeliveryInfo hides this button when no number was decoded, so this branch
                // sees one or more numbers. Exactly one number is counted through call_phone_stat
                // and dialled at once; two or three go to PhoneCallDialog.
                if (phoneNumbers.size() == 1) {
                    NetWorkRequest.request(getActivity(), "call_phone_stat&job_flag=" + jobFlag, null, null);
                    CommonUtils.callPhone(getActivity(), phoneNumbers.get(0));
                } else {
                    new PhoneCallDialog(getActivity(), phoneNumbers, jobFlag).show();
                }

                break;

            case R.id.tv_chat:// 聊天

                // 如果是从职位聊天页跳转进来的，返回刷新页面
                if (TextUtils.equals(sourceActivity, ChatActivity.class.getSimpleName())) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                    return;
                }

                if (TextUtils.isEmpty(UserPrefs.getToken())) {
                    gotoLogin();
                    return;
                }

                // Users without a resume get a dialog; confirming it opens one of two resume
                // editors, chosen by UserPrefs.getChange().
                if (!UserPrefs.getResumeFlag()) {
                    CommonHintDialog hintDialog = new CommonHintDialog(getActivity(), "\u60a8\u8fd8\u6ca1\u6709\u7b80\u5386\u5462\uff0c\u7acb\u5373\u521b\u5efa\u4e00\u4efd\u81ea\u5df1\u7684\u7b80\u5386\u5427\uff01", "\u7acb\u5373\u521b\u5efa", "\u53d6\u6d88");
                    hintDialog.show();
                    hintDialog.setListener(new CommonHintDialog.HintDialogListener() {
                        @Override
                        public void onConfirm() {
                            CommonUtils.startActivity(getActivity(), UserPrefs.getChange() ? BlueCreateAndEditResumeActivity.class : ResumeBaseInfoActivity.class);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    return;
                }

                // The chat is started for result code 257, which onActivityResult matches.
                if (chatParams.size() > 0) {
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("param_map", chatParams);
                    startActivityForResult(intent, 257);

                    reportPushStatus(3);
                }
                break;

            case R.id.tv_chatNext:
                ((JobDetailSlideActivity) getActivity()).nextPage();
                break;

            case R.id.tv_chatUninterested:
                toggleNotInterested();
                break;

            case R.id.tv_goingChat:
                // FLAG_ACTIVITY_CLEAR_TOP reuses a ChatActivity already in the task by closing the
                // activities above it, rather than stacking a second chat.
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("im_targetUserId", imTargetUserId);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;

            case R.id.tv_deliverResume:
                if (TextUtils.isEmpty(UserPrefs.getToken())) {
                    gotoLogin();
                    return;
                }

                // deliverResume handles the no-resume case and recruit type "3" before
                // submitDelivery sends the request.
                deliverResume();

                break;

            case R.id.rl_hrInfo://  HR 信息
                CommonUtils.startActivity(getActivity(), HRInfoPageActivity.class, "key_company_account_id", accountId);
                break;

            case R.id.rl_companyInfo:// 公司信息
            // Both ids open the company page; paramMap is not cleared here, so only these three
            // keys are refreshed.
            case R.id.rl_company:
                paramMap.put("company_flag", companyFlag);
                paramMap.put("from_school", fromSchool ? "1" : "0");
                paramMap.put("sid", sid);
                CommonUtils.startActivity(getActivity(), CompanyDetailActivity.class, paramMap);

                break;

            case R.id.rl_address:// 地址
                paramMap.clear();
                // Sends the displayed address, company name and job_flag; the navigation flag key
                // comes from BaiDuNavigationActivity.
                paramMap.put("address", addressText.getText().toString());
                paramMap.put("company_name", companyNameMix.getText());
                paramMap.put("job_flag", jobFlag);
                paramMap.put(BaiDuNavigationActivity.EXTRA_NAVIGATION_FLAG, "1");
                CommonUtils.startActivity(getActivity(), BaiDuNavigationActivity.class, paramMap);

                break;

            case R.id.ll_addressInfo:// 详细地址
                // The coordinates are the tags fillCompanyInfo stored on addressText, with lat
                // from map_y and lng from map_x. Nothing opens until address text is present.
                if (!TextUtils.isEmpty(addressText.getText())) {
                    AddressRouteActivity.startWithCoordinates(getContext(), addressText.getText().toString(),
                            CommonUtils.getViewTagById(addressText, R.id.address_lat), CommonUtils.getViewTagById(addressText, R.id.address_lng), poiInfo);
                }
                break;

            case R.id.ll_screenShot:
                // 如果没有登录，登录操作
                if (TextUtils.isEmpty(UserPrefs.getToken())) {
                    gotoLogin();
                    return;
                }

                // The image path is the file the screenshot listener saved; param_ids carries the
                // job id to the release screen.
                paramMap.clear();
                paramMap.put("whichPage", "JobDetailFragment");
                paramMap.put("imagePath", PhotoPicker.screenshotPath);
                paramMap.put("param_ids", jobId);
                paramMap.put("gossip_type", "1");
                CommonUtils.startActivity(getActivity(), GossipReleaseActivity.class, paramMap);

                break;

            case R.id.iv_banner:// 广告Banner，点击打开链接
                // The link is the tag set by fillSchoolBanner; an empty tag does nothing.
                String url = CommonUtils.getViewTag(bannerImage);
                if (!TextUtils.isEmpty(url)) {
                    CommonUtils.openWebPage(getActivity(), url, "1");
                }

                break;

            case R.id.iv_blueRecruitAdv:// 蓝领召集令广告 点击打开链接
                // The tag is set by fillAdvertBanner, and the advertId from the same response is
                // passed along with it.
                url = CommonUtils.getViewTag(blueRecruitAdvImage);
                if (!TextUtils.isEmpty(url)) {
                    CommonUtils.openWebPage(getActivity(), url, "1", advertId, "6");
                }
                break;

            // 完成简历
            case R.id.tv_completeResume:
                CommonUtils.startActivity(this, ResumeEditActivity.class);
                break;

            case R.id.btn_morePosition://  更多职位
                // Only these three source screens open a more-positions list; any other source
                // does nothing. Both targets receive the original argument map.
                if (sourceActivity.equals(JobListActivity.class.getSimpleName()) || sourceActivity.equals(NearWorkListActivity.class.getSimpleName())) {
                    CommonUtils.startActivity(getActivity(), MorePositionsActivity.class, argsData);
                } else if (sourceActivity.equals(BlueJobListActivity.class.getSimpleName())) {
                    CommonUtils.startActivity(getActivity(), BlueMorePositionsActivity.class, argsData);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 257 && resultCode == Activity.RESULT_OK) {
            // After a chat returns OK, the template message in chatParams is blanked, so later
            // chat launches pass an empty template.
            chatParams.put("msg_template_content", "");

            if (data != null) {
                String canDeliver = data.getStringExtra("canDeliver");          // 是否可以投递简历
                // A non-empty label that differs from the default delivery label (the one
                // submitDelivery restores on failure) disables the button and shows that label.
                if (!TextUtils.isEmpty(canDeliver) && !canDeliver.equals("\u6295\u9012\u7b80\u5386")) {
                    setDeliverButton(false, false, canDeliver);
                }
            }
            return;
        }

        // A login started through gotoLogin reloads the job once a token exists; a cancelled login
        // changes nothing.
        if (requestCode == requestCodeLogin && !TextUtils.isEmpty(UserPrefs.getToken())) {
            requestJobInfo();
        }
    }

    // 获取数据请求
    private void requestJobInfo() {
        // Type 1 hides the content area and the bottom bar before the request; fillJobInfo
        // switches to type 2 on success.
        showLoadingStateOnly(1);

        Map<String, String> params = new HashMap<>();
        params.put("job_flag", jobFlag);
        params.put("from_school", fromSchool ? "1" : "0");
        params.put("sid", sid);

        // 从聊天室跳转过来，需要传改参数
        params.put("rong_id", imTargetUserId);

        NetWorkRequest.request(getActivity(), "query_job_info", params, new StringCallback() {
            @Override
            public void onResponse(String string) {
                try {
                    JSONObject result = new JSONObject(string);
                    // A false success shows failure state 3 with the server message. Malformed
                    // JSON shows state 3 with a fixed message. onLoadingFailClick retries in both
                    // cases.
                    if (result.optBoolean("success")) {
                        fillJobInfo(result.optJSONObject("data"));
                    } else {
                        showLoadingState(3, result.optString("msg"));
                    }
                } catch (JSONException e) {
                    showLoadingState(3, "\u5bf9\u4e0d\u8d77\uff0c\u6ca1\u627e\u5230\u60a8\u8981\u7684\u4fe1\u606f\uff01");
                    LogUtils.logError(e.getLocalizedMessage());
                }
            }
        });
    }

    // 获取网络数据
    @SuppressLint("SetTextI18n")
    public void fillJobInfo(JSONObject job) {
        try {
            // The response can arrive after the fragment is detached; in that case filling the
            // views is skipped.
            if (!isAdded() || getActivity() == null) {
                return;
            }

            // Only the page in view records a visit here; other pages record theirs in
            // setUserVisibleHint when they come into view.
            if (getUserVisibleHint()) {
                if (!TextUtils.isEmpty(jobFlag)) {
                    NetWorkRequest.request(getActivity(), "set_jobvisit_history&job_flag=" + jobFlag, null, null);
                }
            }

            notLoggedIn = TextUtils.isEmpty(UserPrefs.getToken());
            // Content must be shown first, because checkMobileBind and reportSpreadClick below
            // only act while the scroll view is visible.
            showLoadingStateOnly(2);

            // 是否收藏
            shareUrl = job.optString("share_url");
            isFavorite = "1".equals(job.optString("is_jobfav"));
            // The favorite button belongs to the host activity and is shared by all pages, so only
            // the page in view repaints it.
            favoriteIcon = ((JobDetailSlideActivity) getActivity()).getCollectionButton();
            if (favoriteIcon != null && getUserVisibleHint()) {
                favoriteIcon.setImageResource(isFavorite ? R.mipmap.details_collection_on_icon : R.mipmap.details_collection_icon);
            }

            // 检车绑定的手机
            checkMobileBind();

            // 公司 标识 id 名称等
            companyFlag = job.optString("company_flag");
            companyId = job.optString("company_id");
            accountId = job.optString("account_id");

            jobId = job.optString("job_id");

            recruitType = job.optString("recruit_type");
            String isUrgent = job.optString("is_urgent");

            // 岗位头部
            showStation(job.optString("station"), isUrgent, recruitType);

            // 基本招聘要求
            requirementText.setText(job.optString("job_requirment_text"));

            // 底部布局
            String salaryText = job.optString("salary_text");
            String salaryMore = job.optString("base_salary_text");
            this.salaryText.setText(salaryText);
            this.salaryMoreText.setText(salaryMore);

            // 预测工资
            JSONObject rates = job.optJSONObject("appraise");
            // Hidden by default and shown only when salary_avg_str is non-empty. The text is built
            // from the start and end strings: start 4 and end 5 give a label ending in 4/5, with
            // the 4 in the highlight colour.
            salaryPreciseText.setVisibility(View.GONE);
            if (rates != null) {
                String str = rates.optString("salary_avg_str");
                salaryPreciseText.setVisibility(TextUtils.isEmpty(str) ? View.GONE : View.VISIBLE);
                salaryPreciseText.setText(CommonUtils.fromHtml("\u85aa\u8d44\u76f8\u7b26\u5ea6\uff1a<font color=#f8664f>"
                        + rates.optString("salary_avg_start_str") + "</font>/" + rates.optString("salary_avg_end_str")));
            }

            // 招聘流程
            showRecruitNotice(recruitType, job.optString("recruit_type_text"));

            // HR 信息
            JSONObject accountInfo = job.optJSONObject("account_info");

            // A missing account_info throws here; the outer catch logs it, and every later section
            // keeps its previous content.
            activeTime = accountInfo.optString("active_time");
            accountPhoto = accountInfo.optString("account_photo");
            ImageLoader.getInstance().display(getActivity(), accountPhoto, hrPhoto, R.mipmap.chat_user_default);
            hrNameText.setText(accountInfo.optString("user_name"));
            reversionRateText.setText(activeTime);

            String hrTitle = accountInfo.optString("station");
            // Shows the short company name, followed by a separator and the HR title only when a
            // title exists.
            hrIntroduceText.setText(job.optString("company_shortname") + (TextUtils.isEmpty(hrTitle) ? "" : ("  \u2022  " + hrTitle)));

            // 岗位描述
            showDutiesAndContent(job);

            // 福利待遇标签
            fillWelfareLabels(job.optString("rewards"));

            // 公司信息
            fillCompanyInfo(job);

            // 相似职位推荐
            if (TextUtils.isEmpty(sid)) {
                showSimilarPositions(job.optJSONArray("similar_job_list"));
            } else {
                // 有 sid 时不显示相似职位
                similarPositionsLayout.setVisibility(View.GONE);
            }

            fillSchoolBanner(job);

            // 投递信息
            fillDeliveryInfo(job);

            // Counts a spread click when this page is in view and a spread_id was passed;
            // setUserVisibleHint counts again each time the page returns to view.
            reportSpreadClick();

            // 总是保存地区和职能信息
            recordAreaAndJobSort(job);

            // 在线聊天 提示气泡
            if (positionBottomChatLayout.getVisibility() == View.GONE) {
                // The tip bubble is only considered with the default bottom bar. It needs
                // allow_online_hr_tip "1" and a chat button that fillDeliveryInfo left visible.
                showOnlineHrTip = TextUtils.equals(job.optString("allow_online_hr_tip"), "1") && chatText.getVisibility() == View.VISIBLE;
                showChatTipPopup(showOnlineHrTip);
            }
        } catch (Exception e) {
            // Any exception during filling is only logged; views filled before it keep their new
            // values.
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    // 岗位职能描述数据（岗位职责）
    private void showDutiesAndContent(JSONObject job) {
        // 职责相符度
        JSONObject rates = job.optJSONObject("appraise");
        // Same pattern as the salary match: visibility comes from job_avg_str, and the text from
        // job_avg_start_str and job_avg_end_str.
        dutyPreciseText.setVisibility(View.GONE);
        if (rates != null) {
            String str = rates.optString("job_avg_str");
            dutyPreciseText.setVisibility(TextUtils.isEmpty(str) ? View.GONE : View.VISIBLE);
            dutyPreciseText.setText(CommonUtils.fromHtml("\u804c\u8d23\u76f8\u7b26\u5ea6\uff1a<font color=#f8664f>"
                    + rates.optString("job_avg_start_str") + "</font>/" + rates.optString("job_avg_end_str")));
        }

        String profession = job.optString("profession_text");
        specialtyText.setText("\u4e13\u4e1a\u8981\u6c42\uff1a" + profession);                                     // 专业要求
        specialtyText.setVisibility(TextUtils.isEmpty(profession) ? View.GONE : View.VISIBLE);

        // CRLF pairs are stripped first. HTML line breaks in content then become newlines, while
        // other_need is rendered as HTML.
        String content = job.optString("content").replace("\r\n", "");      // 工作内容
        String otherReq = job.optString("other_need").replace("\r\n", "");       // 职位要求

        String showContent = content.replace("<br />", "\n");
        boolean hasOtherReq = !TextUtils.isEmpty(otherReq);

        workQualificationsText.setText(CommonUtils.fromHtml(otherReq));
        workDutiesText.setText(showContent);
        // The line count is only known after layout, so the check is posted. By the time it runs,
        // fillJobInfo has returned, so welfareLabels already holds the labels added by
        // fillWelfareLabels.
        workDutiesText.post(() -> {
            // 根据工作内容行数判断是否需要 查看更多
            int lineCount = workDutiesText.getLineCount();
            // 职位内容不超过 18 行
            if (lineCount <= 18) {
                workQualificationsTitle.setVisibility(hasOtherReq ? View.VISIBLE : View.GONE);
                workQualificationsText.setVisibility(hasOtherReq ? View.VISIBLE : View.GONE);
                specialtyText.setVisibility(!TextUtils.isEmpty(profession) ? View.VISIBLE : View.GONE);
                welfareTitle.setVisibility(welfareLabels.getChildCount() > 0 ? View.VISIBLE : View.GONE);
                welfareLabels.setVisibility(welfareLabels.getChildCount() > 0 ? View.VISIBLE : View.GONE);
            } else { // 省略超出的内容
                workQualificationsTitle.setVisibility(View.GONE);
                workQualificationsText.setVisibility(View.GONE);
                specialtyText.setVisibility(View.GONE);
                welfareTitle.setVisibility(View.GONE);
                welfareLabels.setVisibility(View.GONE);
                // Beyond 18 lines, the sections below are hidden and the text is cut to 18 lines
                // with a clickable suffix; for example, 25 lines are first cut to 18. Tapping the
                // suffix restores the full text and the same sections the short case shows.
                LinkSpan.setEllipsizedTextForced(workDutiesText, showContent, 18, "\u67e5\u770b\u66f4\u591a", R.color.base_color, hasOtherReq, text -> {
                    // 点击查看更多
                    workDutiesText.setText(showContent);
                    workQualificationsTitle.setVisibility(hasOtherReq ? View.VISIBLE : View.GONE);
                    workQualificationsText.setVisibility(hasOtherReq ? View.VISIBLE : View.GONE);
                    specialtyText.setVisibility(!TextUtils.isEmpty(profession) ? View.VISIBLE : View.GONE);
                    welfareTitle.setVisibility(welfareLabels.getChildCount() > 0 ? View.VISIBLE : View.GONE);
                    welfareLabels.setVisibility(welfareLabels.getChildCount() > 0 ? View.VISIBLE : View.GONE);
                });

            }
        });
        // 岗位标签
        showTagLabels(job.optJSONArray("tag_names"));
    }

    // 填充公司信息
    private void fillCompanyInfo(JSONObject job) {
        // 公司信息
        logoPath = job.optString("logo_path");
        // With no logo_path, the image view keeps whatever it showed before.
        if (!TextUtils.isEmpty(logoPath)) {
            ImageLoader.getInstance().displayWithError(getActivity(), logoPath, companyLogo, R.mipmap.company_default_img, 5);
        }

        // Badges are collected in order, audit badge first, then at most one of three company-tier
        // icons; companyNameMix draws them with the short name.
        List<Integer> companyLabels = new ArrayList<>();
        String isAudit = job.optString("is_audit");
        boolean hasAudited = "1".equals(isAudit);
        if (hasAudited) {
            companyLabels.add(R.mipmap.yirenzhengx1);
        }

        // 公司标签
        String isFamous = job.optString("is_famous");
        // is_famous values other than 1, 2 or 3 add no icon.
        if (!TextUtils.isEmpty(isFamous)) {
            if (isFamous.equals("1")) {
                companyLabels.add(R.mipmap.home_excellent_img);         // 优质企业
            } else if (isFamous.equals("2")) {
                companyLabels.add(R.mipmap.enterprise_famous_icon);   //名企
            } else if (isFamous.equals("3")) {
                companyLabels.add(R.mipmap.enterprise_star_icon);     // 明星
            }
        }

        companyNameMix.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_222222));
        companyNameMix.updateContent(companyLabels, job.optString("company_shortname"));

        String info = job.optString("company_info_text");

        companyNatureText.setText(info);

        // 详细地址
        String MapY = job.optString("map_y");
        // map_y is used as latitude and map_x as longitude, both for the tags and for the map.
        String MapX = job.optString("map_x");
        addressText.setText(job.optString("add_info"));
        addressText.setTag(R.id.address_lat, MapY);
        addressText.setTag(R.id.address_lng, MapX);

        // The transit route is searched asynchronously from the address and coordinates; the
        // result updates lineDescriptionText later.
        showCompanyDistance(addressText.getText().toString(), MapY, MapX);

        // 地图
        if (!TextUtils.isEmpty(MapY) && !TextUtils.isEmpty(MapX)) {
            try {
                // Non-numeric coordinates make Double.valueOf throw NumberFormatException;
                // catching it here keeps a bad position from aborting fillJobInfo.
                moveMapTo(new LatLng(Double.valueOf(MapY), Double.valueOf(MapX)));
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            }
        }
    }

    // 岗位标签列表
    private void showTagLabels(JSONArray label_list) {
        // A null or empty tag array hides the label row. Otherwise old labels are removed first,
        // so repeated fills don't pile up.
        if (label_list == null || label_list.length() == 0) {
            workDutyLabels.setVisibility(View.GONE);
            return;
        }

        // 工作内容
        workDutyLabels.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int j = 0; j < label_list.length(); j++) {
            View view = inflater.inflate(R.layout.item_search_company_label, welfareLabels, false);
            TextView title = view.findViewById(R.id.tv_companyLabel);
            title.setText(label_list.optString(j));
            workDutyLabels.addView(view);
        }

        workDutyLabels.setVisibility(workDutyLabels.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    // 职位头部
    private void showStation(String station, String isUrgent, String recruitType) {
        // The text is set before the early return, so an empty station still clears the old title.
        stationText.setText(station);

        if (TextUtils.isEmpty(station) || getActivity() == null) {
            return;
        }

        // At most one badge image is appended. is_urgent "1" takes priority over the recruit-type
        // badges, and recruit types other than -1, 2 and 6 get none.
        if (TextUtils.equals(isUrgent, "1")) {
            stationText.append(CommonUtils.createImageSpan(getActivity(), R.mipmap.jipinx1, 10));
        } else if (TextUtils.equals(recruitType, "-1")) {
            stationText.append(CommonUtils.createImageSpan(getActivity(), R.mipmap.home_generation_img, 10));
        } else if (TextUtils.equals(recruitType, "2")) {
            stationText.append(CommonUtils.createImageSpan(getActivity(), R.mipmap.home_intermediary_img, 10));
        } else if (TextUtils.equals(recruitType, "6")) {
            stationText.append(CommonUtils.createImageSpan(getActivity(), R.mipmap.lietou, 10));
        }
    }

    // 福利待遇标签
    private void fillWelfareLabels(String labelsStr) {
        // Empty rewards hide both the title and the label row.
        if (TextUtils.isEmpty(labelsStr)) {
            welfareLabels.setVisibility(View.GONE);
            welfareTitle.setVisibility(View.GONE);
            return;
        }

        welfareTitle.setVisibility(View.VISIBLE);
        welfareLabels.setVisibility(View.VISIBLE);

        // rewards is a list joined by one separator character. String.split drops trailing empty
        // pieces, but an empty piece in the middle still yields a blank label. Existing labels are
        // removed first.
        String[] labels = labelsStr.split("\u3001");
        welfareLabels.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (String label : labels) {
            View view = inflater.inflate(R.layout.item_search_company_label, welfareLabels, false);
            TextView title = view.findViewById(R.id.tv_companyLabel);
            title.setText(label);
            welfareLabels.addView(view);
        }
    }

    // 招聘流程
    private void showRecruitNotice(String recruitType, String recruitTypeText) {
        try {
            // If either value is empty, the notice is hidden.
            if (TextUtils.isEmpty(recruitType) || TextUtils.isEmpty(recruitTypeText)) {
                recruitTrainNoticeText.setVisibility(View.GONE);
                return;
            }

            // For recruit types -1, 3 and 4, the last two characters become a coloured link that
            // calls reportCompany; LinkMovementMethod is needed for the span to receive taps. A
            // text shorter than two characters makes setSpan throw, and the catch hides the
            // notice.
            if (TextUtils.equals(recruitType, "-1") || TextUtils.equals(recruitType, "3") || TextUtils.equals(recruitType, "4")) {
                SpannableString spannableString = new SpannableString(recruitTypeText);
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        reportCompany();
                    }
                }, spannableString.length() - 2, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.base_color)), spannableString.length() - 2, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                recruitTrainNoticeText.setText(spannableString);
                recruitTrainNoticeText.setMovementMethod(LinkMovementMethod.getInstance());
                recruitTrainNoticeText.setVisibility(View.VISIBLE);
                return;
            }

            // Other recruit types show the text without a link.
            recruitTrainNoticeText.setVisibility(View.VISIBLE);
            recruitTrainNoticeText.setText(recruitTypeText);
        } catch (Exception e) {
            recruitTrainNoticeText.setVisibility(View.GONE);
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    // 蓝领招聘会广告
    private void fillAdvertBanner(JSONObject job) {
        // Read from the top level of the resume-tip response, not from its data object. The link
        // goes into the view's tag for onClick, and the image appears only after a non-null bitmap
        // loads, so a failed load leaves it hidden.
        JSONObject bigArray = job.optJSONObject("kuaimi_drainage");
        if (bigArray != null) {
            advertId = bigArray.optString("advert_id");
            blueRecruitAdvImage.setTag(bigArray.optString("link"));
            ImageLoader.getInstance().loadImageWithCallback(getActivity(), bigArray.optString("banner"), blueRecruitAdvImage, bitmap -> {
                if (bitmap != null) {
                    blueRecruitAdvImage.setImageBitmap(bitmap);
                    blueRecruitAdvImage.setVisibility(View.VISIBLE);
                }
            }, false);
        }
    }

    // 校园招聘广告 Banner
    private void fillSchoolBanner(JSONObject job) {
        // The banner stays hidden unless the object exists, has a banner_url and its bitmap loads;
        // href_url becomes the tag read on click.
        JSONObject bannerJson = job.optJSONObject("is_show_school_banner");
        if (bannerJson == null) {
            bannerImage.setVisibility(View.GONE);
            return;
        }

        String bannerImagePath = bannerJson.optString("banner_url");
        if (!TextUtils.isEmpty(bannerImagePath)) {
            bannerImage.setTag(bannerJson.optString("href_url"));

            ImageLoader.getInstance().loadBitmap(getActivity(), bannerImagePath, bitmap -> {
                if (bitmap != null) {
                    bannerImage.setImageBitmap(bitmap);
                    bannerImage.setVisibility(View.VISIBLE);
                } else {
                    bannerImage.setVisibility(View.GONE);
                }
            });
        } else {
            bannerImage.setVisibility(View.GONE);
        }
    }

    // 投递信息显示
    private void fillDeliveryInfo(JSONObject job) {
        // 联系电话
        String pwd = job.optString("password_stream");
        // All three numbers are decoded with the same password_stream value through
        // CharSubstitutionUtils. Empty results are skipped, so the list keeps the rest in
        // link_tel, link_tel2, link_tel3 order.
        String tel1 = CharSubstitutionUtils.decode(job.optString("link_tel"), pwd);
        String tel2 = CharSubstitutionUtils.decode(job.optString("link_tel2"), pwd);
        String tel3 = CharSubstitutionUtils.decode(job.optString("link_tel3"), pwd);

        phoneNumbers.clear();

        if (!TextUtils.isEmpty(tel1)) {
            phoneNumbers.add(tel1);
        }

        if (!TextUtils.isEmpty(tel2)) {
            phoneNumbers.add(tel2);
        }

        if (!TextUtils.isEmpty(tel3)) {
            phoneNumbers.add(tel3);
        }

        if (phoneNumbers.size() == 0) {
            callPhoneText.setVisibility(View.GONE);
        } else {
            callPhoneText.setVisibility(View.VISIBLE);
        }

        // Only the literal "0" hides the delivery button; the states below may still relabel it.
        if (job.optString("can_apply_resume").equals("0")) {
            deliverButton.setVisibility(View.GONE);
        }

        // optInt returns 0 when effect_status is missing or not a number. Such a job is treated
        // like 0: the button is disabled with a fixed label, and chat and call are hidden.
        boolean isOverdue = job.optInt("effect_status") == 0;
        if (isOverdue) {
            setDeliverButton(false, false, "\u505c\u6b62\u62db\u8058");
            chatText.setVisibility(View.GONE);
            callPhoneText.setVisibility(View.GONE);
        }

        // 判断是否已经投递
        if (!isOverdue && job.optInt("can_apply") == 0) {
            setDeliverButton(false, false, "\u5df2\u6295\u9012");
        }

        // Chat visibility is recomputed here and needs both a live job and allow_online_talk "1".
        // The parameters for ChatActivity are collected only in that case.
        chatText.setVisibility(!isOverdue && TextUtils.equals(job.optString("allow_online_talk"), "1") ? View.VISIBLE : View.GONE);
        if (chatText.getVisibility() == View.VISIBLE) {
            try {
                chatParams.put("im_targetUserId", job.optString("job_qcloud_identifier"));
                chatParams.put("im_targetUserName", job.optString("rong_user_name"));
                chatParams.put("im_targetUserHead", job.optString("rong_photo"));
                chatParams.put("msg_template_content", job.optString("msg_template_content"));

                // cardInfo reaches the chat as a JSON string holding the card type, the job id and
                // the resume id.
                JSONObject cardInfo = new JSONObject();
                cardInfo.put("chatCardType", "1");
                cardInfo.put("job_id", jobId);
                cardInfo.put("resume_id", job.optString("resume_id"));
                chatParams.put("cardInfo", cardInfo.toString());
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            }
        }

        // The tag, "1" or "0", is the state toggleNotInterested reads; when it is set, the
        // going-chat and next buttons are hidden.
        boolean isNotInterested = TextUtils.equals(job.optString("is_not_interested"), "1");
        chatUninterestedText.setTag(isNotInterested ? "1" : "0");
        if (isNotInterested) {
            chatUninterestedText.setText("\u5df2\u8bbe\u7f6e\u4e0d\u611f\u5174\u8da3(\u70b9\u51fb\u53d6\u6d88)");
            goingChatText.setVisibility(View.GONE);
            chatNextText.setVisibility(View.GONE);
        }

        // In the chat bottom bar, the next button is hidden on the host's last page.
        if (positionBottomChatLayout.getVisibility() == View.VISIBLE) {
            if (((JobDetailSlideActivity) getActivity()).isLastPage()) {
                findChildView(rootView, R.id.tv_chatNext).setVisibility(View.GONE);
            } else {
                findChildView(rootView, R.id.tv_chatNext).setVisibility(View.VISIBLE);
            }
        }
    }

    // 投递前完善简历
    private void requestResumeTips() {
        // Sends the same parameters as requestJobInfo to job_details_resume_complete_tip. Only a
        // success response fills the tips and the advert banner; parse failures are only logged.
        Map<String, String> params = new HashMap<>();
        params.put("job_flag", jobFlag);
        params.put("from_school", fromSchool ? "1" : "0");
        params.put("sid", sid);

        // 从聊天室跳转过来，需要传改参数
        params.put("rong_id", imTargetUserId);
        NetWorkRequest.request(getActivity(), "job_details_resume_complete_tip", params, new StringCallback() {
            @Override
            public void onResponse(String string) {
                try {
                    JSONObject result = new JSONObject(string);
                    if (result.optBoolean("success")) {
                        fillResumeTips(result.optJSONObject("data"));
                        fillAdvertBanner(result);
                    }
                } catch (JSONException e) {
                    LogUtils.logError(e.getLocalizedMessage());
                }
            }
        });

    }

    // 投递前提示
    private void fillResumeTips(JSONObject object) {
        if (object == null) {
            return;
        }

        // Each tip row is driven by its own field: resume_info_complete for the completion hint
        // and create_resume_tip for the create-resume row.
        String resumeComplete = object.optString("resume_info_complete");
        String personUserName = object.optString("person_user_name");

        if (!TextUtils.isEmpty(resumeComplete)) { // 有需要完善的选项
            // 温馨提示用户信息完善， 已有登录用户
            LinkSpan.setTextWithLinkColor(completeResumeText, personUserName + (TextUtils.isEmpty(personUserName) ? "" : "\uff0c"),
                    resumeComplete, "\u540e\u6211\u4eec\u624d\u80fd\u66f4\u5bb9\u6613\u627e\u5230\u4f60\u54e6~ >", R.color.color_ffc018, text -> {
                        CommonUtils.startActivity(this, ResumeEditActivity.class);
                    });
            // The completion text and its arrow are shown or hidden together; the link part opens
            // ResumeEditActivity.
            completeResumeText.setVisibility(View.VISIBLE);
            completeResumeArrow.setVisibility(View.VISIBLE);
        } else {
            completeResumeText.setVisibility(View.GONE);
            completeResumeArrow.setVisibility(View.GONE);
        }

        // 新版完善简历提示（没有简历的用户）
        String createResumeTip = object.optString("create_resume_tip");
        if (!TextUtils.isEmpty(createResumeTip)) {
            SpannableString spannableString = new SpannableString(createResumeTip);

            LinkSpan linkSpan = new LinkSpan(ContextCompat.getColor(requireContext(), R.color.color_ffc018));
            linkSpan.setClickListener(() -> CommonUtils.startActivity(this, ResumeBaseInfoActivity.class));
            // Only a fixed phrase inside create_resume_tip becomes a link to
            // ResumeBaseInfoActivity. indexOf gives -1 when the phrase is absent, and a match at
            // index 0 is also left unlinked by the start > 0 check.
            int start = createResumeTip.indexOf("\u521b\u5efa\u7b80\u5386");
            if (start > 0) {
                spannableString.setSpan(linkSpan, start, start + "\u521b\u5efa\u7b80\u5386".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            createResumeText.setText(spannableString);
            createResumeText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.recruit_icon, 0, 0, 0);
            createResumeText.setMovementMethod(LinkMovementMethod.getInstance());
            createResumeLayout.setVisibility(View.VISIBLE);
        } else {
            createResumeLayout.setVisibility(View.GONE);
        }

        // When both fields are empty the flag is set, and onResume stops calling requestResumeTips
        // for this instance.
        hideResumeTips = TextUtils.isEmpty(resumeComplete) && TextUtils.isEmpty(createResumeTip);
    }

    // 分享职位
    public void shareJob() {
        // canOperate requires a login and loaded content.
        if (!canOperate()) {
            return;
        }

        // The share text joins the company name, station, salary and extra salary text with fixed
        // fragments, all read back from the views fillJobInfo filled.
        String shareMessage = companyNameMix.getText() + "\u8bda\u62db" + stationText.getText() + ",\u6708\u85aa" + salaryText.getText() + salaryMoreText.getText();
        ShareDialog dialog = new ShareDialog(getActivity(), companyNameMix.getText(), logoPath, shareMessage, shareUrl, "1");
        dialog.show();

        // 分享到动态圈
        dialog.setGossipListener(() -> {
            // The capture of allLayout runs 1 second after the loading dialog appears. The dialog
            // is dismissed whether or not saving the bitmap succeeded, and GossipReleaseActivity
            // opens only on success.
            showLoadingDialog("\u5206\u4eab\u4e2d...");

            // 延迟 1s 后截图
            new Handler().postDelayed(() -> {
                Bitmap bitmap = ImageFileUtils.captureView(allLayout);
                boolean ret = ImageFileUtils.saveBitmap(bitmap, PhotoPicker.screenshotPath, 150);

                if (ret) {
                    HashMap<String, String> paramMap = new HashMap<>();
                    paramMap.put("whichPage", JobDetailFragment.class.getSimpleName());
                    paramMap.put("imagePath", PhotoPicker.screenshotPath);
                    paramMap.put("param_ids", jobId);
                    paramMap.put("gossip_type", "1");

                    Intent intent = new Intent(getActivity(), GossipReleaseActivity.class);
                    intent.putExtra("param_map", paramMap);
                    startActivityForResult(intent, 258);
                }

                dismissLoadingDialog();
            }, 1000);
        });
    }

    // 收藏职位
    public void toggleFavorite() {
        if (!canOperate()) {
            return;
        }

        // The endpoint follows the current state: a favorited job is removed, otherwise it is
        // added.
        String urlString = isFavorite ? "del_job_favourite" : "do_job_favour";
        NetWorkRequest.request(getActivity(), urlString + "&job_flag=" + jobFlag, null, new StringCallback() {
            @Override
            public void onResponse(String string) {
                try {
                    JSONObject result = new JSONObject(string);
                    // getBoolean and getString throw JSONException when a key is missing; that is
                    // logged, and the state is left as it was.
                    if (result.getBoolean("success")) {
                        isFavorite = !isFavorite;
                        ToastUtils.showToast(isFavorite ? "\u6536\u85cf\u6210\u529f!" : "\u53d6\u6d88\u6536\u85cf\u6210\u529f!");
                        favoriteIcon.setImageResource(isFavorite ? R.mipmap.details_collection_on_icon : R.mipmap.details_collection_icon);
                    } else {
                        ToastUtils.showToast(result.getString("msg"));
                    }
                } catch (JSONException e) {
                    LogUtils.logError(e.getLocalizedMessage());
                }
            }
        });
    }


    // 举报公司
    public void reportCompany() {
        if (!canOperate()) {
            return;
        }

        // Clears the shared map, then sends the company id and name with the job name and flag to
        // the report screen.
        paramMap.clear();
        paramMap.put("company_id", companyId);
        paramMap.put("company_name", companyNameMix.getText());
        paramMap.put("job_name", stationText.getText().toString());
        paramMap.put("job_flag", jobFlag);
        CommonUtils.startActivity(getActivity(), JobAndCompanyReportActivity.class, paramMap);
    }

    // 未登录或页面未显示时不可操作
    public boolean canOperate() {
        // Without a token, the login screen opens and false is returned. With a token, false is
        // returned while content is hidden: during loading, after a failed load, or on the
        // more-positions page.
        if (TextUtils.isEmpty(UserPrefs.getToken())) {
            gotoLogin();
            return false;
        }

        return !(scrollView.getVisibility() == View.GONE);
    }

    private void moveMapTo(LatLng latLng) {
        // The map is a static preview: the view, its scale and zoom controls and every gesture are
        // disabled. The camera is centred on the point at zoom level 16.
        mapView.setEnabled(false);
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);

        mapView.getMap().getUiSettings().setAllGesturesEnabled(false);

        MapStatus.Builder builder = new MapStatus.Builder();
        builder.zoom(16F).target(latLng);
        MapStatusUpdate status = MapStatusUpdateFactory.newMapStatus(builder.build());
        mapView.getMap().setMapStatus(status);
    }

    private void showCompanyDistance(String address, String MapY, String MapX) {
        // A null route hides the line; otherwise distance and duration are shown. Distances above
        // 1000 are divided by 1000 with one decimal (2345 becomes 2.3), while 1000 or less stays
        // an integer such as 850. Each form has its own suffix, and DateUtils formats the
        // duration.
        LocationHelper.searchTransitRoute(address, MapY, MapX, route -> {
            if (route != null) {
                lineDescriptionText.setVisibility(View.VISIBLE);
                int distance = route.getDistance();
                String distanceString = distance > 1000 ? String.format(Locale.getDefault(), "%.1f\u5343\u7c73", distance / 1000f) : String.format(Locale.getDefault(), "%d\u7c73", distance);
                lineDescriptionText.setText(CommonUtils.fromHtml(MessageFormat.format("\u8ddd\u4f60\u5f53\u524d<font color=#FF4148>{0}</font>\uff0c\u516c\u4ea4\u5730\u94c1\u9700\u8981<font color=#FF4148>{1}</font>",
                        distanceString, DateUtils.formatDuration(route.getDuration()))));
            } else {
                lineDescriptionText.setVisibility(View.GONE);
            }
        });
    }

    // 设置底部投递简历按钮
    private void setDeliverButton(boolean enable, boolean clickable, String text) {
        // An empty text keeps the current label. enable only picks the background, while clickable
        // sets setEnabled; every call here passes the same value for both.
        if (!TextUtils.isEmpty(text)) {
            deliverButton.setText(text);
        }
        deliverButton.setEnabled(clickable);
        deliverButton.setBackgroundResource(enable ? R.drawable.job_detail_bottom_delivery_resume : R.drawable.job_detail_bottom_no_delivery_resume_);
    }

    // 保存区域和职能信息
    private void recordAreaAndJobSort(JSONObject object) {
        try {
            // A missing other_data throws on the next line and is logged, so nothing is cached.
            JSONObject par = object.optJSONObject("other_data");
            String areaCode = par.optString("area_id");
            String areaName = par.optString("area_name");
            String jobCode = par.optString("jobsort");
            String jobName = par.optString("jobsort_name");

            // Area and job sort are cached separately, each only when both code and name are
            // present, as a code/name JSON object under JobUtils keys 13 and 14.
            if (!TextUtils.isEmpty(areaCode) && !TextUtils.isEmpty(areaName)) {
                JSONObject areaObj = new JSONObject();
                areaObj.put("code", areaCode);
                areaObj.put("name", areaName);
                JobUtils.saveCache("13", areaObj.toString());
            }

            if (!TextUtils.isEmpty(jobCode) && !TextUtils.isEmpty(jobName)) {
                JSONObject jobObj = new JSONObject();
                jobObj.put("code", jobCode);
                jobObj.put("name", jobName);
                JobUtils.saveCache("14", jobObj.toString());
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    // 投递简历
    public void deliverResume() {
        // Without a resume, the dialog offers resume creation, with the editor chosen by
        // UserPrefs.getChange(). Its second button favorites the job if it is not a favorite
        // already.
        if (!UserPrefs.getResumeFlag()) { // 没有简历，去创建
            CommonHintDialog hintDialog = new CommonHintDialog(getActivity(), "\u6ca1\u6709\u53ef\u6295\u9012\u7684\u7b80\u5386\uff0c\u60a8\u53ef\u4ee5\uff1a\n1\u3001\u5148\u5c06\u8be5\u804c\u4f4d\u6536\u85cf\u8d77\u6765\n2\u3001\u7acb\u5373\u521b\u5efa\u7b80\u5386\u8fdb\u884c\u6295\u9012", "\u521b\u5efa\u7b80\u5386", "\u6536\u85cf\u804c\u4f4d");
            hintDialog.show();
            hintDialog.setCloseVisible(true);
            hintDialog.setListener(new CommonHintDialog.HintDialogListener() {
                @Override
                public void onConfirm() {
                    Intent intent = new Intent(getActivity(), UserPrefs.getChange() ? BlueCreateAndEditResumeActivity.class : ResumeBaseInfoActivity.class);
                    startActivity(intent);
                }

                @Override
                public void onCancel() {
                    if (!isFavorite) {
                        toggleFavorite();
                    }
                }
            });

            return;
        }

        // Recruit type "3" asks for confirmation before submitting; cancelling sends nothing.
        if ("3".equals(recruitType)) {
            CommonHintDialog hintDialog = new CommonHintDialog(getActivity(), "\u8be5\u4f01\u4e1a\u4e3a\u5047\u62db\u8058\u8f6c\u62db\u751f\u673a\u6784\uff0c\u9762\u8bd5\u65f6\u53ef\u80fd\u4f1a\u8981\u6c42\u53c2\u4e0e\u5c97\u524d\u4ed8\u8d39\u57f9\u8bad\uff0c\u60a8\u786e\u5b9a\u8981\u7ee7\u7eed\u6295\u9012\u7b80\u5386\u5417\uff1f", "\u7ee7\u7eed\u6295\u9012", "\u53d6\u6d88");
            hintDialog.show();
            hintDialog.setListener(new CommonHintDialog.HintDialogListener() {
                @Override
                public void onConfirm() {
                    submitDelivery();
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            submitDelivery();
        }
    }

    public void submitDelivery() {
        // paramMap is cleared, so keys left from earlier clicks don't reach deliver_resume. code
        // repeats job_flag, is_recommend comes from the host activity, and not_recommend is "1"
        // only when this page was opened from DeliverResumeRecommendPositionActivity.
        paramMap.clear();
        paramMap.put("job_flag", jobFlag);
        paramMap.put("is_recommend", ((JobDetailSlideActivity) getActivity()).getIsRecommend());
        paramMap.put("code", jobFlag);
        paramMap.put("must_apply", "1");
        paramMap.put("is_show_school_apply_sid", schoolApplySid);
        paramMap.put("sid", sid);
        paramMap.put("not_recommend", TextUtils.equals(sourceActivity, DeliverResumeRecommendPositionActivity.class.getSimpleName()) ? "1" : "0");          // 是否标识推荐投递

        // 真正开始投递
        showLoadingDialog("\u6295\u9012\u4e2d...");
        NetWorkRequest.request(getActivity(), "deliver_resume", paramMap, result -> {
            try {
                JSONObject object = new JSONObject(result);
                // getString throws when msg is absent, so a response without msg takes the catch
                // path even when success is true.
                String message = object.getString("msg");

                if (object.getBoolean("success")) {
                    JSONObject data = object.getJSONObject("data");
                    boolean isPersonAreaExp = data.optBoolean("is_person_areaexp");

                    // A missing is_resume_work counts as false. The prompt to add work experience
                    // then replaces the apply-count dialog, and cancelling it may open the
                    // recommendations.
                    if (!data.optBoolean("is_resume_work")) {
                        CommonHintDialog hintDialog = new CommonHintDialog(getActivity(), "\u7b80\u5386\u6295\u9012\u6210\u529f\uff0c\u4f01\u4e1a\u62db\u8058\u65f6\u4e3b\u8981\u770b\u5de5\u4f5c\u7ecf\u5386\uff0c\u4f60\u8fd8\u672a\u586b\u5199~", "\u53bb\u6dfb\u52a0", "\u53d6\u6d88");
                        hintDialog.setListener(new CommonHintDialog.HintDialogListener() {
                            @Override
                            public void onConfirm() {
                                CommonUtils.startActivity(getActivity(), UserPrefs.getChange() ? BlueCreateAndEditResumeActivity.class : ResumeEditActivity.class);
                            }

                            @Override
                            public void onCancel() {
                                openRecommendPositions(TextUtils.equals(data.optString("need_recommend_jobs"), "1"));
                            }
                        });
                        hintDialog.show();
                    } else {
                        // 投递成功
                        if ("1".equals(data.optString("is_show_job_apply_count"))) {

                            // With the apply-count dialog, recommendations open only after it is
                            // dismissed; without it, they open at once. In both cases they need
                            // need_recommend_jobs "1".
                            ApplyCountDialog applyCountDialog = new ApplyCountDialog(getActivity(), data);
                            applyCountDialog.show();
                            applyCountDialog.setOnDismissListener(dialog -> openRecommendPositions(TextUtils.equals(data.optString("need_recommend_jobs"), "1")));
                        } else {
                            openRecommendPositions(TextUtils.equals(data.optString("need_recommend_jobs"), "1"));
                        }

                        // In this branch the server message is shown only when is_person_areaexp
                        // is true.
                        if (isPersonAreaExp) {
                            ToastUtils.showToast(message);
                        }
                    }

                    // When is_person_areaexp is false, a fixed toast appears in both branches.
                    if (!isPersonAreaExp) {
                        ToastUtils.showToast("\u8be5\u804c\u4f4d\u6240\u5728\u5730\u4e0e\u610f\u5411\u533a\u57df\u4e0d\u7b26");
                    }

                    // Any successful delivery disables the button with the delivered label and
                    // reports push status 2.
                    setDeliverButton(false, false, "\u5df2\u6295\u9012");
                    reportPushStatus(2);
                } else {
                    // A rejected or unreadable response re-enables the button with the default
                    // label; the loading dialog is dismissed in finally on every path.
                    setDeliverButton(true, true, "\u6295\u9012\u7b80\u5386");
                    ToastUtils.showToast(message);
                }

            } catch (Exception e) {
                setDeliverButton(true, true, "\u6295\u9012\u7b80\u5386");

                e.printStackTrace();
                ToastUtils.showToast("\u6295\u9012\u7b80\u5386\u5931\u8d25");
            } finally {
                dismissLoadingDialog();
            }
        });
    }

    // 投递成功后打开推荐职位页
    private void openRecommendPositions(boolean isNeed) {
        // Opens the recommended-positions screen with this job's flag; when isNeed is false,
        // nothing happens.
        if (isNeed) {
            Intent intent = new Intent(getActivity(), DeliverResumeRecommendPositionActivity.class);
            intent.putExtra("deliverResumeRecommendJobFlag", jobFlag);
            startActivity(intent);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Counted again on each visibility change; reportSpreadClick itself checks the spread_id,
        // the visibility and the loaded content.
        reportSpreadClick();

        if (getActivity() != null) {
            // 离开当前页面时，隐藏提示气泡
            if (!isVisibleToUser) {
                showChatTipPopup(false);
            } else {
                showChatTipPopup(showOnlineHrTip);
                // The host's favorite button is repainted with this page's state whenever the page
                // becomes visible.
                favoriteIcon = ((JobDetailSlideActivity) getActivity()).getCollectionButton();
                if (favoriteIcon != null && getUserVisibleHint()) {
                    favoriteIcon.setImageResource(isFavorite ? R.mipmap.details_collection_on_icon : R.mipmap.details_collection_icon);
                }
            }
        }

        // 页面可见时记录浏览
        if (isVisibleToUser && !TextUtils.isEmpty(jobFlag) && scrollView.getVisibility() == View.VISIBLE) {
            JobUtils.addViewed(jobFlag);
            NetWorkRequest.request(getActivity(), "set_jobvisit_history&job_flag=" + jobFlag, null, null);
            // A user who logged in after this page loaded gets a fresh load, so the job is fetched
            // again with the new token.
            if (notLoggedIn && !TextUtils.isEmpty(UserPrefs.getToken())) {
                requestJobInfo();
            }

            // The IM history for imTargetUserId is loaded only once per instance.
            if (!imSynced) {
                imSynced = true;
                NimManager.getInstance().loadHistory(imTargetUserId, null);
            }
        }
    }

    // 全局点击统计（广告投放页）
    private void reportSpreadClick() {
        // All three conditions are needed: a spread id, the page in view, and loaded content.
        if (!TextUtils.isEmpty(spreadId) && getUserVisibleHint() && scrollView.getVisibility() == View.VISIBLE) {
            NetWorkRequest.request(getActivity(), "spread_job_click&spread_id=" + spreadId, null, null);
        }
    }

    // 检查绑定手机
    private void checkMobileBind() {
        // Acts only for the visible page with content, a logged-in user and no stored phone; both
        // fillJobInfo and onResume call it.
        if (getUserVisibleHint() && scrollView.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(UserPrefs.getToken()) && TextUtils.isEmpty(UserPrefs.getPhone())) {
                CompletePhoneDialog phoneDialog = new CompletePhoneDialog(getActivity());
                phoneDialog.setListener(new CompletePhoneDialog.PhoneVerifyListener() {
                    @Override
                    public void onCancel() {
                        // Cancelling closes the whole host activity.
                        getActivity().finish();
                    }

                    @Override
                    public void onVerify(String phone, String code) {
                        Map<String, String> params = new HashMap<>();
                        params.put("mobile", phone);
                        params.put("vcode", code);

                        showLoadingDialog("\u52a0\u8f7d\u4e2d");
                        NetWorkRequest.request(getActivity(), "save_mobile", params, new StringCallback() {
                            @Override
                            public void onResponse(String string) {
                                try {
                                    JSONObject result = new JSONObject(string);
                                    // On success the phone is saved in UserPrefs, so later checks
                                    // skip the dialog, and the dialog closes. On failure it stays
                                    // open and shows the server message.
                                    if (result.optBoolean("success")) {
                                        ToastUtils.showToast(result.optString("msg"));
                                        UserPrefs.setPhone(phone);
                                        phoneDialog.dismiss();
                                    } else {
                                        ToastUtils.showToast(result.optString("msg"));
                                    }
                                } catch (Exception e) {
                                    LogUtils.logError(e.getLocalizedMessage());
                                } finally {
                                    dismissLoadingDialog();
                                }
                            }
                        });
                    }
                });
                phoneDialog.show();
            }
        }
    }

    // 相似职位推荐
    private void showSimilarPositions(JSONArray array) {
        // An empty or missing list hides the whole section. Otherwise old rows are removed first,
        // so repeated fills don't stack.
        if (array == null || array.length() == 0) {
            similarPositionsLayout.setVisibility(View.GONE);
            return;
        }

        try {
            addSimilarLayout.removeAllViews();
            similarPositionsLayout.setVisibility(View.VISIBLE);
            addSimilarLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < array.length(); i++) {
                // 动态填充岗位信息
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.item_job_detail_similar_position, addSimilarLayout, false);

                RelativeLayout relativeLayout = view.findViewById(R.id.rl_morePosition);
                LinearLayout allLayout = view.findViewById(R.id.ll_allLayout);

                // 职位需要添加需要等每个标签的图标，所以此处需要使用自定义的TextView
                CustomTextImageMix customTextImageMix_positionName = view.findViewById(R.id.customTextImageMix_positionName);
                CustomTextImageMix customTextImageMix_companyName = view.findViewById(R.id.customTextImageMix_companyName);

                ImageView iv_newReleasePositionLabel = view.findViewById(R.id.iv_newReleasePositionLabel);
                ImageView iv_selectedPosition = view.findViewById(R.id.iv_selectedPosition);
                ImageView iv_companyLogo = view.findViewById(R.id.iv_companyLogo);

                TextView tv_salary = view.findViewById(R.id.tv_salary);
                TextView tv_videoInterviewFlag = view.findViewById(R.id.tv_videoInterviewFlag);
                TextView tv_companyCalling = view.findViewById(R.id.tv_companyCalling);
                TextView tv_time = view.findViewById(R.id.tv_time);
                TextView tv_address = view.findViewById(R.id.tv_address);
                TextView tv_edu = view.findViewById(R.id.tv_edu);
                TextView tv_workYears = view.findViewById(R.id.tv_workYears);

                // 足迹标签
                TextView tv_footPrint_recommendFlag = view.findViewById(R.id.tv_footPrintRecommendFlag);

                View view_topDivisionLine = view.findViewById(R.id.view_topDivisionLine);
                View view_positionBottomLine = view.findViewById(R.id.view_positionBottomLine);
                View view_companyBottomLine = view.findViewById(R.id.view_companyBottomLine);

                // Each row's top divider is set to 0.5 dp high with 15 dp side margins. The first
                // row hides it, so dividers only sit between rows.
                LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) view_topDivisionLine.getLayoutParams();
                lineParams.height = CommonUtils.dip2px(0.5f);
                lineParams.rightMargin = CommonUtils.dip2px(15f);
                lineParams.leftMargin = CommonUtils.dip2px(15f);
                view_topDivisionLine.setLayoutParams(lineParams);

                // The parts of the row layout not used here are hidden before filling.
                iv_selectedPosition.setVisibility(View.GONE);
                relativeLayout.setVisibility(View.GONE);
                view_positionBottomLine.setVisibility(View.INVISIBLE);
                view_companyBottomLine.setVisibility(View.GONE);//初始全部不显示
                allLayout.setBackgroundResource(R.drawable.common_list_item_click_effect);

                view_topDivisionLine.setVisibility(i == 0 ? View.GONE : View.VISIBLE);     // 第一个分隔线没有显示

                JSONObject job = array.optJSONObject(i);

                // This local jobFlag shadows the field, so the click below opens the similar job,
                // not the current one.
                final String jobFlag = job.optString("job_flag");
                final String videoFlag = job.optString("video_word");

                tv_videoInterviewFlag.setVisibility(TextUtils.isEmpty(videoFlag) ? View.GONE : View.VISIBLE);
                tv_videoInterviewFlag.setText(videoFlag);

                boolean isDelivery = job.optInt("is_applied") == 1; // 1 已 投递简历，0 未 投递简历
                String spreadId = job.optString("spread_id");
                // A promoted item (non-empty spread_id) shows a fixed label in a second colour
                // instead of issue_time.
                tv_time.setText(TextUtils.isEmpty(spreadId) ? job.optString("issue_time") : "\u7cbe\u51c6\u6025\u62db");
                tv_time.setTextColor(ContextCompat.getColor(getActivity(), TextUtils.isEmpty(spreadId) ? R.color.color_cccccc : R.color.color_7e84b8));

                tv_address.setText(job.optString("area_name"));              // 地址
                tv_edu.setText(job.optString("degree_text"));                // 学历

                tv_workYears.setText(job.optString("workyear_text"));        // 工作年限

                tv_footPrint_recommendFlag.setVisibility(TextUtils.equals(job.optString("is_from_foot"), "1") ? View.VISIBLE : View.GONE);

                tv_salary.setText(job.optString("salary_text"));             // 薪资
                tv_companyCalling.setText(job.optString("company_bright_spot"));  // 公司口号

                // logo
                String imagePath = job.optString("company_photo");
                // The default logo is set first, and the path is stored as the view's tag before
                // loading; an empty path keeps the default image and an empty tag.
                iv_companyLogo.setImageResource(R.mipmap.company_default_img);
                if (!TextUtils.isEmpty(imagePath)) {
                    iv_companyLogo.setTag(imagePath);
                    ImageLoader.getInstance().loadImageCached(getActivity(), imagePath, iv_companyLogo, R.mipmap.company_default_img, true);
                } else {
                    iv_companyLogo.setTag("");
                }

                // Icons are added in order: a chat icon when allow_online_talk is "1", then either
                // the applied icon alone, or the urgent icon plus at most one reply icon for
                // re_apply_type 2 or 5. An applied urgent job with chat shows only the chat and
                // applied icons.
                List<Integer> jobLabels = new ArrayList<>();
                // "new":1  是  ，0 不是
                String isNew = job.optString("is_new");
                iv_newReleasePositionLabel.setVisibility("1".equals(isNew) ? View.VISIBLE : View.GONE);    // 新版标签图片

                // "allow_online_talk":1  是  ，0 不是
                if (job.optString("allow_online_talk").equals("1")) {
                    jobLabels.add(R.mipmap.position_chat_icon);
                }

                String isJiZhao = job.optString("is_urgent");
                if (isDelivery) {
                    jobLabels.add(R.mipmap.have_cast_img);
                } else {  // 1 急招标签
                    if (!TextUtils.isEmpty(isJiZhao) && isJiZhao.equals("1")) {
                        jobLabels.add(R.mipmap.home_emergency_img);
                    }

                    String reApplyType = job.optString("re_apply_type");
                    if (reApplyType.equals("2")) {
                        jobLabels.add(R.mipmap.liangrihuifu);
                    } else if (reApplyType.equals("5")) {
                        jobLabels.add(R.mipmap.wurihuifu);
                    }
                }

                customTextImageMix_positionName.updateContent(jobLabels, job.optString("station"));
                customTextImageMix_companyName.setText(job.optString("company_name"));  // 公司名称

                // Opens a new detail page for this item through startWithSpread, passing this
                // class name as the source and empty extra values.
                view.setOnClickListener(v -> JobDetailSlideActivity.startWithSpread(getActivity(), JobDetailFragment.class.getSimpleName(), jobFlag, "", "", "", 0));
                addSimilarLayout.addView(view);
            }
        } catch (Exception e) {
            // A row that throws hides the whole section, including rows already added.
            similarPositionsLayout.setVisibility(View.GONE);
            e.getLocalizedMessage();
        }
    }

    // 设置不感兴趣
    private void toggleNotInterested() {

        // 1.设置页面不可用，
        // 2.接口返回后，改变页面显示状态
        String tagNotInterested = CommonUtils.getViewTag(chatUninterestedText);
        // The request asks for the opposite of the stored state. Views and tag are updated only on
        // success, and the button stays disabled until the request returns.
        boolean isNotInterested = TextUtils.equals(tagNotInterested, "1");

        chatUninterestedText.setEnabled(false);
        new PersonAccountApi(getActivity()).setNotInterested(imTargetUserId, !isNotInterested, success -> {
            if (success) {
                chatUninterestedText.setEnabled(true);
                chatUninterestedText.setText(isNotInterested ? "\u4e0d\u611f\u5174\u8da3" : "\u5df2\u8bbe\u7f6e\u4e0d\u611f\u5174\u8da3(\u70b9\u51fb\u53d6\u6d88)");
                goingChatText.setVisibility(isNotInterested ? View.VISIBLE : View.GONE);
                chatUninterestedText.setTag(isNotInterested ? "0" : "1");

                // When the mark was just cleared, the next button follows the host's last-page
                // state; when it was just set, the next button is hidden along with going-chat.
                if (isNotInterested) {
                    if (((JobDetailSlideActivity) getActivity()).isLastPage()) {
                        findChildView(rootView, R.id.tv_chatNext).setVisibility(View.GONE);
                    } else {
                        findChildView(rootView, R.id.tv_chatNext).setVisibility(View.VISIBLE);
                    }
                } else {
                    chatNextText.setVisibility(View.GONE);
                }
            } else {
                // On failure the tag and label keep their old state.
                chatUninterestedText.setEnabled(true);
                ToastUtils.showToast("\u8bbe\u7f6e\u5931\u8d25...");
            }
        });
    }

    // 上报推送消息状态
    private void reportPushStatus(int opreator) {
        // Sent only when a push_message_id came with the arguments, with a null context and no
        // callback. The type is the number the caller passed: 1, 2 or 3 in this class.
        if (!TextUtils.isEmpty(pushMessageId)) {
            Map<String, String> params = new HashMap<>();
            params.put("type", String.valueOf(opreator));
            params.put("push_recommend_id", pushMessageId);
            params.put("job_flag", jobFlag);

            NetWorkRequest.request(null, "set_broadcast_info", params, null);
        }
    }

    // 配置 气泡提示
    private void showChatTipPopup(boolean isShow) {
        if (isShow) {
            // The popup is positioned in a global layout listener, so chatText's size and position
            // are measured first. The listener removes itself after its first call, whether or not
            // it showed anything.
            chatText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (getActivity() != null && getUserVisibleHint()) {
                        // The popup is created once with the HR data from fillJobInfo and reused
                        // on later shows; passing false dismisses it.
                        if (onlineTipPopup == null) {
                            onlineTipPopup = new OnlineHrTipPopup(getActivity(), activeTime, accountPhoto);
                        }
                        int[] location = new int[2];
                        chatText.getLocationOnScreen(location);

                        Rect rect = new Rect();
                        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                        int usableHeightNow = rect.bottom;

                        // 检测虚拟导航栏
                        int navBarHeight = CommonUtils.getNavigationBarHeight(getActivity());
                        int screenHeight = CommonUtils.getDisplayMetrics(getActivity()).heightPixels;
                        // A navigation bar is assumed when the visible frame's bottom differs from
                        // the display height.
                        boolean hasNavBar = (usableHeightNow != screenHeight);

                        int navOffset = CommonUtils.getRawScreenHeight(getActivity()) - screenHeight;
                        // offsetY from the bottom is the raw height minus the display height, plus
                        // the button height and 10, minus the nav bar height when one was
                        // detected, plus 20 dp. For example, raw 2340, display 2210, button 120,
                        // nav bar 130 and 20 dp = 60 px give 130 + 120 + 10 - 130 + 60 = 190.
                        int offsetY = navOffset + chatText.getHeight() + 10
                                - (hasNavBar ? navBarHeight : 0) + CommonUtils.dip2px(20f);

                        // x is the button's horizontal centre minus 150.
                        onlineTipPopup.showAtLocation(rootView, Gravity.START | Gravity.BOTTOM, chatText.getLeft() + (chatText.getWidth() / 2) - 150, offsetY);

                        // 3 秒后隐藏
                        chatText.postDelayed(() -> showChatTipPopup(false), 3000);
                    }

                    chatText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        } else if (onlineTipPopup != null) {
            onlineTipPopup.dismiss();
        }
    }

    private void gotoLogin() {
        // Login results come back through onActivityResult with requestCodeLogin; errors are shown
        // as a toast, and the one-key helper's debug mode is switched off.
        LoginActivity.startLogin(this, requestCodeLogin, new LoginPresenter.LoginErrorCallback() {
            @Override
            public void onError(String message) {
                ToastUtils.showToast(message);
                OneKeyLoginHelper.setDebugMode(false);
            }
        });
    }

    @Override
    protected void onLoadingFailClick() {
        super.onLoadingFailClick();
        // Retrying after a failed load repeats the job request.
        requestJobInfo();
    }

    @Override
    public void showLoadingStateOnly(int type) {
        // Type 2 shows the content and the bottom bar; any other type hides them. The screenshot
        // thumbnail and the more-positions layout are hidden for every type.
        bottomButtonLayout.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        screenShotLayout.setVisibility(View.GONE);
        morePositionLayout.setVisibility(View.GONE);
        scrollView.setVisibility(type == 2 ? View.VISIBLE : View.GONE);

        super.showLoadingStateOnly(type);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (screenshotObserver != null) {
            // Screenshot watching and the map lifecycle follow onResume and onPause.
            screenshotObserver.start();
        }

        // Rechecks the phone binding on every resume, for example after returning from another
        // screen.
        checkMobileBind();

        initStatusBar(R.color.white);

        if (mapView != null) {
            mapView.onResume();
        }

        // The resume-tip request also refreshes the advert banner, and it stops once
        // hideResumeTips has been set.
        if (!hideResumeTips) {
            requestResumeTips();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (screenshotObserver != null) {
            screenshotObserver.stop();
        }

        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        if (screenshotObserver != null) {
            // The listener is cleared before the observer is dropped, and the map is destroyed
            // before super.onDestroy.
            screenshotObserver.setListener(null);
            screenshotObserver = null;
        }

        if (mapView != null) {
            mapView.onDestroy();
        }

        super.onDestroy();
    }
}
