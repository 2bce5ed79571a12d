/*
 * Filled by Gson from the reply. With no setters, the fields are set by reflection. A reply that
 * lacks resultCode leaves it at 0, which isSuccess counts as success.
 */
package com.huawei.agconnect.applinking.internal.model;

/**
 * The server's reply to a short-link request; result code 0 is success.
 */
public class ShortLinkResponse {
    private int resultCode;
    private String resultMessage;
    private String shortLink;
    private String testLink;

    public boolean isSuccess() {
        return resultCode == 0;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public String getShortLink() {
        return shortLink;
    }

    public String getTestLink() {
        return testLink;
    }
}
