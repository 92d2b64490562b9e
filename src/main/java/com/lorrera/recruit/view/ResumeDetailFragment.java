/*
 * Shows one resume's detail and runs the recruiter's actions on it: contact, chat, invite,
 * favourite, report, remark, share and mark as unsuitable. onCreateView inflates the layout once,
 * builds the presenter and binds views. loadArguments then reads the "data" map and asks the
 * presenter to load the resume; the presenter answers through showResumeDetail, which fans the
 * JSON out to one bind method per section. bindBasic and bindOther fill the state that the click
 * handlers read: auditMsg (checked by hasBlockNotice), the contact button tag, the phone number
 * and the job and rong ids. Results for the caller go into the host ResumeDetailSlideActivity's
 * resultMap and are handed back by goBack.
 */
package com.lorrera.recruit.view;

import com.app.lorrera.activity.PLVideoTextureActivity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.ResumeDetailPresenter;
import com.lorrera.recruit.utils.AppConfig;
import com.lorrera.recruit.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.LogUtils;
import com.lorrera.recruit.utils.ModelFactory;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.contract.ResumeDetailView;
import com.lorrera.recruit.widget.ActiveTimePopup;
import com.app.lorrera.widget.AutoLineFeedWidget;
import com.lorrera.recruit.widget.ConfirmDialog2;
import com.app.lorrera.widget.HighlightTextView;
import com.lorrera.recruit.widget.MarkPopup;
import com.lorrera.recruit.widget.MoreMenuDialog;
import com.lorrera.recruit.widget.ResumeReportDialog;
import com.lorrera.recruit.widget.ShareDialog;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简历详情 fragment
 */
public class ResumeDetailFragment extends BaseFragment implements View.OnClickListener, ResumeDetailView, MoreMenuDialog.MoreMenuListener {

	// 顶部个人信息
	private TextView nameText, peopleNameText, warnMsgText, uploadInfoText, showNoticeText, notMatchText,
			salaryText;
	private ImageView headerImage, sexImage, moreIcon, sendResumeIcon;
	private RatingBar ratingBar;
	private HighlightTextView baseInfoText, addressText, intentionJobText, hopeIndustryText,
			hopeAddressText, vocationLevelText, appraiseText;
	private View notMatchLine;

	// 区域布局
	private RelativeLayout bottomButtonArea, applyBlueCollarArea, uploadInfoArea, chatArea;
	private ScrollView scrollView;
	private LinearLayout jobIntentArea, workArea, eduArea, appraiseArea, lifePhotosArea, projectArea,
			languageArea, skillArea, certificateArea, workContentArea, historyArea, achievementPhotosArea,
			videoArea, winningArea, pictureResumeArea, resumeFileArea;// 意向岗位\工作经历\教育经历\个人评价\生活照\项目经验\语言技能\技能特长\荣誉证书\工作业绩\历史记录
	private AutoLineFeedWidget pictureResumeWidget, achievementWidget, videoWidget, pictureResumeListWidget;// 生活照\工作业绩\自我介绍\图片简历

	// 底部按钮
	private TextView loginNoticeText, contactButton, chatButton;
	private View rootView;
	private ResumeDetailPresenter presenter;// 逻辑控制器
	
	// 其他信息
	private HashMap<String, String> data = new HashMap<>();// 简历列表传递过来的数据
	/**
	 * Seeded by bindBasic from is_fav and is_report. isFavorite is then toggled by
	 * onFavoriteChanged, and isReported is set by onReportSuccess; both are handed to
	 * MoreMenuDialog each time it opens.
	 */
	private boolean isFavorite = false, isReported = false;// 是否已收藏, 是否已经举报
	/**
	 * The ids from resumeId to recommendId start as empty strings and are concatenated into URLs
	 * and passed to the presenter. The later strings stay null until loadArguments, bindBasic or
	 * bindOther assigns them.
	 */
	private String resumeId = "", applyId = "", inviteId = "", sourceId = "", refId = "", personId = "",
			mobilePhone = "", jobId = "", rongId = "", rongName = "", rongImage = "", recommendId = "",
			outAreaWord, resumeSource, jobStateText, activeTime, searchResumeKeyword, releaseJobId, releaseJobName,
			releaseJobFlag, email, msgTemplate, auditMsg, isShowChart;// isShowChart 为1时点击聊一聊直接返回上一页
	/**
	 * Filled from the detail response in bindDetail; bottomButtonList is replaced by a pruned copy
	 * whenever updateBottom runs.
	 */
	private JSONArray bottomButtonList = null, markList = null, reportList = null, historyArray = null, chatJobs = null;
    /**
     * isShowLinkWay stays "0" until bindOther copies is_show_linkway; "1" opens the invite page
     * directly and lets notMatchText show.
     */
    private String isShowLinkWay = "0", positionValue = "";// positionValue 简历在列表中的位置
    private JSONObject shareJson = null;

