/*
 * A single-method factory that creates a Navigator for a given Context.
 */
package com.seltetor.now.android.utils;

import android.content.Context;

public interface ShareHandlerFactory {
  Navigator create(Context context);
}
