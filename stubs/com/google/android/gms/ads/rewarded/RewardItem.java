// Stand-in for com.google.android.gms.ads.rewarded.RewardItem (play-services-ads-lite 19.0.1), which
// is not used here (see com.google.android.gms.ads.MobileAds). The reward a rewarded ad gives.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {

    String getType();

    int getAmount();
}
