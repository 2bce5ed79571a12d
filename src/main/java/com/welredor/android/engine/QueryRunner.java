package com.welredor.android.engine;

import io.reactivex.Completable;

/**
 * A QueryStateSource whose run() returns a b_2 value.
 */
public interface QueryRunner extends QueryStateSource {
    Completable run();
}
