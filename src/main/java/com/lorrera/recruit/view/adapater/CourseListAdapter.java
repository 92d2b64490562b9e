/*
 * Binds course JSON objects to ListView rows showing a cover, name, lecturer, learner count, a
 * boutique icon and the price. Each bind first sets a placeholder cover and then hands any
 * non-empty image_url to ImageLoader. The price area is chosen from fee_type. Tapping the lecturer
 * opens TeacherHomePage with lecturer_id. Tapping the row finishes any running X5WebViewActivity
 * instance and opens a new one on a course detail URL built from AppConfig.getH5Url().
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppConfig;
import com.lorrera.recruit.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.lorrera.recruit.view.TeacherHomePage;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*
* 课程列表ListView适配器
* */
public class CourseListAdapter extends BaseAdapter {
    private Activity activity;
    private List<JSONObject> items = new ArrayList<>();

    private LayoutInflater inflater;

    public CourseListAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Keeps the caller's list reference without copying it. Nothing is refreshed here, so the
     * caller notifies the adapter after changing data.
     */
    public void setItems(List<JSONObject> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }
    @Override
    public long getItemId(int i) {
        return i;
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CourseItemHolder itemHolder;
        // The holder pattern means findViewById runs only for newly inflated rows. Recycled rows
        // take their holder back from the tag.
        if (view==null) {
            itemHolder = new CourseItemHolder();
            view = inflater.inflate(R.layout.enp_fragment_study_class_listview_item, null);
            itemHolder.nameView= (TextView)view.findViewById(R.id.tv_class_name);
            itemHolder.teacherView= (TextView)view.findViewById(R.id.tv_class_teacher);
            itemHolder.learnCountView= (TextView)view.findViewById(R.id.tv_class_learn_count);
            itemHolder.priceView= (TextView)view.findViewById(R.id.tv_class_price);
            itemHolder.salePriceView= (TextView)view.findViewById(R.id.tv_class_sale_price);
            itemHolder.coverImage = view.findViewById(R.id.ri_act_img);
            itemHolder.boutiqueIcon = view.findViewById(R.id.iv_boutique);
            view.setTag(itemHolder);
        }else {
            itemHolder = (CourseItemHolder)view.getTag();
        }
        final JSONObject item = items.get(i);
        //图片
        final String imageUrl = item.optString("image_url");
        // The placeholder is set before loading, so a recycled row does not keep the previous
        // course's cover while the new image loads or when there is no URL.
        itemHolder.coverImage.setImageResource(R.mipmap.enp_default_img_);
        if(!TextUtils.isEmpty(imageUrl)){
            // The URL goes into the view tag when there is an image, and the tag is reset to an
            // empty string otherwise, so a recycled view never keeps the previous row's URL.
            itemHolder.coverImage.setTag(imageUrl);
            ImageLoader.getInstance().loadImageCached(activity,imageUrl,itemHolder.coverImage,R.mipmap.enp_default_img_,true);
        }else {
            itemHolder.coverImage.setTag("");
        }
        itemHolder.nameView.setText(item.optString("course_name"));
        itemHolder.teacherView.setText("讲师："+item.optString("lecturer_name"));
        // 讲师主页
        itemHolder.teacherView.setOnClickListener(v -> CommonUtils.startActivity(activity, TeacherHomePage.class, "teacherId", item.optString("lecturer_id")));
        itemHolder.learnCountView.setText(Html.fromHtml("<font color=#00c0c7>" + item.optString("course_read_number") + "</font>人学过"));
        // The icon is visible only when course_attr is exactly "1". A missing key or any other
        // value hides it.
        itemHolder.boutiqueIcon.setVisibility(item.optString("course_attr").equals("1")?View.VISIBLE:View.GONE);

        // A fee_type of "1" shows only the free badge. A fee_type of "2" shows the sale price on
        // the charge background plus the struck-through original price. Any other value hides both
        // views. For example, now_fee "99" and origin_fee "199" give a badge reading "99" and the
        // struck line "原价：199".
        String feeType = item.optString("fee_type");
        if(feeType.equals("1")){
            itemHolder.salePriceView.setText("免费");
            itemHolder.salePriceView.setBackgroundResource(R.mipmap.enp_activity_free_but);
            itemHolder.salePriceView.setVisibility(View.VISIBLE);
            itemHolder.priceView.setVisibility(View.GONE);
        }else if(feeType.equals("2")){
            itemHolder.salePriceView.setVisibility(View.VISIBLE);
            itemHolder.priceView.setVisibility(View.VISIBLE);
            itemHolder.salePriceView.setBackgroundResource(R.mipmap.enp_activity_charge_but);
            itemHolder.salePriceView.setText(item.optString("now_fee"));
            itemHolder.priceView.setText("原价："+item.optString("origin_fee"));
            // setFlags replaces the paint's whole flag set with strike-through plus anti-aliasing.
            // In the other branches priceView is hidden, so the flag left on a reused view is
            // never shown.
            itemHolder.priceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }else {
            itemHolder.salePriceView.setVisibility(View.GONE);
            itemHolder.priceView.setVisibility(View.GONE);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到课程详情
                if(X5WebViewActivity.instance!=null&&!X5WebViewActivity.instance.isFinishing()){
                    X5WebViewActivity.instance.finish();
                }
                // The course path is appended straight to the H5 base. For example, course_id "12"
                // yields base + "coursor_detail&course_id=12&enable_player=false".
                CommonUtils.startActivity(activity,
                        X5WebViewActivity.class, "url", AppConfig.getH5Url() + "coursor_detail&course_id=" + item.optString("course_id") + "&enable_player=false");
            }
        });
        return view;
    }

    /**
     * Caches one row's views so that rebinding a recycled row needs no lookups.
     */
    public class CourseItemHolder{
        private TextView nameView;
        private TextView teacherView;
        private TextView priceView;
        private TextView learnCountView;
        private TextView salePriceView;
        private RoundedImageView coverImage;
        private ImageView boutiqueIcon;
    }
}
