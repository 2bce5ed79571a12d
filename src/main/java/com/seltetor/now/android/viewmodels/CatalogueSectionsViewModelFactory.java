/*
 * Builds CatalogueSectionsViewModel with the view types given to the factory, so a
 * ViewModelProvider can create it with that section filter.
 */
package com.seltetor.now.android.viewmodels;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class CatalogueSectionsViewModelFactory implements ViewModelProvider.Factory {
    private final String[] viewTypes;

    public CatalogueSectionsViewModelFactory(String... viewTypes) {
        this.viewTypes = viewTypes;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Accepts CatalogueSectionsViewModel or any supertype it is assignable to; any other class
        // is rejected below.
        if (modelClass.isAssignableFrom(CatalogueSectionsViewModel.class)) {
            return (T) new CatalogueSectionsViewModel(viewTypes);
        }
        throw new IllegalArgumentException("Unsupported ViewModel class: " + modelClass);
    }
}
