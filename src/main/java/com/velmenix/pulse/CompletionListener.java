/*
 * Single no-argument callback that AdPlayer.load takes to signal when loading has completed.
 */
package com.velmenix.pulse;

public interface CompletionListener {
    void onComplete();
}
