package com.seltetor.now.android.di;

import java.util.List;

import kotlin.b0.p;

/**
 * Registry of the {@link k.d.c.h.a} module declarations used by the app.
 */
public final class DefaultModules {
  /**
   * Built once when the class loads, in the order listed.
   */
  private static final List<k.d.c.h.a> modules =
      p.k(new k.d.c.h.a[]{
          RepositoryModule.getModule(),
          ViewModelModule.getModule(),
          AppModules.getAppModule(),
          AppModuleKt.getModule()
      });

  /**
   * Every call returns the same list instance.
   */
  public static List<k.d.c.h.a> getDefaultModules() {
    return modules;
  }
}
