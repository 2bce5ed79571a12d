/*
 * Viewer profile that can be serialised and cloned. Id, alias and avatar have setters, while
 * canDelete and forceEdit are fixed by the constructor.
 */
package com.seltetor.now.android.model.profiles;

import java.io.Serializable;

/**
 * A viewer profile. One without an id is the "add profile" placeholder (isNew).
 */
public class Profile implements Serializable, Cloneable {
    private String id;
    private String alias;
    private Avatar avatar;
    private boolean canDelete;
    private boolean forceEdit;

    /**
     * Leaves id null, so a profile made this way reports isNew until setId runs.
     */
    public Profile() {
    }

    public Profile(String id, String alias, Avatar avatar, boolean canDelete, boolean forceEdit) {
        this.id = id;
        this.alias = alias;
        this.avatar = avatar;
        this.canDelete = canDelete;
        this.forceEdit = forceEdit;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public Avatar getAvatar() {
        return avatar;
    }

    public void setAvatar(Avatar avatar) {
        this.avatar = avatar;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public boolean isForceEdit() {
        return forceEdit;
    }

    public boolean isNew() {
        return id == null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone gives a shallow copy in which both profiles share one Avatar object;
        // setAvatar on either profile replaces only that profile's reference.
        return super.clone();
    }
}
