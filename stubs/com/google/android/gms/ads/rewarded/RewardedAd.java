// Stand-in for Google Mobile Ads, which no registry serves in a form holding the API the app
// uses: a rewarded ad. The app only declares a field of this type and never loads one.
package com.google.android.gms.ads.rewarded;

public class RewardedAd {
    private RewardedAd() {
    }
}
