/*
 * Shows sixteen GifImageView tiles that each play a raw audio clip, with ad and rating prompts
 * around them. onCreate binds views and builds the SoundPool in init, wires clicks in
 * setListeners, and starts the Appodeal banner, interstitial and rewarded-video SDKs. It then
 * reads the subscriber flag and the daily ad counter from the "prefs" file and shows a rating
 * dialog on first launch. A tile click counts toward an interstitial through showAds and asks the
 * pool to load that tile's clip. The pool's load-complete listener then stops the previous stream
 * and plays the new sample. Both the back key and the back image may show a rewarded video before
 * returning to MainActivity.
 */
package com.norrefen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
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
import com.example.flatdialoglibrary.dialog.FlatDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;

import pl.droidsonroids.gif.GifImageView;

public class DogEmotions extends AppCompatActivity {

    /**
     * One pool serves every tile; it is created in init, used by the click and load listeners, and
     * released in onDestroy.
     */
    private SoundPool mSoundPool1;
    /**
     * Sample id returned by the latest load call; the load-complete listener plays this id rather
     * than the sampleId it is given.
     */
    private int mSoundId1;
    /**
     * Stream id of the clip last started, kept so the next load-complete can pause it before
     * playing a new one.
     */
    private int mStreamId;

    int priority = 1;
    int no_loop = 0;   // 0 is no loop, -1 is loop forever
    float normal_playback_rate = 1f;
    private GifImageView emotion1, emotion2, emotion3, emotion4, emotion5, emotion6,
            emotion7, emotion8,emotion9, emotion10, emotion11, emotion12, emotion13
            , emotion14, emotion15, emotion16;
    private ImageView back;
    /**
     * Countdown of tile clicks until the next interstitial; it starts at 6 and showAds resets it
     * to 11 after each turn.
     */
    private int counterAds = 6;
    /**
     * Filled from the "Count" preference by checkLastDayOfAds and zeroed when the stored day
     * differs from today.
     */
    private Integer countOfAdsInt = 0;
    /**
     * Any value other than "no" skips the interstitial and rewarded-video chances; it is read once
     * in onCreate and defaults to "no".
     */
    private String isSubscriber = "no";
    private static final String SUBSCRIBER = "SUBSCRIBER";

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefEditor;

