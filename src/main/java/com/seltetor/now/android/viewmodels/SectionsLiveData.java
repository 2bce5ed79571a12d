/*
 * Loads the section list, keeps only sections of the chosen view types, and publishes it as a
 * SectionDataState. A load first re-emits the current state marked loading, filters on a
 * computation thread and delivers on the main thread, where the user's selection is kept if that
 * section is still in the new list. Loads run on first activation, after a load cut off by
 * deactivation, and on refresh; deactivation cancels the request.
 */
package com.seltetor.now.android.viewmodels;

import androidx.lifecycle.LiveData;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.SectionApi;
import com.seltetor.now.android.pojos.Section;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

public class SectionsLiveData extends LiveData<SectionDataState> {
    private SectionApi sectionRepository;
    private Disposable pending;
    /**
     * Empty means no filtering.
     */
    private Set<String> selectedViewTypes;
    /**
     * True from subscribe until a callback runs; a load cancelled by onInactive leaves it true,
     * which onActive uses to retry.
     */
    private boolean loading;

    SectionsLiveData(String[] viewTypes) {
        super();
        selectedViewTypes = new HashSet<>();
        sectionRepository = AppComponents.getAppManager().getSectionApi();
        selectedViewTypes.addAll(Arrays.asList(viewTypes));
    }

    private void disposePending() {
        if (pending != null) {
            pending.dispose();
            pending = null;
        }
    }

    private void loadSections() {
        Timber.v("Loading sections...");
        // A new load cancels the previous one, so a refresh mid-load keeps only the latest result.
        disposePending();
        emitCurrent();

        Single<List<Section>> observable = sectionRepository.getSections()
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .map(mainSections -> {
                    final List<Section> sections = new ArrayList<>();
                    for (Section s : mainSections) {
                        // With types {a}, sections of types a, b, a keep the two of type a; an
                        // empty set keeps all three.
                        if (!selectedViewTypes.isEmpty() && !selectedViewTypes.contains(s.getViewType())) continue;
                        sections.add(s);
                    }
                    return sections;
                })
                .observeOn(AndroidSchedulers.mainThread());

        loading = true;
        pending = observable.subscribeWith(new DisposableSingleObserver<List<Section>>() {
            @Override
            public void onSuccess(List<Section> sections) {
                loading = false;
                SectionDataState sectionDataState = SectionDataState.withSections(sections);
                SectionDataState current = getValue();
                // Selection is kept by equality: if the previously selected section is in the new
                // list it replaces the default first section.
                if (current != null) {
                    Section selected = current.getSelectedSection();
                    if (selected != null && sectionDataState.getSections().contains(selected)) {
                        // if a section is already selected by user
                        sectionDataState.setSelectedSection(selected);
                    }
                }
                setValue(sectionDataState);
            }

            @Override
            public void onError(Throwable error) {
                loading = false;
                Timber.e(error, "onError - loadSections");
                // A failure drops the previous list and selection.
                SectionDataState state = SectionDataState.error(error);
                setValue(state);
            }
        });
    }

    private void emitCurrent() {
        SectionDataState state = getValue();
        // The first load publishes an empty loading state; later loads re-emit the current
        // sections with the loading flag set.
        if (state == null) {
            state = SectionDataState.empty();
            setValue(state);
        } else {
            state = state.withLoading(true);
            setValue(state);
        }
    }

    @Override
    protected void onActive() {
        super.onActive();
        // Loads when there is no value yet or a load was cut off while inactive. Later activations
        // reuse the loaded sections until refresh().
        if (getValue() == null || loading) {
            Timber.v("LiveData active without any data.");
            loadSections();
        } else {
            Timber.v("LiveData active with data.");
        }
    }

    @Override
    protected void onInactive() {
        disposePending();
        super.onInactive();
    }

    void selectSection(Section section) {
        SectionDataState state = getValue();
        if (state == null) {
            Timber.d("No SectionDataState - this should not have happened");
            return;
        }

        // A section not in the list leaves the state unchanged, but it is still re-emitted.
        state = state.selectSection(section);
        setValue(state);
    }

    void refresh() {
        // Loads even while inactive, cancelling any load in flight.
        loadSections();
    }
}
