/*
 * Interface that hands out three Class objects: primary, secondary and tertiary.
 */
package com.seltetor.now.android.common;

public interface ClassHolder {
    Class getPrimaryClass();
    Class getSecondaryClass();
    Class getTertiaryClass();
}
