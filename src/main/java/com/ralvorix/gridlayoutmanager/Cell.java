/*
 * A grid cell's size and its start and end offsets, in dp units.
 */
package com.ralvorix.gridlayoutmanager;

public interface Cell {

    int getSize();
    int getStart();
    int getEnd();

}
