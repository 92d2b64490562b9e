/*
 * Full-screen image pager. readIntentExtras takes the small and large URL lists and the start
 * index from the intent. An inner FragmentStatePagerAdapter builds one LookAtTheBigPictureFragment
 * per small URL, and onPageSelected keeps a "current of total" indicator in step. The static
 * launch helper writes the same extra keys that readIntentExtras reads, so the keys must stay in
 * sync.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.TextView;

import com.lorrera.recruit.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LookAtTheBigPictureActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private ShowBigImageViewPager viewPager;
	private TextView indicatorView;
	private String whichPage = "";
	private int currentIndex = 0;
	/**
	 * Both lists are replaced wholesale by the intent lists. The small list sets the page count;
	 * the big list is optional.
	 */
	private List<String> bigImageUrls = new ArrayList<>();
	private List<String> smallImageUrls = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enp_activity_show_big_image);

		readIntentExtras();

		viewPager = (ShowBigImageViewPager) findView(R.id.viewpager);
		indicatorView = (TextView) findView(R.id.tv_indicator);

		viewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager()));
		// The listener is set before setCurrentItem below, so moving to a start index other than 0
		// reaches onPageSelected and rewrites the indicator.
		viewPager.setOnPageChangeListener(this);

		// The indicator starts at page 1 of the adapter count.
		String msg = getString(R.string.enp_viewpager_indicator, 1, viewPager.getAdapter().getCount());
		indicatorView.setText(msg);

		viewPager.setCurrentItem(currentIndex);
	}

	private void readIntentExtras() {
		whichPage = getIntent().getStringExtra("whichPage");
		bigImageUrls = getIntent().getStringArrayListExtra("bigImageListData");
		smallImageUrls = getIntent().getStringArrayListExtra("smallImageListData");

		// Defaults to 0 when absent; launch always supplies it.
		currentIndex = getIntent().getIntExtra("currentImageIndex", 0);
	}

	@Override
	public void onPageScrolled(int i, float v, int i1) {

	}

	@Override
	public void onPageSelected(int position) {
		// Positions are zero-based, so position 2 of 5 pages shows as 3 of 5.
		String msg = getString(R.string.enp_viewpager_indicator, position + 1, viewPager.getAdapter().getCount());
		indicatorView.setText(msg);
	}

	@Override
	public void onPageScrollStateChanged(int i) {

	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		private ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Page count follows only the small list; launch refuses an empty one, so there is at
			// least one page.
			return smallImageUrls.size();
		}

		@Override
		public Fragment getItem(int position) {
			String smallImageUrl = "";
			String bigImageUrl = "";
			// A big list shorter than the small one throws on get. The catch keeps the empty
			// string, so that page shows only the small image.
			try {
				smallImageUrl = smallImageUrls.get(position);

				if (bigImageUrls != null && bigImageUrls.size() > 0) {
					bigImageUrl = bigImageUrls.get(position);
				}
			} catch (Exception e) {
				e.getLocalizedMessage();
			}
			return LookAtTheBigPictureFragment.newInstance(smallImageUrl, bigImageUrl);
		}
	}

	/**
	 * 点击后，启动查看大图
	 *
	 * @default 从0开始
	 */
	public static void launch(Activity activity, int currentImageIndex, List<String> smallImageListData, List<String> bigImageListData) {

		if (activity == null || smallImageListData == null || smallImageListData.size() == 0) {
			return;
		}

		// Strips a leading "view." path down to the last segment, e.g. "view.LoginActivity"
		// becomes "LoginActivity"; other names pass through unchanged.
		String localClassName = activity.getLocalClassName();
		if (localClassName.startsWith("view.")) {
			localClassName = localClassName.substring(localClassName.lastIndexOf(".") + 1, localClassName.length());
		}

		Intent intent = new Intent(activity, LookAtTheBigPictureActivity.class);
		intent.putExtra("whichPage", localClassName);
		intent.putExtra("currentImageIndex", currentImageIndex);
		intent.putExtra("smallImageListData", (Serializable) smallImageListData);
		// A null big list is sent as an empty list, so the receiver never reads null and every
		// page falls back to an empty big URL.
		intent.putExtra("bigImageListData", (Serializable) (bigImageListData == null ? new ArrayList() : bigImageListData));
		activity.startActivity(intent);
	}

	public static void launchSingle(Activity activity, String bigUrl, String smallUrl) {
		// Does nothing when bigUrl is empty; an empty smallUrl just leaves its list empty.
		if (TextUtils.isEmpty(bigUrl)) {
			return;
		}

		List<String> smallImageUrls = new ArrayList<>();
		List<String> bigImageUrls = new ArrayList<>();

		if (!TextUtils.isEmpty(bigUrl)) {
			bigImageUrls.add(bigUrl);
		}

		if (!TextUtils.isEmpty(smallUrl)) {
			smallImageUrls.add(smallUrl);
		}

		launch(activity, 0, bigImageUrls, smallImageUrls);
	}
}
