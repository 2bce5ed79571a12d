/*
 * Immutable result of a link lookup, filled in through the chained Builder and read back through
 * the ResolvedLinkData getters. The builder's values are taken once, at build(). The deep link is
 * kept as text and becomes a Uri only when asked for.
 */
package com.huawei.agconnect.applinking.internal;

import android.net.Uri;

import com.huawei.agconnect.applinking.ResolvedLinkData;

import java.util.Map;

public class ResolvedLinkDataImpl implements ResolvedLinkData {
    private final LinkType linkType;
    private final String deepLink;
    private final long clickTimestamp;
    private final Map<String, String> extras;
    private final Map<String, String> parameters;
    private final String referrerSource;

    /**
     * Copies each builder field at construction. The maps are held by reference, not copied, so
     * later changes to a map that was passed in show through getExtras and getParameters.
     */
    private ResolvedLinkDataImpl(Builder builder) {
        linkType = builder.linkType;
        deepLink = builder.deepLink;
        clickTimestamp = builder.clickTimestamp;
        extras = builder.extras;
        parameters = builder.parameters;
        referrerSource = builder.referrerSource;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public LinkType getLinkType() {
        return linkType;
    }

    @Override
    public Uri getDeepLink() {
        // Parses on every call, so each call yields a new Uri. An unset deep link gives null
        // rather than an empty Uri.
        return deepLink == null ? null : Uri.parse(deepLink);
    }

    @Override
    public long getClickTimestamp() {
        return clickTimestamp;
    }

    @Override
    public Map<String, String> getExtras() {
        return extras;
    }

    @Override
    public Map<String, String> getParameters() {
        return parameters;
    }

    @Override
    public String getReferrerSource() {
        return referrerSource;
    }

    /**
     * Every setter returns this for chaining. An unset field stays null, or 0 for the click
     * timestamp. build() may be called again to make further objects from the current values.
     */
    public static class Builder {
        private LinkType linkType;
        private String deepLink;
        private long clickTimestamp;
        private Map<String, String> extras;
        private Map<String, String> parameters;
        private String referrerSource;

        public Builder setLinkType(LinkType linkType) {
            this.linkType = linkType;
            return this;
        }

        public Builder setDeepLink(String deepLink) {
            this.deepLink = deepLink;
            return this;
        }

        public Builder setClickTimestamp(long clickTimestamp) {
            this.clickTimestamp = clickTimestamp;
            return this;
        }

        public Builder setExtras(Map<String, String> extras) {
            this.extras = extras;
            return this;
        }

        public Builder setParameters(Map<String, String> parameters) {
            this.parameters = parameters;
            return this;
        }

        public Builder setReferrerSource(String referrerSource) {
            this.referrerSource = referrerSource;
            return this;
        }

        public ResolvedLinkDataImpl build() {
            return new ResolvedLinkDataImpl(this);
        }
    }
}
