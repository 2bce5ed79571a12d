/*
 * Keeps subsections per section name and publishes the list for the selected section, plus the
 * selected item paired with its section. Subsections may arrive before or after their section is
 * selected: setSubsections always caches them, and selectSection emits the cached list or an empty
 * one until they arrive.
 */
package com.seltetor.now.android.viewmodels;

import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.pojos.CatalogueList;
import com.seltetor.now.android.pojos.Section;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class SubsectionViewModel extends ViewModel {
    private Section selectedSection;
    /**
     * Keyed by section name, so two sections with the same name share one entry.
     */
    private Map<String, List<CatalogueList.Subsection>> subsectionsBySection = new HashMap<>();

    private MutableLiveData<List<CatalogueList.Subsection>> subsectionsLive = new MutableLiveData<>();
    private MutableLiveData<Pair<Section, CatalogueList.SubsectionItem>> selectedItemLive = new MutableLiveData<>();

    public LiveData<Pair<Section, CatalogueList.SubsectionItem>> getSelectedItem() {
        return selectedItemLive;
    }

    public LiveData<List<CatalogueList.Subsection>> getSubsections() {
        return subsectionsLive;
    }

    public void selectSection(Section section) {
        Timber.v("onSectionSelected: %s", section.getName());

        this.selectedSection = section;
        List<CatalogueList.Subsection> subsections = subsectionsBySection.get(section.getName());
        // Emitting an empty list clears subsections left from the previously selected section.
        if (subsections == null) {
            Timber.v("onSectionSelected: subsections not available for %s yet, lets reset current ones", this.selectedSection.getName());
            subsections = new ArrayList<>();
        }
        subsectionsLive.setValue(subsections);
    }

    public void selectItem(CatalogueList.SubsectionItem item) {
        Timber.v("onSubsectionSelected: %s", item.getName());
        // Pairs the item with the section selected at this moment, which is null if selectSection
        // has not run.
        selectedItemLive.setValue(new Pair<>(selectedSection, item));
    }

    public void setSubsections(Section section, List<CatalogueList.Subsection> subsections) {
        Timber.v("onSubsectionsChanged: %s", section.getName());
        // Cached before the checks below, so a later selectSection of this section finds them.
        subsectionsBySection.put(section.getName(), subsections);

        if (selectedSection == null) {
            Timber.v("onSubsectionsChanged: currently selected section not set yet, not emitting");
            return;
        }

        // Compared by name with a null-safe check, matching the cache key.
        if (!StringUtils.equalsNullSafe(selectedSection.getName(), section.getName())) {
            Timber.v("onSubsectionsChanged: subsections changed for a different section, not emitting");
            return;
        }

        subsectionsLive.setValue(subsections);
    }
}
