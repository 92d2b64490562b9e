/*
 * Binds rental listings from JSON objects into item_rental_house rows and opens the detail screen
 * on tap. The host must be a RentalHouseActivity, whose pageIndex setData reads to choose between
 * invalidating and refreshing. getView reuses rows through ViewHolder and colors each title by
 * JobUtils.isViewed(out_flag). A tap records the flag with JobUtils.addViewed and refreshes the
 * list so the title recolors.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.RentalHouseActivity;
import com.app.lorrera.activity.RentalHouseDetailActivity;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.JobUtils;
import com.app.lorrera.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RentalHouseAdapter extends BaseAdapter
{
    private List<JSONObject> houses = new ArrayList<>();
    private Activity activity;

    public RentalHouseAdapter(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * A null list keeps the previous rows but still notifies. pageIndex 1 invalidates, and any
     * other page only calls notifyDataSetChanged.
     */
    public void setData(List<JSONObject> houses)
    {
        if (houses != null)
        {
            this.houses = houses;
        }

        if (((RentalHouseActivity) activity).pageIndex == 1)
        {
            notifyDataSetInvalidated();
        } else
        {
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount()
    {
        return this.houses.size();
    }

    @Override
    public Object getItem(int position)
    {
        return this.houses.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The row id is the list index.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        // Any exception while binding is logged, and the row is returned as far as it was bound.
        try
        {
            ViewHolder viewHolder;
            if (convertView != null)
            {
                viewHolder = (ViewHolder) convertView.getTag();
            } else
            {
                // Lookups are done only on inflation and cached in the holder, which is kept as
                // the row's tag.
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(this.activity).inflate(R.layout.item_rental_house, null);
                viewHolder.houseImage = (ImageView) convertView.findViewById(R.id.iv_houseImage);
                viewHolder.topFlag = (TextView) convertView.findViewById(R.id.tv_isTop);
                viewHolder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
                viewHolder.addressAndSizeText = (TextView) convertView.findViewById(R.id.tv_addressAndSize);
                viewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_houseTitleName);
                viewHolder.sourceAndTimeText = (TextView) convertView.findViewById(R.id.tv_sourceAndReleaseTime);
                convertView.setTag(viewHolder);
            }

            final JSONObject house = this.houses.get(position);
            // Read once and captured by both the title color and the click handler.
            final String outFlag = house.optString("out_flag");
            viewHolder.titleText.setTextColor(ContextCompat.getColor(this.activity,
                    JobUtils.isViewed(outFlag) ? R.color.color_999999 : R.color.color_333333));
            String imageUrl = house.optString("img_thumb_src");

            // An empty URL shows the placeholder directly and clears the tag. Otherwise the tag
            // records the URL, and the loader gets the same placeholder.
            if (!TextUtils.isEmpty(imageUrl))
            {
                viewHolder.houseImage.setTag(imageUrl);
                ImageLoader.getInstance().loadImageCached(this.activity, imageUrl, viewHolder.houseImage, R.mipmap.zufang_beijingzhaopiantu, true);
            } else
            {
                viewHolder.houseImage.setImageResource(R.mipmap.zufang_beijingzhaopiantu);
                viewHolder.houseImage.setTag("");
            }

            viewHolder.titleText.setText(house.optString("title"));

            String rentType = house.optString("rentout_type_name");

            // Only the two exact rent-type names get an end drawable. Any other value clears it,
            // which a recycled row needs so it does not keep the previous row's icon.
            if (rentType.equals("整租"))
            {
                viewHolder.titleText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.rental_sponsorships_icon, 0);
            } else if (rentType.equals("合租"))
            {
                viewHolder.titleText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.rental_rented_icon, 0);
            } else
            {
                viewHolder.titleText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            }

            // For example, area_name Downtown, house_type_name Studio and rentout_acreage 30 give
            // "Downtown | Studio30m2" before formatSquareMeter is applied to the TextView. With
            // every key missing, only " | m2" is left.
            String addressAndSize = house.optString("area_name") +
                    " | " +
                    house.optString("house_type_name") +
                    house.optString("rentout_acreage") +
                    "m2";
            viewHolder.addressAndSizeText.setText(addressAndSize);
            CommonUtils.formatSquareMeter((TextView) viewHolder.addressAndSizeText);
            viewHolder.priceText.setText(house.optString("fee"));
            viewHolder.topFlag.setVisibility(house.optString("is_top").equals("1") ? View.VISIBLE : View.GONE);

            String shortIssueTime = house.optString("short_issue_time");
            String recruitType = house.optString("recruit_type");

            // recruit_type 2 picks the first prefix; any other value, including a missing key,
            // picks the second. short_issue_time follows the prefix.
            viewHolder.sourceAndTimeText.setText((recruitType.equals("2") ? "中介/" : "个人/") + shortIssueTime);

            // The whole row is the click target. The detail screen gets rent_type 2, out_flag and
            // person_id. The flag is marked viewed after the start call, and notifyDataSetChanged
            // rebinds the rows so the title switches color.
            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("rent_type", "2");
                    map.put("out_flag", outFlag);
                    map.put("person_id", house.optString("person_id"));

                    CommonUtils.startActivity(activity, RentalHouseDetailActivity.class, map);
                    JobUtils.addViewed(outFlag);
                    notifyDataSetChanged();
                }
            });
            return convertView;
        } catch (Exception e)
        {
            LogUtils.logError(e.getLocalizedMessage());
            return convertView;
        }
    }

    class ViewHolder
    {
        private ImageView houseImage;
        private TextView titleText, addressAndSizeText, topFlag, priceText, sourceAndTimeText;
    }
}
