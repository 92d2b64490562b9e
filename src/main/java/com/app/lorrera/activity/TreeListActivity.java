/*
 * Shows a three-level job category picker and returns the chosen label. The category tree is a raw
 * JSON code table whose "data" array holds groups; each group's "child" array holds subcategories,
 * and each subcategory's own "child" array holds the selectable labels. initData runs before
 * initViews, so an incoming selection is resolved to a group and child position that initViews can
 * expand. CategoryAdapter shares the fields expand_group_position, expand_child_position and
 * expand_child_holder across its click callbacks, and uses them to collapse the previously open
 * group or label grid when another one opens. Tapping a label builds a JSON string holding the
 * indices, code and name, and then acts on it according to the caller named in
 * comeFromThatActivity.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.codetable.CodeTableManager;
import com.app.lorrera.widget.AutoLineFeedWidget;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择意向职位
 */
public class TreeListActivity extends BaseActivity {

    /**
     * Top-level groups of the category tree. initData replaces this with the table's "data" array,
     * and it stays an empty array when the table string is empty, so the list then shows no
     * groups.
     */
    private JSONArray arrayList = new JSONArray();

    /**
     * Group and child index of the preset selection, where -1 means none. Any group tap resets
     * both, along with jobsort.
     */
    private int groupPos = -1, childPos = -1; // 传入的已选职位位置
    /**
     * jobsort is the code of the preset label, which bindLabels compares against each label's
     * "jobsort" to mark it. comeFromActivity is the caller's simple class name, and it decides
     * what a label tap does.
     */
    private String jobsort = "", comeFromActivity = "";

    private ExpandableListView expandList;

    private CategoryAdapter adapAdapter;

    // 已展开的角标资料，分别为（group、child、label所在的grid）
    private int expand_group_position = -1, expand_child_position = -1;
    /**
     * Holder of the child row whose label grid is open. A tap on a different child uses it to
     * clear and hide that grid.
     */
    private ChildViewHolder expand_child_holder = null;

