/*
 * ViewPager whose pages are RoundedImageViews made by AdvertAdapter from the adverts array.
 * showAdverts replaces the array, resets the adapter and dots, and restarts the autoNext timer.
 * start wraps plain image URLs as adverts and builds its own image dots. A page listener keeps the
 * dots in step with the current page, and clearAdverts or detaching from the window stops the
 * timer.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Advert banner: pages through adverts ("banner" image, "link", "advert_id"), moves on by itself
 * every few seconds, marks the page in a row of dots, and opens an advert's link on tap.
 */
public class AdvertGallery extends ViewPager {

    /**
     * Milliseconds between automatic page moves; start overrides it.
     */
    private long interval = 4000;

    private Activity activity;
    private OnItemClickListener itemClickListener;
    /**
     * Dot drawables set by start. A nonzero focusedDot switches the dots from OvalPointLayout to
     * plain images.
     */
    private int focusedDot, normalDot;
    private LinearLayout pointLayout;
    private JSONArray adverts = new JSONArray();
    private float cornerRadius = 0;
    private final Runnable autoNext = new Runnable() {
        @Override
        public void run() {
            // With zero or one advert the timer stops rescheduling itself. Otherwise it wraps
            // around; for example, 3 adverts at page 2 go to (2 + 1) % 3 = 0.
            if (adverts.length() > 1) {
                setCurrentItem((getCurrentItem() + 1) % adverts.length());
                postDelayed(this, interval);
            }
        }
    };

    public AdvertGallery(Context context) {
        this(context, null);
    }

    public AdvertGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Uses image dots when start supplied drawables, and otherwise the OvalPointLayout
                // row filled by showAdverts.
                if (pointLayout != null && focusedDot != 0) {
                    for (int i = 0; i < pointLayout.getChildCount(); i++) {
                        ((ImageView) pointLayout.getChildAt(i)).setImageResource(i == position ? focusedDot : normalDot);
                    }
                } else if (pointLayout != null) {
                    OvalPointLayout.selectPoint(pointLayout, position);
                }
            }
        });
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void showAdverts(Activity activity, LinearLayout pointLayout, JSONArray adverts) {
        this.activity = activity;
        this.pointLayout = pointLayout;
        this.adverts = adverts == null ? new JSONArray() : adverts;
        setAdapter(new AdvertAdapter());
        if (pointLayout != null) {
            // A single advert needs no dots.
            OvalPointLayout.fillPoints(pointLayout, this.adverts.length() > 1 ? this.adverts.length() : 0, 0);
        }
        // Removing the callback first keeps repeated calls from running two timers at once.
        removeCallbacks(autoNext);
        postDelayed(autoNext, interval);
    }

    /** Recruiter form: image URLs, page interval and dot images; taps go to the item listener. */
    public void start(Activity activity, List<String> imageUrls, int interval, LinearLayout pointLayout, int focusedDot, int normalDot) {
        // Set before showAdverts, which schedules the first move with this interval.
        this.interval = interval;
        this.focusedDot = focusedDot;
        this.normalDot = normalDot;
        JSONArray adverts = new JSONArray();
        for (String url : imageUrls) {
            JSONObject advert = new JSONObject();
            try {
                advert.put("banner", url);
            } catch (org.json.JSONException ignored) {
            }
            adverts.put(advert);
        }
        // A null dot row here skips fillPoints; the row is attached and filled with image dots
        // just below.
        showAdverts(activity, null, adverts);
        this.pointLayout = pointLayout;
        pointLayout.removeAllViews();
        // A single URL gives no dots, matching showAdverts.
        for (int i = 0; imageUrls.size() > 1 && i < imageUrls.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(i == 0 ? focusedDot : normalDot);
            dot.setPadding(4, 0, 4, 0);
            pointLayout.addView(dot);
        }
    }

    public void setMyOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void clearAdverts() {
        // Stops the timer, empties the pager and removes the dots; calling showAdverts starts
        // everything again.
        removeCallbacks(autoNext);
        adverts = new JSONArray();
        setAdapter(null);
        if (pointLayout != null) {
            pointLayout.removeAllViews();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer when the view leaves the window, because the posted runnable refers to
        // this view.
        removeCallbacks(autoNext);
        super.onDetachedFromWindow();
    }

    private class AdvertAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return adverts.length();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the image view itself as the page key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A null entry still gets a page, but with no image and no click handler.
            final JSONObject advert = adverts.optJSONObject(position);
            RoundedImageView image = new RoundedImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Read when each page is made, so setCornerRadius affects only pages created
            // afterwards.
            image.setCornerRadius(cornerRadius);
            if (advert != null) {
                ImageLoader.getInstance().display(container.getContext(), advert.optString("banner"), image, R.mipmap.company_default_img);
                // An item listener, when set, takes the tap instead of the link; an empty link
                // makes the tap do nothing.
                image.setOnClickListener(v -> {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                        return;
                    }
                    String link = advert.optString("link");
                    if (!link.isEmpty()) {
                        CommonUtils.openWebPage(activity, link, "1", advert.optString("advert_id"), "");
                    }
                });
            }
            container.addView(image, new LayoutParams());
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
