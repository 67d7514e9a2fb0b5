// Stand-in for the Appodeal SDK, which no registry serves. No network and no real ads:
// initialize() marks the asked ad types ready at once, show() plays a ready rewarded video or
// interstitial through the registered callbacks, or makes the banner / MREC view visible; after a
// rewarded video it reports the next one loaded, on the main thread.
// State is static, as the app calls the SDK statically.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.appodeal.ads.initializing.ApdInitializationCallback;
import com.appodeal.ads.initializing.ApdInitializationError;

import java.util.ArrayList;

public final class Appodeal {
    // Ad types, as bit flags so that they can be combined with |.
    public static final int INTERSTITIAL = 1;
    public static final int REWARDED_VIDEO = 1 << 1;
    public static final int BANNER = 1 << 2;
    public static final int BANNER_VIEW = 1 << 3;
    public static final int MREC = 1 << 4;

    private static final double REWARD_AMOUNT = 1.0;
    private static final String REWARD_CURRENCY = "reward";

    private static int readyTypes;
    private static InterstitialCallbacks interstitialCallbacks;
    private static RewardedVideoCallbacks rewardedVideoCallbacks;
    private static int bannerViewId = View.NO_ID;
    private static int mrecViewId = View.NO_ID;

    private Appodeal() {
    }

    public static void initialize(Context context, String appKey, int adTypes,
                                  ApdInitializationCallback callback) {
        int newlyReady = adTypes & ~readyTypes;
        readyTypes |= adTypes;
        reportLoaded(newlyReady);
        if (callback != null) {
            callback.onInitializationFinished(new ArrayList<ApdInitializationError>());
        }
    }

    public static boolean isLoaded(int adTypes) {
        return adTypes != 0 && (readyTypes & adTypes) == adTypes;
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
        reportLoaded(readyTypes & INTERSTITIAL);
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        rewardedVideoCallbacks = callbacks;
        reportLoaded(readyTypes & REWARDED_VIDEO);
    }

    public static void setBannerViewId(int viewId) {
        bannerViewId = viewId;
    }

    public static void setMrecViewId(int viewId) {
        mrecViewId = viewId;
    }

    public static boolean show(Activity activity, int adTypes) {
        boolean shown = false;
        if ((adTypes & REWARDED_VIDEO) != 0 && isLoaded(REWARDED_VIDEO)) {
            RewardedVideoCallbacks callbacks = rewardedVideoCallbacks;
            if (callbacks != null) {
                callbacks.onRewardedVideoShown();
                callbacks.onRewardedVideoFinished(REWARD_AMOUNT, REWARD_CURRENCY);
                callbacks.onRewardedVideoClosed(true);
            }
            // As the SDK does, the next video is cached and reported loaded once this one closed.
            new Handler(Looper.getMainLooper()).post(() -> reportLoaded(readyTypes & REWARDED_VIDEO));
            shown = true;
        }
        if ((adTypes & INTERSTITIAL) != 0 && isLoaded(INTERSTITIAL)) {
            InterstitialCallbacks callbacks = interstitialCallbacks;
            if (callbacks != null) {
                callbacks.onInterstitialShown();
                callbacks.onInterstitialClosed();
            }
            shown = true;
        }
        if ((adTypes & BANNER_VIEW) != 0 && (readyTypes & (BANNER | BANNER_VIEW)) != 0) {
            shown |= makeVisible(activity, bannerViewId);
        }
        if ((adTypes & MREC) != 0 && isLoaded(MREC)) {
            shown |= makeVisible(activity, mrecViewId);
        }
        return shown;
    }

    private static void reportLoaded(int adTypes) {
        if ((adTypes & INTERSTITIAL) != 0 && interstitialCallbacks != null) {
            interstitialCallbacks.onInterstitialLoaded(false);
        }
        if ((adTypes & REWARDED_VIDEO) != 0 && rewardedVideoCallbacks != null) {
            rewardedVideoCallbacks.onRewardedVideoLoaded(false);
        }
    }

    private static boolean makeVisible(Activity activity, int viewId) {
        if (activity == null || viewId == View.NO_ID) {
            return false;
        }
        View view = activity.findViewById(viewId);
        if (view == null) {
            return false;
        }
        view.setVisibility(View.VISIBLE);
        return true;
    }
}
