/*
 * Holds one observable Boolean in a ViewModel so that it outlives configuration changes. Callers
 * read and write it through the exposed MutableLiveData, which starts with no value.
 */
package com.seltetor.now.android.ui.profiles;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * ViewModel holding a {@link Boolean} value.
 */
public class BooleanStateViewModel extends ViewModel {
    private MutableLiveData<Boolean> state = new MutableLiveData<>();

    public MutableLiveData<Boolean> getState() {
        return state;
    }
}
