/*
 * Holds one snapshot of an editorial screen's groups as an Outcome, built only through static
 * factories. replaceGroup never edits the current list. It copies the list, swaps in the new group
 * at the first position whose name matches, and returns a fresh state whose updatedGroups holds
 * just that group, so an observer can redraw one group instead of the whole list.
 */
package com.seltetor.now.android.viewmodels.cardlist;

import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.repository.realm.data.EditorialGroup;
import com.seltetor.now.android.result.Outcome;

import java.util.ArrayList;
import java.util.List;

public class EditorialState extends Outcome {

	/**
	 * Null until ofGroups or ofUpdatedGroups sets it; loading and error states keep it null.
	 */
	private List<EditorialGroup> groups = null;
	/**
	 * Non-null only in states made by replaceGroup, where it holds the single replaced group.
	 */
	private List<EditorialGroup> updatedGroups = null;

	static EditorialState ofGroups(List<EditorialGroup> groups) {
		EditorialState state = new EditorialState();
		state.groups = groups;
		return state;
	}

	private static EditorialState ofUpdatedGroups(List<EditorialGroup> groups, List<EditorialGroup> updatedGroups) {
		EditorialState state = new EditorialState();
		state.groups = groups;
		state.updatedGroups = updatedGroups;
		return state;
	}

	/**
	 * Marks succeeded true with no groups and no error.
	 */
	static EditorialState ofLoading() {
		EditorialState state = new EditorialState();
		state.succeeded = true;
		return state;
	}

	static EditorialState ofError(Throwable error) {
		EditorialState state = new EditorialState();
		state.error = error;
		return state;
	}

	/**
	 * Returns this unchanged when there are no groups yet or no name matches. Names are compared
	 * null-safe, so a null name matches a null name. Example: groups [A, B, C] and a new group B'
	 * named B give groups [A, B', C] and updatedGroups [B'].
	 */
	public EditorialState replaceGroup(EditorialGroup group) {
		if (groups == null) {
			return this;
		}
		int indexToReplace = -1;
		for (int i = 0; i < groups.size(); i++) {
			if (StringUtils.equalsNullSafe(groups.get(i).getName(), group.getName())) {
				indexToReplace = i;
				break;
			}
		}
		if (indexToReplace == -1) {
			return this;
		}
		// Copying leaves the list held by this state untouched for anyone still reading it.
		List<EditorialGroup> list = new ArrayList<>(groups);
		list.set(indexToReplace, group);

		List<EditorialGroup> updatedGroups = new ArrayList<>();
		updatedGroups.add(group);

		return EditorialState.ofUpdatedGroups(list, updatedGroups);
	}

	public List<EditorialGroup> getGroups() {
		return groups;
	}

	public List<EditorialGroup> getUpdatedGroups() {
		return updatedGroups;
	}
}
