/*
 * Callback contract notified, with no arguments, when the set of downloads changes.
 */
package com.seltetor.now.android.presentation.downloads;

public interface DownloadsChangeListener {

    void onDownloadsChanged();

}
