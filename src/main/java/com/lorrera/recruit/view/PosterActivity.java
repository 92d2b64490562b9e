/*
 * Displays poster images as horizontally paged cards and lets the user share or save the one in
 * view. The URL list comes from the posterImageUrl extra and is shared by the adapter, the click
 * handlers and the returned result. CardScaleHelper tracks the current page, which picks the
 * image. In edit mode the title's right button opens a web editor under request code 257, whose
 * returned posterArray replaces the list, and leaving the screen hands the list back to the
 * caller.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppConfig;
import com.app.lorrera.utils.ImageFileUtils;
import com.lorrera.recruit.utils.CardScaleHelper;
import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.utils.FilePaths;
import com.app.lorrera.utils.ImageLoader;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.adapater.CardImageAdapter;
import com.lorrera.recruit.widget.ShareDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PosterActivity extends BaseActivity {

    // 配置项
    private final int posterRequestCode = 257;       // 编辑请求码
    private CardScaleHelper snapHelper = null;  // 卡片缩放效果工具

    // 数据
    private List<String> posterUrls = new ArrayList<>();  // 图片列表
    /**
     * Set from the editPoster extra, false if absent. It controls both the right title label and
     * whether a result is returned on exit.
     */
    private boolean editMode = false;                // 编辑模式标记（非普通查看）

    // 视图
    private RecyclerView recyclerView;               // 卡片列表
    private CardImageAdapter adapter;                // 卡片适配器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_poster);
        initViews();
    }

    private void initViews() {
        // 从Intent获取传递的数据
        posterUrls = (List<String>) getIntent().getSerializableExtra("posterImageUrl");
        editMode = getIntent().getBooleanExtra("editPoster", false);

        // 设置标题栏（编辑模式显示"编辑海报内容"入口）
        setTitleBar("招聘海报", editMode ? "编辑海报内容" : "", true, false, "");

        // 初始化视图
        recyclerView = (RecyclerView) findView(R.id.recycleView);

        // 设置点击监听（分享到朋友圈、微信、保存图片）
        findViewClickable(R.id.tv_shareFriends, true);
        findViewClickable(R.id.tv_shareWeChat, true);
        findViewClickable(R.id.iv_savePicture, true);

        // 设置水平滚动的卡片列表（用于滑动切换图片）
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // 设置适配器并初始化卡片缩放效果
        adapter = new CardImageAdapter(this, posterUrls);
        recyclerView.setAdapter(adapter);
        snapHelper = new CardScaleHelper();
        snapHelper.setCurrentPage(0);  // 默认显示第一张
        snapHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // 获取当前显示的图片URL（无图片时为空）
        String currentUrl = "";
        if (posterUrls != null && posterUrls.size() > 0) {
            // The modulo keeps the index inside the list even if the page count runs past it; for
            // example, page 4 with 3 images picks index 1. With no images, currentUrl stays empty.
            int index = snapHelper.getCurrentPage() % posterUrls.size();
            currentUrl = posterUrls.get(index);
        }

        int id = v.getId();
        if (id == R.id.tv_shareFriends) { // 分享到朋友圈
            if (CommonUtils.isWeChatInstalled(getApplicationContext())) {
                ShareDialog.shareImage(this, 6, currentUrl);
            } else {
                ToastUtils.showToast("未检测到微信,请安装后分享");
            }

        } else if (id == R.id.tv_shareWeChat) { // 分享到微信好友
            if (CommonUtils.isWeChatInstalled(getApplicationContext())) {
                ShareDialog.shareImage(this, 5, currentUrl);
            } else {
                ToastUtils.showToast("未检测到微信,请安装后分享");
            }

        } else if (id == R.id.iv_savePicture) { // 保存图片到本地
            // currentUrl is assigned twice, so it is not effectively final and cannot be used
            // inside the callback; this copy can.
            String imageUrl = currentUrl;
            // The bitmap loads through a callback. The file is written to logDir as the
            // URL-derived name plus .png, and the toast appears only when saveBitmap reports
            // success.
            ImageLoader.getInstance().loadBitmap(this, currentUrl, new ImageLoader.BitmapCallback() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    String fileName = FilePaths.logDir + File.separator +
                            ImageLoader.getFileName(imageUrl) + ".png";
                    if (ImageFileUtils.saveBitmap(bitmap, fileName)) {
                        ToastUtils.showToast("图片已保存到：" + FilePaths.logDir);
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 处理编辑页面返回的更新数据
        if (requestCode == posterRequestCode && resultCode == RESULT_OK && data != null) {
            try {
                String posterArray = data.getStringExtra("posterArray");
                // Only a non-empty array replaces the images; a missing or empty posterArray keeps
                // the current list. The list is cleared and refilled in place, so the list later
                // returned in onBackPressed holds the edited URLs.
                if (!TextUtils.isEmpty(posterArray)) {
                    JSONArray jsonArray = new JSONArray(posterArray);
                    if (jsonArray.length() > 0) {
                        posterUrls.clear();
                        // 解析新的图片列表
                        for (int i = 0; i < jsonArray.length(); i++) {
                            posterUrls.add(jsonArray.optString(i));
                        }
                        // 更新适配器并滚动到第一页
                        adapter.setData(posterUrls);
                        // The view returns to the first card after new images arrive.
                        recyclerView.scrollToPosition(0);
                    }
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        }
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        // 编辑模式下跳转到编辑页面
        if (editMode) {
            Intent intent = new Intent(this, X5WebViewActivity.class);
            intent.putExtra("url", AppConfig.getMobileUrl() + "editPoster");
            intent.putExtra("show_top", "0");
            startActivityForResult(intent, posterRequestCode);
        }
    }


    @Override
    public void onBackClick() {
        super.onBackClick();
        // Routes the title back button through onBackPressed, so both exits return the same
        // result.
        onBackPressed();  // 返回时回传编辑结果
    }

    @Override
    public void onBackPressed() {
        // Returns the current list, including any edits, under the same posterImageUrl key it was
        // read from. Outside edit mode it finishes with no result set. finish is called directly
        // instead of super.onBackPressed.
        if (editMode) {
            // 回传当前图片列表给上一页面
            Intent intent = new Intent();
            intent.putExtra("posterImageUrl", (Serializable) posterUrls);
            setResult(RESULT_OK, intent);
        }
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
