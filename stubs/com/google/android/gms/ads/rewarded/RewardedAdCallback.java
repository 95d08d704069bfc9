// Stand-in for com.google.android.gms.ads.rewarded.RewardedAdCallback (play-services-ads-lite 19.0.1),
// which is not used here (see com.google.android.gms.ads.MobileAds).
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {

    public static final int ERROR_CODE_NOT_READY = 2;

    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public abstract void onUserEarnedReward(RewardItem reward);

    public void onRewardedAdFailedToShow(int errorCode) {
    }
}
