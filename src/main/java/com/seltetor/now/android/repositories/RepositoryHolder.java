/*
 * Lazily creates one shared RepositoryFactory, locking on the AppComponents class.
 */
package com.seltetor.now.android.repositories;

import com.seltetor.now.android.AppComponents;

/**
 * Singleton factory used to access different repositories
 */

public class RepositoryHolder {
    private static RepositoryFactory instance = null;

    public static RepositoryFactory getInstance() {
        if (instance == null) {
            synchronized (AppComponents.class) {
                // The second check stops two threads that both passed the first check from each
                // creating a factory.
                if (instance == null) {
                    instance = new RepositoryFactory();
                }
            }
        }
        return instance;
    }

}
