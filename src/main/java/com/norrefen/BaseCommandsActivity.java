/*
 * Shows a screen with a banner ad and returns to TrainingMenuActivity on back, sometimes showing a
 * full-screen ad first. onCreate binds the back view, attaches its click listener, then
 * initializes Appodeal separately for banner, interstitial and rewarded video. Both back paths
 * roll a random number and, above a threshold, show a loaded rewarded video, falling back to a
 * loaded interstitial, before starting TrainingMenuActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.norrefen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.appodeal.ads.initializing.ApdInitializationCallback;
import com.appodeal.ads.initializing.ApdInitializationError;

import java.util.List;
import java.util.Random;

public class BaseCommandsActivity extends AppCompatActivity {
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_commands);
        init();
        setListeners();
        initAppodeal();
    }

    private void initAppodeal() {
        // The banner is attached to R.id.adView and shown only after its initialization finishes.
        Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", Appodeal.BANNER, new ApdInitializationCallback() {
            @Override
            public void onInitializationFinished(@Nullable List<ApdInitializationError> list) {
                Appodeal.setBannerViewId(R.id.adView);
                Appodeal.show(BaseCommandsActivity.this, Appodeal.BANNER_VIEW);
            }
        });
        Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", Appodeal.INTERSTITIAL, new ApdInitializationCallback() {
            @Override
            public void onInitializationFinished(@Nullable List<ApdInitializationError> list) {

            }
        });
        // Interstitial callbacks are set right away rather than after initialization; their bodies
        // are empty, so interstitial events trigger nothing here.
        Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
            @Override
            public void onInterstitialLoaded(boolean isPrecache) {

            }

            @Override
            public void onInterstitialFailedToLoad() {

            }

            @Override
            public void onInterstitialShown() {

            }

            @Override
            public void onInterstitialShowFailed() {

            }

            @Override
            public void onInterstitialClicked() {

            }

            @Override
            public void onInterstitialClosed() {

            }

            @Override
            public void onInterstitialExpired() {

            }
        });
        // The rewarded callbacks are set only after initialization finishes, and none of them
        // reacts to events; rewarded videos are shown only from the two back paths below.
        Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", Appodeal.REWARDED_VIDEO, new ApdInitializationCallback() {
            @Override
            public void onInitializationFinished(@androidx.annotation.Nullable List<ApdInitializationError> list) {
                Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
                    @Override
                    public void onRewardedVideoLoaded(boolean precache) {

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
                    public void onRewardedVideoFinished(double amount, String name) {

                    }

                    @Override
                    public void onRewardedVideoClosed(boolean finished) {

                    }

                    @Override
                    public void onRewardedVideoExpired() {

                    }

                    @Override
                    public void onRewardedVideoClicked() {

                    }
                });


            }
        });
    }

    @Override
    public void onBackPressed() {
        Random rn = new Random();
        // nextInt(100) yields 0 to 99, so answer > 87 holds for 88 to 99, 12 of 100 values, about
        // a 12% chance.
        int answer = rn.nextInt(100);

        if (answer > 87) {
            // A rewarded video is preferred; an interstitial is tried only when no rewarded video
            // is loaded, and with neither loaded no ad is shown.
            if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
                Appodeal.show(this, Appodeal.REWARDED_VIDEO);
            } else {
                if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                    Appodeal.show(this, Appodeal.INTERSTITIAL);
                }
            }
        }
        // Navigation always happens, whether or not an ad was shown; super.onBackPressed is not
        // called.
        Intent intent = new Intent(this, TrainingMenuActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void init() {
        back = findViewById(R.id.back);
    }

    private void setListeners() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Random rn = new Random();
                // answer > 86 holds for 87 to 99, 13 of 100 values, so the on-screen arrow has a
                // slightly higher ad chance than the system back button.
                int answer = rn.nextInt(100);

                if (answer > 86) {
                    if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
                        Appodeal.show(BaseCommandsActivity.this, Appodeal.REWARDED_VIDEO);
                    } else {
                        if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                            Appodeal.show(BaseCommandsActivity.this, Appodeal.INTERSTITIAL);
                        }
                    }
                }
                // Same navigation as onBackPressed; CLEAR_TOP closes activities above an existing
                // TrainingMenuActivity in the task.
                Intent intent = new Intent(BaseCommandsActivity.this, TrainingMenuActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }
}
