/*
 * Shows and edits an employer's showcase page with three sections: company photos, projects and
 * team members. On start it fetches all three lists in one request and fills the three JSONObject
 * lists, and each list has a refresh method that rebuilds its section's views from scratch.
 * Project and team entries are edited in separate editor screens, whose JSON result is applied
 * back to the matching list by onActivityResult. Photo uploads go through PhotoPicker, and the
 * upload reply comes back through a Handler that prepends the new photo. Photo deletion calls the
 * server first and changes the list only when the server reports success.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.LogUtils;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.PhotoPicker;
import com.lorrera.recruit.utils.ToastUtils;
import com.app.lorrera.widget.AutoLineFeedWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 企业风采
 */
public class EnterpriseFeaturesActivity extends BaseActivity {

    private ScrollView scrollView;
    private RelativeLayout enterpriseImageLayout;// 无图片时的上传布局
    private TextView showAllImageButton;// 显示全部图片
    private TextView addProjectButton;// 添加项目
    private TextView addManagerButton;// 添加项目团队
    private TextView enterpriseImageTitle;// 企业图片
    private LinearLayout addProjectLayout;// 添加项目
    private LinearLayout projectListLayout;// 项目列表
    private LinearLayout addManagerLayout;// 添加企业领导
    private LinearLayout managerListLayout;// 项目团队
    private AutoLineFeedWidget enterpriseImageContainer;// 企业图片容器

    /**
     * Backing data for the three sections; the refresh methods read only these lists, so any
     * change must be followed by the matching refresh call.
     */
    private List<JSONObject> imageList = new ArrayList<>();
    private List<JSONObject> projectList = new ArrayList<>();
    private List<JSONObject> managerList = new ArrayList<>();

    /**
     * Side length in pixels of one photo cell, computed once in initData before any photo cell is
     * laid out.
     */
    private int imageSize = 0;// 每张图片Size

