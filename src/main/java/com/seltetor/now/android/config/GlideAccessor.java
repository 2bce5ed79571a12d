/*
 * Wraps the four Glide.with overloads and casts each returned manager to AppRequestManager.
 * Callers then get builders typed to this package's subclasses without casting themselves.
 */
package com.seltetor.now.android.config;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

/**
 * Provides static access to a {@link com.bumptech.glide.RequestManager} instance by context.
 */
public final class GlideAccessor {

  /**
   * @see Glide#with(Context)
   */
  public static AppRequestManager getForContext(Context context) {
    // The cast succeeds only if Glide is set up to create AppRequestManager instances. Otherwise
    // it throws ClassCastException.
    return (AppRequestManager) Glide.with(context);
  }

  /**
   * @see Glide#with(View)
   */
  public static AppRequestManager getForView(View view) {
    return (AppRequestManager) Glide.with(view);
  }

  /**
   * @see Glide#with(Fragment)
   */
  public static AppRequestManager getForFragment(Fragment fragment) {
    return (AppRequestManager) Glide.with(fragment);
  }

  /**
   * @see Glide#with(FragmentActivity)
   */
  public static AppRequestManager getForActivity(FragmentActivity activity) {
    return (AppRequestManager) Glide.with(activity);
  }
}
