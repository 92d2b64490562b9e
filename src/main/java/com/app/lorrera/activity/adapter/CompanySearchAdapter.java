/*
 * Shows company search results, one JSON object per row, with logo, name, badge, interview-review
 * text, open-position count and labels. getView binds each row through bindItem and fillLabels. It
 * sets three taps: the row opens company detail and marks the company viewed, the position line
 * opens the detail with showWhichPage "1", and the follow button confirms in a dialog before
 * setAttention sends the request. The follow state lives in the button's tag as "1" or "0";
 * bindItem writes it and the click handler reads it back. showLoading and dismissLoading share one
 * lazily created progress dialog around that request.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.CompanyDetailActivity;
import com.app.lorrera.activity.LoginActivity;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.JobUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.widget.AutoLineFeedWidget;
import com.app.lorrera.widget.CommonHintDialog;
import com.app.lorrera.widget.ProgressDialog;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CompanySearchAdapter extends BaseAdapter {

	/**
	 * Created by showLoading and cleared by dismissLoading, so at most one progress dialog is held
	 * at a time.
	 */
	private ProgressDialog loadingDialog = null;
	private LayoutInflater inflater;
	/**
	 * Row models; setAttention writes the new is_attention value back into the entry at the
	 * clicked position so later rebinds show it.
	 */
	private List<JSONObject> companies = new ArrayList<>();
	/**
	 * Scratch list shared by all rows, refilled by fillLabels on every bind.
	 */
	private List<String> labels = new ArrayList<>();
	private Activity activity;
	private boolean enabled;

	public CompanySearchAdapter(Activity activity) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(this.activity);
	}

	/**
	 * A null list is ignored and does not trigger a refresh.
	 */
	public void setCompanies(List<JSONObject> companies) {
		if (companies != null) {
			this.companies = companies;
			notifyDataSetChanged();
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	@Override
	public int getCount() {
		return companies.size();
	}

	@Override
	public Object getItem(int position) {
		return companies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final JSONObject json = companies.get(position);
		CompanyViewHolder holder;
		if (convertView ==null) {
			holder = new CompanyViewHolder();
			convertView = inflater.inflate(R.layout.item_search_company_list, parent,false);
			holder.companyNameText = (TextView) convertView.findViewById(R.id.tv_companyName);
			holder.introduceText = (TextView) convertView.findViewById(R.id.tv_companyIntroduce);
			holder.evaluateText = (TextView) convertView.findViewById(R.id.tv_interviewEvaluate);
			holder.logoImage = (RoundedImageView) convertView.findViewById(R.id.riv_companyLogo);
			holder.positionText = (TextView) convertView.findViewById(R.id.tv_position);
			holder.attentionButton = (TextView) convertView.findViewById(R.id.tv_companyCollection);
			holder.labelLayout = (AutoLineFeedWidget) convertView.findViewById(R.id.al_sizeAndCalling);
			holder.divisionLine = convertView.findViewById(R.id.view_divisionLine);
			convertView.setTag(holder);
		} else {
			holder = (CompanyViewHolder) convertView.getTag();
		}
		// Spacing is set on every bind, so recycled and new rows lay out labels the same way.
		holder.labelLayout.setSpacing(10, 8);
		final String companyFlag = json.optString("company_flag");
		boolean isVisited = JobUtils.isViewed(companyFlag);
		holder.companyNameText.setTextColor(ContextCompat.getColor(activity, isVisited ? R.color.color_999999 : R.color.color_333333));
		//绑定数据
		bindItem(holder,json);
		//Item点击事件
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> companyMap = new HashMap<>();
				companyMap.put("company_flag", companyFlag);
				CommonUtils.startActivity(activity, CompanyDetailActivity.class, companyMap);
				JobUtils.addViewed(companyFlag);
				notifyDataSetChanged();
			};
		});
		//在招职位点击事件
		holder.positionText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> companyMap = new HashMap<>();
				companyMap.put("showWhichPage", "1");
				companyMap.put("company_flag", companyFlag);
				CommonUtils.startActivity(activity, CompanyDetailActivity.class, companyMap);
			}
		});
		//关注
		final CompanyViewHolder viewHolder = holder;
		holder.attentionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a login token the user is sent to login and no dialog or request
				// follows.
				if (TextUtils.isEmpty(UserPrefs.getToken())) {
					LoginActivity.startLogin(activity);
					return;
				}
				// A tag of "1" means the company is already followed, so isAttention is false and
				// the request unfollows; tag "0" gives isAttention true and status "1".
				final boolean isAttention = !TextUtils.equals(CommonUtils.getViewTag(viewHolder.attentionButton), "1");
				String message = isAttention ? "关注后,企业新发布职位会第一时间通知你" : "取消关注后无法第一时间获取该公司最新职位信息?";
				final CommonHintDialog hintDialog = new CommonHintDialog(activity, message);
				hintDialog.setCanceledOnTouchOutside(false);
				hintDialog.show();
				hintDialog.setListener(new CommonHintDialog.HintDialogListener() {
					@Override
					public void onConfirm() {
						// position is the index captured when this row was bound; setAttention
						// uses it to update the matching model in companies.
						setAttention(viewHolder.attentionButton, companyFlag, isAttention,position);
					}

					@Override
					public void onCancel() {
					}
				});
			}
		});
		return convertView;
	}
	
	
	/**
	 * Everything sits in one try, so an exception stops the remaining fields from being bound for
	 * this row.
	 */
	private void bindItem(CompanyViewHolder holder, JSONObject json) {
		try {
			boolean isAttention = TextUtils.equals(json.optString("is_attention"), "1");
			holder.attentionButton.setText(isAttention ? "取消关注" : "关注");
			holder.attentionButton.setTextColor(ContextCompat.getColor(activity,isAttention ? R.color.color_999999 : R.color.color_ff4200));
			holder.attentionButton.setTag(isAttention ? "1" : "0");
			//面试评价数
			if (json.optString("is_allow_appraise").equals("1")) {
				if (json.optString("appraise_num", "0").equals("0")) {
					holder.evaluateText.setText("该公司暂无面试评价");
				} else {
					holder.evaluateText.setText(json.optString("appraise_text"));
				}
			} else {
				holder.evaluateText.setText("该公司关闭了面试评价功能");
			}
			String companyLogo = json.optString("company_logo_path");
			// The default is set first so a recycled row drops the previous logo; the tag records
			// this row's path or an empty string.
			holder.logoImage.setImageResource(R.mipmap.company_default_img);
			if (!TextUtils.isEmpty(companyLogo)) {
				holder.logoImage.setTag(companyLogo);
				ImageLoader.getInstance().loadImageCached(activity, companyLogo, holder.logoImage, R.mipmap.company_default_img, true);
			} else {
				holder.logoImage.setTag("");
			}
			String stationName = json.optString("match_station");
			String jobNumString = json.optString("job_num");
			// job_num is parsed as a decimal integer. A missing or non-numeric value counts as 0
			// here, so the rest of the row is still bound.
			Integer jobNum = 0;
			try {
				jobNum = Integer.valueOf(jobNumString );
			} catch (NumberFormatException e) {
				LogUtils.logError(e.getLocalizedMessage());
			}
			// The hide check compares the raw string, so only an exact "0" hides the position line
			// and adds a 10dp top margin to the divider; an empty job_num still shows it.
			if ("0".equals(jobNumString)) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.divisionLine.getLayoutParams();
				params.topMargin = CommonUtils.dip2px(10.0F);
				holder.divisionLine.setLayoutParams(params);

				holder.positionText.setVisibility(View.GONE);
			} else {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.divisionLine.getLayoutParams();
				params.topMargin = 0;
				holder.divisionLine.setLayoutParams(params);

				holder.positionText.setVisibility(View.VISIBLE);
				// The variant with the extra word before the count is used only when a station
				// name exists and the count exceeds 1; station "X" with job_num "3" uses it,
				// job_num "1" does not.
				if (TextUtils.isEmpty(stationName) || !(jobNum > 1)) {
					// Html.fromHtml renders the station name in the highlight color, followed by
					// the raw job_num text.
					String text = "<font color=#0ddfce>" + stationName + "</font> " + jobNumString  + "个职位在招";
					holder.positionText.setText(Html.fromHtml(text));
				} else {
					String text = "<font color=#0ddfce>" + stationName + "</font> 等"+ jobNumString  +"个职位在招";
					holder.positionText.setText(Html.fromHtml(text));
				}
			}
			fillLabels(json, holder);
			holder.introduceText.setText("\"" + json.optString("company_bright_spot") + "\"");
			String recruitType = json.optString("recruit_type");
			String companyFamous = json.optString("is_famous");
			// Only one right-side badge is shown: any recruit_type code wins over is_famous, which
			// is checked as 2, 3, then 1; recruit_type "3" with is_famous "2" shows the
			// recruit_type badge.
			if ("-1".equals(recruitType)){
				holder.companyNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.home_generation_img,0);
			}else if ("2".equals(recruitType)){
				holder.companyNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.home_intermediary_img,0);
			}else if ("3".equals(recruitType)){
				holder.companyNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.home_false_img,0);
			}else if ("4".equals(recruitType)){
				holder.companyNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.enterprise_generation_icon,0);
			}else if ("2".equals(companyFamous)){
				holder.companyNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.enterprise_famous_icon,0);
			}else if ("3".equals(companyFamous)){
				holder.companyNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.enterprise_star_icon,0);
			}else if ("1".equals(companyFamous)){
				holder.companyNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.home_excellent_img,0);
			}else{
				// Clearing the drawable keeps a recycled row from showing the previous company's
				// badge.
				holder.companyNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,0);
			}
			holder.companyNameText.setText(json.optString("company_shortname"));
		} catch (Exception e){
			e.getLocalizedMessage();
		}
	}

	/**
	 * 填充标签
	 * @param item JSONObject
	 * @param holder CompanyViewHolder
     */
	private void fillLabels(JSONObject item, CompanyViewHolder holder) {
		// Adds up to three labels in the order size, property, industry, skipping empty values;
		// removeAllViews first stops labels piling up on recycled rows.
		String companySize = item.optString("company_size");
		String companyProperty = item.optString("company_property");
		String companyCalling = item.optString("calling_name");
		labels.clear();
		if (!TextUtils.isEmpty(companySize)) {
			labels.add(companySize);
		}
		if (!TextUtils.isEmpty(companyProperty)) {
			labels.add(companyProperty);
		}
		if (!TextUtils.isEmpty(companyCalling)) {
			labels.add(companyCalling);
		}
		holder.labelLayout.removeAllViews();
		for (int i = 0;i < labels.size();i ++) {
			View view = LayoutInflater.from(activity).inflate(R.layout.item_search_company_label,null);
			TextView text = (TextView) view.findViewById(R.id.tv_companyLabel);
			text.setText(labels.get(i));
			holder.labelLayout.addView(view);
		}
	}

	/**
	 * 设置关注
	 * @param textView TextView
	 * @param company_flag String
	 * @param position int
     */
	private void setAttention(final TextView textView, String company_flag, final boolean isAttention, final int position) {
		// Sends status "1" to follow or "0" to unfollow; on success it updates the model before
		// the button so a later rebind agrees with it, and on failure it shows the server's msg.
		HashMap<String, String> params = new HashMap<>();
		params.put("company_flag", company_flag);
		params.put("status", isAttention ? "1" : "0");
		showLoading(isAttention ? "正在关注..." : "正在取消...");
		NetWorkRequest.request(activity, "set_attention_company", params ,new StringCallback() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (json.optBoolean("success")) {
						companies.get(position).put("is_attention",isAttention ?"1":"0");
						textView.setText(isAttention ? "取消关注" : "关注");
						textView.setTextColor(ContextCompat.getColor(activity, isAttention ? R.color.color_999999 : R.color.color_ff4200));
						textView.setTag(isAttention ? "1" : "0");
						ToastUtils.showToast(isAttention ? "关注成功，企业发布新职位第一时间通知你" :"取消成功");
					}else {
						ToastUtils.showToast(json.optString("msg"));
					}
				}catch (Exception e){
					LogUtils.logError(e.getLocalizedMessage());
				}finally {
					// Runs after success, failure and parse errors alike, so the dialog opened
					// above is closed once a response arrives.
					dismissLoading();
				}
			}
		});
	}


	/**
	 * 显示加载框
	 * @param title String
	 */
	public void showLoading(String title) {
		// An existing dialog is just shown again, so the title only takes effect when the dialog
		// is first created.
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(activity, title);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.show();
		} else {
			loadingDialog.show();
		}
	}

	/**
	 * 隐藏加载框
	 */
	public void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			// Dropping the reference makes the next showLoading build a new dialog with its own
			// title.
			loadingDialog = null;
		}
	}
	
	private class CompanyViewHolder {
		private TextView companyNameText;
		private TextView introduceText;
		private TextView evaluateText;
		private RoundedImageView logoImage;
		private TextView positionText;
		private TextView attentionButton;
		private AutoLineFeedWidget labelLayout;
		private View divisionLine;
	}
}
