/*
 * Hosts a screen that shows Appodeal ads and a store link. onCreate inflates the layout, binds the
 * back arrow and three buttons, wires their click handlers, then starts Appodeal for the banner,
 * interstitial and rewarded formats. Both ad buttons call showAds, which prefers a loaded rewarded
 * video and falls back to an interstitial. Closing an interstitial may randomly open a dialog that
 * leads to AdsActivity. The third button opens this app's store listing, and both the back arrow
 * and system Back return to MainActivity.
 */
package com.norrefen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.appodeal.ads.initializing.ApdInitializationCallback;
import com.appodeal.ads.initializing.ApdInitializationError;
import com.example.flatdialoglibrary.dialog.FlatDialog;

import java.util.List;
import java.util.Random;

public class ChatGptActivity extends AppCompatActivity {

    private ImageView back;
    private Button showAdsButton;
    private Button showAdsSecondButton;
    private Button marketButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_gpt);
        // init must run after setContentView, because findViewById needs the inflated layout. It
        // must also run before setListeners, which dereferences the fields init assigns; swapping
        // them throws NullPointerException.
        init();
        setListeners();
        initAppodeal();
    }

    /**
     * Initializes each ad format with a separate call, each with its own completion callback.
     * Interstitial callbacks are registered right away, whereas rewarded-video callbacks are set
     * only once rewarded initialization finishes.
     */
    private void initAppodeal() {
        Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", Appodeal.BANNER, new ApdInitializationCallback() {
            @Override
            public void onInitializationFinished(List<ApdInitializationError> list) {
                // The banner is bound to the adView container and shown only after banner
                // initialization completes, whether or not the error list is empty.
                Appodeal.setBannerViewId(R.id.adView);
                Appodeal.show(ChatGptActivity.this, Appodeal.BANNER_VIEW);
            }
        });
        Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", Appodeal.INTERSTITIAL, new ApdInitializationCallback() {
            @Override
            public void onInitializationFinished(List<ApdInitializationError> list) {

            }
        });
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
                // nextInt(100) yields 0 to 99, so only 71 to 99 pass, a 29 in 100 chance. For
                // example, 85 opens the dialog and 70 does not.
                int randomNumber = new Random().nextInt(100);
                if (randomNumber >70) {
                    openDialog();
                }
            }

            @Override
            public void onInterstitialExpired() {

            }
        });
        Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", Appodeal.REWARDED_VIDEO, new ApdInitializationCallback() {
            @Override
            public void onInitializationFinished(List<ApdInitializationError> list) {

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
                    public void onRewardedVideoFinished(double amount, String name) {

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

    /**
     * Back returns to the MainActivity below (CLEAR_TOP) instead of the default handling, which
     * finishes this activity.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void setListeners() {
        // Same navigation as onBackPressed, so the on-screen arrow and system Back behave alike.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChatGptActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        showAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAds();
            }
        });
        showAdsSecondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAds();
            }
        });
        marketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialogPlayMarket();
            }
        });
    }

    /**
     * Shared by both ad buttons. A loaded rewarded video wins over an interstitial; if neither
     * format is loaded, the click does nothing.
     */
    private void showAds() {
        if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
            Appodeal.show(ChatGptActivity.this, Appodeal.REWARDED_VIDEO);
        } else if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
            Appodeal.show(ChatGptActivity.this, Appodeal.INTERSTITIAL);
        }
    }

    private void init() {
        back = findViewById(R.id.back);
        showAdsButton = findViewById(R.id.o1);
        showAdsSecondButton = findViewById(R.id.o2);
        marketButton = findViewById(R.id.o3);
    }

    /**
     * Opened only from onInterstitialClosed. All four texts come from string resources. The first
     * button launches AdsActivity, and the second only dismisses the dialog.
     */
    private void openDialog() {
        FlatDialog flatDialog = new FlatDialog(this);
        String dialogTitle = getString(R.string.help_dogs_dialog);
        String dialogSubTitle = getString(R.string.label2);
        String dialogFirstButton = getString(R.string.off_label);
        String dialogSecondButton = getString(R.string.close_label);
        flatDialog.setTitle(dialogTitle)
                .setSubtitle(dialogSubTitle)
                .setFirstButtonText(dialogFirstButton)
                .setSecondButtonText(dialogSecondButton)
                .withFirstButtonListner(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ChatGptActivity.this, AdsActivity.class);
                        startActivity(intent);
                    }
                })
                .withSecondButtonListner(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        flatDialog.dismiss();
                    }
                })
                .show();
    }

    private void openDialogPlayMarket() {
        // The market scheme targets an installed store app, using this app's package name as the
        // listing id.
        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
        Intent goToMarketPlayServices = new Intent(Intent.ACTION_VIEW, uri);

        // NO_HISTORY keeps the store screen out of the back stack once the user leaves it.
        // NEW_DOCUMENT together with MULTIPLE_TASK opens it in its own task rather than on top of
        // this one.
        goToMarketPlayServices.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarketPlayServices);
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app handles market URIs; the same listing is then opened
            // as an http web page instead.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
        }
    }
}
