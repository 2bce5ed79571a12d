/*
 * Holds a section list and the selected section, built through factories that each return a new
 * state. succeeded marks a load in progress, as in CatalogueDataState, and error holds a failure;
 * empty and error leave the list null.
 */
package com.seltetor.now.android.viewmodels;

import com.seltetor.now.android.pojos.Section;
import com.seltetor.now.android.result.Outcome;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class SectionDataState extends Outcome {
    private List<Section> sections;

    private Section selectedSection;

    private SectionDataState() { }

    /**
     * An empty state has no sections and signals loading.
     */
    public static SectionDataState empty() {
        SectionDataState state = new SectionDataState();
        state.succeeded = true;
        return state;
    }

    public static SectionDataState withSections(List<Section> sections) {
        SectionDataState state = new SectionDataState();
        state.sections = sections;

        // The first section is selected by default; an empty list leaves none selected.
        if (sections.size() > 0) {
            // select the first one by default
            state.selectedSection = sections.get(0);
        }

        return state;
    }

    public static SectionDataState error(Throwable error) {
        SectionDataState state = new SectionDataState();
        state.error = error;

        return state;
    }

    public SectionDataState selectSection(Section section) {
        // Unknown sections are ignored, and the same instance is returned.
        if (!sections.contains(section)) {
            Timber.d("Selected section does not exist anymore. Ignoring selection");
            return this;
        }
        // The new state is neither loading nor failed.
        SectionDataState state = new SectionDataState();
        state.selectedSection = section;
        state.sections = new ArrayList<>(sections);
        return state;
    }

    public SectionDataState withLoading(boolean loading) {
        SectionDataState state = new SectionDataState();
        state.selectedSection = selectedSection;
        // Shares the list rather than copying it, and keeps any error.
        state.sections = sections;
        state.succeeded = loading;
        state.error = error;
        return state;
    }

    public List<Section> getSections() {
        return sections;
    }

    public Section getSelectedSection() {
        return selectedSection;
    }

    /**
     * Mutates in place; SectionsLiveData uses it on a freshly built state before emitting it.
     */
    public void setSelectedSection(Section section) {
        this.selectedSection = section;
    }
}
