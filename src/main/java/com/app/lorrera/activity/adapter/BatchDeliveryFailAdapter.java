/*
 * Shows a list of job postings whose applications failed, given as JSON strings, one row per
 * posting with company, position, salary, fail reason and badge icons. setItems swaps in the list
 * and refreshes it based on the host activity's pageIndex. getView parses the row's string, calls
 * bindDividerLine to show or hide the company header, then calls bindItem to fill the fields and
 * icons. It then tints the position and salary by viewed state. topIconIds and bottomIconIds are
 * scratch lists shared by all rows and refilled on each bind.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.BatchDeliveryFailActivity;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.JobUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.widget.CustomTextImageMix;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BatchDeliveryFailAdapter extends BaseAdapter {
	/**
	 * Must be a BatchDeliveryFailActivity, because setItems casts it to read pageIndex; any other
	 * Activity throws ClassCastException there.
	 */
	private Activity activity;
	/**
	 * Each element is one posting encoded as a JSON object string, and it is parsed again on every
	 * getView and by the next row's bindDividerLine.
	 */
	private List<String> items=new ArrayList<>();
	
	/**
	 * Cleared and refilled by bindItem for every row; top icons go beside the company name and
	 * bottom icons beside the position name.
	 */
	private List<Integer> topIconIds=new ArrayList<>();
	private List<Integer> bottomIconIds=new ArrayList<>();
	
	public BatchDeliveryFailAdapter(Activity activity){
		super();
		this.activity=activity;
	}
	/**
	 * A null list keeps the current items but still notifies; pageIndex 1 invalidates the whole
	 * list, while any other page only reports a data change.
	 */
	public void setItems(List<String> items){
		if (null!=items) {
			this.items = items;
		}
		int page = ((BatchDeliveryFailActivity) activity).pageIndex;
		if (page==1) {
			notifyDataSetInvalidated();
		}else {
			notifyDataSetChanged();
		}
	}
	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Any parse or view error is logged and the possibly half-bound convertView is still returned,
	 * so one bad item does not stop the list.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		DeliveryFailViewHolder holder;
		try {
			// A new row gets its views looked up once and cached in the holder, stored as the view
			// tag for recycled rows.
			if (convertView==null) {
				holder=new DeliveryFailViewHolder();
				convertView=LayoutInflater.from(activity).inflate(R.layout.item_activity_batch_delivery_fail_list, null);
				holder.timeText=(TextView)convertView.findViewById(R.id.tv_time);
				holder.deliveryStatusText=(TextView)convertView.findViewById(R.id.tv_isDelivery);
				holder.addressAndSizeText=(TextView)convertView.findViewById(R.id.tv_addressAndSize);
				holder.eduAndExperienceText=(TextView)convertView.findViewById(R.id.tv_eduAndExperience);
				holder.salaryText=(TextView)convertView.findViewById(R.id.tv_salary);
				holder.failReasonText=(TextView)convertView.findViewById(R.id.tv_whyDeliveryFail);
				holder.companyNameLayout=(RelativeLayout)convertView.findViewById(R.id.rl_companyName);
				holder.companyLogoImage=(RoundedImageView)convertView.findViewById(R.id.iv_companyIcon);
				holder.companyNameMix=(CustomTextImageMix)convertView.findViewById(R.id.customTextImageMix_companyName);
				holder.positionNameMix=(CustomTextImageMix)convertView.findViewById(R.id.customTextImageMix_positionName);
				holder.companyCallingText=(TextView)convertView.findViewById(R.id.tv_companyCalling);
				convertView.setTag(holder);
			}else {
				holder=(DeliveryFailViewHolder)convertView.getTag();
			}
			 // Missing keys read as empty strings through optString, so the steps below run on
			 // partial data.
			 JSONObject itemObject=new JSONObject(items.get(position));
			 String jobFlag=itemObject.optString("job_flag");
			 String company_id=itemObject.optString("company_id");
			 holder.failReasonText.setText(itemObject.optString("failMessage"));
             bindDividerLine(position, company_id, holder);
             bindItem(itemObject, holder);
             // Viewed postings show position and salary in grey; unviewed ones use the darker text
             // color and the salary highlight color.
             boolean b= JobUtils.isViewed(jobFlag);
             holder.positionNameMix.setTextColor(ContextCompat.getColor(activity, b?R.color.color_999999:R.color.color_333333));
             holder.salaryText.setTextColor(ContextCompat.getColor(activity, b?R.color.color_999999: R.color.color_ff5a00));
		} catch (Exception e) {
			LogUtils.logError(e.getLocalizedMessage());
		}
		return convertView;
	}
	/**
	 * Fills one row's fields and icon lists; null input does nothing, and an exception leaves the
	 * rest of the row as last bound.
	 */
	private void bindItem(JSONObject itemObject, DeliveryFailViewHolder holder){
		if (itemObject==null || holder==null) {
			return;
		}
		try {
			String spreadId=itemObject.optString("spread_id");
			boolean isApplied = itemObject.optInt("is_applied")==1;
			holder.companyCallingText.setText(itemObject.optString("company_bright_spot"));
			// With an empty spread_id the row shows issue_time in light grey; with any spread_id
			// it shows a fixed label in the blue-grey color.
			holder.timeText.setText(TextUtils.isEmpty(spreadId) ? itemObject.optString("issue_time"): "精准急招");
			holder.timeText.setTextColor(Color.parseColor(TextUtils.isEmpty(spreadId)? "#cccccc" : "#7e84b8"));
			holder.salaryText.setText(itemObject.optString("salary_text"));
			holder.deliveryStatusText.setVisibility(isApplied?View.VISIBLE:View.GONE);
			holder.addressAndSizeText.setText(itemObject.optString("area_name"));
			holder.eduAndExperienceText.setText(itemObject.optString("require_text"));
			holder.failReasonText.setText(itemObject.optString("failMessage"));
			String logoPath=itemObject.optString("logo_path");
			// The default logo is set before any load so a recycled row does not keep the previous
			// row's logo; the tag holds this row's path, or an empty string.
			holder.companyLogoImage.setImageResource(R.mipmap.company_default_img);
			if (!TextUtils.isEmpty(logoPath)) {
				holder.companyLogoImage.setTag(logoPath);
				ImageLoader.getInstance().loadImageCached(activity, logoPath,holder.companyLogoImage, R.mipmap.company_default_img,true);
			}else {
				holder.companyLogoImage.setTag("");
			}
			String companyAuthType = itemObject.optString("recruit_type");
			// Shared with every other row, so both lists must start empty here.
			topIconIds.clear();
			bottomIconIds.clear();
			// recruit_type matches at most one of four codes, each adding a single icon, and
			// is_top "1" appends the top icon after it.
			if (companyAuthType.equals("-1")) {
				topIconIds.add(R.mipmap.home_generation_img);
			}else if (companyAuthType.equals("2")) {
				topIconIds.add(R.mipmap.home_intermediary_img);
			}else if (companyAuthType.equals("3")) {
				topIconIds.add(R.mipmap.home_false_img);
			}else if ("4".equals(companyAuthType)) {
				topIconIds.add(R.mipmap.enterprise_generation_icon);
			}
			if (itemObject.optString("is_top").equals("1")) {
				topIconIds.add(R.mipmap.home_top_img);
			}
			String is_famous = itemObject.optString("is_famous");
			//没有其他图标时显示名企图标
			if(topIconIds.size()==0) {
				if (is_famous.equals("1")) {
					topIconIds.add(R.mipmap.home_excellent_img);
				} else if (is_famous.equals("2")) {
					topIconIds.add(R.mipmap.enterprise_famous_icon);
				} else if (is_famous.equals("3")) {
					topIconIds.add(R.mipmap.enterprise_star_icon);
				}
			}

			// The urgent and reply-time icons appear only on postings not yet applied to;
			// re_apply_type "2" and "5" each add their own icon, and other values add none.
			if (!isApplied) {
			    if (itemObject.optString("is_urgent").equals("1")) {
			        bottomIconIds.add(R.mipmap.jipinx1);
			    }
    		    String reApplyType = itemObject.optString("re_apply_type");
                if (reApplyType.equals("2")) {
                    bottomIconIds.add(R.mipmap.liangrihuifu);
                }else if (reApplyType.equals("5")) {
                    bottomIconIds.add(R.mipmap.wurihuifu);
                }
			}
			
			// The online-chat icon is added whether or not the posting was applied to.
			if (itemObject.optString("allow_online_talk").equals("1")) {
			    bottomIconIds.add(R.mipmap.position_chat_icon);
            }
			holder.positionNameMix.updateContent(bottomIconIds, itemObject.optString("station"));
			holder.companyNameMix.updateContent(topIconIds, itemObject.optString("company_name"));
		} catch (Exception e) {
			LogUtils.logError(e.getLocalizedMessage());
		}
	}

    /**
     * Shows the company header on the first row and hides it when company_id equals the previous
     * row's; for companies A, A, B the headers are visible, gone, visible.
     */
    private void bindDividerLine(int position, String company_id, DeliveryFailViewHolder holder) {
        if (items.size() == 1 || position == 0) {
            holder.companyNameLayout.setVisibility(View.VISIBLE);
        } else {
            String previousCompanyId;
            try {
                JSONObject itemObject = new JSONObject(items.get(position - 1));
                previousCompanyId = itemObject.optString("company_id");
            } catch (JSONException e) {
                e.printStackTrace();
                // If the previous row cannot be parsed, the null id never equals company_id, so
                // the header stays visible.
                previousCompanyId = null;
            }
            boolean equals = company_id.equals(previousCompanyId);
            holder.companyNameLayout.setVisibility(equals ? View.GONE : View.VISIBLE);
        }
    }
	
	 /**
	  * Cached as the row view's tag so recycled rows skip the findViewById lookups.
	  */
	 class DeliveryFailViewHolder{
		 private TextView timeText;//显示发布时间的文本
		 private TextView deliveryStatusText;//投递状态
		 private TextView addressAndSizeText;//地区
		 private TextView eduAndExperienceText;//职位要求
		 private TextView salaryText;//薪资
		 private TextView companyCallingText;//亮点
		 private TextView failReasonText;//失败原因
         private RelativeLayout companyNameLayout;
		 private RoundedImageView companyLogoImage;
		 private CustomTextImageMix companyNameMix,positionNameMix;
	}
}
