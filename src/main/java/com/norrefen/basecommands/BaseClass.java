/*
 * Abstract activity base that loads Appodeal ads for its subclasses. initAppodeal starts the SDK
 * twice, once for medium-rectangle (MREC) banners and once for rewarded video. Each start does its
 * follow-up work only in its own finish callback. The MREC callback binds the banner to the view
 * id appodealMrecView and shows it on this activity. The rewarded-video callback registers a
 * listener set, so a subclass only has to call initAppodeal after setting its layout.
 */
package com.norrefen.basecommands;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.appodeal.ads.initializing.ApdInitializationCallback;
import com.appodeal.ads.initializing.ApdInitializationError;
import com.norrefen.R;

import java.util.List;

public abstract class BaseClass extends AppCompatActivity {
    public void initAppodeal() {
        // The banner is bound and shown only after the SDK reports this initialization finished.
        // The error list is not read, so the show call runs whatever it contains.
        Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", Appodeal.MREC, new ApdInitializationCallback() {
            @Override
            public void onInitializationFinished(@Nullable List<ApdInitializationError> list) {
                Appodeal.setMrecViewId(R.id.appodealMrecView);
                // BaseClass.this is needed because a plain this here would be the anonymous
                // callback, not the activity.
                Appodeal.show(BaseClass.this, Appodeal.MREC);
            }
        });
        // A separate initialize call for the rewarded-video type. Its listeners are registered
        // only once this initialization finishes.
        Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", Appodeal.REWARDED_VIDEO, new ApdInitializationCallback() {
            @Override
            public void onInitializationFinished(@Nullable List<ApdInitializationError> list) {
                Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
                    @Override
                    public void onRewardedVideoLoaded(boolean isPrecache) {

                    }

                    @Override
                    public void onRewardedVideoFailedToLoad() {

                    }

                    @Override
                    public void onRewardedVideoShown() {

                    }

                    @Override
                    public void onRewardedVideoShowFailed() {

                    }

                    @Override
                    public void onRewardedVideoClicked() {

                    }

                    @Override
                    public void onRewardedVideoFinished(double amount, @Nullable String name) {

                    }

                    @Override
                    public void onRewardedVideoClosed(boolean finished) {

                    }

                    @Override
                    public void onRewardedVideoExpired() {

                    }
                });
            }
        });
    }
}
