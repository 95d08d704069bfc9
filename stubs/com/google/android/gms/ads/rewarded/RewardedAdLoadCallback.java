// Stand-in for com.google.android.gms.ads.rewarded.RewardedAdLoadCallback (play-services-ads-lite
// 19.0.1), which is not used here (see com.google.android.gms.ads.MobileAds).
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {

    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
