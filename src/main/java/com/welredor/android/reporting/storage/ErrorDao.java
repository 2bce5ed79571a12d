/*
 * Stores error rows: insert returns an id, unpublished rows and counts since a Date stream as
 * Flowables, and rows can be marked published or deleted.
 */
package com.welredor.android.reporting.storage;

import com.welredor.android.error.ErrorEntity;

import io.reactivex.Flowable;

import java.util.Date;
import java.util.List;

public interface ErrorDao {
    Flowable<List<ErrorEntity>> getUnpublishedErrors();

    Flowable<Integer> countErrorsSince(Date date);

    long insert(ErrorEntity errorEntity);

    void markPublished(long id);

    void deleteBefore(Date date);

    void deleteAll();
}
