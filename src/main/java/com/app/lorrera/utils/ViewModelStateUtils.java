/*
 * ViewModel holding one LiveData of integer request codes. The getter always returns the same
 * instance, so posters and observers sharing this ViewModel see each value.
 */
package com.app.lorrera.utils;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

/**
 * Main screen's shared state: a request code posted by one screen (257 recommend categories
 * saved, 258 resume saved) and observed by the home page.
 */
public class ViewModelStateUtils extends ViewModel {

    private final MutableLiveData<Integer> stateData = new MutableLiveData<>();

    public MutableLiveData<Integer> getStateData() {
        return stateData;
    }
}
