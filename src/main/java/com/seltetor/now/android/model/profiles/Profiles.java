/*
 * Holds a list of profiles, a flag saying whether more can be added, and the index of the selected
 * profile, which starts as UNKNOWN (-1) until a caller sets it.
 */
package com.seltetor.now.android.model.profiles;

import java.util.ArrayList;
import java.util.List;

public class Profiles {

    public static final int UNKNOWN = -1;

    private List<Profile> profiles = new ArrayList<>();

    private boolean canAdd;

    private int selectedProfileIndex = UNKNOWN;

    /**
     * The passed list is stored as given and replaces the default empty list, so it can be null.
     */
    public Profiles(boolean canAdd, List<Profile> profiles) {
        this.canAdd = canAdd;
        this.profiles = profiles;
    }

    public List<Profile> getProfiles() {
        return profiles;
    }

    public int getSelectedProfileIndex() {
        return selectedProfileIndex;
    }

    /**
     * The index is not checked against the size of the list.
     */
    public void setSelectedProfileIndex(int selectedProfileIndex) {
        this.selectedProfileIndex = selectedProfileIndex;
    }

    public boolean isCanAdd() {
        return canAdd;
    }

}
