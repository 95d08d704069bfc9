// Stand-in for com.google.android.gms.ads.MobileAds (play-services-ads-lite 19.0.1, the pre-20 API the
// app uses). The served "lite" SDK loads its whole implementation from Google Play services (the
// com.google.android.gms.ads.dynamite module) and serves ads over the network, neither of which is
// here. Nothing needs initialising for the stand-in ads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
    }
}
