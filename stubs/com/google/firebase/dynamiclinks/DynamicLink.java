// Stand-in for com.google.firebase.dynamiclinks.DynamicLink (firebase-dynamic-links 18.0.0), which is
// not used here (see FirebaseDynamicLinks). Builds the long link {prefix}?link={deep link}.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class DynamicLink {

    private final Uri uri;

    DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static class Builder {

        private Uri link;
        private String domainUriPrefix;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        /**
         * This stub ignores the parameters; the library adds them to the long link, such as apn
         * for the app package.
         */
        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            return this;
        }

        public DynamicLink buildDynamicLink() {
            return new DynamicLink(Uri.parse(domainUriPrefix).buildUpon()
                    .appendQueryParameter("link", link.toString()).build());
        }
    }

    public static class AndroidParameters {

        AndroidParameters() {
        }

        public static class Builder {

            public Builder() {
            }

            public AndroidParameters build() {
                return new AndroidParameters();
            }
        }
    }
}
