/*
 * Pairs a section list with a catalogue: whenever the section state emits a selected section, the
 * catalogue is pointed at that section's endpoint and reloaded. The section source is observed
 * only while the catalogue has active observers, since MediatorLiveData attaches its sources then.
 */
package com.seltetor.now.android.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.seltetor.now.android.pojos.Section;

/**
 * A ViewModel that loads catalogue pages and provides a list of all {@link Section}s
 */
public class CatalogueSectionsViewModel extends ViewModel {
    private CatalogueLiveData catalogue;
    private SectionsLiveData sections;

    public CatalogueSectionsViewModel() {
        // No view types means SectionsLiveData keeps every section.
        this(new String[0]);
    }

    CatalogueSectionsViewModel(String... viewTypes) {
        catalogue = new CatalogueLiveData();
        sections = new SectionsLiveData(viewTypes);

        // load the catalogue of the selected section whenever the sections change
        catalogue.addSource(sections, sectionState -> {
            // Every emission with a selection resets the catalogue through reload, including the
            // loading copy that a section refresh emits with the same selection.
            Section section = sectionState.getSelectedSection();
            if (section != null) {
                catalogue.setEndpoint(section.getEndPoint());
            }
        });
    }

    public LiveData<CatalogueDataState> getCatalogueState() {
        return catalogue;
    }

    public LiveData<SectionDataState> getSections() {
        return sections;
    }

    public void loadMore() {
        catalogue.loadMore();
    }

    public void setEndpoint(String endpoint) {
        catalogue.setEndpoint(endpoint);
    }

    public void selectSection(Section section) {
        sections.selectSection(section);
    }

    public void reloadSections() {
        sections.refresh();
    }
}
