/*
 * Hosts a swipeable pager of job detail pages, one JobDetailFragment per parameter map in the
 * "data" extra. The static start methods build that extra along with "job_flag", "spread_id" and
 * "is_recommend". parseIntent reads them back and picks the starting page whose entry matches the
 * requested job. The pager adapter records the fragment currently on screen, and the top-bar
 * buttons for favorite, report and share forward to that fragment. Fragments call back through
 * nextPage, isLastPage, getIsRecommend and getCollectionButton. Each time the activity stops it
 * writes the viewed-job file.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.lorrera.R;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.FileUtils;
import com.app.lorrera.utils.JobUtils;
import com.app.lorrera.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 此页面只负责滑动操作，职位详情的逻辑在fragment中
 */
public class JobDetailSlideActivity extends BaseActivity implements ViewPager.OnPageChangeListener{

    private ViewPager viewPager;
    /**
     * Set by the adapter's setPrimaryItem; it stays null until the pager has shown a page, so the
     * click handlers check it first.
     */
    private JobDetailFragment currentFragment;
    private ArrayList<HashMap<String, String>> jobList = new ArrayList<>();

    private ImageView collectionButton;//收藏按钮
    /**
     * Starting page index; it stays 0 when no entry matches the requested job.
     */
    private int currentIndex = 0;
    private String isRecommend = "";//详情页页面类型
    private String jobFlag = "";
    /**
     * Lets onPageScrolled skip its first callback.
     */
    private boolean pageScrollInitialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_detail_slide);
        parseIntent();
        initView();
    }

    private void initView(){
        initStatusBar(R.color.white);

        findViewAndBindClick(R.id.iv_back, true);
        collectionButton = (ImageView) findViewAndBindClick(R.id.iv_positionCollection, true);
        findViewAndBindClick(R.id.iv_positionReport, true);
        findViewAndBindClick(R.id.iv_positionShare, true);

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        JobDetailPagerAdapter adapter = new JobDetailPagerAdapter(getSupportFragmentManager());
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(adapter);
        // Must follow setAdapter, because the pager can only move to an index once it has pages.
        viewPager.setCurrentItem(currentIndex);
    }

    /**
     * 解析参数
     */
    private void parseIntent() {
        Bundle intentParams = getIntent().getExtras();
        if(intentParams == null) { //跳转详情页参数异常
            finish();
            return;
        }

        jobList = (ArrayList<HashMap<String, String>>) intentParams.getSerializable("data");
        if(jobList == null || jobList.size()<=0){//跳转详情页参数异常
            finish();
        }
        String jobFlagParams = intentParams.getString("job_flag","");
        String spreadIdParams = intentParams.getString("spread_id","");
        isRecommend = intentParams.getString("is_recommend", "");
        // An entry that carries a "spread_id" key must match both the job and the spread id, while
        // other entries match on the job alone. With entries A and B (spread S) and a request for
        // B with S, the index becomes 1.
        if(!TextUtils.isEmpty(jobFlagParams)) {
            for(int i=0; i<jobList.size(); i++){
                HashMap<String, String> map = jobList.get(i);
                if(map.containsKey("spread_id")){
                    if(jobFlagParams.equals(map.get("job_flag")) &&
                            spreadIdParams.equals(map.get("spread_id"))){
                        currentIndex = i;
                        break;
                    }
                }else{
                    if(jobFlagParams.equals(map.get("job_flag"))){
                        currentIndex = i;
                        break;
                    }
                }
            }
        }else{
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_positionCollection://收藏职位
                if(currentFragment != null){
                    currentFragment.toggleFavorite();
                }
                break;
            case R.id.iv_positionReport://举报公司
                if(currentFragment != null){
                    currentFragment.reportCompany();
                }
                break;
            case R.id.iv_positionShare://分享职位
                if(currentFragment != null){
                    currentFragment.shareJob();
                }
                break;
        }
    }

    class JobDetailPagerAdapter extends FragmentStatePagerAdapter {

        public JobDetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The second argument is true only for the final page; with 3 jobs it is true only at
            // position 2.
            return JobDetailFragment.newInstance(jobList.get(position),(jobList.size()-1)==position);
        }

        @Override
        public int getCount() {
            return jobList.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Recorded before the superclass call so the click handlers always target the page the
            // user is looking at.
            currentFragment = (JobDetailFragment) object; //记录当前显示的fragment
            super.setPrimaryItem(container, position, object);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The first scroll callback after creation is ignored, and later ones show the hint only
        // when the list has more than one job and the last page is involved.
        if(!pageScrollInitialized) {
            pageScrollInitialized = true;
            return;
        }
        if(jobList.size() > 1 && position == jobList.size()-1) {
            ToastUtils.showToastOnce("左滑没有更多职位了");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) { }

    @Override
    public void onPageSelected(int position) { }

    /** 开启当前页面
     * @param activity    activity
     * @param cameFromThatActivity  上一个页面
     * @param jobFlag   职位id
     */
    public static void start(Activity activity, String cameFromThatActivity, String jobFlag)  {
        // Uses empty spread, school and recommend values and request code 0, so no result is
        // requested.
        startWithSpread(activity, cameFromThatActivity, jobFlag, "", "", "", 0);
    }

    /** 开启当前页面
     * @param activity    activity
     * @param cameFromThatActivity  上一个页面
     * @param jobFlag   职位id
     * @param spreadId  推广id
     * @param fromSchool 来源
     * @param isRecommend 是否推荐
     * @param requestCode requestCode
     */
    public static void startWithSpread(Activity activity, String cameFromThatActivity, String jobFlag, String spreadId, String fromSchool, String isRecommend, int requestCode) {
        startWithExtras(activity, cameFromThatActivity, jobFlag, spreadId, fromSchool, isRecommend, "", requestCode);
    }

    /** 开启当前页面
     * @param activity    activity
     * @param cameFromThatActivity  上一个页面
     * @param jobFlag   职位id
     * @param spreadId  推广id
     * @param fromSchool 来源
     * @param isRecommend 是否推荐
     * @param pushMessageId 推送消息ID
     * @param requestCode requestCode
     */
    public static void startWithExtras(Activity activity, String cameFromThatActivity, String jobFlag, String spreadId, String fromSchool, String isRecommend, String pushMessageId, int requestCode) {
        // Builds a one-entry list, so the pager shows this single job. A request code of 0 or
        // below uses a plain start, and a positive one asks for a result.
        if(TextUtils.isEmpty(jobFlag) || activity == null)
            return;
        ArrayList<HashMap<String, String>> dataSets = new ArrayList<>();

        HashMap<String, String> params = buildJobParamsWithPush(cameFromThatActivity, jobFlag, spreadId, fromSchool, pushMessageId, null);
        dataSets.add(params);

        Intent intent = new Intent(activity, JobDetailSlideActivity.class);
        Bundle data = new Bundle();
        data.putSerializable("data", dataSets);
        data.putString("is_recommend",isRecommend);
        data.putString("job_flag",jobFlag);
        data.putString("spread_id",spreadId);
        intent.putExtras(data);

        if(requestCode <= 0) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }


    /** 开启当前页面
     * @param activity    activity
     * @param jobFlag   职位id
     * @param spreadId  推广id
     * @param isRecommend 是否推荐
     * @param requestCode requestCode
     * @param dataSet   职位集合
     */
    public static void startWithList(Activity activity,
                                     String jobFlag,
                                     String spreadId,
                                     String isRecommend,
                                     int requestCode,
                                     ArrayList<HashMap<String, String>> dataSet) {
        // Passes the caller's list as given, without filtering; parseIntent then finds the
        // starting page inside it.
        if(TextUtils.isEmpty(jobFlag) || activity == null || dataSet == null)
            return;

        Intent intent = new Intent(activity, JobDetailSlideActivity.class);
        Bundle data = new Bundle();
        data.putSerializable("data", dataSet);
        data.putString("is_recommend",isRecommend);
        data.putString("job_flag",jobFlag);
        data.putString("spread_id",spreadId);
        intent.putExtras(data);

        if(requestCode <= 0) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 聊天跳转到详情页
     * @param contextObj
     * @param jobFlag
     * @param imTargetUserId
     * @param requestCode
     */
    public static void startChatJob(Object contextObj, String jobFlag, String imTargetUserId, int requestCode) {
        if(contextObj == null || TextUtils.isEmpty(jobFlag) || TextUtils.isEmpty(imTargetUserId)) return;
        ArrayList<HashMap<String, String>> jobList = new ArrayList<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("job_flag",jobFlag);
        params.put("im_targetUserId",imTargetUserId);
        // The "chatGoJobDetail" marker is also added by startWithJobList, so both chat entry
        // points hand the fragment the same flag.
        params.put("chatGoJobDetail","1");
        jobList.add(params);
        startWithJobList(contextObj,jobFlag,jobList,requestCode);
    }

    /** 开启当前页面
     * @param contextObj context对象，可以是activity也可以是fragment
     * @param jobFlag   职位id
     * @param jobList 滑动的职位集合
     * @param requestCode requestCode
     */
    public static void startWithJobList(Object contextObj,String jobFlag, ArrayList<HashMap<String, String>> jobList,int requestCode) {
        if(contextObj == null || TextUtils.isEmpty(jobFlag) || jobList == null || jobList.size()==0) return;
        ArrayList<HashMap<String, String>> resultSet = new ArrayList<>();
        // Skips entries lacking a job flag or chat target id and marks the rest. The marker is
        // written into the caller's own maps, not into copies.
        for (int i = 0;i<jobList.size();i++) {
            HashMap<String, String> jobParams = jobList.get(i);
            String flag = CommonUtils.getMapValue(jobParams,"job_flag");
            String targetId = CommonUtils.getMapValue(jobParams,"im_targetUserId");
            if (TextUtils.isEmpty(flag) || TextUtils.isEmpty(targetId)) continue;
            jobParams.put("chatGoJobDetail","1");
            resultSet.add(jobParams);
        }
        if(resultSet.size()==0) return;

        Activity activity = CommonUtils.getActivity(contextObj);
        Intent intent = new Intent(activity, JobDetailSlideActivity.class);
        Bundle data = new Bundle();
        data.putSerializable("data", resultSet);
        // Neither "spread_id" nor "is_recommend" is put, so parseIntent reads "" for both and
        // matches the starting page on the job flag alone.
        data.putString("job_flag",jobFlag);
        intent.putExtras(data);
        // Only exactly 0 uses a plain start, unlike the other starters, so a negative code takes
        // the result path. A Fragment caller starts the page itself so the result comes back to
        // it. A context that is neither a Fragment nor an Activity starts nothing on this path.
        if (requestCode == 0) {
            activity.startActivity(intent);
        } else {
            if (contextObj instanceof Fragment) {
                ((Fragment)contextObj).startActivityForResult(intent, requestCode);
            }else if (contextObj instanceof Activity) {
                activity.startActivityForResult(intent, requestCode);
            }
        }
    }

    public static HashMap<String, String> buildJobParams(String cameFromThatActivity, String jobFlag, String spreadId, String fromSchool, HashMap<String, String> others) {
        return buildJobParamsWithPush(cameFromThatActivity, jobFlag, spreadId, fromSchool, "", others);
    }

    public static HashMap<String, String> buildJobParamsWithPush(String cameFromThatActivity, String jobFlag, String spreadId, String fromSchool, String pushMessageId, HashMap<String, String> others) {
        HashMap<String, String> params = new HashMap<>();
        params.put("job_flag",jobFlag);
        params.put("spread_id",spreadId);
        params.put("from_school",fromSchool);
        params.put("push_message_id", pushMessageId);
        params.put("comeFromThatActivity",cameFromThatActivity);

        // The extra parameters, when given, are merged into the job params.
        if(others!=null) {
            // Entries in others are applied last, so they replace any of the five keys set above;
            // an others map holding "spread_id" overrides the spreadId argument.
            params.putAll(others);//其他参数
        }

        return params;
    }

    @Override
    public void onBackPressed() {
        // Every exit reports RESULT_OK, whatever happened on the pages.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
    public String getIsRecommend() {
        return isRecommend;
    }

    public ImageView getCollectionButton() {
        return collectionButton;
    }

    public void nextPage() {
        // Does nothing on the last page instead of going past the end of jobList.
        int nextIndex = viewPager.getCurrentItem() + 1;
        if(nextIndex < jobList.size()) viewPager.setCurrentItem(nextIndex);
    }

    public boolean isLastPage() {
        // A single job counts as the last page; otherwise only the final index does.
        if(jobList.size() == 1) return true;
        return viewPager.getCurrentItem() == jobList.size()-1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, so the file is rewritten each time the page leaves the foreground,
        // not only when it closes.
        FileUtils.writeTextFile(AppPaths.sevenDayViewedJobIdFile, JobUtils.baseDir);
    }
}