    /**
     * Volumes are sampled once in init, so a change of media volume after the screen opens is not
     * reflected in playback.
     */
    AudioManager audioManager;
    float curVolume;
    float maxVolume;
    float leftVolume;
    float rightVolume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dog_emotions);

        // init must run before setListeners, because the listeners attach to the views and to
        // mSoundPool1 that init creates.
        init();
        setListeners();
        initAppodeal();

        // prefs is assigned after the listeners are set; this works because no listener reads
        // prefs or isSubscriber until a click or callback fires.
        prefs = getSharedPreferences("prefs", MODE_APPEND);
        isSubscriber =  prefs.getString(SUBSCRIBER,"no");
        checkLastDayOfAds();
        // "dialogGooglePlay" is "0" or missing until openDialog stores "1", so the rating dialog
        // appears on the first launch only.
        String fistTime = prefs.getString("dialogGooglePlay", "0");
        if (fistTime.equals("0")) {
            openDialog();
        }

    }

    private void initAppodeal(){
        // Banner, interstitial and rewarded video are initialized separately; the banner view is
        // bound to R.id.adView and shown only once its initialization reports finished, whether or
        // not errors were returned.
        Appodeal.initialize(DogEmotions.this
                , "YOUR_APPODEAL_APP_KEY"
                , Appodeal.BANNER, new ApdInitializationCallback() {
                    @Override
                    public void onInitializationFinished(@Nullable List<ApdInitializationError> errors) {
                        Appodeal.setBannerViewId(R.id.adView);
                        Appodeal.show(DogEmotions.this, Appodeal.BANNER_VIEW);
                    }
                });
        Appodeal.initialize(DogEmotions.this
                , "YOUR_APPODEAL_APP_KEY"
                , Appodeal.INTERSTITIAL, new ApdInitializationCallback() {
                    @Override
                    public void onInitializationFinished(@Nullable List<ApdInitializationError> errors) {

                    }
                });

        // Interstitial callbacks are registered right away rather than inside the initialization
        // callback; only onInterstitialClosed does anything.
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
                // Occasionally offer the ad-free option after an interstitial
                int rndAds = new Random().nextInt(100);
                // nextInt(100) yields 0..99, so values 71..99 open the dialog: 29 of 100 outcomes,
                // about a 29% chance per closed interstitial.
                if (rndAds > 70) {
                    openDialogAds();
                }
            }

            @Override
            public void onInterstitialExpired() {
            }
        });

        Appodeal.initialize(DogEmotions.this
                , "YOUR_APPODEAL_APP_KEY"
                , Appodeal.REWARDED_VIDEO, new ApdInitializationCallback() {
                    @Override
                    public void onInitializationFinished(@Nullable List<ApdInitializationError> errors) {
                        // Rewarded callbacks are registered only after rewarded initialization
                        // finishes; every handler is empty, so finishing a video grants nothing.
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
        // nextInt(100) > 85 matches 86..99, about a 14% chance of a rewarded video. super is not
        // called: the back key always opens MainActivity, and CLEAR_TOP finishes this activity.
        if (isSubscriber.equals("no")) {

            int rndAds = new Random().nextInt(100);
            if (rndAds > 85) {
                // show is attempted only when a video is already loaded; otherwise the chance
                // passes with no ad and the app simply returns to MainActivity.
                if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
                    Appodeal.show(DogEmotions.this, Appodeal.REWARDED_VIDEO);
                }
            }

        }
        startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void openDialog() {
        // The flag is written before the dialog shows, so dismissing it, rotating, or leaving the
        // screen still keeps it from appearing again.
        prefEditor = prefs.edit();
        prefEditor.putString("dialogGooglePlay", "1");
        prefEditor.apply();
        final FlatDialog flatDialog = new FlatDialog(this);
        String title = getString(R.string.mark);
        String subtitle = getString(R.string.mark_please);
        String firstButtonText = getString(R.string.mark_l);
        String secondButtonText = getString(R.string.close_label);
        flatDialog.setTitle(title)
                .setSubtitle(subtitle)
                .setFirstButtonText(firstButtonText)
                .setSecondButtonText(secondButtonText)
                .withFirstButtonListner(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The store is opened first and the dialog is dismissed after, both on the
                        // same click.
                        openDialogPlayMarket();
                        flatDialog.dismiss();
                    }
                })
                .withSecondButtonListner(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        flatDialog.dismiss();
                    }
                })
                .show();
    }

    private void openDialogPlayMarket() {
        // The market scheme goes to an installed store app; the try block falls back to the web
        // URL for the same package name when no app handles it.
        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store screen off the back stack, and NEW_DOCUMENT with
        // MULTIPLE_TASK opens it in a separate task from this one.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
        }
    }

    private void checkLastDayOfAds() {
        // Stored values are strings; Integer.parseInt throws NumberFormatException if "Count" or
        // "LastDay" holds non-numeric text.
        countOfAdsInt = Integer.parseInt(prefs.getString("Count", "0"));
        String lastDayOfAds = prefs.getString("LastDay", "0");
        Calendar calendar = new GregorianCalendar();
        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        // Compares day-of-year only: a stored 45 and today 45 match even across years, so the
        // counter is kept; "0" or any other day resets it. This method reads LastDay but writes
        // only Count.
        if (lastDayOfAds.equals("0") || Integer.parseInt(lastDayOfAds) != dayOfYear) {
            prefEditor = prefs.edit();
            prefEditor.putString("Count", String.valueOf(0));
            prefEditor.apply();
            countOfAdsInt = 0;
        }
    }
    /**
     * Each tile click lowers counterAds by one, so the first interstitial turn comes on the 6th
     * click (6→0) and later turns every 11th click (reset to 11, clicks 7..17 reach 0 on the
     * 17th).
     */
    private void showAds() {
        if (isSubscriber.equals("no")) {
            counterAds = counterAds - 1;
            if (counterAds <= 0) {
                // The counter is reset before checking isLoaded, so an unloaded ad still uses up
                // the turn and the next chance is 11 clicks away.
                counterAds = 11;

                if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                    Appodeal.show(DogEmotions.this, Appodeal.INTERSTITIAL);
                }
            }
        }
    }

    private void init() {
        emotion1 = findViewById(R.id.emotion1);
        emotion2 = findViewById(R.id.emotion2);
        emotion3 = findViewById(R.id.emotion3);
        emotion4 = findViewById(R.id.emotion4);
        emotion5 = findViewById(R.id.emotion5);
        emotion6 = findViewById(R.id.emotion6);
        emotion7 = findViewById(R.id.emotion7);
        emotion8 = findViewById(R.id.emotion8);
        emotion9 = findViewById(R.id.emotion9);
        emotion10 = findViewById(R.id.emotion10);
        emotion11 = findViewById(R.id.emotion11);
        emotion12 = findViewById(R.id.emotion12);
        emotion13 = findViewById(R.id.emotion13);
        emotion14 = findViewById(R.id.emotion14);
        emotion15 = findViewById(R.id.emotion15);
        emotion16 = findViewById(R.id.emotion16);
        back = findViewById(R.id.back);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Example: volume 7 of a 15-step maximum gives 7/15 ≈ 0.47 for both channels, the 0..1
        // scale SoundPool.play expects.
        curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        leftVolume = curVolume / maxVolume;
        rightVolume = curVolume / maxVolume;

        // At most 4 streams play at once on the music stream; the third argument is the
        // sample-rate quality value.
        mSoundPool1 = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
    }

    private void setListeners() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same roll as onBackPressed: 86..99 of 0..99, about 14%; startActivity runs right
                // after show without waiting for any rewarded callback.
                if (isSubscriber.equals("no")) {

                    int rndAds = new Random().nextInt(100);
                    if (rndAds > 85) {
                        if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
                            Appodeal.show(DogEmotions.this, Appodeal.REWARDED_VIDEO);

                        }
                    }

                }
                Intent intent = new Intent(DogEmotions.this, MainActivity.class);
                // CLEAR_TOP reuses an existing MainActivity in the task and finishes the
                // activities above it, this one included.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        mSoundPool1.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Pausing the last stream first means a new clip cuts off the previous one instead
                // of overlapping it; on the first load mStreamId is still 0.
                mSoundPool1.pause(mStreamId);
                // Plays mSoundId1, the id from the most recent load call, with the volumes from
                // init, priority 1, no loop and normal rate; the status argument is not checked.
                mStreamId = mSoundPool1.play(mSoundId1, leftVolume, rightVolume, priority, no_loop, normal_playback_rate);
            }
        });

        // Every tile follows the same pattern: count toward an interstitial, then start an
        // asynchronous load of its own clip e1..e16. Each click loads the clip again and adds a
        // new sample to the pool, and playback waits for the load-complete listener.
        emotion1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAds();
                mSoundId1 = mSoundPool1.load(DogEmotions.this, R.raw.e1, 1);
            }
        });

        emotion2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAds();
                mSoundId1 = mSoundPool1.load(DogEmotions.this, R.raw.e2, 1);
            }
        });

        emotion3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAds();
                mSoundId1 = mSoundPool1.load(DogEmotions.this, R.raw.e3, 1);
            }
        });

        emotion4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAds();
                mSoundId1 = mSoundPool1.load(DogEmotions.this, R.raw.e4, 1);
            }
        });

        emotion5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAds();
                mSoundId1 = mSoundPool1.load(DogEmotions.this, R.raw.e5, 1);
            }
        });

        emotion6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAds();
                mSoundId1 = mSoundPool1.load(DogEmotions.this, R.raw.e6, 1);
            }
        });

        emotion7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAds();
                mSoundId1 = mSoundPool1.load(DogEmotions.this, R.raw.e7, 1);
            }
        });

        emotion8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAds();
                mSoundId1 = mSoundPool1.load(DogEmotions.this, R.raw.e8, 1);
            }
        });

        emotion9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAds();
                mSoundId1 = mSoundPool1.load(DogEmotions.this, R.raw.e9, 1);
            }
        });

        emotion10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAds();
                mSoundId1 = mSoundPool1.load(DogEmotions.this, R.raw.e10, 1);
            }
        });

        emotion11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAds();
                mSoundId1 = mSoundPool1.load(DogEmotions.this, R.raw.e11, 1);
            }
        });

        emotion12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAds();
                mSoundId1 = mSoundPool1.load(DogEmotions.this, R.raw.e12, 1);
            }
        });

        emotion13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAds();
                mSoundId1 = mSoundPool1.load(DogEmotions.this, R.raw.e13, 1);
            }
        });

        emotion14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAds();
                mSoundId1 = mSoundPool1.load(DogEmotions.this, R.raw.e14, 1);
            }
        });

        emotion15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAds();
                mSoundId1 = mSoundPool1.load(DogEmotions.this, R.raw.e15, 1);
            }
        });

        emotion16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAds();
                mSoundId1 = mSoundPool1.load(DogEmotions.this, R.raw.e16, 1);
            }
        });
    }

    /**
     * Shown only from onInterstitialClosed; the first button opens AdsActivity, and the second
     * only closes the dialog.
     */
    private void openDialogAds() {
        final FlatDialog flatDialog = new FlatDialog(this);
        String title = getString(R.string.help_dogs_dialog);
        String subtitle = getString(R.string.label2);
        String firstButtonText = getString(R.string.off_label);
        String secondButtonText = getString(R.string.close_label);
        flatDialog.setTitle(title)
                .setSubtitle(subtitle)
                .setFirstButtonText(firstButtonText)
                .setSecondButtonText(secondButtonText)
                .withFirstButtonListner(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This listener does not dismiss the dialog itself before starting
                        // AdsActivity.
                        Intent intent = new Intent(DogEmotions.this, AdsActivity.class);
                        startActivity(intent);
                    }
                })
                .withSecondButtonListner(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        flatDialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy so the pool's loaded samples and streams are freed;
        // mSoundPool1 must not be used after this call.
        mSoundPool1.release();
        super.onDestroy();
    }
}
