package com.welredor.android.reporting.storage;

import com.welredor.android.error.ErrorEntity;

import g.b.i_2;

import java.util.Date;
import java.util.List;

/**
 * Persists error records with a published flag, so they can be read back and pruned by time.
 */
public interface ErrorDao {
    i_2<List<ErrorEntity>> getUnpublishedErrors();

    i_2<Integer> countErrorsSince(Date date);

    long insert(ErrorEntity errorEntity);

    void markPublished(long id);

    void deleteBefore(Date date);

    void deleteAll();
}