    // 一级分类的icon
    private int[] iconesId = {R.mipmap.position_sale_icon,
            R.mipmap.position_administration_icon,
            R.mipmap.position_workery_icon,
            R.mipmap.position_internet_icon,
            R.mipmap.position_communication_icon,
            R.mipmap.position_car_icon,
            R.mipmap.position_property_icon,
            R.mipmap.position_finance_icon,
            R.mipmap.position_advertisement_icon,
            R.mipmap.position_store_icon,
            R.mipmap.position_medical_icon,
            R.mipmap.position_education_icon,
            R.mipmap.position_energyr_icon,
            R.mipmap.position_driver_icon,
            R.mipmap.position_other_icon
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tree_list);
        // This order is required: initViews reads groupPos, childPos and jobsort to expand the
        // preset row, and the adapter reads arrayList.
        initData();
        initViews();
    }

    private void initViews() {
        initTitleBar();
        expandList = (ExpandableListView) findViewById(R.id.expadnListView);
        adapAdapter = new CategoryAdapter();
        expandList.setAdapter(adapAdapter);
        // Expansion needs both indices and a code. A bare code that initData could not find in the
        // table leaves childPos at -1, so nothing opens.
        if (groupPos >= 0 && childPos >= 0 && !TextUtils.isEmpty(jobsort)) {
            expandList.expandGroup(groupPos); // 自动展开group
            expand_group_position = groupPos;
            // Recording the preset child here makes getChildView send that row through
            // restoreExpandedChild, which opens its grid with the preset label marked.
            expand_child_position = childPos;
            // Scrolls the list so that the preset child row is in view.
            expandList.setSelectedChild(groupPos, childPos, true);
        }

        setTitle("选择意向职位");
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // The title bar back button ends the screen the same way as the system back key.
        onBack();
    }

    /**
     * 一级分类的holder
     */
    class GroupViewHolder {
        public TextView tv;
        public ImageView iv;
    }

    /**
     * 二级分类的holder
     */
    class ChildViewHolder {
        public TextView tv;
        public ImageView iv;
        public AutoLineFeedWidget autoLayout;
    }

    /**
     * Groups map to entries of arrayList and children map to each group's "child" array. The third
     * level, the labels, is not a list level: bindLabels inflates the labels into the child row's
     * AutoLineFeedWidget.
     */
    class CategoryAdapter extends BaseExpandableListAdapter {
        // 获得某个父项的子项数目
        @Override
        public int getChildrenCount(int arg0) {
            return arrayList.optJSONObject(arg0).optJSONArray("child").length();
        }

        // 获得某个父项
        @Override
        public Object getGroup(int arg0) {
            return arrayList.optJSONObject(arg0);
        }

        // 获得父项的数目
        @Override
        public int getGroupCount() {
            return arrayList.length();
        }

        // 获得某个父项的某个子项
        @Override
        public Object getChild(int arg0, int arg1) {
            return arrayList.optJSONObject(arg0).optJSONArray("child").optJSONObject(arg1);
        }

        // 获得某个父项的某个子项的ID
        @Override
        public long getChildId(int arg0, int arg1) {
            // Ids are plain positions; because hasStableIds returns false, the list does not rely
            // on them staying the same across data changes.
            return arg1;
        }

        // 获得某个父项的ID
        @Override
        public long getGroupId(int arg0) {
            return arg0;
        }

        // 获得某个父项的某个子项是否可选中
        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            // Returning false keeps the list's own child-click handling out of the way; each child
            // row handles taps with its own click listener.
            return false;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            // View holder pattern: a recycled row reuses the views it found earlier instead of
            // looking them up again.
            if (convertView == null) {
                holder = new GroupViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.activity_tree_list_group_layout, null);
                holder.tv = (TextView) convertView.findViewById(R.id.tv_name_group);
                holder.iv = (ImageView) convertView.findViewById(R.id.iv_group);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            holder.tv.setText(arrayList.optJSONObject(groupPosition).optString("jobsort_name"));

            // Open groups get the base color and an up arrow, and closed groups get a dark color
            // and a down arrow.
            holder.tv.setTextColor(
                    ContextCompat.getColor(TreeListActivity.this,(isExpanded ? R.color.base_color : R.color.color_222222)));
            holder.iv.setImageResource(isExpanded ? R.mipmap.arrow_up_icon : R.mipmap.arrow_down_icon);
            // The group position indexes iconesId directly, so the table may hold at most as many
            // groups as there are icons (15); a later group would throw
            // ArrayIndexOutOfBoundsException.
            holder.tv.setCompoundDrawablesRelativeWithIntrinsicBounds(iconesId[groupPosition], 0, 0, 0);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any group tap drops the preset selection, so restoreExpandedChild stops
                    // reopening and marking it after the first manual interaction.
                    childPos = -1;
                    groupPos = -1;
                    jobsort = "";

                    // 展开当前组，收起之前已经展开的组
                    if (expand_group_position >= 0 && expand_group_position != groupPosition) {
                        expandList.collapseGroup(expand_group_position);
                        expand_child_position = -1;
                    } else {
                        expand_group_position = -1;
                    }

                    // Example: group 2 is open and the user taps group 5. Group 2 collapses,
                    // expand_child_position becomes -1, expand_group_position becomes 5, and group
                    // 5 expands.
                    expand_group_position = groupPosition;

                    // isExpanded is the group's state when this row was bound. It decides whether
                    // this tap collapses or expands the group.
                    if (isExpanded) {
                        expandList.collapseGroup(groupPosition); // 参数指定为你要收起来的组项的位置
                    } else {
                        expandList.expandGroup(groupPosition);
                    }
                }
            });
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final ChildViewHolder holder;
            if (convertView == null) {
                holder = new ChildViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.activity_tree_list_child_layout, null);
                holder.tv = (TextView) convertView.findViewById(R.id.tv_name_child);
                holder.iv = (ImageView) convertView.findViewById(R.id.iv_child);
                holder.autoLayout = (AutoLineFeedWidget) convertView.findViewById(R.id.al_child);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            // Rows are recycled, so every row other than the open child drops labels left over
            // from an earlier binding and shows as closed. Only the child index is compared, not
            // the group.
            if (expand_child_position != childPosition) {
                holder.autoLayout.removeAllViews(); // 清除之前的孩子，防止布局重叠
                holder.autoLayout.setVisibility(View.GONE);
                setHolderExpanded(holder, false);
            } else {
                // For the open child, the labels are rebuilt only in the preset-selection case.
                // Otherwise the row keeps what its holder already shows.
                restoreExpandedChild(holder, groupPosition, childPosition);
            }
            holder.autoLayout.setSpacing(10, 10);
            holder.tv.setText(arrayList.optJSONObject(groupPosition).optJSONArray("child").optJSONObject(childPosition).optString("jobsort_name"));
            final ChildViewHolder finalHolder = holder;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The labels for this row are the third-level "child" array of this
                        // subcategory.
                        JSONArray labelArray = arrayList.optJSONObject(groupPosition).optJSONArray("child").optJSONObject(childPosition).optJSONArray("child");

                        // The visibility of this row's own grid decides whether the tap opens or
                        // closes it, and the arrow and color are flipped to match before the
                        // branch runs.
                        boolean isExpanded = finalHolder.autoLayout.getVisibility() == View.VISIBLE;

                        setHolderExpanded(finalHolder, !isExpanded);

                        if (!isExpanded){
                            // Opening a row while another child's grid is open: that grid is
                            // cleared and restyled through its saved holder.
                            if (expand_child_position >= 0 && expand_child_position != childPosition) { // 说明有展开【不同】的组
                                // 清除之前展开的label布局，即收掉它
                                expand_child_holder.autoLayout.removeAllViews(); // 清除之前的孩子，防止布局重叠
                                expand_child_holder.autoLayout.setVisibility(View.GONE);
                                setHolderExpanded(expand_child_holder, false);
                            } else { // 之前展开的与当前点击的是同一个
                                expand_child_position = -1;
                                expand_child_holder = null;
                            }

                            // 记录当前展开的位置
                            expand_child_position = childPosition;
                            // The tapped row becomes the open one. Its labels are bound with an
                            // empty code, so no label is marked as selected.
                            expand_child_holder = finalHolder;
                            finalHolder.autoLayout.setVisibility(View.VISIBLE);
                            bindLabels(finalHolder, labelArray, groupPosition, childPosition, "");
                            // Rebinding the visible rows clears any stale grids. This row now
                            // matches expand_child_position, and its grid is already visible, so
                            // restoreExpandedChild leaves it alone.
                            adapAdapter.notifyDataSetChanged();

                        }else {
                            // Closing clears and hides only this grid; setHolderExpanded above has
                            // already reset the arrow and color.
                            finalHolder.autoLayout.removeAllViews(); // 清除之前的孩子，防止布局重叠
                            finalHolder.autoLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        // Any exception is swallowed, and the tap then has no further effect.
                        e.getLocalizedMessage();
                    }
                }
            });
            return convertView;
        }

        /**
         * Appends one inflated label view per entry to the holder's grid, so callers clear the
         * grid before calling. The groupPos, childPos and jobsort parameters shadow the fields of
         * the same names. An empty jobsort marks no label.
         */
        private void bindLabels(ChildViewHolder holder, JSONArray array, int groupPos, int childPos, String jobsort) {
            try {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    View view = getLayoutInflater().inflate(R.layout.dialog_search_list_more_condition_lable, null);
                    TextView labelView = (TextView) view.findViewById(R.id.tv_lable);
                    final String jobsort_value = object.optString("jobsort");
                    final String jobsort_name = object.optString("jobsort_name");
                    labelView.setText(jobsort_name);
                    // A label is marked only when a code is given and it equals the label's
                    // "jobsort" exactly; an empty code never matches.
                    boolean isSelected = !TextUtils.isEmpty(jobsort) && jobsort_value.equals(jobsort);
                    String colorStr = isSelected ? "#0ddfce" : "#222222";
                    Drawable drawable =
                            isSelected  ? getResources().getDrawable(R.drawable.common_label_selected_style) : getResources().getDrawable(R.drawable.common_label_default_style);
                    labelView.setTextColor(Color.parseColor(colorStr));
                    labelView.setBackground(drawable);

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Builds the same shape that initData parses from
                                // "selectedJobCategoryData"; org.json accepts the single quotes.
                                // Example: group 1, child 3, code 0102, name N gives
                                // {'group_index':1,'child_index':3,'code':'0102','name':'N'}.
                                String jobSortObject = "{'group_index':" + groupPos + ",'child_index':"
                                        + childPos + ",'code':'" + jobsort_value+ "','name':'" + jobsort_name+ "'}";

                                // Opened from the home page, the choice starts the job list
                                // directly. Other callers, apart from the one named below, receive
                                // it as an activity result.
                                if (HomePageFragment.class.getSimpleName().equals(comeFromActivity)) {
                                    // JobListActivity receives both the full selection string and
                                    // the bare code.
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("jobSortObject", jobSortObject);
                                    params.put("jobsort", jobsort_value);
                                    CommonUtils.startActivity(TreeListActivity.this, JobListActivity.class, params);
                                    finish();
                                } else if (TempPersonResumeInfoActivity.class.getSimpleName().equals(comeFromActivity)) {
                                } else {
                                    // Other callers receive the selection string under
                                    // "jobSortObject" with RESULT_OK.
                                    Intent intent = new Intent();
                                    intent.putExtra("jobSortObject", jobSortObject);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            } catch (Exception e) {
                                e.getLocalizedMessage();
                            }
                        }
                    });
                    holder.autoLayout.addView(view);
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
            }

        }

        /**
         * Styles only the row text, the arrow and the leading triangle for the open or closed
         * state. It does not touch the label grid's visibility or contents.
         */
        private void setHolderExpanded(ChildViewHolder holder, boolean isExpanded) {
            holder.tv.setTextColor(Color.parseColor((isExpanded ? "#0ddfce" : "#222222")));
            holder.iv.setImageResource(isExpanded ? R.mipmap.arrow_up_icon : R.mipmap.arrow_down_icon);
            holder.tv.setCompoundDrawablesWithIntrinsicBounds(isExpanded ? R.mipmap.triangle_right_on_con : R.mipmap.triangle_right_off_con, 0, 0, 0);
        }

        // 还原之前选中的职位
        private void restoreExpandedChild(ChildViewHolder holder, int groupPosition, int childPosition) {
            try {
                // The grid is rebuilt only for the preset child, and only while it is hidden, so
                // rebinding the same row again does not append a second set of labels.
                if (childPos >= 0 && !TextUtils.isEmpty(jobsort) && childPos == childPosition && holder.autoLayout.getVisibility() == View.GONE) {
                    expand_child_position = childPosition;
                    expand_child_holder = holder;
                    JSONArray labelArray = arrayList.optJSONObject(groupPosition).optJSONArray("child").optJSONObject(childPosition).optJSONArray("child");

                    expand_child_holder.autoLayout.setVisibility(View.VISIBLE);
                    // 在填充多个label时，遍历labelArray填充label
                    bindLabels(expand_child_holder, labelArray, groupPosition, childPosition, jobsort);

                    setHolderExpanded(expand_child_holder, true);
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        }
    }

    private void initData() {
        try {
            // The category tree is read from the bundled raw resource through CodeTableManager.
            String response = CodeTableManager.getInstance().getTable(this, R.raw.job_category_datas);
            if (!TextUtils.isEmpty(response)) {
                arrayList = new JSONObject(response).optJSONArray("data");
            }

            // Selection is resolved in order: first the JSON object extra, then the bare code
            // extra if no code came from the object, then a table search if a code is known but an
            // index is missing.
            comeFromActivity = getIntent().getStringExtra("comeFromThatActivity");
            String jobSortObject = getIntent().getStringExtra("selectedJobCategoryData");
            if (!TextUtils.isEmpty(jobSortObject)) {
                JSONObject object = new JSONObject(jobSortObject);
                // optInt defaults missing indices to -1, which the search below then fills in.
                groupPos = object.optInt("group_index", -1);
                childPos = object.optInt("child_index", -1);
                jobsort = object.optString("code");
            }

            if (TextUtils.isEmpty(jobsort)) {
                jobsort = getIntent().getStringExtra("selectedJobCategoryIdData");
            }

            if (!TextUtils.isEmpty(jobsort) && (groupPos == -1 || childPos == -1)) {
                // 根据传入的职位id查找所在位置
                String top = jobsort.substring(0, 2);

                // The search uses the first two characters of the code as a prefix filter on
                // subcategories, then looks for a label equal to the full code. Example: code 0305
                // has prefix 03, so only subcategories starting with 03 are opened, and the first
                // label equal to 0305 sets groupPos=i and childPos=j. If nothing matches, the -1
                // values stay. A code shorter than two characters makes substring throw, and the
                // catch below handles that.
                if (arrayList != null) {
                    for (int i = 0; i < arrayList.length(); i++) {
                        JSONArray topJobCategories = arrayList.optJSONObject(i).optJSONArray("child");

                        for (int j = 0; j < topJobCategories.length(); j++) {
                            JSONObject object = topJobCategories.optJSONObject(j);
                            if (object.optString("jobsort").startsWith(top)) {
                                JSONArray subJobCategories = object.optJSONArray("child");
                                for (int k = 0; k < subJobCategories.length(); k++) {
                                    JSONObject sub = subJobCategories.optJSONObject(k);
                                    if (sub.optString("jobsort").equals(jobsort)) {
                                        groupPos = i;
                                        childPos = j;
                                        // 找到所在的group和child就跳出循环计算
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // finish() only schedules the close; onCreate still goes on to call initViews
            // afterwards.
            finish();
            e.getLocalizedMessage();
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key and the title bar back button both end up in onBack, so neither sets
        // a result.
        onBack();
    }

    private void onBack() {
        // Callers wait for the result below this screen, so back only closes it.
        finish();
    }
}
