// Stand-in for Google Mobile Ads, which no registry serves in a form holding the API the app
// uses: told when a full-screen ad shows, fails to show or is dismissed. Every method does
// nothing unless overridden.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
