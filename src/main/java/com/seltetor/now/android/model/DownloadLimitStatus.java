/*
 * Immutable snapshot of download counts: an overall count with its maximum, and the count and name
 * of one device. Callers read it through getters and can log it with toString.
 */
package com.seltetor.now.android.model;

public class DownloadLimitStatus {

    long currentNumberDownloaded;
    long maxDownloaded;
    String currentDeviceName;
    long currentDeviceNumberDownloaded;

    /**
     * The parameter order differs from the field order: the device count comes third and the
     * device name comes last. For example, passing (3, 5, 1, name) gives a total of 3, a maximum
     * of 5 and a device count of 1.
     */
    public DownloadLimitStatus(long currentNumberDownloaded, long maxDownloaded, long currentDeviceNumberDownloaded, String currentDeviceName) {
        this.currentNumberDownloaded = currentNumberDownloaded;
        this.maxDownloaded = maxDownloaded;
        this.currentDeviceNumberDownloaded = currentDeviceNumberDownloaded;
        this.currentDeviceName = currentDeviceName;
    }

    public String getCurrentDeviceName() {
        return currentDeviceName;
    }

    public long getCurrentDeviceNumberDownloaded() {
        return currentDeviceNumberDownloaded;
    }

    public long getCurrentNumberDownloaded() {
        return currentNumberDownloaded;
    }

    public long getMaxDownloaded() {
        return maxDownloaded;
    }

    /**
     * Prints every field, including the device name in single quotes.
     */
    @Override
    public String toString() {
        return "DownloadLimitStatus{" +
                "currentNumberDownloaded=" + currentNumberDownloaded +
                ", maxDownloaded=" + maxDownloaded +
                ", currentDeviceNumberDownloaded=" + currentDeviceNumberDownloaded +
                ", currentDeviceName='" + currentDeviceName + '\'' +
                '}';
    }
}
