/*
 * Reports the group count, each group's cell count and the total cell count.
 */
package com.ralvorix.gridlayoutmanager;

interface GridSizes {

    int getGroupSize(int group);
    int getGroupCount();
    int getCellCount();

}
