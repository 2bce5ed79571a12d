package com.welredor.android.engine;

import g.b.b_2;

/**
 * A QueryStateSource whose run() returns a b_2 value.
 */
public interface QueryRunner extends QueryStateSource {
    b_2 run();
}
