/*
 * Holds the fixed list of four Koin modules, built once when the class loads and handed out by
 * getDefaultModules.
 */
package com.seltetor.now.android.di;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Registry of the {@link org.koin.core.module.Module} module declarations used by the app.
 */
public final class DefaultModules {
  private static final List<org.koin.core.module.Module> modules =
      CollectionsKt.listOf(new org.koin.core.module.Module[]{
          RepositoryModuleKt.getRepositoryModule(),
          ViewModelModuleKt.getViewModelModule(),
          AppModulesKt.getAppModule(),
          AppModuleKt.getModule()
      });

  /**
   * Returns the same list instance on every call, so callers share it.
   */
  public static List<org.koin.core.module.Module> getDefaultModules() {
    return modules;
  }
}
