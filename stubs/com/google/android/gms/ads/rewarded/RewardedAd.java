// Stand-in for com.google.android.gms.ads.rewarded.RewardedAd (play-services-ads-lite 19.0.1), which
// is not used here (see com.google.android.gms.ads.MobileAds). loadAd makes the ad loaded and reports
// onRewardedAdLoaded on the main thread. show() uses the loaded ad up and reports, on the main thread,
// onRewardedAdOpened, onUserEarnedReward with the ad's reward (REWARD_AMOUNT of REWARD_TYPE) and
// onRewardedAdClosed, as if the user had watched it to the end; unloaded, it fails to show.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {

    public static final String REWARD_TYPE = "reward";
    public static final int REWARD_AMOUNT = 1;

    private static final RewardItem REWARD = new RewardItem() {
        @Override
        public String getType() {
            return REWARD_TYPE;
        }

        @Override
        public int getAmount() {
            return REWARD_AMOUNT;
        }
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
    }

    public void loadAd(AdRequest adRequest, final RewardedAdLoadCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                callback.onRewardedAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        if (!loaded) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onRewardedAdFailedToShow(RewardedAdCallback.ERROR_CODE_NOT_READY);
                }
            });
            return;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onRewardedAdOpened();
                callback.onUserEarnedReward(REWARD);
                callback.onRewardedAdClosed();
            }
        });
    }
}
