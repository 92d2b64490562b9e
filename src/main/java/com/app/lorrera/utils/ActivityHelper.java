/*
 * Tracks which job flags the user has picked for batch applying. List rows call showSelectedIcon
 * to bind their icons, and every change to the selection calls onDataChanged so the screen
 * redraws.
 */
package com.app.lorrera.utils;

import android.view.View;
import android.widget.ImageView;

import com.app.lorrera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Job selection for batch applying in a job list: keeps the chosen job flags and tells the screen
 * when the list has to be redrawn.
 */
public class ActivityHelper {

    private final ActivityCallback callback;
    private final List<String> selectedJobs = new ArrayList<>();

    public ActivityHelper(ActivityCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns the live list, not a copy; callers that change it skip the onDataChanged callback.
     */
    public List<String> getSelectedJobs() {
        return selectedJobs;
    }

    /**
     * Jobs already applied for, and agency jobs, cannot be chosen and hide the icon. Others show
     * the chosen or unchosen icon, and a tap toggles the choice.
     */
    public void showSelectedIcon(ImageView icon, String jobFlag, boolean applied, boolean agent) {
        if (applied || agent) {
            icon.setVisibility(View.INVISIBLE);
            // Clears any toggle listener that an earlier binding of the same icon set.
            icon.setOnClickListener(null);
            return;
        }
        icon.setVisibility(View.VISIBLE);
        icon.setImageResource(selectedJobs.contains(jobFlag) ? R.mipmap.dianjixiaoguo : R.mipmap.jubaomorenyuan);
        icon.setOnClickListener(v -> {
            // remove returns false when the flag was not picked, so one tap toggles: a picked flag
            // is removed and an unpicked one is added.
            if (!selectedJobs.remove(jobFlag)) {
                selectedJobs.add(jobFlag);
            }
            callback.onDataChanged();
        });
    }

    public void onJobRemoved(String jobFlag) {
        selectedJobs.remove(jobFlag);
        callback.onDataChanged();
    }

    public interface ActivityCallback {
        void onDataChanged();

        void showLoading(String message);

        void hideLoading();
    }
}
