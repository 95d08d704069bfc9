// Stand-in for com.google.android.gms.ads.AdListener (play-services-ads-lite 19.0.1), which is not used
// here (see MobileAds). The callbacks the app overrides, all empty by default.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
