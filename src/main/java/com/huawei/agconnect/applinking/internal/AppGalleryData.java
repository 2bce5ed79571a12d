/*
 * Holds the referrer string read from the app store's data provider; only the referrer is stored.
 */
package com.huawei.agconnect.applinking.internal;

class AppGalleryData {
    private String referrer;

    AppGalleryData(String referrer, long clickTimestampServer, long sendTime1, long sendTime2, String stlink,
                   String cta) {
        this.referrer = referrer;
    }

    public String getReferrer() {
        return referrer;
    }
}
