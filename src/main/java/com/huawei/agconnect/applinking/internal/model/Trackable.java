/*
 * Filled by Gson from the lookup reply through its private fields, with no setters involved; the
 * nested info classes are read the same way.
 */
package com.huawei.agconnect.applinking.internal.model;

import java.util.Map;

/**
 * The server's reply to a link lookup: an AppLinking or UnifiedLinking target and the click time;
 * result code 0 is success.
 */
public class Trackable {
    /**
     * If the reply omits it, it stays 0, so isSuccess is then true.
     */
    private int resultCode;
    private String resultMessage;
    /**
     * Raw text from the reply; nothing here checks it against the LinkType enum.
     */
    private String linkType;
    private long clickTimestamp;
    /**
     * Either info object stays null when its key is absent from the reply.
     */
    private AppLinkInfo appLinkInfo;
    private UnifiedLinkInfo unifiedLinkInfo;

    public boolean isSuccess() {
        return resultCode == 0;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public String getLinkType() {
        return linkType;
    }

    public long getClickTimestamp() {
        return clickTimestamp;
    }

    public AppLinkInfo getAppLinkInfo() {
        return appLinkInfo;
    }

    public UnifiedLinkInfo getUnifiedLinkInfo() {
        return unifiedLinkInfo;
    }

    public static class AppLinkInfo {
        private String deepLink;
        private Map<String, String> extras;
        /**
         * These maps are null, not empty, when the reply omits them.
         */
        private Map<String, String> parameters;

        public String getDeepLink() {
            return deepLink;
        }

        public Map<String, String> getExtras() {
            return extras;
        }

        public Map<String, String> getParameters() {
            return parameters;
        }
    }

    public static class UnifiedLinkInfo {
        private Map<String, String> parameters;

        public Map<String, String> getParameters() {
            return parameters;
        }
    }
}
