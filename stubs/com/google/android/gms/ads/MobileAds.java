// Stand-in for Google Mobile Ads' MobileAds. No ad network is reached: ads load on the main looper
// and show() opens and closes them through the listeners the app set.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