	/**
	 * Passed as the highlight word to every HighlightTextView binder. loadArguments sets it from
	 * the resume source, and bindDetail falls back to the server's default job name only while it
	 * is still empty.
	 */
	public String searchKeyword = "";
	private ActiveTimePopup activeTipPopup;// 最近活跃时间提醒
	/**
	 * hasActiveTime is true when bindBasic finds a non-empty active time and decides whether the
	 * active-time popup is shown on visibility. isNotRecentlyOnline makes the chat button suggest
	 * a phone call first.
	 */
	private boolean hasActiveTime = false, isNotRecentlyOnline = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view tree and presenter are built only on the first call and then reused, so bound
		// views survive a later onCreateView.
		if (rootView == null) {
			rootView = LayoutInflater.from(getActivity()).inflate(R.layout.enp_fragment_resume_detail, null);
			
			// model presenter
			presenter = ModelFactory.getInstance().createResumeDetailPresenter();
			presenter.init(this, getActivity());
			
			// 绑定控件, 设置相关功能
			bindViews();
		}
		// A cached root may still be attached to the container from the previous creation, and
		// Android refuses to add a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		
		// 加载参数
		loadArguments();
		return rootView;
	}

	private void bindViews() {
		// Base-class setup for the loading and error views that showState later drives through
		// setLoadingState.
		initLoadingViews(rootView);

		// title views
		nameText = (TextView) rootView.findViewById(R.id.tv_resume_name);
		peopleNameText = (TextView) rootView.findViewById(R.id.tv_resumePeopleName);
		ratingBar = (RatingBar) rootView.findViewById(R.id.ratingBar);
		baseInfoText = (HighlightTextView) rootView.findViewById(R.id.tv_userBaseInfo);
		addressText = (HighlightTextView) rootView.findViewById(R.id.tv_address);
		headerImage = (ImageView) rootView.findViewById(R.id.iv_header);
		sexImage = (ImageView) rootView.findViewById(R.id.iv_sex);
		// findView and findViewClickable are base-class helpers. The views registered here as
		// clickable, together with those given setOnClickListener(this) below, all route to
		// onClick.
		warnMsgText = (TextView) findView(rootView, R.id.tv_warnMsg);
		uploadInfoText = (TextView) findViewClickable(rootView, R.id.tv_uploadInfo, true);
		showNoticeText = (TextView) findView(rootView, R.id.tv_showNotice);
		notMatchText = (TextView) findViewClickable(rootView, R.id.tv_notMatch, true);
		notMatchLine = findView(rootView, R.id.view_notMatchLine);

		// 设置scrollview
		scrollView = (ScrollView) rootView.findViewById(R.id.scrollview);

		// 底部信息
		bottomButtonArea = (RelativeLayout) rootView.findViewById(R.id.rl_bottomBtn);
		workContentArea = (LinearLayout) rootView.findViewById(R.id.ll_workContentArea);

		// 意向岗位
		jobIntentArea = (LinearLayout) rootView.findViewById(R.id.jobIntentArea);
		intentionJobText = (HighlightTextView) rootView.findViewById(R.id.tv_intentionJob);
		hopeIndustryText = (HighlightTextView) rootView.findViewById(R.id.tv_hopehangye);
		hopeAddressText = (HighlightTextView) rootView.findViewById(R.id.tv_hopeAddress);
		vocationLevelText = (HighlightTextView) rootView.findViewById(R.id.tv_vocationLevel);
		loginNoticeText = (TextView) findView(rootView, R.id.tv_loginNotice);
		salaryText = (TextView) findView(rootView, R.id.tv_salaryAndState);
		uploadInfoArea = (RelativeLayout) findView(rootView, R.id.rl_uploadInfoArea);

		// 个人评价
		appraiseArea = (LinearLayout) rootView.findViewById(R.id.ll_appraiseArea);// 整个区域布局
		appraiseText = (HighlightTextView) rootView.findViewById(R.id.tv_appreaise);// 描述信息

		// 工作经验
		workArea = (LinearLayout) rootView.findViewById(R.id.ll_workArea);

		// 奖惩信息
		winningArea = (LinearLayout) findViewClickable(rootView, R.id.ll_winningArea, false);// 整个区域布局
		eduArea = (LinearLayout) rootView.findViewById(R.id.eduArea);// 教育经历
		videoArea = (LinearLayout) rootView.findViewById(R.id.resumeVideoArea);// 自我介绍
		resumeFileArea = (LinearLayout) rootView.findViewById(R.id.ll_resumeFileArea);// 简历文件名
		lifePhotosArea = (LinearLayout) rootView.findViewById(R.id.lifePhotosArea);// 生活照
		projectArea = (LinearLayout) rootView.findViewById(R.id.projectArea);// 项目经验
		languageArea = (LinearLayout) rootView.findViewById(R.id.languageArea);// 语言技能
		skillArea = (LinearLayout) rootView.findViewById(R.id.skillArea);// 技能特长
		certificateArea = (LinearLayout) rootView.findViewById(R.id.certificateArea);// 荣誉证书
		historyArea = (LinearLayout) rootView.findViewById(R.id.ll_historyInfoArea);// 历史记录
		achievementPhotosArea = (LinearLayout) rootView.findViewById(R.id.ll_achievementPhotosArea);// 工作业绩图片区域
		pictureResumeArea = (LinearLayout) rootView.findViewById(R.id.ll_pictureResumeArea);// 图片简历
		pictureResumeWidget = (AutoLineFeedWidget) rootView.findViewById(R.id.autoLineFeedWidgetPictureResume);// 生活照
		achievementWidget = (AutoLineFeedWidget) rootView.findViewById(R.id.autoLineFeedWidget_achievement);// 工作业绩图片
		videoWidget = (AutoLineFeedWidget) rootView.findViewById(R.id.videoAutoLineFeedWidget);// 自我介绍
		pictureResumeListWidget = (AutoLineFeedWidget) rootView.findViewById(R.id.al_pictureResume);// 图片简历
		applyBlueCollarArea = (RelativeLayout) rootView.findViewById(R.id.rl_applyBlueCollar);

		// bottom views
		chatArea = (RelativeLayout) rootView.findViewById(R.id.rl_chat);
		rootView.findViewById(R.id.iv_back).setOnClickListener(this);
		contactButton = (TextView) rootView.findViewById(R.id.tv_getContactInfo);
		contactButton.setOnClickListener(this);
		rootView.findViewById(R.id.tv_invite).setOnClickListener(this);
		chatButton = (TextView) rootView.findViewById(R.id.tv_chat);
		chatButton.setOnClickListener(this);
		moreIcon = (ImageView) findViewClickable(rootView, R.id.iv_getMore, true);
		sendResumeIcon = (ImageView) findViewClickable(rootView, R.id.iv_sendResume, true);

		// Hidden until bindOther finds that contact details are shown.
		notMatchText.setVisibility(View.GONE);
		notMatchLine.setVisibility(View.GONE);
	}

	/**
	 * 初始加载的传递参数
	 */
	@SuppressWarnings("unchecked")
	private void loadArguments() {
		try {
			// State 1 hides the content and bottom bar while the request is outstanding; if the
			// bundle is absent nothing else happens and that state remains.
			showState(1, "");
			Bundle bundle = getArguments();
			if (bundle != null) {
				// The caller passes a serialized HashMap under "data". The same map object is
				// later sent to the presenter, so the entries added below travel with the request.
				data = ((HashMap<String, String>) bundle.getSerializable("data"));
				// A null or empty map shows state 3 with a not-found message instead of loading.
				if (data != null && !data.isEmpty()) {
					// 获取参数
					resumeId = CommonUtils.getMapValue(data, "resume_id");
					applyId = CommonUtils.getMapValue(data, "apply_id");
					inviteId = CommonUtils.getMapValue(data, "invite_id");
					positionValue = CommonUtils.getMapValue(data, "position");
					isShowChart = CommonUtils.getMapValue(data, "isShowChart");
					recommendId = CommonUtils.getMapValue(data, "recommend_id");
					releaseJobId = CommonUtils.getMapValue(data, "releaseJobId");
					resumeSource = CommonUtils.getMapValue(data, "resumeSource");
					releaseJobName = CommonUtils.getMapValue(data, "releaseJobName");
					releaseJobFlag = CommonUtils.getMapValue(data, "releaseJobFlag");
					searchResumeKeyword = CommonUtils.getMapValue(data, "searchResumeKeyword");

					// 聊一聊所需职位ID
					data.put("chat_job_id", releaseJobId);// 如果是从外面传入的职位id就使用，否则默认由服务端进行默认选项的选择

					// 设置关键字
					if(TextUtils.equals(resumeSource, "1") || TextUtils.equals(resumeSource, "3")) {
						// 职位简历\简历推荐所用的职位名称作为搜索关键字
						searchKeyword = releaseJobName;
					} else if(TextUtils.equals(resumeSource, "2")) {
						// 简历搜索的关键字
						searchKeyword = searchResumeKeyword;
						data.put("search_keyword", searchKeyword);
					}
					
					// 加载简历内容
					presenter.loadResumeDetail(data);
				} else {
					showState(3, "对不起没找到你要的简历");
				}
			}
		} catch (Exception e) {
			// Any failure while reading arguments, such as a wrong type under "data", falls back
			// to the empty-state message.
			showState(3, "暂无信息");
			e.getLocalizedMessage();
		}
	}

	/**
	 * 绑定基本信息
	 */
	private void bindDetail(final JSONObject data) {
		try {
			// The section binders cast getActivity() and inflate layouts, so the whole bind is
			// skipped when the fragment is no longer attached.
			if (isAdded()) {
				// 回调中标记为已看
				if (getUserVisibleHint()) {
					CommonUtils.viewedResumes.put(resumeId, resumeId);
					if (presenter != null) {
						presenter.markResumeRead(resumeId, applyId);
					}
				}
				((ResumeDetailSlideActivity) getActivity()).resultMap.put("position", positionValue);
				
				if (data != null) {
					// 如果之前未从外面传入已选岗位id与岗位名，由服务端选择默认聊一聊的岗位
					// 获取服务端默认的岗位
					JSONObject chatJob = data.optJSONObject("chat_job_info");
					// The server's default job replaces both name and id when either one is
					// missing, so the pair always comes from a single source.
					if(chatJob != null && (TextUtils.isEmpty(releaseJobId) ||
							TextUtils.isEmpty(releaseJobName))) {
						releaseJobName = chatJob.optString("station"); 
						releaseJobId = chatJob.optString("job_id");
						if(TextUtils.isEmpty(searchKeyword)) {
							// 默认以服务端所返回的岗位为搜索关键字
							searchKeyword = releaseJobName;
						}
					}
					
					// 基本信息
					bindBasic(data.optJSONObject("basic_data"));
					
					// 意向岗位
					bindExp(data.optJSONObject("exp"));
					
					// 个人评价
					bindAppraise(data.optString("resume_top_desc"));
					
					// 工作经验
					bindWorks(data.optJSONArray("resume_works"));
					
					// 教育经历
					bindEducation(data.optJSONArray("resume_edus"), data.optJSONArray("resume_trains"));
					
					// 项目经验
					bindProjects(data.optJSONArray("resume_projects"));
					
					// 语言技能
					bindLanguages(data.optJSONArray("resume_languages"));
					
					// 技能特长
					bindSkills(data.optJSONArray("resume_skills"));
					
					// 荣誉证书
					bindWinning(data.optJSONArray("winning_list"));
					bindCertificates(data.optJSONArray("resume_certificates"));
					
					// 自我介绍
					bindVideos(data.optJSONArray("resume_video"));
					
					// 生活照
					bindLifePhotos(data.optJSONArray("resume_albums"));
					
					// 工作业绩
					bindAchievements(data.optJSONArray("resume_achievements"));
					
					// 图片简历
					bindPictureResume(data.optJSONObject("annex_data"));
					
					// 历史记录
					bindHistory(historyArray = data.optJSONArray("history_list"));
					
					// 其他信息
					bindOther(data.optJSONObject("other_data"));
					
					// 赋值融云
					bindRong(data.optJSONObject("rong_data"));

					// 赋值
					markList = data.optJSONArray("mark_data");// 标记信息
					// These lists are only stored here; they are read later by the more menu, the
					// report dialog, share and openChat.
					reportList = data.optJSONArray("report_data");// 举报信息
					bottomButtonList = data.optJSONArray("bottom_botton2");// 底部信息
					shareJson = data.optJSONObject("share_data");// 分享信息
					chatJobs = data.optJSONArray("chat_jobs");// 岗位信息

					// 显示内容
					showState(2, "");
				} else {
					showState(3, "暂无信息");
				}
			}
		} catch (Exception e) {
			e.getLocalizedMessage();
			showState(3, "对不起,没找到你要的信息");
		}
	}

	@Override
	public void onClick(View view) {
		// The base class handles the click first; this method then dispatches on the view id.
		super.onClick(view);
		int viewId = view.getId();
		if (viewId == R.id.iv_back) {
			goBack();
		} else if (viewId == R.id.tv_getContactInfo) {// 联系简历
			contactResume();
		} else if (viewId == R.id.tv_invite) {// 邀请
			// While an audit message exists, invite is refused with that message.
			if(hasBlockNotice()) {
    			return;
    		}
			
			// 已显示联系方式则直接打开邀请页面，否则先通过presenter获取
			if (isShowLinkWay.equals("1")) {
				Intent mIntent = new Intent(getActivity(), X5WebViewActivity.class);
				mIntent.putExtra("url", AppConfig.getMobileUrl() + "invite&resume_id=" + resumeId + "&apply_id=" + applyId);
				startActivityForResult(mIntent, 513);
			} else {
				// Otherwise the presenter fetches contact first, tagged "invite" to match the
				// branch in onResumeDownloaded.
				presenter.downloadResume(resumeId, "check", "invite", recommendId);
			}
		} else if (viewId == R.id.tv_chat) {// 聊一聊
			// isShowChart "1" means this page was opened from a chat, so the button only goes back
			// and skips the audit, area and online checks.
			if(TextUtils.equals("1", isShowChart)) {
				// 直接返回上一页，此时不进行拦截检测
				goBack();
				return;
			}else if(hasBlockNotice()) {
				return;
			} else if(!TextUtils.isEmpty(outAreaWord)) {
				ToastUtils.showToast(outAreaWord);
				return;
			} else if(isNotRecentlyOnline) {
				// For candidates not seen online recently the dialog offers a phone call as the
				// confirm action and still lets the user chat through the cancel action.
				ConfirmDialog2 confirmDialog = new ConfirmDialog2(getActivity(), "求职者近期未在线，拨打电话效率更高哦~", 2);
				confirmDialog.setButtonText("打电话", "立即沟通");
				confirmDialog.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
					
					@Override
					public void onConfirm() {
						contactResume();
					}
					
					@Override
					public void onCancel() {
						presenter.getChatPay(resumeId, "0", () -> openChat());
					}
				});
				confirmDialog.show();
				return;
			}
			
			// 传入聊天所需参数
			presenter.getChatPay(resumeId, "0", () -> openChat());
		} else if (viewId == R.id.iv_getMore) {
			// The dialog gets the current button list and favourite/report flags. State changed by
			// updateBottom, onFavoriteChanged or onReportSuccess shows on the next open.
			MoreMenuDialog moreMenu = new MoreMenuDialog(getActivity(), bottomButtonList, isFavorite, isReported);
			moreMenu.setAuditMessage(auditMsg);
			moreMenu.setMenuListener(this);
			moreMenu.show();
		} else if (viewId == R.id.iv_sendResume) {
			sendResume();
		} else if (viewId == R.id.tv_uploadInfo) {// 审核不通过
			// Opens the company audit page from the audit notice bar that bindBasic shows when
			// audit_data code is "1".
			CommonUtils.startActivity(getActivity(), X5WebViewActivity.class, "url", AppConfig.getMobileUrl() + "company_audit");
		} else if (viewId == R.id.tv_notMatch) {
			// 有审核提示时只提示，否则确认后标记为不合适
    		if(!TextUtils.isEmpty(auditMsg)) {
    			ToastUtils.showToast(auditMsg);
    		} else {
    			ConfirmDialog2 confirmDialog = new ConfirmDialog2(getActivity(), "确定该简历不符合应聘职位的要求，不需要参加面试？", 2);
        		confirmDialog.setButtonText("确定", "取消");
        		confirmDialog.show();
        		confirmDialog.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
					
					@Override
					public void onConfirm() {
						// 不符合
						presenter.setUnsuitable(rongId);
					}
					
					@Override
					public void onCancel() {
					}
				});
    		}
		}
	}

	/**
	 * Activity结果回调
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The four request codes are handled independently. Only the interview result returns
		// early; the others each check their own code.
		super.onActivityResult(requestCode, resultCode, data);

		// 约面试
		if (requestCode == 1380 && resultCode == Activity.RESULT_OK) {
			updateStatus("-1");
			updateBottom(3);
			return;
		}
		
		// 选择岗位
		if(requestCode == 85 && resultCode == Activity.RESULT_OK) {
			// A non-empty jobId makes the chat branch of onResumeDownloaded send straight to this job
			// instead of going through openChat.
			jobId = data.getStringExtra("job_id");
		}

		// web邀请
		if (requestCode == 513 && resultCode == Activity.RESULT_OK) {
			updateBottom(2);
			updateStatus("-1");
		}
		
		// 备注
		if(requestCode == 1385 && data != null) {
			try {
				String markData = data.getStringExtra("mark");
				if(!TextUtils.isEmpty(markData)) {
					if(historyArray == null) {
						historyArray = new JSONArray();
					}
					
					// 新备注插入到历史记录的最前面
					JSONObject json = new JSONObject(markData);
					// Grows the array by one slot. The loop then shifts each entry one step toward
					// the end, starting from the back so nothing is overwritten before it is
					// copied. For [A, B]: append gives [A, B, x]; i=2 gives [A, B, B]; i=1 gives
					// [A, A, B]; putting the new entry at 0 gives [N, A, B].
					historyArray.put(new Object());
					
					for(int i = historyArray.length() - 1; i > 0 ; i--) {
						historyArray.put(i, historyArray.optJSONObject(i - 1));
					}
					historyArray.put(0, json);
					// Rebinding resets the history to its collapsed view of two entries whenever
					// more than two exist.
					bindHistory(historyArray);
				}
			} catch (Exception e) {
				e.getLocalizedMessage();
			}
		}
	}

	// 底部按钮动作
	/**
	 * 联系简历
	 */
	private void contactResume() {
		// Every contact path is refused while an audit message exists.
		if(hasBlockNotice()) {
			return;
		}
		
		// The contact button's tag, set in bindOther, selects the action: 1 dial, 2 email notice,
		// 3 no contact, 4 fetch the number through the presenter, 5 fetch the resume tagged
		// "phone" to match onResumeDownloaded. A missing tag does nothing.
		String str = "";
		if (contactButton.getTag() != null) {
			str = contactButton.getTag().toString();
		}
		// 如果是电话
		if (str.equals("1") && !TextUtils.isEmpty(mobilePhone)) {
			// 电话联系
			Uri telUri = Uri.parse("tel:" + mobilePhone);
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			Intent callIntent = new Intent(Intent.ACTION_DIAL, telUri);
			getActivity().startActivity(callIntent);
		} else if (str.equals("2")) {
			showMessageDialog(getActivity(), "该简历没有联系电话,请通过邮件联系:" + email);
		} else if (str.equals("3")) {
			ToastUtils.showToast("暂无联系方式");
		} else if (str.equals("4")) {// 获取联系方式
			// Tag "4" needs a number from bindOther; getContactWay also receives the button so the
			// presenter can act on the view itself.
			if (TextUtils.isEmpty(mobilePhone)) {
				ToastUtils.showToast("暂无联系方式");
			} else {
				presenter.getContactWay(contactButton, personId, applyId, mobilePhone);
			}
		} else if (str.equals("5")) {// 未知联系方式，网络加载
			presenter.downloadResume(resumeId, "check", "phone", recommendId);
		}
	}

	/**
	 * 开始聊天
	 */
	private void openChat() {
		// chatJobs holds the company's open jobs from chat_jobs; without any open job the chat
		// cannot start.
		if(chatJobs == null || chatJobs.length() == 0) {
			ToastUtils.showToast("当前无在招职位，无法使用聊一聊");
			return;
		}
		
		// With a job already known, from the arguments or from the server default, the chat
		// message is sent right away with that job and the template text from bindOther.
		if (!TextUtils.isEmpty(releaseJobId)) {
			presenter.sendResumeChat(rongId, rongName, rongImage, releaseJobId, resumeId, applyId, releaseJobName, msgTemplate);
			
			msgTemplate = "";// 清空，防止再次跳转到聊一聊对话框时重复发送消息
		} else {
			// The user picks one of the open jobs on its own screen, which opens the chat about it and
			// hands the job back (request 85).
			Intent intent = new Intent(getActivity(), ResumeDetailChatJobActivity.class);
			intent.putExtra("targetId", rongId);
			intent.putExtra("targetName", rongName);
			intent.putExtra("targetUrl", rongImage);
			intent.putExtra("resumeId", resumeId);
			intent.putExtra("applyId", applyId);
			intent.putExtra("jobId", jobId);
			startActivityForResult(intent, 85);
		}
	}

	/**
	 * 存在审核提示时进行提示并拦截操作
	 * @return 是否已拦截
	 */
	private boolean hasBlockNotice() {
		// auditMsg comes from audit_data in bindBasic. Invite, chat, contact and send-resume all
		// call this check before acting, and the not-suitable click shows the same message itself.
		if (!TextUtils.isEmpty(auditMsg)) {
			ToastUtils.showToast(auditMsg);
			return true;
		} else {
			return false;
		}
	}

	// 重写父类方法
	@Override
	public void favorite() {
		// Called from MoreMenuDialog. An existing favourite is removed after confirmation with
		// empty mark fields. The flag is flipped only when the presenter reports success through
		// onFavoriteChanged.
		if (isFavorite) { // 取消收藏
			ConfirmDialog2 confirmDialog = new ConfirmDialog2(getActivity(), "是否取消收藏", 2);
			confirmDialog.setButtonText("确定","取消");
			confirmDialog.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
				@Override
				public void onCancel() {
				}

				@Override
				public void onConfirm() {
					presenter.favoriteResume(isFavorite, "", "", resumeId);
				}
			});
			confirmDialog.show();
		} else { // 显示标记弹窗
			// Adding a favourite first asks for a mark from the server's mark list, shown with the
			// candidate's name, and sends the chosen mark id and remark together.
			MarkPopup markPopup = new MarkPopup(getActivity(), markList, nameText.getText().toString(), new MarkPopup.MarkListener() {
				
				@Override
				public void onMarked(String markId, String remark) {
					presenter.favoriteResume(isFavorite, markId, remark, resumeId);
				}
			});
			markPopup.show();
		}
	}

	@Override
	public void share() {
		// Does nothing when the response had no share_data; the four share fields are read from
		// the keys exactly as written.
		if (shareJson != null) {
			ShareDialog dialog = new ShareDialog(getActivity(), "", shareJson.optString("share_tile"), shareJson.optString("share_img"), shareJson.optString("share_desc"), shareJson.optString("share_link"));
			dialog.show();
		}
	}

	@Override
	public void report() {
		// isReported comes from is_report and from onReportSuccess; a second report is refused
		// locally.
		if (isReported) {
			new ConfirmDialog2(getActivity(), "您已举报过该简历了,我们会仔细核实", 1).show();
		} else {
			ResumeReportDialog resumeReportDialog = new ResumeReportDialog(getActivity(), reportList, new ResumeReportDialog.OnReportSelectedListener() {
				@Override
				public void onReportSelected(String selectedId) {
					// The report is sent with the id picked from report_data; the presenter
					// confirms it through onReportSuccess.
					presenter.reportResume(selectedId, resumeId);
				}
			});
			resumeReportDialog.show();
		}

	}

	@Override
	public void remark() {
		//标记备注回调处理，在onActivityResult 处进行动态填充
		Intent webView = new Intent(getActivity(), X5WebViewActivity.class);
		// The web remark page hands back the new entry as a "mark" extra, which onActivityResult
		// inserts into the history.
		webView.putExtra("url", AppConfig.getMobileUrl() + "remark&resume_id=" + resumeId);
		startActivityForResult(webView, 1385);
	}

	@Override
	public void inviteInterview() {
		// 跳转到约面试
		Intent inviteIntent = new Intent(getActivity(), ResumeDetailInviteInterview.class);
		inviteIntent.putExtra("resume_id", resumeId);
		inviteIntent.putExtra("apply_id", applyId);
		inviteIntent.putExtra("invite_id", inviteId);
		// A successful return on request 1380 is handled in onActivityResult.
		startActivityForResult(inviteIntent, 1380);
	}
	
	

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onFavoriteChanged() {
		// Toggles instead of reading a server value, so it relies on exactly one call per
		// successful favourite or unfavourite.
		isFavorite = !isFavorite;
	}

	@Override
	public void onReportSuccess() {
		isReported = true;
	}

	@Override
	public void onResumeDownloaded(JSONObject response, String from) {
		// Called after the presenter has fetched contact details; from is "phone", "invite" or
		// "chat" and selects the action to resume. A null response leaves everything unchanged.
		if (response != null) {
			try {
				// 数据绑定
				response.put("is_show_linkway", "1");
				response.put("has_get_linkway", "1");
				bindOther(response);// 更新联系方式视图
				if (from.equals("phone")) {// 拨打电话
					// mobilePhone here is the number bindOther has just read from this response.
					Uri telUri = Uri.parse("tel:" + mobilePhone);
					Intent callIntent = new Intent(Intent.ACTION_DIAL, telUri);
					getActivity().startActivity(callIntent);
				} else if (from.equals("invite")) {// 邀请面试
					Intent mIntent = new Intent(getActivity(), X5WebViewActivity.class);
					mIntent.putExtra("url", AppConfig.getMobileUrl() + "invite&resume_id=" + resumeId + "&apply_id=" + applyId);
					startActivityForResult(mIntent, 513);
				} else if (from.equals("chat")) {// 聊一聊
					// jobId is the job_id that bindOther has just copied from this response. When
					// it is empty the normal openChat flow runs; otherwise the chat is sent for
					// that job.
					if(TextUtils.isEmpty(jobId)) {
						openChat();
					} else {
						presenter.sendResumeChat(rongId, rongName, rongImage, jobId, resumeId, applyId, releaseJobName, msgTemplate);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void operate(final int bottomId) {
		// The bottom id comes from the more menu; no share JSON is passed, unlike sendResume.
		presenter.setDefaultBottom(bottomId, resumeId, applyId, inviteId, sourceId, refId, null);
	}

	@Override
	public void requestMore() {
		// Type 4, anchored on the more icon; the empty string and null arguments are passed as
		// they stand.
		presenter.showInterviewResult(moreIcon, 4, resumeId, applyId, inviteId, "", refId, null);
	}

	public void reload() {
		// Shows the loading state again and requests the resume with the same arguments.
		loadArguments();
	}

	public void sendResume() {// 发送简历
		if(hasBlockNotice()) return;
		// Bottom action 7 carries the share data as a JSON string, or null when the response had
		// none.
		presenter.setDefaultBottom(7, resumeId, applyId, inviteId, sourceId, refId, shareJson != null ? shareJson.toString() : null);
	}

	/**
	 * 加载历史记录
	 * 
	 * @param data
	 */
	private void bindHistory(final JSONArray data) {
		try {
			// An empty or missing list hides the whole history section.
			if (data != null && data.length() > 0) {
				historyArea.setVisibility(View.VISIBLE);
				final LinearLayout container = (LinearLayout) rootView.findViewById(R.id.ll_historyTotal);
				final LinearLayout moreLay = (LinearLayout) rootView.findViewById(R.id.ll_historyMore);
				final TextView moreText = (TextView) rootView.findViewById(R.id.tv_historyMore);
				container.removeAllViews();
				// More than two entries start collapsed at two. A false tag on the "more" row
				// records the collapsed state for its click handler.
				if (data.length() > 2) {
					moreLay.setVisibility(View.VISIBLE);
					moreLay.setTag(false);
					fillHistory(2, data, container);
				} else {
					moreLay.setVisibility(View.GONE);
					fillHistory(data.length(), data, container);
				}

				moreLay.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A false tag expands to all entries with an up arrow. A true tag, or no
						// tag at all, collapses back to two with a down arrow. Both paths clear
						// the container before refilling it.
						if (v.getTag() != null && !(Boolean) v.getTag()) {
							moreLay.setTag(true);
							container.removeAllViews();
							Drawable drawable = getResources().getDrawable(R.mipmap.enp_arrow_up_icon);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							moreText.setCompoundDrawables(null, null, drawable, null);
							moreText.setCompoundDrawablePadding(6);
							fillHistory(data.length(), data, container);
						} else {
							moreLay.setTag(false);
							container.removeAllViews();
							Drawable drawable = getResources().getDrawable(R.mipmap.enp_mod_btn_lowe);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							moreText.setCompoundDrawables(null, null, drawable, null);
							moreText.setCompoundDrawablePadding(6);
							fillHistory(2, data, container);
						}
					}
				});

			} else {
				historyArea.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// Any failure while building the list hides the section rather than leaving it half
			// filled.
			historyArea.setVisibility(View.GONE);
			e.printStackTrace();
		}
	}

	/**
	 * 填充历史记录内容
	 * 
	 * @param num
	 * @param ary
	 * @param container
	 */
	private void fillHistory(int num, JSONArray ary, LinearLayout container) {
		// Callers pass either 2 or the array length, and 2 only when the array is longer than two,
		// so the index stays in range.
		for (int i = 0; i < num; i++) {
			JSONObject json = ary.optJSONObject(i);
			View item = newHistoryItem();
			TextView time = (TextView) item.findViewById(R.id.tv_historyTime);
			TextView position = (TextView) item.findViewById(R.id.tv_historyPosition);
			time.setText(json.optString("time"));
			position.setText(json.optString("content"));
			container.addView(item);
		}
	}

	// 填充头部内容
	@SuppressLint("SetTextI18n")
	private void bindBasic(final JSONObject data) {
		try {
			// length() counts keys, so an object with two keys or fewer is treated as having no
			// basic data and the header is left untouched.
			if (data != null && data.length() > 2) {
				// Anything other than "1", including a missing key, counts as not recently online.
				isNotRecentlyOnline = !TextUtils.equals(data.optString("near_login_app"), "1");
				personId = data.optString("person_id");
				nameText.setText(data.optString("user_name"));
				String sex = data.optString("sex_text").trim();
				// Only the exact text "男" selects the male icon; an empty or other value falls
				// back to the female icon, and the default avatar below follows the same rule.
				sexImage.setImageResource("男".equals(sex) ? R.mipmap.enp_resume_boy_icon : R.mipmap.enp_resume_girl_icon);
				peopleNameText.setText(data.optString("user_name"));
				// A missing or non-numeric resume_level makes Float.valueOf throw; the catch then
				// skips every field below.
				ratingBar.setRating(Float.valueOf(data.optString("resume_level")));// 星级评分
				
				// 基础信息
				String age = data.optString("age");
				String degree = data.optString("degree");
				String workYear = data.optString("work_year");
				String stature = data.optString("stature");// 身高
				String avoirdupois = data.optString("avoirdupois");// 体重

				// Joins the non-empty parts with " · ", adding a separator only once the builder
				// already holds text. For work year "3年", degree "本科", empty age, stature "175cm"
				// and no weight the result is "3年 · 本科 · 175cm".
				StringBuilder baseBuilder = new StringBuilder();
				baseBuilder.append(workYear);
				if (!TextUtils.isEmpty(degree)) {
					baseBuilder.append(baseBuilder.length() > 0 ? " · " : "").append(degree);
				}
				if (!TextUtils.isEmpty(age)) {
					baseBuilder.append(baseBuilder.length() > 0 ? " · " : "").append(age);
				}
				if (!TextUtils.isEmpty(stature)) {
					baseBuilder.append(baseBuilder.length() > 0 ? " · " : "").append(stature);
				}
				if (!TextUtils.isEmpty(avoirdupois)) {
					baseBuilder.append(baseBuilder.length() > 0 ? " · " : "").append(avoirdupois);
				}
				baseInfoText.setHighlightText(baseBuilder.toString(), searchKeyword);

				// 地址
				String address = data.optString("cur_area_name");
				// The text always gets the prefix, but the line is hidden when the address itself
				// is empty.
				addressText.setHighlightText("现居地: " + address, searchKeyword);
				addressText.setVisibility(TextUtils.isEmpty(address) ? View.GONE : View.VISIBLE);

				// 判断是否是已经收藏
				isFavorite = data.optString("is_fav").equals("1");
				// 是否已经被举报
				isReported = data.optString("is_report").equals("1");

				// set Header
				String photo = data.optString("photo");
				// audit_data drives the audit notice. Code "1" shows the notice bar, and a
				// non-empty audit_msg makes hasBlockNotice refuse the main actions.
				JSONObject auditJson = data.optJSONObject("audit_data");
				uploadInfoArea.setVisibility("1".equals(auditJson.optString("code")) ? View.VISIBLE : View.GONE);
				auditMsg = auditJson.optString("audit_msg");
				warnMsgText.setText(auditJson.optString("content"));
				final String msg = auditJson.optString("title");
				uploadInfoText.setText(msg);
				uploadInfoText.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);

				// Header
				int defaultHead = sex.equals("男") ? R.mipmap.enp_head_male_icon : R.mipmap.enp_head_female_icon;
				// With a photo, the small image is loaded over the gender default and tapping
				// opens the large version; without one only the default is shown.
				if (!TextUtils.isEmpty(photo)) {
					final String big_photo = data.optString("big_photo");
					final String photoUrl = data.optString("photo");
					ImageLoader.getInstance().loadImage(getActivity(), photoUrl, headerImage, defaultHead);
					headerImage.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							LookAtTheBigPictureActivity.launchSingle(getActivity(), photoUrl, big_photo);
						}
					});
				} else {
					headerImage.setImageResource(defaultHead);
				}
				
				// 活跃时间
				activeTime = data.optString("activte_time");
				// Starts or hides the active-time popup right away for this bind;
				// setUserVisibleHint repeats this whenever the page becomes visible again.
				hasActiveTime = !TextUtils.isEmpty(activeTime);
				startLoadingAnim(hasActiveTime);
				
				
				// Stored for bindExp, which appends it after the salary.
				jobStateText = data.optString("job_state_text");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 填充意向岗位
	@SuppressLint("SetTextI18n")
	private void bindExp(JSONObject data) {
		try {
			// Like bindBasic, an object with two keys or fewer leaves the whole intention section
			// untouched.
			if (data != null && data.length() > 2) {
				jobIntentArea.setVisibility(View.VISIBLE);
				// The row's visibility follows exp_job while its text comes from new_exp_job.
				rootView.findViewById(R.id.ll_intentionJob)
						.setVisibility(TextUtils.isEmpty(data.optString("exp_job")) ? View.GONE : View.VISIBLE);
				intentionJobText.setHighlightText(data.optString("new_exp_job"), searchKeyword);

				rootView.findViewById(R.id.ll_hopehangye)
						.setVisibility(TextUtils.isEmpty(data.optString("str_expect_callings")) ? View.GONE
								: View.VISIBLE);
				hopeIndustryText.setHighlightText(data.optString("str_expect_callings"), searchKeyword);

				rootView.findViewById(R.id.ll_hopeAddress)
						.setVisibility(TextUtils.isEmpty(data.optString("exp_area_names")) ? View.GONE
								: View.VISIBLE);
				hopeAddressText.setHighlightText(data.optString("exp_area_names"), searchKeyword);

				rootView.findViewById(R.id.ll_vocationLevel)
						.setVisibility(TextUtils.isEmpty(data.optString("exp_job_level")) ? View.GONE
								: View.VISIBLE);
				// The lower job level, when present, is appended in brackets in grey through HTML
				// font markup.
				vocationLevelText.setHighlightText(Html.fromHtml(data.optString("exp_job_level") + (TextUtils.isEmpty(data.optString("lower_job_level")) ? "" :
					("<font color='#666666'> (" + data.optString("lower_job_level") +")</font>"))), searchKeyword);
				
				// 薪资
				String mSalary = data.optString("exp_salary");
				// The salary is shown in red, followed by " · " and the job state only when a
				// salary exists. For "8000-10000" and "在职" the line reads "8000-10000 · 在职"; with
				// no salary only the job state is shown.
				salaryText.setText(CommonUtils.fromHtml("<font color=#ff4148>" + mSalary + "</font>"
						+ (TextUtils.isEmpty(mSalary) ? "" : " · ")
						+ jobStateText));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 工作经历
	@SuppressLint("SetTextI18n")
	private void bindWorks(JSONArray array) {
		try {
			if (array != null && array.length() > 0) {
				workArea.setVisibility(View.VISIBLE);
				// The container is cleared first so a reload does not duplicate earlier entries.
				workContentArea.removeAllViews();
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.optJSONObject(i);
					View item = LayoutInflater.from(getActivity()).inflate(R.layout.enp_item_resume_detail_work_year, null);
					final HighlightTextView title = (HighlightTextView) item.findViewById(R.id.tv_positionAndSalary);// 职位
					// 时间
					final HighlightTextView time = (HighlightTextView) item.findViewById(R.id.tv_workTime);
					// 公司名称
					final HighlightTextView company = (HighlightTextView) item
							.findViewById(R.id.tv_companyName);
					// 公司描述
					final HighlightTextView descript = (HighlightTextView) item
							.findViewById(R.id.tv_companyDescribe);
					// 工作描述
					final HighlightTextView describe = (HighlightTextView) item
							.findViewById(R.id.tv_workContent);
					// 标签
					AutoLineFeedWidget label = (AutoLineFeedWidget) item.findViewById(R.id.al_label);
					title.setHighlightText(json.optString("station"), searchKeyword);
					// 开始时间和结束时间
					String startTime = json.optString("start_time");
					String endTime = json.optString("end_time");
					// An empty end time is shown as "今", meaning the job is still held.
					time.setHighlightText((startTime + " 至 " + (TextUtils.isEmpty(endTime) ? "今" : endTime)), searchKeyword);
					// 公司名称
					final String jobType = json.optString("job_type");
					company.setHighlightText(json.optString("company_name"), searchKeyword);
					// job_type "3" puts the internship icon at the end of the company name; any
					// other value removes it.
					company.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, jobType.equals("3") ? R.mipmap.enp_resume_internship_red_icon : 0, 0);
					// 公司描述
					String cScale = json.optString("com_size_name");// 公司规模
					String cType = json.optString("calling_name");// 行业
					String cProperty = "" + json.optString("com_property_name");
					// Joins property, scale and industry with " | ", skipping separators around
					// empty parts. For "民营", "" and "互联网" the line becomes "民营 | 互联网", and the
					// line is hidden when all three are empty.
					cProperty += ((!TextUtils.isEmpty(cProperty) && !TextUtils.isEmpty(cScale)) ? " | " : "") + cScale;
					cProperty += ((!TextUtils.isEmpty(cProperty) && !TextUtils.isEmpty(cType)) ? " | " : "") + cType;
					descript.setHighlightText(cProperty, searchKeyword);
					descript.setVisibility(TextUtils.isEmpty(cProperty) ? View.GONE : View.VISIBLE);
					// 描述
					String content = json.optString("work_content");
					describe.setHighlightText(content, searchKeyword);
					describe.setVisibility(!TextUtils.isEmpty(content) ? View.VISIBLE : View.GONE);
					// 标签
					JSONArray labelArray = json.optJSONArray("work_tags");
					// Each tag string becomes its own label view in the wrapping widget; an empty
					// or missing list hides the widget.
					if (labelArray != null && labelArray.length() != 0) {//有标签
						label.setVisibility(View.VISIBLE);
						label.setSpacing(10, 10);// 设置左右间距和上下间距
						label.removeAllViews();
						for (int k = 0; k < labelArray.length(); k++) {
							View content2Item = LayoutInflater.from(getActivity()).inflate(R.layout.enp_item_resume_detail_label, null);
							final TextView companyLable = (TextView) content2Item.findViewById(R.id.tv_companyLabel);
							String str = labelArray.optString(k);
							companyLable.setText(str);
							label.addView(content2Item);
						}
					} else {
						label.setVisibility(View.GONE);
					}
					workContentArea.addView(item);
				}
			} else {
				workArea.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// An exception from any entry hides the whole work section, including entries already
			// added.
			workArea.setVisibility(View.GONE);
			e.getLocalizedMessage();
		}
	}

	// 填充教育经历
	@SuppressLint("SetTextI18n")
	private void bindEducation(JSONArray array, JSONArray array2) {
		try {
			// Training entries are appended only when at least one education entry exists; with no
			// education the whole section stays hidden.
			if (array != null && array.length() > 0) {
				eduArea.setVisibility(View.VISIBLE);
				LinearLayout eduContentParent = (LinearLayout) rootView
						.findViewById(R.id.edu_content_area);
				eduContentParent.removeAllViews();
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.optJSONObject(i);
					View item = newContentItem();
					final HighlightTextView tv01 = (HighlightTextView) item.findViewById(R.id.tv_01);
					final HighlightTextView tv02 = (HighlightTextView) item.findViewById(R.id.tv_02);
					final HighlightTextView tv03 = (HighlightTextView) item.findViewById(R.id.tv_03);
					final HighlightTextView tv04 = (HighlightTextView) item.findViewById(R.id.tv_04);
					tv03.setVisibility(TextUtils.isEmpty(json.optString("school_score")) ? View.GONE : View.VISIBLE);
					tv03.setHighlightText("在校成绩: " + json.optString("school_score"), searchKeyword);
					
					String startTime = json.optString("start_time");
					String endTime = json.optString("end_time");
					// An empty end time or "在读" is shown as "今".
					tv01.setHighlightText(startTime + " - " + ((endTime.equals("") || endTime.equals("在读")) ? "今" : json.optString("end_time")), searchKeyword);
					tv02.setHighlightText(Html.fromHtml(json.optString("degree_text") + " • " + json.optString("school") + (TextUtils.isEmpty(json.optString("major_desc")) ? "" : " • ") + json.optString("major_desc")), searchKeyword);
					
					if (TextUtils.isEmpty(json.optString("duty"))) {
						tv04.setVisibility(View.GONE);
					} else {
						tv04.setVisibility(View.VISIBLE);
						tv04.setHighlightText("校内职务: " + json.optString("duty"), searchKeyword);
					}
					eduContentParent.addView(item);
				}
				// Training items reuse the education layout, with course and institution on the
				// second line and certificate on the third; the fourth line is always hidden.
				if (array2 != null) {
					for (int i = 0; i < array2.length(); i++) {
						JSONObject json = array2.optJSONObject(i);
						View item = newContentItem();
						final HighlightTextView tv01 = (HighlightTextView) item.findViewById(R.id.tv_01);
						final HighlightTextView tv02 = (HighlightTextView) item.findViewById(R.id.tv_02);
						final HighlightTextView tv03 = (HighlightTextView) item.findViewById(R.id.tv_03);
						tv01.setHighlightText(json.optString("start_time") + " - " + (json.optString("end_time").equals("") ? "今" : json.optString("end_time")), searchKeyword);
						// " • " is placed only when both course and institution are present.
						tv02.setHighlightText(Html.fromHtml(json.optString("course") + ((!TextUtils.isEmpty(json.optString("institution") ) && !TextUtils.isEmpty(json.optString("course"))) ? " • " : "") + json.optString("institution")), searchKeyword);
						tv03.setHighlightText(json.optString("certificate"), searchKeyword);
						item.findViewById(R.id.tv_04).setVisibility(View.GONE);
						tv03.setVisibility(TextUtils.isEmpty(json.optString("certificate")) ? View.GONE : View.VISIBLE);
						eduContentParent.addView(item);
					}
				}
			} else {
				eduArea.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			eduArea.setVisibility(View.GONE);
			e.printStackTrace();
		}
	}

	// 项目经验
	@SuppressLint("SetTextI18n")
	private void bindProjects(JSONArray jobsArray) {
		try {
			if (jobsArray != null && jobsArray.length() > 0) {
				projectArea.setVisibility(View.VISIBLE);
				LinearLayout container = (LinearLayout) rootView
						.findViewById(R.id.project_content_area);
				container.removeAllViews();
				for (int i = 0; i < jobsArray.length(); i++) {
					// getJSONObject throws for an entry that is not an object, and the catch then
					// hides the whole project section.
					JSONObject json = jobsArray.getJSONObject(i);
					View item = newContentItem();
					final HighlightTextView tv01 = (HighlightTextView) item.findViewById(R.id.tv_01);
					final HighlightTextView tv02 = (HighlightTextView) item.findViewById(R.id.tv_02);
					final HighlightTextView tv03 = (HighlightTextView) item.findViewById(R.id.tv_03);
					final HighlightTextView tv04 = (HighlightTextView) item.findViewById(R.id.tv_04);
					tv03.setVisibility(View.GONE);
					tv01.setHighlightText(json.optString("start_time") + " - " + (json.optString("end_time").equals("") ? "今" : json.optString("end_time")), searchKeyword);
					// The separator dot sits inside a light-coloured font tag and appears only
					// when a duty is given.
					tv02.setHighlightText(Html.fromHtml(json.optString("project_name") + " <font color=#F1F1F1> " + (TextUtils.isEmpty(json.optString("duty")) ? "" : " • ") + " </font>" + json.optString("duty")), searchKeyword);
					
					// 项目内容
					String project_detail_content = json.optString("project_detail");
					if (!TextUtils.isEmpty(project_detail_content)) {
						tv04.setVisibility(View.VISIBLE);
						tv04.setHighlightText(project_detail_content, searchKeyword);
					} else {
						tv04.setVisibility(View.GONE);
					}
					container.addView(item);
				}
			} else {
				projectArea.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			projectArea.setVisibility(View.GONE);
			e.printStackTrace();
		}
	}

	// 语言技能
	private void bindLanguages(JSONArray jobsArray) {
		try {
			if (jobsArray != null && jobsArray.length() > 0) {
				languageArea.setVisibility(View.VISIBLE);
				LinearLayout container = (LinearLayout) rootView
						.findViewById(R.id.language_content_area);
				container.removeAllViews();
				for (int i = 0; i < jobsArray.length(); i++) {
					JSONObject json = jobsArray.getJSONObject(i);
					View item = LayoutInflater.from(getActivity()).inflate(R.layout.enp_common_resume_language_content, container, false);
					final HighlightTextView tvContent = (HighlightTextView) item.findViewById(R.id.tv_content);
					String mStrContent = json.optString("language_text");
					// Skill level and certificate are each appended with " • " only when present,
					// after the language name.
					if (!TextUtils.isEmpty(json.optString("skill_level_text"))) {
						mStrContent += " • " + json.optString("skill_level_text");
					}
					if (!TextUtils.isEmpty(json.optString("cert_name"))) {
						mStrContent += " • " + json.optString("cert_name");
					}
					tvContent.setHighlightText(Html.fromHtml(mStrContent), searchKeyword);
					container.addView(item);
				}
			} else {
				languageArea.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			languageArea.setVisibility(View.GONE);
			e.printStackTrace();
		}
	}

	// 技能特长
	@SuppressLint("SetTextI18n")
	private void bindSkills(JSONArray jobsArray) {
		try {
			if (jobsArray != null && jobsArray.length() > 0) {
				skillArea.setVisibility(View.VISIBLE);
				LinearLayout container = (LinearLayout) rootView
						.findViewById(R.id.skill_content_area);
				container.removeAllViews();
				for (int i = 0; i < jobsArray.length(); i++) {
					JSONObject json = jobsArray.getJSONObject(i);
					View item = LayoutInflater.from(getActivity()).inflate(R.layout.enp_common_resume_language_content, container, false);
					final HighlightTextView tvContent = (HighlightTextView) item.findViewById(R.id.tv_content);
					String skillName = json.optString("skill_name");
					String skillLevel = json.optString("skill_level_text");
					// MessageFormat fills name, an optional separator and level; the dot appears
					// only when both sides exist, so "Java" and "熟练" give "Java • 熟练".
					tvContent.setHighlightText(MessageFormat.format("{0}{1}{2}", skillName,
							(!TextUtils.isEmpty(skillName) && !TextUtils.isEmpty(skillLevel)) ? " • " : "",
									skillLevel), searchKeyword);
					container.addView(item);
				}
			} else {
				skillArea.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			skillArea.setVisibility(View.GONE);
			e.printStackTrace();
		}
	}
	
	// 荣誉中心
	private void bindWinning(JSONArray array) {
		try {
			if (array != null && array.length() > 0) {
				winningArea.setVisibility(View.VISIBLE);
				LinearLayout container = (LinearLayout) rootView
						.findViewById(R.id.winning_content_area);
				container.removeAllViews();
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.optJSONObject(i);
					View item = LayoutInflater.from(getActivity()).inflate(R.layout.enp_common_resume_language_content, container, false);
					final HighlightTextView tvContent = (HighlightTextView) item.findViewById(R.id.tv_content);
					String shortTime = json.optString("short_time");
					String winningName = json.optString("winning_name");
					String winningDesc = json.optString("winning_desc");
					
					// Shows time and name joined by " • " when both exist, then the description in
					// brackets when present; for time T, name N and description D this gives "T •
					// N(D)".
					tvContent.setHighlightText(shortTime + (shortTime.length() > 0 && !TextUtils.isEmpty(winningName) ? " • " : "") + winningName
							+ (TextUtils.isEmpty(winningDesc) ? "" : "(" + winningDesc + ")"), searchKeyword);
					container.addView(item);
				}
			} else {
				winningArea.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// Any failure hides the honours section without logging.
			winningArea.setVisibility(View.GONE);
		}
	}

	// 证书
	@SuppressLint("SetTextI18n")
	public void bindCertificates(JSONArray jobsArray) {
		try {
			if (jobsArray != null && jobsArray.length() > 0) {
				certificateArea.setVisibility(View.VISIBLE);
				LinearLayout container = (LinearLayout) rootView
						.findViewById(R.id.certificate_content_area);
				container.removeAllViews();
				for (int i = 0; i < jobsArray.length(); i++) {
					JSONObject json = jobsArray.getJSONObject(i);
					View item = LayoutInflater.from(getActivity()).inflate(R.layout.enp_common_resume_language_content, container, false);
					final HighlightTextView tvContent = (HighlightTextView) item.findViewById(R.id.tv_content);
					String certificateName = json.optString("certificate_name");
					String gainTime = json.optString("gain_time");
					// Same three-part pattern as skills, using certificate name and gain time.
					tvContent.setHighlightText(MessageFormat.format("{0}{1}{2}", certificateName,
							(!TextUtils.isEmpty(certificateName) && !TextUtils.isEmpty(gainTime)) ? " • " : "",
									gainTime), searchKeyword);
					container.addView(item);
				}
			} else {
				certificateArea.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			certificateArea.setVisibility(View.GONE);
			e.printStackTrace();
		}
	}

	// 个人评价
	@SuppressLint("SetTextI18n")
	private void bindAppraise(String data) {
		try {
			// The summary string is shown whole; an empty or null value hides the section.
			if (TextUtils.isEmpty(data)) {
				appraiseArea.setVisibility(View.GONE);
			} else {
				appraiseArea.setVisibility(View.VISIBLE);
				appraiseText.setHighlightText(data, searchKeyword);
			}
		} catch (Exception e) {
			appraiseArea.setVisibility(View.GONE);
			e.printStackTrace();
		}
	}

	// 自我介绍
	private void bindVideos(JSONArray data) {
		if (data != null && data.length() > 0) {
			videoArea.setVisibility(View.VISIBLE);
			// The widget is cleared first so rebinding shows only the current videos.
			videoWidget.removeAllViews();
			videoWidget.setSpacing(8, 15);// 设置左右间距和上下间距
			for (int i = 0; i < data.length(); i++) {
				JSONObject json = data.optJSONObject(i);
				final String imageUrl = json.optString("video_image_url");
				final String videoUrl = json.optString("video_url");
				View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.enp_fragment_resume_detail_video_item, null);
				ImageView image = (ImageView) itemView.findViewById(R.id.iv_image);
				ImageLoader.getInstance().loadImage(getActivity(), imageUrl, image, R.mipmap.enp_weijiazaizhaopianx1);
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping a thumbnail plays the clip's URL in the video activity.
						CommonUtils.startActivity(getActivity(), PLVideoTextureActivity.class, "videoUrl", videoUrl);
					}
				});
				videoWidget.addView(itemView);
			}
		} else {
			videoArea.setVisibility(View.GONE);
		}
	}

	// 生活照
	private void bindLifePhotos(JSONArray data) {
		if (data != null && data.length() > 0) {
			try {
				// Two lists are filled in parallel in item order, so the tapped index points to
				// the same photo in both. The grid shows thumb_img; the viewer receives the
				// thumb_img list first and the img list second.
				final ArrayList<String> smallUrls = new ArrayList<>();
				final ArrayList<String> bigUrls = new ArrayList<>();
				lifePhotosArea.setVisibility(View.VISIBLE);
				pictureResumeWidget.removeAllViews();

				pictureResumeWidget.setSpacing(8, 15);
				for (int i = 0; i < data.length(); i++) {
					JSONObject json = data.optJSONObject(i);
					View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.enp_fragment_resume_detail_life_photo_item, null);
					
					String bigPicUrl = json.optString("thumb_img");
					String smallPicUrl = json.optString("img");
					
					smallUrls.add(bigPicUrl);
					bigUrls.add(smallPicUrl);
					
					ImageView image = (ImageView) itemView.findViewById(R.id.iv_image);
					ImageLoader.getInstance().loadImage(getActivity(), bigPicUrl, image, R.mipmap.enp_weijiazaizhaopianx1);
					itemView.setTag(i);
					final int index = i;
					itemView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							LookAtTheBigPictureActivity.launch(getActivity(), index, smallUrls, bigUrls);
						}
					});
					pictureResumeWidget.addView(itemView);
				}
			} catch (Exception e) {
				e.getLocalizedMessage();
			}
		} else {
			lifePhotosArea.setVisibility(View.GONE);
		}
	}
	
	// 图片简历
	private void bindPictureResume(JSONObject data) {
		// A response without annex_data hides the section and leaves the notices as they were.
		if(data == null) {
			pictureResumeArea.setVisibility(View.GONE);
			return;
		}
		
		// 先隐藏提示
		loginNoticeText.setVisibility(View.GONE);
		showNoticeText.setVisibility(View.GONE);
		
		final JSONArray picArray = data.optJSONArray("pic_list");
		final JSONArray docArray = data.optJSONArray("doc_list");
		// The section is shown when either list has items, even if a later failure hides it again.
		pictureResumeArea.setVisibility((picArray != null && picArray.length() > 0) || (docArray != null && docArray.length() > 0) ? View.VISIBLE : View.GONE);
		
		// Documents take priority: when any exist, file rows are added, the picture grid is
		// hidden, the login notice is shown and the method returns, so pictures are not bound.
		if(docArray != null && docArray.length() > 0) {
			try {
				for (int i = 0; i < docArray.length(); i++) {
					JSONObject json = docArray.optJSONObject(i);
					final View item = LayoutInflater.from(getActivity()).inflate(R.layout.enp_item_resume_file, resumeFileArea, false);
					TextView fileNameText = (TextView) item.findViewById(R.id.tv_fileName);
					fileNameText.setText(json.optString("file_name"));
					final String fileUrl = json.optString("url");
					item.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Tapping a file row opens its URL through the shared utility.
							com.app.lorrera.utils.CommonUtils.openUrl(fileUrl, getActivity());
						}
					});
					resumeFileArea.addView(item);
				}
				
				// 有简历文件时隐藏图片列表，显示登录提示
				pictureResumeListWidget.setVisibility(View.GONE);
				loginNoticeText.setVisibility(View.VISIBLE);
				return;
			} catch(Exception e) {
				// On failure the section is hidden, and control falls through to the picture list,
				// which may make it visible again.
				LogUtils.logError(e.getLocalizedMessage());
				pictureResumeArea.setVisibility(View.GONE);
			}
		}
		
		if(picArray != null && picArray.length() > 0){
			try {
				final ArrayList<String> bigUrls = new ArrayList<>();
				pictureResumeListWidget.removeAllViews();
				pictureResumeListWidget.setSpacing(10, 10);
				for (int i = 0; i < picArray.length(); i++) {
					JSONObject json = picArray.optJSONObject(i);
					View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.enp_fragment_resume_detail_life_photo_item, null);
					
					final String bigPicUrl = json.optString("url");
					
					bigUrls.add(bigPicUrl);
					
					ImageView image = (ImageView) itemView.findViewById(R.id.iv_image);
					ImageLoader.getInstance().loadImage(getActivity(), bigPicUrl, image, R.mipmap.enp_weijiazaizhaopianx1);
					itemView.setTag(i);
					final int index = i;
					itemView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Picture resumes have one URL per image, so the same list is passed
							// as both the small and the large list.
							LookAtTheBigPictureActivity.launch(getActivity(), index, bigUrls, bigUrls);
						}
					});
					pictureResumeListWidget.addView(itemView);
				}
				
				// 更新图片提示
				showNoticeText.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.getLocalizedMessage();
				pictureResumeArea.setVisibility(View.GONE);
			}
		}
	}
	
	// 工作业绩
	private void bindAchievements(JSONArray data) {
		if (data != null && data.length() > 0) {
			try {
				final ArrayList<String> smallUrls = new ArrayList<>();
				final ArrayList<String> bigUrls = new ArrayList<>();
				achievementPhotosArea.setVisibility(View.VISIBLE);
				// Mirrors bindLifePhotos: thumbnails in the grid, and both URL lists in item order
				// for the viewer.
				achievementWidget.removeAllViews();

				achievementWidget.setSpacing(8, 15);
				for (int i = 0; i < data.length(); i++) {
					JSONObject json = data.optJSONObject(i);
					View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.enp_fragment_resume_detail_life_photo_item, null);
					
					String bigPicUrl = json.optString("thumb_img");
					String smallPicUrl = json.optString("img");
					
					smallUrls.add(bigPicUrl);
					bigUrls.add(smallPicUrl);
					
					ImageView image = (ImageView) itemView.findViewById(R.id.iv_image);
					ImageLoader.getInstance().loadImage(getActivity(), bigPicUrl, image, R.mipmap.enp_weijiazaizhaopianx1);
					
					itemView.setTag(i);
					final int index = i;
					itemView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							LookAtTheBigPictureActivity.launch(getActivity(), index, smallUrls, bigUrls);
						}
					});
					achievementWidget.addView(itemView);
				}
			} catch (Exception e) {
				e.getLocalizedMessage();
			}
		} else {
			achievementPhotosArea.setVisibility(View.GONE);
		}
	}

	/**
	 * Called from bindDetail with other_data and again from onResumeDownloaded with the fetched
	 * details, so each call overwrites the phone, email, jobId and template fields.
	 */
	private void bindOther(JSONObject data) {
		if (data != null) {
			applyBlueCollarArea.setVisibility(data.optString("is_kuaimi").equals("1") ? View.VISIBLE : View.GONE);
			outAreaWord = data.optString("is_out_area_word");
			mobilePhone = data.optString("mobile_phone");
			isShowLinkWay = data.optString("is_show_linkway");
			jobId = data.optString("job_id");
			email = data.optString("email");
			msgTemplate = data.optString("msg_template_content");
			// "1" in is_first_chat labels the button for a first chat; any other value labels it
			// as continuing one.
			chatButton.setText(TextUtils.equals(data.optString("is_first_chat"), "1") ? "立即沟通" : "继续沟通");
			ratingBar.setVisibility("1".equals(data.optString("show_resume_level")) ? View.VISIBLE : View.GONE);
			
			// 设置联系方式
			if(isShowLinkWay.equals("1")) {
				// 如果已经查看过联系方式
				if(data.optString("has_get_linkway").equals("1")) {
					if(!TextUtils.isEmpty(mobilePhone)) {
						contactButton.setTag("1");
					} else {
						contactButton.setTag(TextUtils.isEmpty(email) ? "3" : "2");
					}
				} else {
					contactButton.setTag("4");
				}
				
				// 显示不符合提示
				notMatchText.setVisibility(View.VISIBLE);
				notMatchLine.setVisibility(View.VISIBLE);
			} else {
				contactButton.setTag("5");
				notMatchText.setVisibility(View.GONE);
				notMatchLine.setVisibility(View.GONE);
			}
		}
	}

	private View newContentItem() {
		return LayoutInflater.from(getActivity()).inflate(R.layout.enp_fragment_resume_detail_item_content, null);
	}

	private View newHistoryItem() {
		return LayoutInflater.from(getActivity()).inflate(R.layout.enp_fragment_resume_detail_history_list_item, null);
	}

	private void bindRong(JSONObject data) {
		// These ids are used by openChat, the chat job screen and setUnsuitable.
		this.rongId = data.optString("rong_id");
		this.rongImage = data.optString("rong_image");
		this.rongName = data.optString("rong_name");
	}

	@Override
	public void showState(int state, String text) {
		// Only state 2 shows the content, the bottom bar and both toolbar icons. State 1 is used
		// while loading and state 3 for error messages, and both are passed on to the base class's
		// setLoadingState.
		scrollView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
		bottomButtonArea.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
		sendResumeIcon.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
		moreIcon.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
		setLoadingState(state, scrollView, text);
	}
	
	@Override
	public void updateStatus(String state) {
		((ResumeDetailSlideActivity) getActivity()).resultMap.put(resumeId, state);// 返回时更新之前列表中该简历的状态
	}

	@Override
	public void goBack() {
		// 返回值回调
		Intent intent = new Intent();
		// The caller gets the shared resultMap and the host's read-resume list, both under fixed
		// extra keys, with RESULT_OK before the host finishes.
		intent.putExtra("returnResumeListData", ((ResumeDetailSlideActivity) getActivity()).resultMap);
		intent.putStringArrayListExtra("hasReadResumeList", ((ResumeDetailSlideActivity) getActivity()).getReadResumeList());
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}

	public void exit() {
		goBack();
	}

	@Override
	public void showResumeDetail(JSONObject data) {
		// Presenter callback for loadResumeDetail; binding runs only while the fragment is
		// attached.
		bindDetail(data);
	}

	@Override
	public void showLoading(String message) {
		showLoadingDialog(getActivity(), message);
	}

	@Override
	public void hideLoading() {
		super.dismissLoadingDialog();
	}

	@Override
	public void updateBottom(int type) {
		// Builds a filtered copy by bottom_id. Type 1 drops id 1, and types 2 and 3 drop ids 1, 2
		// and 3. For ids [1, 2, 5, 7] and type 2 the list becomes [5, 7]. Any other type keeps
		// nothing, because neither branch adds an entry.
		if (bottomButtonList != null && bottomButtonList.length() > 0) {
			JSONArray newBottomButtonList = new JSONArray();
			for (int i = 0; i < bottomButtonList.length(); i++) {
				JSONObject json = bottomButtonList.optJSONObject(i);
				int bottomId = json.optInt("bottom_id");
				if (type == 1) {
					if (bottomId != 1) {
						newBottomButtonList.put(json);
					}
				} else if (type == 2 || type == 3) {
					if (bottomId != 2 && bottomId != 3 && bottomId != 1) {
						newBottomButtonList.put(json);
					}
				}
			}

			bottomButtonList = null;
			bottomButtonList = newBottomButtonList;
		}
	}

	@Override
	public void onResumeRead() {
		((ResumeDetailSlideActivity) getActivity()).addReadResume(resumeId);
		if(AppConfig.newResumeCount > 0) {
			AppConfig.newResumeCount -= 1;
			MainActivity.instance.refreshBadges(3);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Also runs before the resume is loaded, when resumeId is still "", and presenter is still
		// null before the first onCreateView, which the check below guards.
		if(getUserVisibleHint()) {
			CommonUtils.viewedResumes.put(resumeId, resumeId);
		}
		
		// Leaving the page always hides the popup; returning shows it again only if this resume
		// has an active time.
		if(!isVisibleToUser) {
			startLoadingAnim(false);
		} else {
			startLoadingAnim(hasActiveTime);
			if(presenter != null) {
				presenter.markResumeRead(resumeId, applyId);
			}
		}
	}
	
	private void startLoadingAnim(boolean show) {
		// Runs only when asked to show and the chat area is visible; otherwise any existing popup
		// is dismissed.
		if(show && chatArea.getVisibility() == View.VISIBLE) {
			// Positions are read in the next global layout pass so the chat area and button have
			// real sizes; the listener removes itself after one pass whether or not the popup was
			// shown.
			chatArea.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					// Skips showing when the fragment is detached or the page is no longer visible
					// by the time layout happens.
					if(getActivity() != null && getUserVisibleHint()) {
						// 创建最近活跃时间提示
						if(activeTipPopup == null) {
							activeTipPopup = new ActiveTimePopup(getActivity(), activeTime);
						}
						
						int[] location = new int[2];
						chatArea.getLocationOnScreen(location);
						
						Rect rect = new Rect();//Rect 的位置是相对于整个屏幕左上角的
						getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
						
						// judge show nav bar or not
						//屏幕真实高度 = 内容高度 + 状态栏高度 + 导航栏高度
						int rectBottom = rect.bottom;//为内容高度+状态栏高度
						int navHeight = CommonUtils.getNavigationBarHeight(getActivity());//导航栏高度
						int realHeight = CommonUtils.getDisplayMetrics(getActivity()).heightPixels;//为内容高度
						// The navigation bar is taken as present when the visible frame's bottom
						// differs from the display metrics height.
						boolean hasNav = rectBottom != realHeight;
						// Offset from the bottom of the screen: the raw screen height minus the
						// metrics height, plus the chat button height, 10 px and 2 dp, minus the
						// navigation bar height when one is present. For raw 2340, metrics 2200,
						// button 120, no bar and 2 dp = 6 px this gives 140 + 120 + 10 + 6 = 276.
						int bottomMargin = com.app.lorrera.utils.CommonUtils.getRawScreenHeight(getActivity()) - realHeight + chatButton.getHeight() + 10 - (hasNav ? navHeight : 0) + com.app.lorrera.utils.CommonUtils.dip2px(2.0F);
						
						// 显示在聊一聊按钮上方
						activeTipPopup.showAtLocation(rootView, Gravity.START | Gravity.BOTTOM, chatArea.getLeft() + chatArea.getWidth() / 2 - 150, bottomMargin);
					}
					chatArea.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			});
		} else {
			if(activeTipPopup != null) {
				activeTipPopup.dismiss();
			}
		}
	}

	@Override
	public void showTipDialog(Activity activity, String message) {
		// Presenter callback that routes messages to the base class dialog for the given activity.
		showMessageDialog(activity, message);
	}
	
	public int getRequestType() {
		return 0;
	}
	
	public String getTitle() {
		return null;
	}

	public void showErrorMessage(String message) {
	}
}
