/*
 * Navigation entry identified by a title resource and a position, with an optional name that also
 * serves as its argument.
 */
package com.seltetor.now.android.menu;

import java.util.Objects;

public class NavItem {

    private int titleRes;
    private int position;
    private String name;

    public NavItem(int titleRes, int position) {
        this.titleRes = titleRes;
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public String getName() {
        return name;
    }

    public int getTitleRes() {
        return titleRes;
    }

    /**
     * The id is the title resource itself.
     */
    public int getId() {
        return titleRes;
    }

    public String getArgument() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Equality and hash use titleRes and position only, so two items that differ just in name are
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NavItem navItem = (NavItem) o;
        return titleRes == navItem.titleRes &&
                position == navItem.position;
    }

    @Override
    public int hashCode() {
        return Objects.hash(titleRes, position);
    }

}
