/*
 * Supplies a cell by its flat position across all groups, with grid sizes.
 */
package com.ralvorix.gridlayoutmanager;

public interface CellProvider<T extends Cell> extends GridSizes {

    T getItem(int flatIndex);

}
