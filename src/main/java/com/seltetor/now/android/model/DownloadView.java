/*
 * Pairs a stored Download record with a flag that says whether it is shown as disabled; both
 * values are set once in the constructor.
 */
package com.seltetor.now.android.model;

import com.seltetor.now.android.repository.realm.data.Download;

public class DownloadView {

    Download downloadPOJO;
    /**
     * The false initializer is always overwritten, because the only constructor assigns this
     * field.
     */
    boolean isDisabled = false;

    public DownloadView(Download downloadPOJO, boolean isDisabled) {
        this.downloadPOJO = downloadPOJO;
        this.isDisabled = isDisabled;
    }

    public Download getDownloadPOJO() {
        return downloadPOJO;
    }

    public boolean isDisabled() {
        return isDisabled;
    }
}
