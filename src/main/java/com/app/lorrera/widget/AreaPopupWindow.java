/*
 * Wraps AddressPopup around a single area table: the constructors forward the resource, area code
 * and current selection to it, and each pick comes back through onPicked to the registered
 * OnAreaSelectedListener.
 */
package com.app.lorrera.widget;

import android.app.Activity;

import java.util.List;

/**
 * Drop-down area picker: AddressPopup with one area table (a raw resource such as
 * "zufang_chongqing_area" or "a" + city code) and no metro tab. The selection list has the same
 * layout as AddressPopup's.
 */
public class AreaPopupWindow extends AddressPopup {

    private OnAreaSelectedListener listener;

    public AreaPopupWindow(Activity activity, String areaRes, List<String> selection, String areaCode) {
        // Only the area table, the area code and the selection are supplied; every other argument
        // to AddressPopup is an empty string.
        super(activity, areaRes, "", areaCode, "", "", "", selection);
    }

    /**
     * The job-search screens pass true; their area table is the city's, so the flag changes
     * nothing in the list.
     */
    public AreaPopupWindow(Activity activity, String areaRes, List<String> selection, String areaCode, boolean forJobSearch) {
        this(activity, areaRes, selection, areaCode);
    }

    public void setOnAreaSelectedListener(OnAreaSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPicked(List<String> selection) {
        // With no listener set, the pick is dropped.
        if (listener != null) listener.onAreaSelected(selection);
    }

    public interface OnAreaSelectedListener {
        void onAreaSelected(List<String> selection);
    }
}
