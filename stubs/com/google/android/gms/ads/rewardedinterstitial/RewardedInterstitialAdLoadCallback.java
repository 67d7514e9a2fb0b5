// Stand-in for Google Mobile Ads, which no registry serves in a form holding the API the app
// uses: told whether RewardedInterstitialAd.load produced an ad. Both methods do nothing unless
// overridden.
package com.google.android.gms.ads.rewardedinterstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedInterstitialAdLoadCallback {
    public void onAdLoaded(RewardedInterstitialAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
