/*
 * Drives the four filter tabs of a job list screen: three tabs open drop-down popups anchored
 * below a shared top bar, and one launches a multi-select activity for a result. The constructor
 * looks up the tab views in the activity and registers itself as their click listener, so the
 * activity's content view must already be set. Each popup writes its confirmed JSON into its own
 * field, and notifyCondition copies that section's keys into one shared conditionMap before
 * handing the map to the listener. Only one popup is tracked as currentPopup, because opening
 * another dismisses it first. restoreConditions reloads the JSON fields and tab styling from a
 * saved map.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.app.lorrera.activity.CommonCodeMultiSelectActivity;
import com.lorrera.recruit.widget.JobSortPopup;
import com.lorrera.recruit.widget.MoreConditionView;
import com.lorrera.recruit.widget.WorkAddressPopup;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 职位筛选条件管理器。
 *
 * <p>封装顶部筛选条件（最近职位、期望职位、工作地点、更多条件）的交互逻辑，
 * 负责弹窗展示、条件收集以及状态回显。
 */
public class JobConditionFilter implements View.OnClickListener {

    private static final String TAG = "av";

    /**
     * 条件变化回调。
     */
    public interface ConditionListener {
        /**
         * Receives the conditionMap field itself rather than a copy, so a reference kept by the
         * listener sees every later change.
         */
        void onConditionChanged(HashMap<String, String> conditionMap);
    }

    // -------------------- View & State --------------------
    private Activity activity;
    private ConditionListener listener;

    private TextView tvLastJob;
    private TextView tvHopeJob;
    private TextView tvJobAddress;
    private TextView tvMoreCondition;
    private View conditionTopLayout;

    private JobSortPopup jobPopup;
    private MoreConditionView moreConditionPopup;
    private WorkAddressPopup addressPopup;
    /**
     * The popup shown below conditionTopLayout, or null. Both togglePopup and each popup's dismiss
     * listener clear it, so dismissals that happen outside this class are also seen.
     */
    private PopupWindow currentPopup;

    /**
     * Confirmed selection of each popup. A JSON counts as holding a filter only when its not_empty
     * flag is true (see hasFilterData). Each is passed to its popup's constructor when that popup
     * is first opened.
     */
    private JSONObject lastJobJson;
    private JSONObject moreConditionJson;
    private JSONObject addressJson;
    /**
     * jobSortData goes back to the picker as the preselection; jobSorts alone decides whether the
     * expected-job tab is styled as active.
     */
    private String jobSortData = "";
    private String jobSorts = "";
    /**
     * Key/value filter set given to the listener. It may be the caller's own map from
     * restoreConditions, which is then changed in place, or a map that notifyCondition creates on
     * first use.
     */
    private HashMap<String, String> conditionMap;

    public JobConditionFilter(Activity activity, ConditionListener listener) {
        this.activity = activity;
        this.listener = listener;
        bindViews();
    }

    // -------------------- Public API --------------------

