// Stand-in for com.google.android.gms.ads.AdRequest (play-services-ads-lite 19.0.1), which is not used
// here (see MobileAds). A request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    AdRequest() {
    }

    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
