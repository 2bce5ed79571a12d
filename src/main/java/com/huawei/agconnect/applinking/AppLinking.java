/*
 * Builds App Linking links from a URI prefix, an optional deep link and optional Android
 * parameters. The builder turns its fields into a JSON object holding uri_prefix and a parameters
 * object. It hands that object to the AppLinkingImpl returned by AGConnectAppLinking.getInstance,
 * either to get a Uri that is wrapped in an immutable AppLinking, or to request a short link as a
 * Task. On first use, getInstance creates that implementation from AGConnectInstance's context and
 * options.
 */
package com.huawei.agconnect.applinking;

import android.net.Uri;

import com.huawei.agconnect.applinking.internal.AppLinkingImpl;
import com.huawei.hmf.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A long link built locally from a prefix, a deep link and per-platform parameters; the builder
 * can also ask the server for a short link.
 */
public class AppLinking {
    /**
     * Set once in the private constructor. Only Builder.buildAppLinking creates instances.
     */
    private final Uri uri;

    private AppLinking(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Fields start null and each setter overwrites the last value. Setters return this so calls
     * chain. Building does not reset the fields, so one builder can serve several builds.
     */
    public static class Builder {
        private String uriPrefix;
        private Uri deepLink;
        private AndroidLinkInfo androidLinkInfo;

        public Builder setUriPrefix(String uriPrefix) {
            this.uriPrefix = uriPrefix;
            return this;
        }

        public Builder setDeepLink(Uri deepLink) {
            this.deepLink = deepLink;
            return this;
        }

        public Builder setAndroidLinkInfo(AndroidLinkInfo androidLinkInfo) {
            this.androidLinkInfo = androidLinkInfo;
            return this;
        }

        /** The JSON description AppLinkingImpl reads: uri_prefix and parameters. */
        JSONObject toJson() {
            JSONObject json = new JSONObject();
            JSONObject parameters = new JSONObject();
            try {
                // The prefix is put even when null. org.json's put with a null value removes the
                // key, so a builder without setUriPrefix yields JSON with no uri_prefix.
                json.put("uri_prefix", uriPrefix);
                // deeplink is written only when set, so an unset deep link leaves the key out.
                if (deepLink != null) {
                    parameters.put("deeplink", deepLink.toString());
                }
                if (androidLinkInfo != null) {
                    // The three android_* values are written as given. Any still null after
                    // AndroidLinkInfo.Builder drops its key the same way.
                    parameters.put("android_deeplink", androidLinkInfo.deepLink);
                    parameters.put("android_package_name", androidLinkInfo.packageName);
                    parameters.put("android_fallback_url", androidLinkInfo.fallbackUrl);
                }
                // parameters is always attached. It is an empty object {} when neither a deep link
                // nor Android info was set.
                json.put("parameters", parameters);
            } catch (JSONException e) {
                // Wraps the checked JSONException in an unchecked IllegalStateException, so the
                // build methods need no throws clause.
                throw new IllegalStateException(e);
            }
            return json;
        }

        public AppLinking buildAppLinking() {
            // The cast relies on getInstance, which only ever stores an AppLinkingImpl.
            // buildLink's Uri becomes the value of the new AppLinking.
            return new AppLinking(((AppLinkingImpl) AGConnectAppLinking.getInstance()).buildLink(toJson()));
        }

        public Task<ShortAppLinking> buildShortAppLinking() {
            // Uses the same JSON as buildAppLinking but returns at once with a Task that later
            // completes with the ShortAppLinking or a failure.
            return ((AppLinkingImpl) AGConnectAppLinking.getInstance()).createShortLink(toJson());
        }
    }

    /**
     * Holds the three Android values unchanged. Its fields are package-private so Builder.toJson
     * reads them directly. The package-private constructor leaves the nested Builder as the route
     * to instances from outside the package.
     */
    public static class AndroidLinkInfo {
        final String deepLink;
        final String packageName;
        final String fallbackUrl;

        AndroidLinkInfo(String deepLink, String packageName, String fallbackUrl) {
            this.deepLink = deepLink;
            this.packageName = packageName;
            this.fallbackUrl = fallbackUrl;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private String deepLink;
            private String packageName;
            private String fallbackUrl;

            public Builder setAndroidDeepLink(String deepLink) {
                this.deepLink = deepLink;
                return this;
            }

            public Builder setAndroidPackageName(String packageName) {
                this.packageName = packageName;
                return this;
            }

            public Builder setFallbackUrl(String fallbackUrl) {
                this.fallbackUrl = fallbackUrl;
                return this;
            }

            /**
             * Copies whatever was set, nulls included, with no check that any field was filled.
             */
            public AndroidLinkInfo build() {
                return new AndroidLinkInfo(deepLink, packageName, fallbackUrl);
            }
        }
    }
}
