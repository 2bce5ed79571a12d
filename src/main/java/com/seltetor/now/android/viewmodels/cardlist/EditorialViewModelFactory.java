/*
 * Builds EditorialsViewModel instances for ViewModelProvider, passing each one the editorial id
 * given to this factory.
 */
package com.seltetor.now.android.viewmodels.cardlist;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class EditorialViewModelFactory implements ViewModelProvider.Factory {

	private final String editorialId;

	public EditorialViewModelFactory(String editorialId) {
		this.editorialId = editorialId;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends ViewModel> T create(Class<T> modelClass) {
		// isAssignableFrom accepts EditorialsViewModel itself or any supertype that is requested,
		// such as ViewModel; any other class is refused.
		if (!modelClass.isAssignableFrom(EditorialsViewModel.class)) {
			throw new IllegalArgumentException("Unsupported ViewModel class: " + modelClass);
		}

		return (T) new EditorialsViewModel(editorialId);
	}
}
