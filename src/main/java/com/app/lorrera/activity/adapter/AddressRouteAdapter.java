/*
 * Lists route plans from Baidu map route search in a BaseQuickAdapter list, showing either every
 * route or only the one the user last picked. setNewData copies the full result into allRoutes and
 * resets the pick to the first route, item clicks record the pick, and showSingleRoute then swaps
 * the shown list between a one-item selectedRoutes and allRoutes through setRoutes. Transit routes
 * get a title of vehicle names and a walking distance summed from their step instructions; other
 * routes get a duration and distance line. An empty list shows a no-data layout that is added once
 * as a header view.
 */
package com.app.lorrera.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.DateUtils;
import com.app.lorrera.utils.LinkSpan;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.VehicleInfo;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddressRouteAdapter extends BaseQuickAdapter {
    /**
     * Holds at most the one route picked from allRoutes; its identity is what the click listener
     * compares mData against.
     */
    private List<RouteLine> selectedRoutes;
    private List<RouteLine> allRoutes;
    /**
     * Index into allRoutes of the picked route; reset to 0 on each setNewData and changed by
     * clicks only while the full list is shown.
     */
    private int selectedIndex = 0;
    private Context context;
    /**
     * Lazily inflated no-data view, reused for every later empty state.
     */
    private View headerView;

    public AddressRouteAdapter(Context context, List<RouteLine> routeLineList) {
        super(R.layout.item_address_route, routeLineList);
        selectedRoutes = new ArrayList<>();
        allRoutes = new ArrayList<>();
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        RouteLine routeLine = (RouteLine) item;
        bindRouteItem(helper, routeLine);
    }

    /**
     * A null routeLine fails the instanceof test and so reaches the else branch, where it returns
     * without binding. Distance is in meters: 1500 shows as 1.5千米, while 1000 is not above the
     * threshold and shows as 1000米.
     */
    protected void bindRouteItem(BaseViewHolder helper, RouteLine routeLine){
        if (routeLine instanceof TransitRouteLine) {
            bindTransitRouteItem(helper, (TransitRouteLine) routeLine);
        } else {
            if (routeLine == null) return;

            helper.setText(R.id.tv_routeTitle, "最优路线方案");
            int distance = routeLine.getDistance();
            String distanceStr = distance > 1000 ? String.format(Locale.getDefault(), "%.1f千米", distance / 1000.0f)
                    : String.format(Locale.getDefault(), "%d米", distance);
            helper.setText(R.id.tv_routeDetail, String.format(Locale.getDefault(), "%s (%s)", DateUtils.formatDuration(routeLine.getDuration()), distanceStr));
        }
    }

    /**
     * Walks every step once: walking steps add their parsed distance, and any step carrying
     * vehicle info adds its title, so a route using two lines becomes "A>B" in order of travel.
     */
    private void bindTransitRouteItem(BaseViewHolder holder, TransitRouteLine transitRoute) {
        List<String> routeTitleList = new ArrayList<>();
        List<TransitRouteLine.TransitStep> allSteps = transitRoute.getAllStep();
        int walkDistance = 0;
        if (allSteps != null && allSteps.size() > 0) {
            for (TransitRouteLine.TransitStep step : allSteps) {
                if (step.getStepType() == TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING) {
                    walkDistance += parseWalkDistance(step.getInstructions());
                }

                VehicleInfo vehicleInfo = step.getVehicleInfo();
                if (vehicleInfo != null) {
                    String title = vehicleInfo.getTitle();
                    routeTitleList.add(title);
                }
            }
        }

        Log.d("slin", "duration: " + transitRoute.getDuration() + " distance: " + transitRoute.getDistance());
        holder.setText(R.id.tv_routeTitle, routeTitleList.size() > 0 ? TextUtils.join(">", routeTitleList) : "无");

        // Total distance is always shown in kilometres with one decimal (23456 gives 23.5), while
        // the walk part goes through formatDistance; the marker text between them is handed with
        // the walk icon to LinkSpan.setImageSpan below.
        String route = String.format(Locale.getDefault(), "%s (%.1f千米 · &#; %s)", DateUtils.formatDuration(transitRoute.getDuration()), transitRoute.getDistance() / 1000.0, formatDistance(walkDistance));
        TextView routeTextView = holder.getView(R.id.tv_routeDetail);
        LinkSpan.setImageSpan(routeTextView, route, "&#;", R.mipmap.address_walk_grey_icon, CommonUtils.dip2px(14.0F), CommonUtils.dip2px(14.0F), 0, 1);
    }

    @Override
    public void setNewData(List data) {
        super.setNewData(data);

        setEmptyViewVisible(data == null || data.size() == 0);

        // allRoutes gets its own copy, so later setRoutes calls that point the shown list at
        // selectedRoutes do not change the full list.
        selectedIndex = 0;
        allRoutes.clear();
        allRoutes.addAll(mData);
    }

    /**
     * Calls the base setNewData directly, bypassing this class's override, so allRoutes and
     * selectedIndex stay as they are while the shown list changes.
     */
    private void setRoutes(List<RouteLine> selectedRoutes) {
        super.setNewData(selectedRoutes);

        setEmptyViewVisible(selectedRoutes == null || selectedRoutes.size() == 0);
    }

    /**
     * With isSingle true and selectedIndex out of range (for example allRoutes empty),
     * selectedRoutes stays empty and the no-data header is shown.
     */
    public void showSingleRoute(boolean isSingle) {
        if (isSingle) {
            selectedRoutes.clear();
            if (selectedIndex < allRoutes.size()) {
                RouteLine routeLine = allRoutes.get(selectedIndex);
                selectedRoutes.add(routeLine);
            }
            setRoutes(selectedRoutes);
        } else {
            setRoutes(allRoutes);
        }
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Wraps the caller's listener so the pick is recorded before it runs. The check compares
        // references: while the single-route list is shown, position 0 indexes selectedRoutes, not
        // allRoutes, so selectedIndex is left unchanged.
        super.setOnItemClickListener((adapter, view, position) -> {
            if (mData != selectedRoutes) {
                selectedIndex = position;
            }
            if (listener != null) {
                listener.onItemClick(adapter, view, position);
            }
        });
    }

    /**
     * Reads a leading walk length from an instruction, where group 1 is the number and the whole
     * match ends in the unit: 步行1.2公里 gives 1.2 × 1000 = 1200, 步行350米 gives 350, and text not
     * starting that way gives 0.
     */
    private double parseWalkDistance(String instructions) {
        String regex = "^步行((\\d+\\.\\d*)|(\\d+))(米|公里)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(instructions);
        double value = 0.0;
        if (matcher.find()) {
            String unitGroup = matcher.group();
            String seconds = matcher.group(1); // 数值
            try {
                value = Float.valueOf(seconds);
                if (unitGroup.endsWith("公里")) {
                    value *= 1000;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            Log.d("slin", "正则表达式匹配： " + matcher.group() + " " + matcher.group(1) + " value: " + value);
        }

        return value;
    }

    /**
     * Switches to kilometres only above 1000: 850 gives 850米, 1200 gives 1.2千米.
     */
    private String formatDistance(double distance) {
        return distance > 1000 ? String.format(Locale.getDefault(), "%.1f千米", distance / 1000.0)
                : String.format(Locale.getDefault(), "%.0f米", distance);
    }

    /**
     * 无数据提示
     */
    private void setEmptyViewVisible(boolean visible) {
        // The notice lives in a header view, so it is inserted into the list once and afterwards
        // only shown or hidden; before the first empty list there is no header to hide.
        if (visible) {
            if (headerView == null) {
                headerView = LayoutInflater.from(context).inflate(R.layout.item_address_no_data, null);
                addHeaderView(headerView);
            }
            headerView.setVisibility(View.VISIBLE);
        } else {
            if (headerView != null)
                headerView.setVisibility(View.GONE);
        }
    }
}
