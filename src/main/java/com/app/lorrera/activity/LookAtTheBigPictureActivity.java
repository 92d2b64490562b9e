/*
 * Shows a full-screen pager of images. start() puts the small and large URL lists in the intent,
 * and onCreate reads them back. ImagePagerAdapter then builds one LookAtTheBigPictureFragment per
 * small image, paired with the large URL at the same index. The page count comes from the small
 * list, and a text indicator shows the current position. When opened from UploadAlbumActivity,
 * each small entry is a JSON string whose "url" field is used, and large URLs are ignored.
 */
package com.app.lorrera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：查看大图
 */

public class LookAtTheBigPictureActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private HackyViewPager viewPager;
    private TextView indicatorText;

    private String comeFromActivity = "";
    /**
     * The page shown first, taken from the currentImageIndex extra.
     */
    private int currentIndex = 0;

    //图片地址
    private List<String> bigImageList = new ArrayList<>();
    /**
     * Sets the page count; readIntentData replaces this default with the list from the intent.
     */
    private List<String> smallImageList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_big_picture);
        readIntentData();
        viewPager = (HackyViewPager) findView(R.id.viewpager);
        indicatorText = (TextView) findView(R.id.tv_indicator);

        viewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(this);
        // The indicator starts at page 1. For a nonzero start index, setCurrentItem then fires
        // onPageSelected, which corrects the text.
        String indicatorString = getString(R.string.viewpager_indicator, 1, viewPager.getAdapter().getCount());
        indicatorText.setText(indicatorString);
        viewPager.setCurrentItem(currentIndex);
    }

    private void readIntentData() {
        comeFromActivity = getIntent().getStringExtra("comeFromThatActivity");
        // Returns null if the extras are missing; start() always puts both lists.
        bigImageList = getIntent().getStringArrayListExtra("bigImageListData");
        smallImageList = getIntent().getStringArrayListExtra("smallImageListData");
        currentIndex = getIntent().getIntExtra("currentImageIndex", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // position is zero-based. For example, position 2 of 5 pages shows 3 and 5.
        String indicatorString = getString(R.string.viewpager_indicator, (position + 1), viewPager.getAdapter().getCount());
        indicatorText.setText(indicatorString);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * A state-saving adapter. Pages far from the current one are destroyed and rebuilt later
     * through getItem.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        private ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return smallImageList.size();
        }

        @Override
        public Fragment getItem(int position) {
            String bigUrl = "";
            String smallUrl = "";
            try {
                // Compared with the simple class name that start() writes into
                // comeFromThatActivity.
                if (!TextUtils.isEmpty(comeFromActivity) && comeFromActivity.equals(UploadAlbumActivity.class.getSimpleName())) {
                    JSONObject jsonObject = new JSONObject(smallImageList.get(position));
                    String data = jsonObject.getString("url");
                    smallUrl = data;
                } else {
                    smallUrl = smallImageList.get(position);
                    // When the large list is empty, bigUrl stays "" and the fragment loads only
                    // the small image.
                    if (bigImageList != null && bigImageList.size() > 0) {
                        bigUrl = bigImageList.get(position);
                    }
                }
            } catch (JSONException e) {
                // On a JSON error the failure is logged and the fragment gets an empty small URL.
                LogUtils.logError(e.getLocalizedMessage());
            }
            return LookAtTheBigPictureFragment.newInstance(smallUrl, bigUrl);
        }
    }

    public static void start(Activity activity, int currentIndex, List<String> smallImageList, List<String> bigImageList) {
        // Returns silently when there is no activity or no small images, so the viewer never opens
        // with zero pages.
        if (activity == null || smallImageList == null || smallImageList.size() == 0) return;
        String comeFromActivityName = activity.getLocalClassName();
        // getLocalClassName is relative to the app package. The prefix is cut down to the last
        // segment, so "activity.UploadAlbumActivity" becomes "UploadAlbumActivity", matching the
        // getSimpleName comparison in getItem.
        if (comeFromActivityName.startsWith("activity.")) {
            comeFromActivityName = comeFromActivityName.substring(comeFromActivityName.lastIndexOf(".") + 1, comeFromActivityName.length());
        }
        Intent intent = new Intent(activity, LookAtTheBigPictureActivity.class);
        intent.putExtra("comeFromThatActivity", comeFromActivityName);
        intent.putExtra("currentImageIndex", currentIndex);
        intent.putExtra("smallImageListData", (Serializable) smallImageList);
        // A null large list is replaced by an empty one so the receiver always finds the extra.
        intent.putExtra("bigImageListData", (Serializable) (bigImageList == null ? new ArrayList<String>() : bigImageList));
        activity.startActivity(intent);
    }

    /**
     * Single-image convenience. An empty large URL gives an empty large list, so only the small
     * image is shown.
     */
    public static void start(Activity activity, String smallImageUrl, String bigImageUrl) {
        if (TextUtils.isEmpty(smallImageUrl)) return;
        List<String> bigImageList = new ArrayList<>();
        List<String> smallImageList = new ArrayList<>();
        if (!TextUtils.isEmpty(smallImageUrl)) {
            smallImageList.add(smallImageUrl);
        }
        if (!TextUtils.isEmpty(bigImageUrl)) {
            bigImageList.add(bigImageUrl);
        }
        start(activity, 0, smallImageList, bigImageList);
    }

}
