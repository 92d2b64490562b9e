/*
 * Full-screen popup for choosing message statuses from seven rows, where the "all" row excludes
 * the others. Taps edit selectedViews, the working selection, and mark rows with a check icon. OK
 * copies the working selection into confirmedViews and reports the status keys, while cancel or a
 * backdrop tap discards the edits. showBelow sizes the popup to fit under an anchor and restores
 * the last confirmed selection, so reopening through it drops unconfirmed changes.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息选择状态弹框
 */

public class StatusSelectPopup extends PopupWindow implements View.OnClickListener {

    private Activity activity;
    /**
     * Both arrays map a status code (-1 for all) to that row's TextView: selectedViews holds the
     * working choice and confirmedViews the last one confirmed with OK.
     */
    private SparseArray<TextView> selectedViews = new SparseArray<>();
    private SparseArray<TextView> confirmedViews = new SparseArray<>();
    private TextView allStatusText;
    private TextView sendStatusText;
    private TextView greetStatusText;
    private TextView invitedStatusText;
    private TextView agreeStatusText;
    private TextView offerStatusText;
    private TextView refuseStatusText;

    private OnStatusSelectListener listener;

    public StatusSelectPopup(Activity activity) {
        this.activity = activity;
        View contentView = LayoutInflater.from(activity).inflate(R.layout.enp_popup_window_message_select_status,null, false);
        setContentView(contentView);
        // The dialog style resource is reused here as the popup's animation style.
        setAnimationStyle(R.style.enp_Alert_Dialog);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.ll_messageSelectStatus);
        // A backdrop alpha of 110 out of 255 is about 43% opaque; its click listener lets a tap
        // outside the list close the popup.
        layout.getBackground().setAlpha(110);
        layout.setOnClickListener(this);

        allStatusText = (TextView) contentView.findViewById(R.id.tv_statusAll);
        allStatusText.setOnClickListener(this);
        sendStatusText = (TextView) contentView.findViewById(R.id.tv_statusISend);
        sendStatusText.setOnClickListener(this);
        greetStatusText = (TextView) contentView.findViewById(R.id.tv_statusGreet);
        greetStatusText.setOnClickListener(this);
        invitedStatusText = (TextView) contentView.findViewById(R.id.tv_statusInvited);
        invitedStatusText.setOnClickListener(this);
        agreeStatusText = (TextView) contentView.findViewById(R.id.tv_statusAgree);
        agreeStatusText.setOnClickListener(this);
        offerStatusText = (TextView) contentView.findViewById(R.id.tv_statusOffer);
        offerStatusText.setOnClickListener(this);
        refuseStatusText = (TextView) contentView.findViewById(R.id.tv_statusRefuse);
        refuseStatusText.setOnClickListener(this);

        View cancel = contentView.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(this);
        View ok = contentView.findViewById(R.id.btn_ok);
        ok.setOnClickListener(this);
    }

    /**
     * Clears every row's icon, then rebuilds selectedViews by copying entries from the given array
     * and re-marks those rows. Because the entries are copied, later taps don't change the
     * confirmed set.
     */
    private void restoreSelection(SparseArray<TextView> selected) {
        allStatusText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        sendStatusText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        greetStatusText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        invitedStatusText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        agreeStatusText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        offerStatusText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        refuseStatusText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        selectedViews.clear();

        for (int i=0; i<selected.size(); i++) {
            TextView textView = selected.valueAt(i);
            selectedViews.put(selected.keyAt(i), textView);
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.enp_search_choose_icon, 0);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Each row maps to a fixed status code, which is passed to toggleStatus and, after OK, to
        // the listener.
        if (id == R.id.tv_statusAll) {
            toggleStatus((TextView) v, -1);
        }else if(id == R.id.tv_statusISend) {
            toggleStatus((TextView) v, 7);
        } else if (id == R.id.tv_statusGreet) {
            toggleStatus((TextView) v, 8);
        } else if (id == R.id.tv_statusInvited) {
            toggleStatus((TextView) v, 3);
        } else if (id == R.id.tv_statusAgree) {
            toggleStatus((TextView) v, 4);
        } else if (id == R.id.tv_statusOffer) {
            toggleStatus((TextView) v, 5);
        } else if (id == R.id.tv_statusRefuse) {
            toggleStatus((TextView) v, 6);
        }else if(id == R.id.ll_messageSelectStatus || id ==R.id.btn_cancel) {
            dismiss();
        } else if (id == R.id.btn_ok) {
            // Keys come out in ascending order because SparseArray keeps them sorted: choosing
            // Refuse (6) then Invited (3) reports [3, 6], only All reports [-1], and no selection
            // reports an empty list.
            confirmedViews.clear();
            List<Integer> status = new ArrayList<>();
            for (int i = 0; i < selectedViews.size(); i++) {
                status.add(selectedViews.keyAt(i));
                confirmedViews.put(selectedViews.keyAt(i), selectedViews.valueAt(i));
            }

            if (listener != null) {
                listener.onSelected(status);
            }
            dismiss();
        }
    }

    private void toggleStatus(TextView statusText, int statusType) {

        // Selecting All clears every other mark and leaves only -1; tapping All again removes it
        // and leaves nothing selected.
        if (statusType == -1) { // 点击了全部
            if (selectedViews.get(-1) == null) {
                for (int i=0; i<selectedViews.size(); i++) {
                    TextView textView = selectedViews.valueAt(i);
                    textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                }

                selectedViews.clear();
                selectedViews.put(statusType, statusText);
                statusText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.enp_search_choose_icon, 0);
            }else {
                selectedViews.remove(statusType);
                statusText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            }
        }else {
            // Selecting a specific status drops All if it was marked, so All followed by Offer
            // leaves only 5. Tapping a marked status unmarks it.
            if (selectedViews.get(statusType) == null) {
                selectedViews.put(statusType, statusText);
                statusText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.enp_search_choose_icon, 0);

                TextView textAll = selectedViews.get(-1);
                if (textAll != null) {
                    selectedViews.remove(-1);
                    textAll.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                }
            }else {
                selectedViews.remove(statusType);
                statusText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

    }

    public void showBelow(View anchor) {
        // Height is recalculated only on API 24 and above; below that the MATCH_PARENT height set
        // in the constructor stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int bottom = rect.bottom;
            int barHeight = CommonUtils.getNavigationBarHeight(activity);
            // A visible frame whose bottom differs from the display height is taken to mean the
            // navigation bar is showing.
            boolean visible = bottom != CommonUtils.getDisplayMetrics(activity).heightPixels;
            Rect rect2 = new Rect();
            anchor.getGlobalVisibleRect(rect2);
            // Height is the space from the anchor's bottom to the screen bottom, plus the
            // navigation bar height when showing, minus 10 px. With a 1920 px display, an anchor
            // bottom of 300 and no bar, the height is 1610.
            int screenH = anchor.getResources().getDisplayMetrics().heightPixels - rect2.bottom + (visible ? barHeight : 0) - 10;
            setHeight(screenH);
        }

        // Drops the unconfirmed taps from the last opening before showing.
        restoreSelection(confirmedViews);

        super.showAsDropDown(anchor);
    }

    public void setOnStatusSelectListener(OnStatusSelectListener listener) {
        this.listener = listener;
    }

    public interface OnStatusSelectListener {
        void onSelected(List<Integer> statusList);
    }
}
