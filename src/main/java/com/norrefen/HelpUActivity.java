/*
 * Runs a screen whose main button plays an Appodeal rewarded video, with an Appodeal banner also
 * shown. onCreate finds the views, attaches listeners and starts Appodeal, then reads the
 * subscriber flag from the "prefs" store, which only back-press handling consults. The button
 * label switches to a ready text when a video loads and to a loading text once one is requested.
 * loadAd offers a separate AdMob rewarded-interstitial path that stores the loaded ad and relabels
 * the same button.
 */
package com.norrefen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.appodeal.ads.initializing.ApdInitializationCallback;
import com.appodeal.ads.initializing.ApdInitializationError;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import java.util.List;
import java.util.Random;

public class HelpUActivity extends AppCompatActivity implements OnUserEarnedRewardListener {
    private static final String SUBSCRIBER = "SUBSCRIBER";
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefEditor;
    private ImageView back;
    private Button showAds;
    private RewardedInterstitialAd rewardedInterstitialAd;
    private Integer countOfAdsInt = 0;
    /**
     * Defaults to "no" so the back-press ad chance stays on until onCreate reads the stored flag.
     */
    private String isSubscriber = "no";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_uactivity);
        init();
        setListeners();
        // initAppodeal runs after init because its load callback writes to the showAds button that
        // init looks up.
        initAppodeal();

        prefs = getSharedPreferences("prefs", Context.MODE_APPEND);
        isSubscriber = prefs.getString(SUBSCRIBER, "no");
    }


    private void initAppodeal() {
        String appKey = "YOUR_APPODEAL_APP_KEY";
        // The banner is bound to R.id.adView and shown once its initialisation reports finished,
        // whatever errors the list holds.
        Appodeal.initialize(this, appKey, Appodeal.BANNER, new ApdInitializationCallback() {
            @Override
            public void onInitializationFinished(@Nullable List<ApdInitializationError> list) {
                Appodeal.setBannerViewId(R.id.adView);
                Appodeal.show(HelpUActivity.this, Appodeal.BANNER_VIEW);
            }
        });

        Appodeal.initialize(this, appKey, Appodeal.REWARDED_VIDEO, new ApdInitializationCallback() {
            @Override
            public void onInitializationFinished(@Nullable List<ApdInitializationError> list) {
                // Callbacks are registered only once rewarded video finishes initialising; the
                // loaded event relabels the button so the user can see a video is ready.
                Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
                    @Override
                    public void onRewardedVideoLoaded(boolean isPrecache) {
                        showAds.setText(R.string.peace_to_all);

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
                    public void onRewardedVideoFinished(double amount, @Nullable String name) {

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


    private void initYandex() {
    }


    public void loadAd() {
        RewardedInterstitialAd.load(this, "YOUR_ADMOB_AD_UNIT_ID",
                new AdRequest.Builder().build(), new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedInterstitialAd ad) {
                        // The loaded ad is kept in a field and its full-screen callback does
                        // nothing on dismiss, show failure or show.
                        rewardedInterstitialAd = ad;
                        showAds.setText(R.string.peace_to_all);
                        rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed.
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when ad fails to show.
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {

                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }
                });
    }

    private void init() {
        back = findViewById(R.id.back);
        showAds = findViewById(R.id.showAds);
    }

    @Override
    public void onBackPressed() {
        // Non-subscribers get a rewarded video on 14 of 100 presses (86..99), only if one is
        // loaded. CLEAR_TOP returns to the MainActivity below and finishes this one.
        if (isSubscriber.equals("no")) {
            Random r = new Random();
            int res = r.nextInt(100);
            if (res > 85) {
                if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
                    Appodeal.show(this, Appodeal.REWARDED_VIDEO);
                }
            }
        }

        Intent myIntent = new Intent(HelpUActivity.this, MainActivity.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        HelpUActivity.this.startActivity(myIntent);
    }

    private void setListeners() {
        // The back button returns to MainActivity directly, without the rewarded-video chance that
        // onBackPressed applies.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(HelpUActivity.this, MainActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                HelpUActivity.this.startActivity(myIntent);
            }
        });
        showAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no video loaded the tap does nothing; otherwise the label switches to the
                // loading text right after show is requested.
                if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
                    Appodeal.show(HelpUActivity.this, Appodeal.REWARDED_VIDEO);
                    showAds.setText(R.string.peace_loading);
                }
            }
        });

    }

    @Override
    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
    }
}
