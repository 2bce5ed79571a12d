package com.seltetor.now.android.viewmodels;

import android.app.Application;
import android.content.res.Resources;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.network.di.NetworkModule;
import modules.tv.ui.settings.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Supplies the settings menu labels and tracks two indexes: the option selected and the option
 * applied. Selecting also applies, and applying notifies observers only when the index changes.
 */
public class SettingsViewModel extends AndroidViewModel {
    private MutableLiveData<Integer> selectedIndex = new MutableLiveData<>();
    private MutableLiveData<Integer> appliedIndex = new MutableLiveData<>();
    private List<String> options;

    public SettingsViewModel(Application app) {
        super(app);
        final Resources resources = app.getResources();
        String[] optionLabels = resources.getStringArray(R.array.tv_settings_options);
        options = new ArrayList<>(Arrays.asList(optionLabels));
        // A developer entry is appended last when the preferences report the tutorial as shown, so
        // the list then has one more label.
        if (NetworkModule.AnalyticsConfigHolder.getPreferences().isTutorialShown()) {
            options.add(app.getString(R.string.tv_settings_developer));
        }
    }

    public LiveData<Integer> getSelectedIndex() {
        return selectedIndex;
    }

    public LiveData<Integer> getAppliedIndex() {
        return appliedIndex;
    }

    public List<String> getOptions() {
        return options;
    }

    public void selectOption(int index) {
        selectedIndex.setValue(index);
        applyIndex(index);
    }

    public void applyIndex(int index) {
        Integer applied = appliedIndex.getValue();
        // With 2 applied, applying 2 emits nothing and applying 3 emits 3; the first apply always
        // emits since nothing is set yet.
        if (applied == null || index != applied) {
            appliedIndex.setValue(index);
        }
    }
}
