package com.seltetor.now.android.ui.profiles;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Shared between the profile delete screen and its fragment: the fragment sets true (delete) or
 * false (keep), the activity observes the answer.
 */
public class DeleteProfileViewModel extends ViewModel {

    private final MutableLiveData<Boolean> deleteResult = new MutableLiveData<>();

    public MutableLiveData<Boolean> getDeleteResult() {
        return deleteResult;
    }
}