    /**
     * 回显已有的筛选条件。
     */
    public void restoreConditions(HashMap<String, String> restoredMap) {
        // Keeps the caller's map itself, so later confirms write into it. A section is rebuilt
        // only when its *_not_empty flag is exactly "1"; a missing or different value leaves that
        // section's JSON and tab style as they were.
        this.conditionMap = restoredMap;
        Log.d(TAG, "conditionMap: " + conditionMap);
        try {
            if (TextUtils.equals(restoredMap.get("last_work_not_empty"), "1")) {
                if (lastJobJson == null) {
                    lastJobJson = new JSONObject();
                }
                // Saved map keys are renamed to the JSON keys used on the popup side. A null map
                // value makes JSONObject.put remove that key instead of storing null.
                lastJobJson.put("job_name", restoredMap.get("station"));
                lastJobJson.put("is_last_job", restoredMap.get("st"));
                lastJobJson.put("work_year", restoredMap.get("workyear_index"));
                lastJobJson.put("work_year_min", restoredMap.get("workyear_min"));
                lastJobJson.put("work_year_max", restoredMap.get("workyear_max"));
                lastJobJson.put("not_empty", true);
                // showUp=false with showFilter=true selects the active-but-closed look: blue text
                // with the down arrow.
                updateFilterStyle(tvLastJob, false, true);
            }

            if (TextUtils.equals(restoredMap.get("other_not_empty"), "1")) {
                if (moreConditionJson == null) {
                    moreConditionJson = new JSONObject();
                }
                moreConditionJson.put("sex", restoredMap.get("sex"));
                moreConditionJson.put("degree_min", restoredMap.get("degree_min"));
                moreConditionJson.put("degree_max", restoredMap.get("degree_max"));
                moreConditionJson.put("age_upper", restoredMap.get("age_upper"));
                moreConditionJson.put("age_lower", restoredMap.get("age_lower"));
                moreConditionJson.put("stature_min", restoredMap.get("stature_min"));
                moreConditionJson.put("stature_max", restoredMap.get("stature_max"));
                moreConditionJson.put("has_photo", restoredMap.get("has_photo"));
                moreConditionJson.put("jsi", restoredMap.get("jsi"));
                moreConditionJson.put("not_empty", true);
                updateFilterStyle(tvMoreCondition, false, true);
            }

            if (TextUtils.equals(restoredMap.get("address_not_empty"), "1")) {
                if (addressJson == null) {
                    addressJson = new JSONObject();
                }
                addressJson.put("address_index", restoredMap.get("address_index"));
                addressJson.put("exp_areas", restoredMap.get("exp_areas"));
                addressJson.put("exp_name", restoredMap.get("exp_name"));
                addressJson.put("not_empty", true);
                updateFilterStyle(tvJobAddress, false, true);
            }

            // Read without any flag, unlike the sections above. A missing key sets both fields to
            // null, which TextUtils.isEmpty treats as no selection.
            jobSorts = restoredMap.get("jobsorts");
            jobSortData = restoredMap.get("jobsorts_data");
            updateFilterStyle(tvHopeJob, false, !TextUtils.isEmpty(jobSorts));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置期望职位。
     */
    public void setJobSort(String jobSortData, String jobSorts) {
        // The picker runs as a separate activity, so its result arrives through this method
        // instead of a popup callback. Position 2 copies only jobSorts into the map; jobSortData
        // is kept here for the next picker launch.
        this.jobSortData = jobSortData;
        this.jobSorts = jobSorts;
        updateFilterStyle(tvHopeJob, false, !TextUtils.isEmpty(this.jobSorts));
        notifyCondition(2);
    }

    /**
     * 关闭正在显示的筛选弹窗。
     *
     * @return 是否关闭了弹窗。
     */
    public boolean closePopupIfShowing() {
        // Returns true only when a popup was actually dismissed, so a caller can tell whether the
        // event was used up.
        if (currentPopup != null && currentPopup.isShowing()) {
            togglePopup(currentPopup, false);
            return true;
        }
        return false;
    }

    // -------------------- OnClickListener --------------------

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked container id; bindViews registers all four containers with
        // this listener.
        int id = v.getId();
        if (id == R.id.ll_lastJob) {
            showLastJobPopup();
        } else if (id == R.id.ll_hopeJob) {
            openJobSortPicker();
        } else if (id == R.id.ll_jobAddress) {
            showAddressPopup();
        } else if (id == R.id.ll_moreCondition) {
            showMoreConditionPopup();
        }
    }

    // -------------------- Popup --------------------

    private void showLastJobPopup() {
        // Built on first open only, so the listeners below are attached once and the popup keeps
        // whatever lastJobJson held at that moment.
        if (jobPopup == null) {
            jobPopup = new JobSortPopup(activity, lastJobJson);
            // Confirm replaces lastJobJson with the popup's JSON and pushes position 1 to the
            // listener.
            jobPopup.setOnConfirmListener((type, data) -> {
                lastJobJson = data;
                notifyCondition(1);
            });
            // On any dismissal the tab falls back to the active or plain style based on not_empty.
            // currentPopup is cleared only if it still points at this popup, so a popup opened in
            // its place is not forgotten.
            jobPopup.setOnDismissListener(() -> {
                updateFilterStyle(tvLastJob, false, hasFilterData(lastJobJson));
                if (currentPopup == jobPopup) {
                    currentPopup = null;
                }
            });
        }

        // Clicking the tab of an open popup closes it; otherwise the popup opens and the tab gets
        // the blue up-arrow style.
        if (jobPopup.isShowing()) {
            togglePopup(jobPopup, false);
        } else {
            togglePopup(jobPopup, true);
            updateFilterStyle(tvLastJob, true, true);
        }
    }

    private void showMoreConditionPopup() {
        if (moreConditionPopup == null) {
            moreConditionPopup = new MoreConditionView(activity, moreConditionJson);
            // Confirm stores the popup's JSON and pushes position 4, which copies the sex, degree,
            // age, stature, photo and jsi keys.
            moreConditionPopup.setOnConfirmListener((type, data) -> {
                moreConditionJson = data;
                notifyCondition(4);
            });
            moreConditionPopup.setOnDismissListener(() -> {
                updateFilterStyle(tvMoreCondition, false, hasFilterData(moreConditionJson));
                if (currentPopup == moreConditionPopup) {
                    currentPopup = null;
                }
            });
        }

        if (moreConditionPopup.isShowing()) {
            togglePopup(moreConditionPopup, false);
        } else {
            togglePopup(moreConditionPopup, true);
            updateFilterStyle(tvMoreCondition, true, true);
        }
    }

    private void showAddressPopup() {
        if (addressPopup == null) {
            addressPopup = new WorkAddressPopup(activity, addressJson);
            // Confirm stores the popup's JSON and pushes position 3, which copies the area,
            // address index and name keys.
            addressPopup.setOnConfirmListener((type, data) -> {
                addressJson = data;
                notifyCondition(3);
            });
            addressPopup.setOnDismissListener(() -> {
                updateFilterStyle(tvJobAddress, false, hasFilterData(addressJson));
                if (currentPopup == addressPopup) {
                    currentPopup = null;
                }
            });
        }

        if (addressPopup.isShowing()) {
            togglePopup(addressPopup, false);
        } else {
            togglePopup(addressPopup, true);
            updateFilterStyle(tvJobAddress, true, true);
        }
    }

    private void openJobSortPicker() {
        // Closes any open popup first; togglePopup ignores null. The current selection travels in
        // the data extra, and the result returns to the host activity's onActivityResult under
        // request code 0x105.
        togglePopup(currentPopup, false);
        Intent intent = new Intent(activity, CommonCodeMultiSelectActivity.class);
        intent.putExtra("name", "期望职位");
        intent.putExtra("code", "");
        intent.putExtra("apiname", "get_jobsort");
        intent.putExtra("data", jobSortData);
        intent.putExtra("canReturnNull", true);
        activity.startActivityForResult(intent, 0x105);
    }

    /**
     * Does nothing when popup is null or already in the requested state. Showing first hides the
     * current popup through a recursive hide call, then anchors the new one below
     * conditionTopLayout. On hide, the dismiss listener may already have cleared currentPopup, so
     * it is reset only if it still equals this popup.
     */
    private void togglePopup(PopupWindow popup, boolean show) {
        if (popup == null || popup.isShowing() == show) {
            return;
        }
        if (show) {
            if (currentPopup != null) {
                togglePopup(currentPopup, false);
            }
            popup.showAsDropDown(conditionTopLayout);
            currentPopup = popup;
        } else {
            popup.dismiss();
            if (currentPopup != null && currentPopup == popup) {
                currentPopup = null;
            }
        }
    }

    // -------------------- Helpers --------------------

    private boolean hasFilterData(JSONObject object) {
        // A null object or a missing not_empty key gives false, so the tab shows as plain.
        return object != null && object.optBoolean("not_empty");
    }

    private void bindViews() {
        tvLastJob = activity.findViewById(R.id.tv_lastJob);
        tvHopeJob = activity.findViewById(R.id.tv_hopeJob);
        tvJobAddress = activity.findViewById(R.id.tv_jobAddress);
        tvMoreCondition = activity.findViewById(R.id.tv_moreCondition);
        conditionTopLayout = activity.findViewById(R.id.ll_conditionTop);

        activity.findViewById(R.id.ll_lastJob).setOnClickListener(this);
        activity.findViewById(R.id.ll_hopeJob).setOnClickListener(this);
        activity.findViewById(R.id.ll_jobAddress).setOnClickListener(this);
        activity.findViewById(R.id.ll_moreCondition).setOnClickListener(this);
    }

    /**
     * showUp wins over showFilter: open gives blue text with an up arrow, active gives blue with a
     * down arrow, anything else dark text with a down arrow.
     */
    private void updateFilterStyle(TextView target, boolean showUp, boolean showFilter) {
        if (showUp) {
            target.setTextColor(ContextCompat.getColor(activity, R.color.enp_color_base_blue));
            target.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.enp_list_up_icon, 0);
        } else if (showFilter) {
            target.setTextColor(ContextCompat.getColor(activity, R.color.enp_color_base_blue));
            target.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.enp_list_down_icon, 0);
        } else {
            target.setTextColor(ContextCompat.getColor(activity, R.color.color_222222));
            target.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.enp_list_down_icon, 0);
        }
    }

    /**
     * position picks the section copied into the map: 1 last job, 2 expected job, 3 address, 4
     * more conditions. Other values copy nothing but still notify. Keys of the other sections keep
     * their earlier values.
     */
    private void notifyCondition(int position) {
        if (conditionMap == null) {
            conditionMap = new HashMap<>();
        }

        if (position == 1 && lastJobJson != null) {
            conditionMap.put("station", lastJobJson.optString("job_name"));
            conditionMap.put("st", lastJobJson.optString("is_last_job"));
            conditionMap.put("workyear_index", lastJobJson.optString("work_year_index"));
            conditionMap.put("workyear_min", lastJobJson.optString("work_year_min"));
            conditionMap.put("workyear_max", lastJobJson.optString("work_year_max"));
        }

        if (position == 2) {
            conditionMap.put("jobsorts", jobSorts);
        }

        if (position == 3 && addressJson != null) {
            conditionMap.put("exp_areas", addressJson.optString("exp_areas"));
            conditionMap.put("address_index", addressJson.optString("address_index"));
            conditionMap.put("exp_name", addressJson.optString("exp_name"));
        }

        if (position == 4 && moreConditionJson != null) {
            // Degrees are read as ints and nonzero values get a leading zero, e.g. 3 becomes "03"
            // and 12 becomes "012"; 0, a missing key or a non-numeric value all become "0".
            int minDegree = moreConditionJson.optInt("degree_min", 0);
            int maxDegree = moreConditionJson.optInt("degree_max", 0);
            conditionMap.put("degree_min", minDegree == 0 ? "0" : ("0" + minDegree));
            conditionMap.put("degree_max", maxDegree == 0 ? "0" : ("0" + maxDegree));
            conditionMap.put("age_upper", moreConditionJson.optString("age_upper"));
            conditionMap.put("age_lower", moreConditionJson.optString("age_lower"));
            conditionMap.put("stature_min", moreConditionJson.optString("stature_min"));
            conditionMap.put("stature_max", moreConditionJson.optString("stature_max"));
            conditionMap.put("sex", moreConditionJson.optString("sex"));
            conditionMap.put("has_photo", moreConditionJson.optString("has_photo"));
            conditionMap.put("jsi", moreConditionJson.optString("jsi"));
        }

        // The same map instance goes out on every call, whichever section changed.
        if (listener != null) {
            listener.onConditionChanged(conditionMap);
        }
    }
}
