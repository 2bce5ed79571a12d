/*
 * Maps between flat adapter positions and (group, position-in-group) pairs for a grid whose cells
 * come from a CellLookup. setSource stores the source and calls rebuildIndex, which builds a start
 * offset per group and a group number per flat position. The size getters, getCell, getItem,
 * splitPosition and toFlatIndex all read that state, so setSource must run first. After setSource,
 * getCell asks the lookup directly, while getItem first splits the flat index and then asks the
 * lookup.
 */
package com.ralvorix.gridlayoutmanager;

public class GridIndex<I extends Cell> implements CellProvider<I>, CellLookup<I> {

    /**
     * Flat position of each group's first cell; for group sizes 3, 2 it is [0, 3].
     */
    private int[] groupStart;
    /**
     * Group number of each flat position; for group sizes 3, 2 it is [0, 0, 0, 1, 1].
     */
    private int[] groupOf;
    private CellLookup<I> lookup;
    private GridSizes sizes;
    /**
     * Scratch array reused by getItem, so its contents are overwritten on every call.
     */
    private int[] splitBuffer = new int[2];
    private CellProvider<I> provider;

    /**
     * The group sizes must sum to no more than getCellCount(), or the inner loop writes past the
     * end of groupOf.
     */
    private void rebuildIndex() {
        groupOf = new int[sizes.getCellCount()];

        int groupCount = sizes.getGroupCount();
        groupStart = new int[groupCount];

        int flat = 0;
        for (int i = 0; i < groupCount; i++) {
            groupStart[i] = flat;
            int size = sizes.getGroupSize(i);
            for (int j = 0; j < size; j++) {
                groupOf[flat + j] = i;
            }
            flat += size;
        }
    }

    @Override
    public I getCell(int groupIndex, int cellIndex) {
        if (lookup != null) return lookup.getCell(groupIndex, cellIndex);
        return provider.getItem(toFlatIndex(groupIndex, cellIndex));
    }

    @Override
    public int getGroupSize(int group) {
        return sizes.getGroupSize(group);
    }

    @Override
    public int getGroupCount() {
        return sizes.getGroupCount();
    }

    @Override
    public int getCellCount() {
        return sizes.getCellCount();
    }

    // output[0] receives the index within the group, output[1] the group index
    int[] splitPosition(int position, int[] output) {
        // Position must lie in 0..getCellCount()-1; with group sizes 3, 2, position 4 gives group
        // 1, and 4 minus groupStart[1] = 3 leaves index 1.
        output[1] = groupOf[position];
        output[0] = position - groupStart[output[1]];
        return output;
    }

    int toFlatIndex(int groupIndex, int cellIndex) {
        // No bounds check on cellIndex, so an index past the group's size yields a position inside
        // a later group.
        return groupStart[groupIndex] + cellIndex;
    }

    @Override
    public I getItem(int flatIndex) {
        if (provider != null) return provider.getItem(flatIndex);
        splitPosition(flatIndex, splitBuffer);
        return lookup.getCell(splitBuffer[1], splitBuffer[0]);
    }

    public void setSource(CellLookup<I> source) {
        lookup = source;
        sizes = source;
        provider = null;
        // Rebuilt on each call so the position maps match the new source's sizes.
        rebuildIndex();
    }

}
