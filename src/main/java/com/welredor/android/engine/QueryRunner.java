package com.welredor.android.engine;

import io.reactivex.Completable;

/**
 * A QueryStateSource whose run() returns a Completable.
 */
public interface QueryRunner extends QueryStateSource {
    Completable run();
}
