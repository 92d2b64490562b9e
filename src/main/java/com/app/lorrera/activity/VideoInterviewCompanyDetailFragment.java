/*
 * Company-info page of the detail screen's pager. It makes no request of its own: it registers
 * itself as the host activity's DataCallback and, when the JSON string arrives, fills the
 * description, a photo strip, a product list and a manager-team pager. The product list is rebuilt
 * from the stored introduce_list whenever the expand toggle flips, showing one product when
 * collapsed and all of them when expanded. Manager pages are stepped with a wrapping next button,
 * and the team title's counter uses the managerCount stored by showManagers.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.MyViewPagerAdapter;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoInterviewCompanyDetailFragment extends BaseFragment implements ViewPager.OnPageChangeListener, VideoInterviewCompanyDetailActivity.DataCallback {
    private View rootView;
    private TextView companyInfo, showAllProductButton, productAreaTitle, managerAreaTitle, managerNextButton;
    private LinearLayout photoLayout, productAreaLayout, productDetailLayout, managerTeamLayout;
    private ViewPager viewPager;
    /**
     * Kept from the last data, so the expand toggle can rebuild the list without new data.
     */
    private JSONArray introduceList;
    private HashMap<String, String> params = new HashMap<>();

    private boolean expanded = false;//是否展开全部产品
    /**
     * Number of managers from the last showManagers call; onPageSelected divides by it.
     */
    private int managerCount = 0;

    /**
     * Stores the map under "data" as a Serializable. With null params no arguments are set, and
     * the fragment keeps its empty map.
     */
    public static VideoInterviewCompanyDetailFragment newInstance(HashMap<String, String> params) {
        VideoInterviewCompanyDetailFragment fragment = new VideoInterviewCompanyDetailFragment();
        if (params != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", params);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read back before super.onCreate; the cast assumes the bundle holds the
        // HashMap stored by newInstance.
        Bundle bundle = getArguments();
        if (bundle != null) {
            params = (HashMap<String, String>) bundle.getSerializable("data");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept across view re-creation, so initViews runs only on first
        // inflation and the bound content survives.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_video_interview_company_detail_info, null);
            initViews();
        }
        // A kept root can still be attached to the old container, and adding a view that already
        // has a parent throws, so it is detached first.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        ((VideoInterviewCompanyDetailActivity) getActivity()).setDataCallback(this);
        return rootView;
    }

    private void initViews() {
        companyInfo = (TextView) findChildView(rootView, R.id.tv_companyInfo);
        showAllProductButton = (TextView) findChildViewAndBindClick(rootView, R.id.tv_showAllProduct, true);
        managerNextButton = (TextView) findChildViewAndBindClick(rootView, R.id.tv_managerNext, true);
        productAreaTitle = (TextView) findChildView(rootView, R.id.tv_productAreaTitle);
        managerAreaTitle = (TextView) findChildView(rootView, R.id.tv_managerAreaTitle);
        photoLayout = (LinearLayout) findChildView(rootView, R.id.ll_havePhoto);
        productAreaLayout = (LinearLayout) findChildView(rootView, R.id.ll_companyProductArea);
        productDetailLayout = (LinearLayout) findChildView(rootView, R.id.ll_companyProduceDetailArea);
        managerTeamLayout = (LinearLayout) findChildView(rootView, R.id.ll_managerTeamArea);
        viewPager = (ViewPager) findChildView(rootView, R.id.viewPager);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_showAllProduct:
                // Flips the mode and rebuilds the products from the stored introduce_list with the
                // new row count and line limit.
                expanded = !expanded;
                showAllProductButton.setText(expanded ? "收起全部" : "打开全部");
                showAllProductButton.setCompoundDrawablesRelativeWithIntrinsicBounds(expanded ? R.mipmap.enterprise_upper_icon : R.mipmap.enterprise_lower_icon, 0, 0, 0);
                refreshProducts();
                break;
            case R.id.tv_managerNext:
                // Wraps around: with 3 pages, current 2 goes to 0 and current 1 goes to 2.
                int count = Objects.requireNonNull(viewPager.getAdapter()).getCount();
                int i = (viewPager.getCurrentItem() + 1) == count ? 0 : viewPager.getCurrentItem() + 1;
                viewPager.setCurrentItem(i, true);
                break;
        }
    }

    @Override
    public void onDataLoaded(String result) {
        try {
            // Parse errors are only logged, leaving the views unchanged.
            bindData(new JSONObject(result));
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * Fills sections in order: text, photos, products, managers. An exception is logged and stops
     * the remaining sections.
     */
    private void bindData(JSONObject data) {
        if (data == null) {
            return;
        }
        try {
            companyInfo.setText(data.optString("info"));
            showPhotos(data.optJSONArray("photo"));
            // Stored in the field before refreshProducts, which reads it from there.
            introduceList = data.optJSONArray("introduce_list");

            refreshProducts();

            showManagers(data.optJSONArray("manager_list"));
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * Rebuilds the strip from scratch. Each entry's url is displayed, and its thumbnail_url is
     * collected in a parallel list with the same index.
     */
    private void showPhotos(JSONArray photoList) {
        if (photoList == null || photoList.length() <= 0) {
            photoLayout.setVisibility(View.GONE);
            return;
        }
        try {
            ArrayList<String> imgList = new ArrayList<>();
            ArrayList<String> imgList_x50 = new ArrayList<>();//缩略图
            imgList.clear();
            photoLayout.setVisibility(View.VISIBLE);
            photoLayout.removeAllViews();

            for (int i = 0; i < photoList.length(); i++) {
                String url = photoList.optJSONObject(i).optString("url");
                String fuzzyUrl = photoList.optJSONObject(i).optString("thumbnail_url");
                imgList.add(url);
                imgList_x50.add(fuzzyUrl);
                View chooseImg = LayoutInflater.from(getActivity()).inflate(R.layout.common_item_horizontal_image, null);//内容图
                ImageView iv_image = (ImageView) chooseImg.findViewById(R.id.iv_image);
                ImageLoader.getInstance().loadImage(getActivity(), url, iv_image, R.mipmap.weijiazaizhaopianx1);

                // The tag holds the photo's index. A click opens the picture viewer at that index
                // with the thumbnail and full-size lists, which are complete before any click can
                // happen.
                chooseImg.setTag(i);
                chooseImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LookAtTheBigPictureActivity.start(getActivity(), (Integer) chooseImg.getTag(), imgList_x50, imgList);//跳转到浏览图片Activity
                    }
                });
                photoLayout.addView(chooseImg);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Rebuilds the product area from introduceList in the current expand mode, or hides the area
     * when there are no products.
     */
    private void refreshProducts() {
        if (introduceList == null || introduceList.length() <= 0) {
            productAreaLayout.setVisibility(View.GONE);
            return;
        }
        productAreaLayout.setVisibility(View.VISIBLE);
        productDetailLayout.removeAllViews();
        int productCount = introduceList.length();

        // The toggle shows only for more than one product. For example, 4 products collapsed give
        // the title (4), one product view and a visible toggle.
        showAllProductButton.setVisibility(productCount > 1 ? View.VISIBLE : View.GONE);
        productAreaTitle.setText("产品/项目 (" + introduceList.length() + ")");

        // The bound is 1 when collapsed and the full count when expanded.
        for (int i = 0; i < (expanded ? introduceList.length() : 1); i++) {
            View productView = LayoutInflater.from(getActivity()).inflate(R.layout.item_company_detail_product_introduce, null);
            ImageView productImage = (ImageView) productView.findViewById(R.id.iv_productIntroduce);
            TextView productImageNumber = (TextView) productView.findViewById(R.id.tv_productImageNumber);
            TextView productTitle = (TextView) productView.findViewById(R.id.tv_productTitle);
            TextView productIntroduce = (TextView) productView.findViewById(R.id.tv_productIntroduce);

            JSONObject product = introduceList.optJSONObject(i);
            productTitle.setText(product.optString("name"));
            productIntroduce.setText(product.optString("details"));
            JSONArray imgArray = product.optJSONArray("imgs");

            // When collapsed, the one product shown has its details cut to 3 lines.
            productIntroduce.setMaxLines(expanded ? Integer.MAX_VALUE : 3);

            if (imgArray != null && imgArray.length() > 0) {
                final ArrayList<String> imageUrls = new ArrayList<>();
                for (int j = 0; j < imgArray.length(); j++) {
                    String imgUrl = imgArray.optString(j);
                    imageUrls.add(imgUrl);
                }
                // The counter always reads 1 of n because only the first image is loaded; a click
                // opens the viewer at index 0 with all images and no second list.
                productImageNumber.setText("1/" + imgArray.length());
                productImageNumber.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadImage(getActivity(), imgArray.optString(0), productImage, R.mipmap.weijiazaizhaopianx1);
                productImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LookAtTheBigPictureActivity.start(getActivity(), 0, imageUrls, null);
                    }
                });
            } else {
                productImageNumber.setVisibility(View.GONE);
            }
            // The product item layout is reused here, with its position-name view hidden.
            productView.findViewById(R.id.tv_positionName).setVisibility(View.GONE);
            productDetailLayout.addView(productView);
        }
    }

    private void showManagers(JSONArray managerArray) {
        if (managerArray == null || managerArray.length() <= 0) {
            managerTeamLayout.setVisibility(View.GONE);
            return;
        }
        // Stored for the title counter in onPageSelected.
        managerCount = managerArray.length();
        List<View> managerList = new ArrayList<>();
        List<JSONObject> managerJSONObjects = new ArrayList<>();
        managerTeamLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < managerCount; i++) {
            // Each manager gets a fresh view from the product item layout, paired by index with
            // its JSON object for MyViewPagerAdapter.
            managerList.add(LayoutInflater.from(getActivity()).inflate(R.layout.item_company_detail_product_introduce, null));
            managerJSONObjects.add(managerArray.optJSONObject(i));
        }
        MyViewPagerAdapter viewPagerAdapter = new MyViewPagerAdapter(getActivity(), managerList, managerJSONObjects);
        viewPager.setCurrentItem(0);
        viewPager.setAdapter(viewPagerAdapter);
        // The next button shows only when there is more than one manager to step through.
        managerNextButton.setVisibility(managerArray.length() > 1 ? View.VISIBLE : View.GONE);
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
    public void onPageSelected(int position) {
        // For example, 3 managers and position 1 give 高管团队 (2/3); the modulo keeps the number
        // between 1 and managerCount.
        managerAreaTitle.setText("高管团队 (" + (position % managerCount + 1) + "/" + managerCount + ")");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
