// Stand-in for Huawei AppGallery Connect App Linking (com.huawei.agconnect.applinking), which Maven
// does not serve. Only the members the app calls: a builder that makes a link whose uri is the
// prefix with the deep link as its "deeplink" query parameter.
package com.huawei.agconnect.applinking;

import android.net.Uri;

public class AppLinking {

    private final Uri uri;

    private AppLinking(Uri uri) {
        this.uri = uri;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public Uri getUri() {
        return uri;
    }

    public static class Builder {
        private String uriPrefix;
        private Uri deepLink;

        public Builder setUriPrefix(String uriPrefix) {
            this.uriPrefix = uriPrefix;
            return this;
        }

        public Builder setDeepLink(Uri deepLink) {
            this.deepLink = deepLink;
            return this;
        }

        public Builder setAndroidLinkInfo(AndroidLinkInfo androidLinkInfo) {
            return this;
        }

        public AppLinking buildAppLinking() {
            Uri.Builder builder = Uri.parse(uriPrefix).buildUpon();
            if (deepLink != null) {
                builder.appendQueryParameter("deeplink", deepLink.toString());
            }
            return new AppLinking(builder.build());
        }
    }

    public static class AndroidLinkInfo {

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            public AndroidLinkInfo build() {
                return new AndroidLinkInfo();
            }
        }
    }
}
