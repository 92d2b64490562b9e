/*
 * Lets a recruiter swipe through a list of resumes, one ResumeDetailFragment per page, starting at
 * the resume that was opened. The static start helpers build a one-item list, so a screen opened
 * through them has a single page. onCreate writes the shared page extras and each item's index
 * into every map before the pager exists, so each fragment's "data" bundle already carries them.
 * paramMap then follows the selected page through onPageSelected. The adapter records the primary
 * fragment so Back goes through that fragment's exit, and readResumes gathers ids from
 * addReadResume without duplicates.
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
import android.view.ViewGroup;

import com.lorrera.recruit.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 简历详情滑动页：左右滑动切换列表中的简历，详情逻辑在 ResumeDetailFragment 中。
 * Extras: resumeSlideDataList (one map per resume), resume_id and apply_id of the opened one, and
 * optional values every page gets (resumeSource, releaseJob*, searchResumeKeyword, whichPage).
 */
public class ResumeDetailSlideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Keys copied from the intent into every resume map, each only when the intent has it; a key
     * missing from the intent leaves the map's own value in place.
     */
    private static final String[] PAGE_EXTRAS = {"resumeSource", "releaseJobName", "releaseJobFlag",
            "releaseJobId", "searchResumeKeyword", "whichPage"};

    /**
     * States per resume id, plus "position", returned to the list by ResumeDetailFragment.goBack.
     */
    public HashMap<String, String> resultMap = new HashMap<>();
    /**
     * The parameters of the resume shown.
     */
    public HashMap<String, String> paramMap = new HashMap<>();
    /**
     * Ids in the order they were first added; getReadResumeList hands out this same list object.
     */
    private ArrayList<String> readResumes = new ArrayList<>();
    private ArrayList<HashMap<String, String>> resumes = new ArrayList<>();
    /**
     * Set by the adapter's setPrimaryItem; while it is still null, Back falls through to the
     * default behaviour.
     */
    private ResumeDetailFragment currentFragment;

    public static void start(Activity activity, HashMap<String, String> params, String resumeId, String applyId) {
        start(activity, params, resumeId, applyId, "", "", "");
    }

    /**
     * Writes resume_id and apply_id into the caller's map itself, then sends that map as the whole
     * slide list. Example: start(a, map, "12", "") opens one page whose map has resume_id "12";
     * the shorter overload passes "" for source, job id and job name.
     */
    public static void start(Activity activity, HashMap<String, String> params, String resumeId, String applyId,
                             String resumeSource, String jobId, String jobName) {
        params.put("resume_id", resumeId);
        params.put("apply_id", applyId);
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        list.add(params);
        Intent intent = new Intent(activity, ResumeDetailSlideActivity.class);
        intent.putExtra("resumeSlideDataList", list);
        intent.putExtra("resume_id", resumeId);
        intent.putExtra("apply_id", applyId);
        intent.putExtra("resumeSource", resumeSource);
        intent.putExtra("releaseJobId", jobId);
        intent.putExtra("releaseJobName", jobName);
        activity.startActivity(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_resume_detail_slide);
        Bundle extras = getIntent().getExtras();
        // The extra must be an ArrayList of HashMaps, as start writes it; the cast is unchecked.
        resumes = (ArrayList<HashMap<String, String>>) extras.getSerializable("resumeSlideDataList");
        String resumeId = extras.getString("resume_id", "");
        String applyId = extras.getString("apply_id", "");
        // -1 means no match yet; after the loop it is raised to 0, so an id that matches nothing
        // opens the first page.
        int current = -1;
        for (int i = 0; i < resumes.size(); i++) {
            HashMap<String, String> item = resumes.get(i);
            for (String key : PAGE_EXTRAS) {
                if (extras.getString(key) != null) item.put(key, extras.getString(key));
            }
            // The index is stored as text, next to the resume's own keys.
            item.put("position", String.valueOf(i));
            // The first entry of the opened resume; apply_id decides when both sides have one.
            if (current < 0 && resumeId.equals(item.get("resume_id"))
                    && (TextUtils.isEmpty(applyId) || TextUtils.isEmpty(item.get("apply_id")) || applyId.equals(item.get("apply_id")))) {
                // Example: opened with resume_id "5" and apply_id "7" on [{5, apply 3}, {5, apply
                // 7}] gives page 1; opened with apply_id "" it gives page 0, the first entry for
                // resume 5.
                current = i;
            }
        }
        current = Math.max(current, 0);
        // paramMap is the page's own map object, not a copy, so writes through it also change
        // resumes.
        paramMap = resumes.get(current);

        ViewPager viewPager = findView(R.id.viewPager);
        viewPager.setAdapter(new ResumePagerAdapter(getSupportFragmentManager()));
        // The listener is added before setCurrentItem, so moving to a page other than 0 already
        // goes through onPageSelected.
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(current);
    }

    public ArrayList<String> getReadResumeList() {
        return readResumes;
    }

    public void addReadResume(String resumeId) {
        if (!readResumes.contains(resumeId)) readResumes.add(resumeId);
    }

    @Override
    public void onBackPressed() {
        // The fragment hands the states back to the list and finishes.
        if (currentFragment != null) {
            currentFragment.exit();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // position is always a valid index here, because the adapter's count is resumes.size().
        paramMap = resumes.get(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private class ResumePagerAdapter extends FragmentStatePagerAdapter {

        ResumePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment per call, given the resume map under "data"; the state adapter may
            // drop pages that are far away and call getItem again when the user swipes back to
            // them.
            ResumeDetailFragment fragment = new ResumeDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", resumes.get(position));
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return resumes.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // The cast holds because getItem only ever creates ResumeDetailFragment pages.
            currentFragment = (ResumeDetailFragment) object;
        }
    }
}
