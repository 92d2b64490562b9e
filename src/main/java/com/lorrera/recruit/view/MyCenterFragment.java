/*
 * Shows the employer's personal-center screen: a header with the HR user, company name, audit icon
 * and completeness, a refresh-position badge, an advert carousel and a set of entries that open
 * other screens or mobile web pages. The view and the CompanyPresenter are created once and
 * reused. The presenter is attached with this fragment as its CompanyView and refresh view, and
 * showCompanyHeader, showAds and showCompanyResource are where loaded data reaches the views. Most
 * entries first check UserPrefs.getBindAccount and show the bind-account dialog when no company
 * account is bound. onResume reloads the company resource each time, and results from launched
 * screens reload it or show a share dialog.
 */
package com.lorrera.recruit.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.basic.config.AppSwitchHelper;
import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.CompanyPresenter;
import com.lorrera.recruit.presenter.RefreshJobPresenter;
import com.lorrera.recruit.utils.AppConfig;
import com.lorrera.recruit.utils.ColorClickableSpan;
import com.lorrera.recruit.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.lorrera.recruit.utils.ModelFactory;
import com.lorrera.recruit.utils.PermissionManager;
import com.lorrera.recruit.utils.UserPrefs;
import com.lorrera.recruit.view.contract.CompanyView;
import com.app.lorrera.widget.AdvertGallery;
import com.lorrera.recruit.widget.BindCompanyAccountDialog;
import com.lorrera.recruit.widget.ConfirmDialog2;
import com.lorrera.recruit.widget.PositionNoticeDialog;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCenterFragment extends BaseFragment implements CompanyView, RefreshJobPresenter.RefreshView, PermissionManager.PermissionResultListener {

	/**
	 * Cached across onCreateView calls, so views, span setup and presenter are built once per
	 * fragment instance.
	 */
	private View rootView;
	private RoundedImageView hrHeadView;
	private TextView hrUserNameView;
	private TextView companyNameView;
	private TextView noBindCompanyAccountView;
	private TextView companyInfoPercentView;
	private TextView companyIntroduceTipsView;
	private TextView interviewNewMsgView;
	private CompanyPresenter presenter;
	/**
	 * Its tag holds "1" when the last company resource reported a free refresh and "0" otherwise;
	 * it is unset until that resource first arrives.
	 */
	private TextView freeRefreshView;
	/**
	 * Taken from "service_type" of the last company resource; it stays null until then, which
	 * sends refreshPosition to its position-management branch.
	 */
	private String serviceType;

	private RelativeLayout advAreaLayout;
	private AdvertGallery advGallery;
	private LinearLayout ovalLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the first call inflates, creates and attaches the presenter and finds the views;
		// later calls reuse the cached tree.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.enp_fragment_my_center2, container, false);
			presenter = ModelFactory.getInstance().createCompanyPresenter();
			presenter.attachView(getActivity(), this, this);
			initViews();
			initData();
		}
		// 缓存的rootView需要判断是否已经被加过一个parent，如果有则需要从父布局中移除
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void initViews() {
		hrHeadView = (RoundedImageView) findView(rootView, R.id.iv_hrHead);
		hrUserNameView = (TextView) findView(rootView, R.id.tv_hrUserName);
		companyNameView = (TextView) findView(rootView, R.id.tv_companyName);
		noBindCompanyAccountView = (TextView) findView(rootView, R.id.tv_noBindCompanyAccount);
		companyInfoPercentView = (TextView) findView(rootView, R.id.tv_companyInfoPercent);
		companyIntroduceTipsView = (TextView) findView(rootView, R.id.tv_companyIntroduceTips);
		interviewNewMsgView = (TextView) findView(rootView, R.id.tv_interviewManagementNewMsg);
		freeRefreshView = (TextView) findView(rootView, R.id.tv_freeRefresh);

		advAreaLayout = (RelativeLayout) findView(rootView, R.id.rl_adv_area);
		ovalLayout = (LinearLayout) findView(rootView, R.id.ovalLayout);
		advGallery = (AdvertGallery) findView(rootView, R.id.adgallery);

		// Each id registered here has a branch in onClick, so a new entry needs both a line here
		// and a branch there.
		findViewClickable(rootView, R.id.iv_titleSetting, true);
		findViewClickable(rootView, R.id.iv_titleScan, true);
		findViewClickable(rootView, R.id.cl_topInfo, true);
		findViewClickable(rootView, R.id.rl_refreshPosition, true);
		findViewClickable(rootView, R.id.tv_positionManagement, true);
		findViewClickable(rootView, R.id.rl_interviewManagement, true);
		findViewClickable(rootView, R.id.rl_companyInfo, true);
		findViewClickable(rootView, R.id.rl_companyIntroduce, true);
		findViewClickable(rootView, R.id.tv_myRightsAndInterests, true);
		findViewClickable(rootView, R.id.tv_releasePosition, true);
		findViewClickable(rootView, R.id.tv_releasePartTime, true);
		findViewClickable(rootView, R.id.tv_moneyManage, true);
		findViewClickable(rootView, R.id.tv_evaluationManage, true);
		findViewClickable(rootView, R.id.tv_jobFairSign, true);
		findViewClickable(rootView, R.id.tv_contactSeller, true);
		findViewClickable(rootView, R.id.tv_feedback, true);
		findViewClickable(rootView, R.id.tv_switchToJobSeeker, true);

		// The header is first filled from cached prefs so it is not blank before the presenter
		// answers; showCompanyHeader later overwrites the same views. INVISIBLE keeps the company
		// name's space in the layout, while GONE removes the bind hint entirely.
		boolean bindAccount = UserPrefs.getBindAccount();
		companyNameView.setVisibility(bindAccount ? View.VISIBLE : View.INVISIBLE);
		noBindCompanyAccountView.setVisibility(bindAccount ? View.GONE : View.VISIBLE);
		if (bindAccount) {
			companyNameView.setText(UserPrefs.getCompanyName());
		} else {
			hrUserNameView.setText("未绑定企业");
			hrHeadView.setImageResource(R.mipmap.enp_user_img);
		}

		// Runs after the hint view is found, while it still holds its layout text, because the
		// spans are located by searching that text.
		setupBindCompanySpan();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int viewId = v.getId();
		if (viewId == R.id.iv_titleSetting) {
			//设置
			CommonUtils.startActivity(getActivity(), SettingActivity.class);
		} else if (viewId == R.id.iv_titleScan) {
			//二维码
			PermissionManager.getInstance().setPermissionListener(MyCenterFragment.this);
			// The listener is set before the request so the outcome reaches onPermissionResult,
			// which opens the scanner only when the camera permission is among those granted.
			PermissionManager.getInstance().requestPermission(getActivity(), 1792);
		} else if (viewId == R.id.cl_topInfo) {
			//个人信息
			if (!UserPrefs.getBindAccount()) {
				showLoginPrompt();
				return;
			}
			String mobileUrl = AppConfig.getMobileUrl();
			CommonUtils.startActivity(getActivity(), X5WebViewActivity.class,
					"url", mobileUrl + "company_account");
		} else if (viewId == R.id.rl_refreshPosition) {
			//刷新职位
			refreshPosition();
		} else if (viewId == R.id.tv_positionManagement) {
			//职位管理
			if (!UserPrefs.getBindAccount()) {
				showLoginPrompt();
				return;
			}
			// Sends "1" only when the badge tag is "1", i.e. the last resource had refresh_type
			// "1"; before any resource has loaded the tag is unset and "0" is sent.
			String strOld = "0";
			if ("1".equals(com.app.lorrera.utils.CommonUtils.getViewTag(freeRefreshView))) {
				strOld = "1";
			}
			CommonUtils.startActivity(getActivity(), PositionManagementActivity.class,
					"freeRefresh", strOld);
		} else if (viewId == R.id.rl_interviewManagement) {
			//面试管理
			if (!UserPrefs.getBindAccount()) {
				showLoginPrompt();
				return;
			}
			CommonUtils.startActivity(getActivity(), InterviewManagerActivity.class);
			// Clearing the shared flag before refreshMessageDot hides the new-message dot on this
			// entry and refreshes MainActivity's badges.
			AppConfig.bindAccount = false;
			refreshMessageDot();
		} else if (viewId == R.id.rl_companyInfo) {
			//完善企业信息
			if (!UserPrefs.getBindAccount()) {
				showLoginPrompt();
				return;
			}
			String mobileUrl = AppConfig.getMobileUrl();
			CommonUtils.startActivity(getActivity(), X5WebViewActivity.class,
					"url", mobileUrl + "company_info");
		} else if (viewId == R.id.rl_companyIntroduce) {
			//企业特色
			if (!UserPrefs.getBindAccount()) {
				showLoginPrompt();
				return;
			}
			CommonUtils.startActivity(getActivity(), EnterpriseFeaturesActivity.class);
		} else if (viewId == R.id.tv_myRightsAndInterests) {
			//我的权益
			if (!UserPrefs.getBindAccount()) {
				showLoginPrompt();
				return;
			}
			CommonUtils.startActivity(getActivity(), RightsAndInterestsActivity.class);
		} else if (viewId == R.id.tv_releasePosition) {
			//快速发布职位
			if (!UserPrefs.getBindAccount()) {
				showLoginPrompt();
				return;
			}
			Intent intent = new Intent(getActivity(), X5WebViewActivity.class);
			intent.putExtra("url", AppConfig.getMobileUrl() + "pub_job");
			// Started for a result with 514 so onActivityResult can react to a successful publish;
			// refreshPosition's publish prompt uses the same code.
			startActivityForResult(intent, 514);
		} else if (viewId == R.id.tv_releasePartTime) {
			//发布兼职
			CommonUtils.startActivity(getActivity(), ReleasePartTimeActivity.class);
		} else if (viewId == R.id.tv_moneyManage) {
			//资金管理
			if (!UserPrefs.getBindAccount()) {
				showLoginPrompt();
				return;
			}
			CommonUtils.startActivity(getActivity(), MoneyManageActivity.class);
		} else if (viewId == R.id.tv_evaluationManage) {
			//评价管理
			if (!UserPrefs.getBindAccount()) {
				showLoginPrompt();
				return;
			}
			String mobileUrl = AppConfig.getMobileUrl();
			CommonUtils.startActivity(getActivity(), X5WebViewActivity.class,
					"url", mobileUrl + "appraise");
		} else if (viewId == R.id.tv_jobFairSign) {
			//招聘会报名
			if (!UserPrefs.getBindAccount()) {
				showLoginPrompt();
				return;
			}
			CommonUtils.startActivity(getActivity(), RecruitSignListActivity.class);
		} else if (viewId == R.id.tv_contactSeller) {
			//联系卖家
			String h5Url = AppConfig.getH5Url();
			CommonUtils.startActivity(getActivity(), X5WebViewActivity.class, "url",
					h5Url + "callus");
		} else if (viewId == R.id.tv_feedback) {
			//意见反馈
			String h5Url = AppConfig.getH5Url();
			CommonUtils.startActivity(getActivity(), X5WebViewActivity.class, "url",
					h5Url + "message");
		} else if (viewId == R.id.tv_switchToJobSeeker) {
			//切换到求职端
			switchToJobSeeker();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A bind result marks the account bound, resets the released-position flag and reloads the
		// company resource; the early return skips super for this case.
		if (requestCode == 1426 &&
				resultCode == 1426) {
			// As the home's bind (request 259).
			UserPrefs.setBindAccount(true);
			UserPrefs.setReleasePosition(false);
			presenter.loadCompanyResource();
			return;
		}
		if (requestCode == 257 &&
				resultCode == Activity.RESULT_OK) {
			//刷新页面
			presenter.loadCompanyResource();
			return;
		}
		// Only a "result" extra of "1" counts as published. Any "shareArray" images go to a
		// PositionNoticeDialog: ["a","b"] gives a two-item list, while "[]" or malformed JSON
		// shows nothing, with the released flag already set.
		if (requestCode == 514 &&
				resultCode == Activity.RESULT_OK && data != null) {
			//快速发布职位
			String result = data.getStringExtra("result");
			if (!TextUtils.isEmpty(result) && result.equals("1")) {
				UserPrefs.setReleasePosition(true);
				String shareArray = data.getStringExtra("shareArray");
				if (!TextUtils.isEmpty(shareArray)) {
					try {
						JSONArray shareImgArr = new JSONArray(shareArray);
						if (shareImgArr.length() > 0) {
							List<String> shareAdvList = new ArrayList<>();
							for (int i = 0; i < shareImgArr.length(); i++) {
								shareAdvList.add(shareImgArr.optString(i));
							}
							new PositionNoticeDialog(getActivity(), shareAdvList).show();
						}
					} catch (JSONException e) {
						e.getLocalizedMessage();
					}
				}
			}
		}
		// Reached only by request 514 and by codes not matched above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void switchToJobSeeker() {
		// The loading dialog shown here is dismissed by the callback passed to the job-seeker app
		// request.
		showLoading("正在切换...");
		AppSwitchHelper.getInstance().getJobSeekerApp()
				.request(getActivity(), jobSeekerApp -> dismissLoadingDialog());
	}

	private void refreshPosition() {
		if (!UserPrefs.getBindAccount()) {
			showLoginPrompt();
			return;
		}

		// For service type "0" the HR user must already have a released position, otherwise a
		// prompt offers to publish one. With a position, the free-refresh flag and the badge view
		// go to the presenter. Any other service type, including null before loading, opens
		// position management with "0".
		if ("0".equals(serviceType)) {
			if (!UserPrefs.getReleasePosition()) {
				ConfirmDialog2 confirmDialog = new ConfirmDialog2(getActivity(), "当前没有在招职位，请先发布职位", 2);
				confirmDialog.setButtonText("去发布", "取消");
				confirmDialog.show();
				confirmDialog.setConfirmListener(new ConfirmDialog2.ConfirmListener() {

					@Override
					public void onConfirm() {
						// Opens the same publish page as the quick-publish entry, with 514, so a
						// successful publish sets the released flag the check above needs.
						Intent intent = new Intent(getActivity(), X5WebViewActivity.class);
						intent.putExtra("url", AppConfig.getMobileUrl() + "pub_job");
						startActivityForResult(intent, 514);
					}

					@Override
					public void onCancel() {
					}
				});
				return;
			}
			String strRefresh = "1".equals(com.app.lorrera.utils.CommonUtils.getViewTag(freeRefreshView)) ? "1" : "0";
			presenter.bindInterviewButton(strRefresh, freeRefreshView);
		} else {
			CommonUtils.startActivity(getActivity(), PositionManagementActivity.class,
					"freeRefresh", "0");
		}

	}

	private void initData() {
	}

	private void showAdverts(final List<String> imgUrls, final List<String> linkUrls) {
		// A non-empty list starts the carousel with a 3000 ms interval and dot indicators in
		// ovalLayout. Tapping item cur opens linkUrls[cur], so both lists must match in length and
		// order. An empty list hides the whole area.
		if (imgUrls.size() > 0) {
			advAreaLayout.setVisibility(View.VISIBLE);
			advGallery.start(getActivity(), imgUrls, 3000, ovalLayout,
					R.drawable.enp_dot_focused, R.drawable.enp_dot_normal);
			advGallery.setMyOnItemClickListener(cur -> {
				final String url = linkUrls.get(cur);
				CommonUtils.startActivity(getActivity(), X5WebViewActivity.class,
						"url", url);
			});
		} else {
			advAreaLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示绑定企业账号对话框
	 */
	private void showLoginPrompt() {
		BindCompanyAccountDialog bindCompanyAccountDialog = new BindCompanyAccountDialog(getActivity());
		bindCompanyAccountDialog.setBindActionListener(new LoginPromptListener(this));
		bindCompanyAccountDialog.show();
	}

	private void setupBindCompanySpan() {
		String bindCompanyTipsContentStr = noBindCompanyAccountView.getText().toString();
		SpannableString builder = new SpannableString(bindCompanyTipsContentStr);
		ColorClickableSpan bindCompanySpan = new ColorClickableSpan(Color.parseColor("#ffffff"));
		bindCompanySpan.setListener(() -> {
			if (!UserPrefs.getBindAccount()) {
				showLoginPrompt();
			}
		});
		ColorClickableSpan registerAccountSpan = new ColorClickableSpan(Color.parseColor("#ffffff"));
		registerAccountSpan.setListener(() -> {
			String mobileUrl = AppConfig.getMobileUrl();
			CommonUtils.startActivity(getActivity(), X5WebViewActivity.class,
					"url", mobileUrl + "register");
		});
		// Both phrases must appear in the hint text; the span lengths 4 and 6 are the character
		// counts of "点击绑定" and "注册企业账号".
		int startIndex = bindCompanyTipsContentStr.indexOf("点击绑定");
		int registerStartIndex = bindCompanyTipsContentStr.indexOf("注册企业账号");
		builder.setSpan(bindCompanySpan, startIndex, startIndex + 4, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
		builder.setSpan(new UnderlineSpan(), startIndex, startIndex + 4, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
		builder.setSpan(registerAccountSpan, registerStartIndex, registerStartIndex + 6, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
		builder.setSpan(new UnderlineSpan(), registerStartIndex, registerStartIndex + 6, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
		noBindCompanyAccountView.setText(builder);
		// LinkMovementMethod is what lets the clickable spans receive taps inside the TextView.
		noBindCompanyAccountView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void showLoading() {
		showLoadingDialog(getActivity(), "加载中...");
	}

	@Override
	public void dismissLoadingDialog() {
		super.dismissLoadingDialog();
	}

	@Override
	public void showCompanyHeader(String companyStatus,
							   boolean bindAccount, String hrName, String headUrl, String companyName,
							   int complete, boolean haveCom, boolean perfect) {
		// Stored in the shared flag first so refreshMessageDot shows or hides the interview dot to
		// match.
		AppConfig.bindAccount = bindAccount;
		refreshMessageDot();
		if (haveCom) {
			// An empty name or head URL leaves the earlier name, or falls back to the default head
			// image.
			if (!TextUtils.isEmpty(hrName)) {
				hrUserNameView.setText(hrName);
			}
			if (!TextUtils.isEmpty(headUrl)) {
				ImageLoader.getInstance().loadImage(getActivity(), headUrl,
						hrHeadView, R.mipmap.enp_user_img);
			} else {
				hrHeadView.setImageResource(R.mipmap.enp_user_img);
			}
			companyNameView.setVisibility(View.VISIBLE);
			noBindCompanyAccountView.setVisibility(View.GONE);
			companyNameView.setText(companyName);
			// Statuses "0" to "3" each get their own audit icon on the right of the name; any
			// other value keeps whatever icon was there before.
			switch (companyStatus) {
				case "0":
					companyNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.enp_my_audit_not, 0);
					break;
				case "1":
					companyNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.enp_my_audit_success, 0);
					break;
				case "2":
					companyNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.enp_my_audit_conduct, 0);
					break;
				case "3":
					companyNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.enp_my_audit_fail, 0);
					break;
			}
			// Completeness below 80 is shown, e.g. 65 gives "完善度：65%"; 80 and above hides it.
			if (complete < 80) {
				companyInfoPercentView.setVisibility(View.VISIBLE);
				companyInfoPercentView.setText(MessageFormat.format("完善度：{0}%", complete));
			} else {
				companyInfoPercentView.setVisibility(View.GONE);
			}
		} else {
			companyNameView.setVisibility(View.INVISIBLE);
			noBindCompanyAccountView.setVisibility(View.VISIBLE);
			hrUserNameView.setText("未绑定企业");
			hrHeadView.setImageResource(R.mipmap.enp_user_img);
		}
		// The introduce tip depends only on perfect, for bound and unbound companies alike.
		if (perfect) {
			companyIntroduceTipsView.setVisibility(View.GONE);
		} else {
			companyIntroduceTipsView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void showAds(List<String> imgUrls,
								List<String> linkUrls) {
		showAdverts(imgUrls, linkUrls);
	}

	public void refreshMessageDot() {
		// The interview dot follows the shared flag. MainActivity.instance must be set, since the
		// badge refresh goes through it.
		if (AppConfig.bindAccount) {
			interviewNewMsgView.setVisibility(View.VISIBLE);
		} else {
			interviewNewMsgView.setVisibility(View.GONE);
		}
		MainActivity.instance.refreshBadges(5);
	}

	@Override
	public void showCompanyResource(JSONObject result) {
		// Example: refresh_type "1" gives "免费", visible, tag "1". Type "0" with show_wait_refresh
		// "1" gives "待刷新", tag "0". Both "0" gives an empty, invisible badge. Missing keys read as
		// "", giving an empty but visible badge with tag "0".
		String refreshType = result.optString("refresh_type");
		String showWaitRefresh = result.optString("show_wait_refresh");
		freeRefreshView.setText("1".equals(refreshType) ? "免费" :
				("1".equals(showWaitRefresh) ? "待刷新" : ""));
		freeRefreshView.setVisibility(("0".equals(refreshType) &&
				"0".equals(showWaitRefresh)) ? View.INVISIBLE : View.VISIBLE);
		freeRefreshView.setTag("1".equals(refreshType) ? "1" : "0");
		serviceType = result.optString("service_type");
	}

	public void showLoading(String message) {
		showLoadingDialog(getActivity(), "加载中...");
	}

	@Override
	public void hideLoading() {
		super.dismissLoadingDialog();
	}

	@Override
	public void onPermissionResult(Activity activity, List<String> permissions, boolean showPermissionDenied) {
		// The scanner opens only when every requested permission is held, once for each CAMERA
		// entry in the list.
		boolean isAllGranted = com.yanzhenjie.permission.AndPermission.hasPermission(activity, permissions);
		if (isAllGranted) {
			for (String permission : permissions) {
				if (permission.equals(Manifest.permission.CAMERA)) {
					CommonUtils.startActivity(getActivity(), ErWeiMaScanActivity.class);
				}
			}
		}
	}

	@Override
	public void onResume() {
		// Runs on every resume so changes made in other screens show up. The status bar is set up
		// after super, using the top background from rootView, which onCreateView has already
		// built.
		refreshMessageDot();
		presenter.loadCompanyResource();
		super.onResume();
		com.gyf.barlibrary.ImmersionBar
				.with(this)
				.fitsSystemWindows(true)
				.keyboardEnable(false)
				.statusBarColor(R.color.color_4066f3)
				.titleBar(rootView.findViewById(R.id.view_topBg))
				.init();
	}
}