    /**
     * Message.what value that the handler checks for, so only upload replies posted from the
     * upload callback are processed there.
     */
    private final int uploadMessageWhat = 257;// 上传图片消息
    /**
     * Request code shared by both editor screens; onActivityResult tells project from team results
     * by the "type" field in the returned JSON, not by this code.
     */
    private final int editResultCode = 258;// 编辑请求码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.enp_activity_enterprise_features);
        // initViews must run before initData, because initData uses enterpriseImageContainer and
        // the loading views it sets up.
        initViews();
        initData();
    }

    private void initViews() {
        setTitleBar("企业风采", "", true, true, "");
        initLoadingViews();

        scrollView = (ScrollView) findView(R.id.scrollView);
        enterpriseImageTitle = (TextView) findView(R.id.tv_enterpriseImageTitle);
        // Views fetched with findViewClickable(..., true) are the ones whose ids onClick
        // dispatches on; the upload image view is registered the same way but not kept in a field.
        showAllImageButton = (TextView) findViewClickable(R.id.tv_showAllEnterpriseImage, true);

        addProjectButton = (TextView) findViewClickable(R.id.tv_addProject, true);
        addManagerButton = (TextView) findViewClickable(R.id.tv_addTeam, true);
        enterpriseImageLayout = (RelativeLayout) findView(R.id.rl_showEnterpriseImageLayout);
        addProjectLayout = (LinearLayout) findViewClickable(R.id.ll_addProject, true);
        projectListLayout = (LinearLayout) findView(R.id.ll_addProjectItem);
        addManagerLayout = (LinearLayout) findViewClickable(R.id.ll_addTeam, true);
        managerListLayout = (LinearLayout) findView(R.id.ll_addManagerItem);
        enterpriseImageContainer = (AutoLineFeedWidget) findView(R.id.al_addEnterpriseImage);
        findViewClickable(R.id.iv_uploadEnterpriseImage, true);
    }

    private void initData() {
        // The container's tag holds the expanded/collapsed flag as a Boolean; it must be set
        // before refreshImageList or the toggle click runs, since both cast getTag() straight to
        // boolean.
        enterpriseImageContainer.setTag(false);// 默认不展开
        enterpriseImageContainer.setSpacing(10, 10);
        // Computed here rather than per cell so every cell in the wrap layout gets the same size.
        imageSize = calculateImageSize();

        // State 1 is set before the request, then requestCompanyPictures switches to 2 on success
        // or 3 with a message on failure.
        showState(1, "");
        requestCompanyPictures();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Both the small button and its surrounding layout open the same editor, and an empty data
        // string opens it with no existing item.
        if (id == R.id.iv_uploadEnterpriseImage) {// 上传企业图片
            PhotoPicker.getInstance().showPhotoChooser(EnterpriseFeaturesActivity.this);
        } else if (id == R.id.tv_addProject || id == R.id.ll_addProject) {// 添加项目
            openEditor(true, "");
        } else if (id == R.id.tv_addTeam || id == R.id.ll_addTeam) {// 添加团队
            openEditor(false, "");
        } else if (id == R.id.tv_showAllEnterpriseImage) {// 显示所有图片
            // Flips the stored flag and rebuilds the grid, so one button both expands and
            // collapses; the button's icon and label follow the flag inside refreshImageList.
            boolean isShowAll = (boolean) enterpriseImageContainer.getTag();
            enterpriseImageContainer.setTag(!isShowAll);// 切换显示状态
            refreshImageList();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Editor results are handled here and return early; any other result is passed on to
        // PhotoPicker below.
        if (requestCode == editResultCode && resultCode == RESULT_OK) {//编辑结果
            try {
                String jsonString = data.getStringExtra("data");
                if (!TextUtils.isEmpty(jsonString)) {
                    JSONObject indexJsonObject = new JSONObject(jsonString);
                    // The editor's JSON carries the item's list position as a string under
                    // "index", the same value the refresh methods write into each item before
                    // opening the editor; a missing index becomes -1, which only the add branch
                    // never reads.
                    int indexValue = Integer.valueOf(indexJsonObject.optString("index", "-1"));
                    String type = indexJsonObject.optString("type");
                    String model = indexJsonObject.optString("model");

                    // Model codes as handled here: "1" removes the item at index, "2" appends the
                    // returned object, "3" replaces the item at index with it. For example, model
                    // "3" with index "1" overwrites the second project, then the list is redrawn.
                    if (type.equals(EditEnterpriseProjectActivity.projectDataExtraKey)) {// 项目
                        if (model.equals("1")) {
                            projectList.remove(indexValue);// 删除
                        } else if (model.equals("2")) {
                            projectList.add(indexJsonObject);// 添加
                        } else if (model.equals("3")) {
                            projectList.set(indexValue, indexJsonObject);// 修改
                        }
                        // Redrawn even for an unknown model code, which leaves the list unchanged.
                        refreshProjectList();
                    } else if (type.equals(EditEnterpriseManagerActivity.teamDataExtraKey)) {// 团队
                        if (model.equals("1")) {
                            managerList.remove(indexValue);// 删除
                        } else if (model.equals("2")) {
                            managerList.add(indexJsonObject);// 添加
                        } else if (model.equals("3")) {
                            managerList.set(indexValue, indexJsonObject);// 修改
                        }
                        refreshManagerList();
                    }
                }
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            }
            return;
        }

        // PhotoPicker receives every non-editor result together with the upload screen class and
        // the upload endpoint string; onStart shows the progress dialog, which the handler
        // dismisses after the reply.
        PhotoPicker.getInstance().onPhotoResult(data, requestCode, resultCode, EnterpriseFeaturesActivity.this, UploadPhotoActivity.class,
                "save_company_photo&img_type=1", new PhotoPicker.UploadCallback() {
                    @Override
                    public void onStart() {
                        showLoadingDialog(EnterpriseFeaturesActivity.this, "上传中");
                    }

                    @Override
                    public void onSuccess(String json) {
                        // The upload reply is posted to the handler instead of being handled in
                        // the callback, so the list and views are changed on the thread that owns
                        // the handler, whatever thread onSuccess runs on.
                        Message message = new Message();
                        message.what = uploadMessageWhat;
                        message.obj = json;
                        handler.sendMessage(message);
                    }
                });
    }

    private void requestCompanyPictures() {
        // Request with no extra parameters; the single reply carries all three section lists.
        NetWorkRequestUtils.request(EnterpriseFeaturesActivity.this, "get_company_picture", null,
                new NetWorkRequestUtils.ResponseCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Only a reply with success true is loaded; a false flag shows the
                            // error state with the server's "msg", and a parse failure shows the
                            // exception message.
                            if (jsonObject.optBoolean("success")) {
                                JSONObject dataJsonObject = jsonObject.optJSONObject("data");
                                loadEnterpriseData(dataJsonObject);
                                showState(2, "");
                            } else {
                                showState(3, jsonObject.optString("msg"));
                            }
                        } catch (Exception e) {
                            showState(3, e.getLocalizedMessage());
                            LogUtils.logError(e.getLocalizedMessage());
                        }
                    }
                });
    }

    /**
     * 加载企业数据
     */
    private void loadEnterpriseData(JSONObject jsonObject) {
        // optJSONArray returns null for a missing key, so the length() calls below would throw;
        // that exception reaches the caller's catch and the screen shows the error state.
        JSONArray photoJsonArray = jsonObject.optJSONArray("photo_list");//企业图片
        JSONArray introduceJsonArray = jsonObject.optJSONArray("introduce_list");//产品
        JSONArray managerJsonArray = jsonObject.optJSONArray("manager_list");// 企业领导

        // Items are appended to the existing lists, and the server's order is kept in each.
        int index;
        for (index = 0; index < photoJsonArray.length(); index++) {
            JSONObject indexJsonObject = photoJsonArray.optJSONObject(index);
            imageList.add(indexJsonObject);
        }

        for (index = 0; index < introduceJsonArray.length(); index++) {
            JSONObject indexJsonObject = introduceJsonArray.optJSONObject(index);
            projectList.add(indexJsonObject);
        }

        for (index = 0; index < managerJsonArray.length(); index++) {
            JSONObject indexJsonObject = managerJsonArray.optJSONObject(index);
            managerList.add(indexJsonObject);
        }

        // Each section is redrawn once after all three lists are filled.
        refreshImageList();
        refreshProjectList();
        refreshManagerList();
    }

    /**
     * 刷新图片列表
     */
    private void refreshImageList() {
        try {
            // 20 is the photo cap shown in the title and the point at which the add cell stops
            // appearing.
            final int size = imageList.size();//图片数量
            enterpriseImageTitle.setText(size > 0 ? "企业图片(" + size + "/20)" : "企业图片");
            // With no photos, the standalone upload layout replaces the grid.
            enterpriseImageLayout.setVisibility(size > 0 ? View.GONE : View.VISIBLE);
            enterpriseImageContainer.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
            // All cells are removed and re-inflated on every call, so a captured deleteIndex
            // always matches the list as it stood at the last refresh.
            enterpriseImageContainer.removeAllViews();

            boolean isShowAllImage = (boolean) enterpriseImageContainer.getTag();//按钮是否展开
            // The expand button appears only when there are more than 7 photos, matching the
            // 8-cell collapsed limit below (add cell plus 7 photos).
            showAllImageButton.setVisibility(size > 7 ? View.VISIBLE : View.GONE);
            showAllImageButton.setCompoundDrawablesRelativeWithIntrinsicBounds(isShowAllImage ? R.mipmap.enp_enterprise_top_icon :
                    R.mipmap.enp_enterprise_down_icon, 0, 0, 0);
            showAllImageButton.setText(isShowAllImage ? "收起部分图片" : "展开全部图片");

            if (size == 0) return;

            // Cell count: expanded, or fewer than 8 photos, gives size + 1 cells (one extra for
            // the add cell); otherwise 8. For example, 3 photos give 4 cells, and 12 photos
            // collapsed give 8 cells: the add cell plus the first 7 photos.
            int showImageNumber = isShowAllImage || size < 8 ? size + 1 : 8;
            for (int index = 0; index < showImageNumber; index++) {
                View indexView = LayoutInflater.from(this).inflate(R.layout.enp_common_item_enterprise_image, null);
                ImageView imageView = (ImageView) indexView.findViewById(R.id.iv_image);
                ImageView deleteButton = (ImageView) indexView.findViewById(R.id.iv_deleteButton);
                FrameLayout imageLayout = (FrameLayout) indexView.findViewById(R.id.fl_image);

                // The first cell is the add button only while under the 20-photo cap; at the cap
                // every cell is a photo.
                if (index == 0 && size < 20) {// 添加按钮
                    adjustImageSize(imageLayout, imageView, 5);
                    imageView.setImageResource(R.mipmap.enp_enterprise_add_img);
                    deleteButton.setVisibility(View.INVISIBLE);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PhotoPicker.getInstance().showPhotoChooser(EnterpriseFeaturesActivity.this);
                        }
                    });
                } else {
                    // When the add cell takes slot 0, every photo shifts by one, so cell 1 shows
                    // imageList[0]; at the cap cell 0 shows imageList[0].
                    int newIndex = size < 20 ? index - 1 : index;
                    JSONObject indexJsonObject = imageList.get(newIndex);
                    final String photoId = indexJsonObject.optString("photo_id");
                    final String photoUrl = indexJsonObject.optString("photo_url");
                    // Copied into a final local so the click listener keeps this cell's list
                    // position.
                    final int deleteIndex = newIndex;
                    adjustImageSize(imageLayout, imageView, 5);
                    ImageLoader.getInstance().loadImage(this, photoUrl, imageView, R.mipmap.enp_weijiazaizhaopianx1);
                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteEnterpriseImage(photoId, deleteIndex);
                        }
                    });
                }
                enterpriseImageContainer.addView(indexView);
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * 刷新项目列表
     */
    private void refreshProjectList() {
        try {
            final int size = projectList.size();//项目数量
            // The small add button shows only for 1 or 2 projects; with none the large add layout
            // shows instead, and from 3 on neither shows, so adding stops at 3.
            addProjectButton.setVisibility(size > 0 && size < 3 ? View.VISIBLE : View.GONE);
            addProjectLayout.setVisibility(size > 0 ? View.GONE : View.VISIBLE);
            projectListLayout.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
            // Rows are rebuilt from scratch each time, and each row's listener captures its own
            // JSONObject.
            projectListLayout.removeAllViews();
            if (size == 0) return;
            for (int index = 0; index < size; index++) {
                View itemView = LayoutInflater.from(this).inflate(R.layout.enp_common_item_enterprise_features_project, null);
                ImageView productImageView = (ImageView) itemView.findViewById(R.id.iv_productIntroduce);
                ImageView editButton = (ImageView) itemView.findViewById(R.id.iv_edit);
                TextView imageNumberTextView = (TextView) itemView.findViewById(R.id.tv_productImageNumber);
                TextView productTitleTextView = (TextView) itemView.findViewById(R.id.tv_productTitle);
                TextView positionNameTextView = (TextView) itemView.findViewById(R.id.tv_positionName);
                TextView productIntroduceTextView = (TextView) itemView.findViewById(R.id.tv_productIntroduce);
                final JSONObject projectJsonObject = projectList.get(index);
                // The current position is written into the object so the editor gets it and
                // returns it as "index" for delete or replace.
                projectJsonObject.put("index", String.valueOf(index));
                JSONArray imageJsonArray = projectJsonObject.optJSONArray("imgs");
                // With no "imgs" array the count label keeps its layout default and the image
                // stays unloaded; with an empty array the label shows "1/0".
                if (imageJsonArray != null) {
                    if (imageJsonArray.length() > 0) {
                        JSONObject imageObject = imageJsonArray.optJSONObject(0);
                        String productImageUrl = imageObject.optString("photo_url");
                        ImageLoader.getInstance().loadImage(this, productImageUrl, productImageView, R.mipmap.enp_weijiazaizhaopianx1);
                    }
                    imageNumberTextView.setVisibility(View.VISIBLE);
                    // Always shows the first image out of the total, e.g. "1/3" for three images,
                    // since the row shows only the first picture.
                    imageNumberTextView.setText(1 + "/" + imageJsonArray.length());
                }
                productTitleTextView.setText(projectJsonObject.optString("name"));
                positionNameTextView.setVisibility(View.GONE);
                productIntroduceTextView.setText(projectJsonObject.optString("details"));
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openEditor(true, projectJsonObject.toString());
                    }
                });
                // May be null; showBigPictures returns early in that case.
                final JSONArray finalImageJsonArray = imageJsonArray;
                productImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showBigPictures(finalImageJsonArray, 0);
                    }
                });
                projectListLayout.addView(itemView);
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * 刷新项目团队
     */
    private void refreshManagerList() {
        try {
            final int size = managerList.size();
            // Same pattern as projects with a limit of 5: the small add button shows for 1 to 4
            // members and disappears at 5.
            addManagerButton.setVisibility(size > 0 && size < 5 ? View.VISIBLE : View.GONE);
            addManagerLayout.setVisibility(size > 0 ? View.GONE : View.VISIBLE);
            managerListLayout.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
            // When the list is empty the container is hidden before removeAllViews runs, so its
            // old rows stay attached but out of sight.
            if (size == 0) return;
            managerListLayout.removeAllViews();
            for (int index = 0; index < size; index++) {
                View itemView = LayoutInflater.from(this).inflate(R.layout.enp_common_item_enterprise_features_project, null);
                ImageView productImageView = (ImageView) itemView.findViewById(R.id.iv_productIntroduce);
                ImageView editButton = (ImageView) itemView.findViewById(R.id.iv_edit);
                TextView imageNumberTextView = (TextView) itemView.findViewById(R.id.tv_productImageNumber);
                TextView productTitleTextView = (TextView) itemView.findViewById(R.id.tv_productTitle);
                TextView positionNameTextView = (TextView) itemView.findViewById(R.id.tv_positionName);
                TextView productIntroduceTextView = (TextView) itemView.findViewById(R.id.tv_productIntroduce);
                final JSONObject managerObject = managerList.get(index);
                // Position stored for the editor round trip, as in refreshProjectList.
                managerObject.put("index", String.valueOf(index));
                final JSONArray imageJsonArray = managerObject.optJSONArray("imgs");
                if (imageJsonArray != null) {
                    if (imageJsonArray.length() > 0) {
                        JSONObject imageObject = imageJsonArray.optJSONObject(0);
                        String managerImageUrl = imageObject.optString("photo_url");
                        ImageLoader.getInstance().loadImage(this, managerImageUrl, productImageView, R.mipmap.enp_weijiazaizhaopianx1);
                    }
                }
                // Team rows reuse the project row layout but hide the image count and show the
                // position line instead.
                imageNumberTextView.setVisibility(View.GONE);
                productTitleTextView.setText(managerObject.optString("name"));
                positionNameTextView.setVisibility(View.VISIBLE);
                // The position is shown after a slash, e.g. "/Manager", next to the name.
                positionNameTextView.setText("/" + managerObject.optString("position"));
                productIntroduceTextView.setText(managerObject.optString("details"));
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openEditor(false, managerObject.toString());
                    }
                });
                productImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showBigPictures(imageJsonArray, 0);
                    }
                });
                managerListLayout.addView(itemView);
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    @Override
    public void onLoadingRetry() {
        super.onLoadingRetry();
        showState(1, "");
        requestCompanyPictures();
    }

    /**
     * Routes the loading, content or error state onto scrollView through the base class, using the
     * codes 1, 2 and 3 as this class uses them.
     */
    public void showState(int state, String reason) {
        super.setLoadingState(state, scrollView, reason);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    /**
     * 删除企业图片
     */
    private void deleteEnterpriseImage(String photoId, final int index) {
        // The dialog is dismissed in finally, so it closes after success, a server error or a
        // parse failure.
        showLoadingDialog(EnterpriseFeaturesActivity.this, "删除中...");
        // The photo id is appended to the endpoint string as a query parameter.
        NetWorkRequestUtils.request(EnterpriseFeaturesActivity.this, "delete_company_photo&photo_id=" + photoId, null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optBoolean("success")) {
                        // Removed by position only after the server confirms, then the grid is
                        // rebuilt so the remaining cells get fresh indices.
                        imageList.remove(index);
                        refreshImageList();
                        ToastUtils.showToast("删除成功");
                    } else {
                        ToastUtils.showToast(jsonObject.optString(("msg")));
                    }
                } catch (Exception e) {
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * Created while the activity object is constructed, so it is bound to that thread's looper; it
     * consumes upload replies posted from the PhotoPicker callback.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                if (msg.what == uploadMessageWhat) {
                    String result = (String) msg.obj;
                    // An empty reply counts as a failed upload.
                    if (TextUtils.isEmpty(result)) {
                        ToastUtils.showToast("上传失败");
                    } else {
                        JSONObject resultJsonObject = new JSONObject(result);
                        if (resultJsonObject.optBoolean("success")) {
                            JSONObject uploadJsonObject = resultJsonObject.optJSONObject("data");
                            ToastUtils.showToast("上传成功");
                            // The new photo's "data" object is inserted at the front, so it
                            // appears right after the add cell.
                            imageList.add(0, uploadJsonObject);
                            refreshImageList();
                        } else {
                            ToastUtils.showToast(resultJsonObject.optString("msg"));
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            } finally {
                // Dismissed in every case, closing the dialog opened by the upload callback's
                // onStart.
                EnterpriseFeaturesActivity.this.dismissLoadingDialog();
            }
            return false;
        }
    });

    private int calculateImageSize() {
        // Four cells per row: screen width minus 70dp of padding and spacing, divided by 4. For
        // example, with a 1080px width and dip2px(70) giving 210, each cell is (1080 - 210) / 4 =
        // 217px.
        return (CommonUtils.getDisplayMetrics(EnterpriseFeaturesActivity.this).widthPixels - com.app.lorrera.utils.CommonUtils.dip2px(70)) / 4;
    }

    /**
     * 调整图片Size
     */
    private void adjustImageSize(FrameLayout frameLayout, ImageView imageView, int margin) {
        // Assumes the cell's parent in the item layout is a LinearLayout; a different parent type
        // would throw a ClassCastException here.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
        lp.width = imageSize;
        lp.height = imageSize;
        frameLayout.setLayoutParams(lp);

        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        // The image is made smaller than its frame by the margin in dp, which leaves room for the
        // delete button overlay; for example 217 minus dip2px(5) = 15 gives 202px.
        lp2.width = imageSize - com.app.lorrera.utils.CommonUtils.dip2px(margin);
        lp2.height = imageSize - com.app.lorrera.utils.CommonUtils.dip2px(margin);
        imageView.setLayoutParams(lp2);
    }

    /**
     * 打开编辑器
     */
    private void openEditor(boolean isProject, String data) {
        // One request code serves both editors; the data is passed under the editor's own extra
        // key, which is also the "type" value onActivityResult matches.
        Intent intent = new Intent(EnterpriseFeaturesActivity.this, isProject ? EditEnterpriseProjectActivity.class :
                EditEnterpriseManagerActivity.class);
        intent.putExtra(isProject ? EditEnterpriseProjectActivity.projectDataExtraKey : EditEnterpriseManagerActivity.teamDataExtraKey, data);
        startActivityForResult(intent, editResultCode);
    }

    /**
     * 查看大图
     */
    private void showBigPictures(JSONArray jsonArray, int index) {
        // A null array comes from items without "imgs", and opening the viewer is skipped.
        if (jsonArray == null) return;
        ArrayList<String> userImageUrlList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject indexJsonObject = jsonArray.optJSONObject(i);
            userImageUrlList.add(indexJsonObject.optString("photo_url"));
        }
        // Opens the viewer at the given position with every image URL in order, e.g. index 0
        // starts at the first picture.
        LookAtTheBigPictureActivity.launch(EnterpriseFeaturesActivity.this, index, userImageUrlList, null);
    }
}
