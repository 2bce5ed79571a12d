package com.seltetor.now.android.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

/**
 * ViewModel whose job is to load the list of sections
 */
public class SectionsViewModel extends ViewModel {
    /**
     * An empty view type array means no filtering, so every section is kept.
     */
    private SectionsLiveData sections = new SectionsLiveData(new String[0]);

    public LiveData<SectionDataState> getSections() {
        return sections;
    }

    public void refresh() {
        sections.refresh();
    }
}
