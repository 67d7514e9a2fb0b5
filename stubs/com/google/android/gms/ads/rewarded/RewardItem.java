// Stand-in for Google Mobile Ads, which no registry serves in a form holding the API the app
// uses: the reward a rewarded ad grants. The app only receives it and reads nothing from it.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
