package com.seltetor.now.android.utils;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {

    public static <T> List<T> sampleEvenly(List<T> fullList, int targetSize) {
        int realSampleSize = Math.min(targetSize, fullList.size());

        // List of given size will be returned.
        List<T> newList = new ArrayList<>(realSampleSize);

        // Space between the samples, chosen so that the first and last elements are both picked.
        float increment = realSampleSize > 1 ? (float) (fullList.size() - 1) / (realSampleSize - 1) : 1;

        float currentElement = 0f;
        for (int i = 0; i < realSampleSize; i++){
            newList.add(fullList.get(Math.round(currentElement)));
            currentElement += increment;
        }

        return newList;
    }

}
