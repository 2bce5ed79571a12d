/*
 * Looks up a cell by group and position within that group, alongside grid sizes.
 */
package com.ralvorix.gridlayoutmanager;

public interface CellLookup<T extends Cell> extends GridSizes {

    T getCell(int groupIndex, int cellIndex);

}
