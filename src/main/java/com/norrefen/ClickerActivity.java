/*
 * Runs a clicker screen where tapping the clicker image loads the selected click sound into a
 * SoundPool. The pool's load-complete listener then plays that sound, and the left and right
 * arrows cycle the selection through three raw resources. Each tap also counts down toward an
 * Appodeal interstitial for non-subscribers, and closing an interstitial can open a dialog that
 * leads to AdsActivity. Leaving through the back button or system back may first show a rewarded
 * video, then returns to MainActivity with CLEAR_TOP. init() must run before setListeners(),
 * because the listeners attach to the views and the SoundPool that init() creates.
 */
package com.norrefen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.appodeal.ads.initializing.ApdInitializationCallback;
import com.appodeal.ads.initializing.ApdInitializationError;
import com.example.flatdialoglibrary.dialog.FlatDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;

public class ClickerActivity extends AppCompatActivity {

    /**
     * One pool is reused for every tap and released in onDestroy. mSoundId1 holds the id of the
     * most recent load, which is the sample the load listener plays.
     */
    private SoundPool mSoundPool1;
    private int mSoundId1;
    AudioManager audioManager;
    /**
     * Resource ids are indexed by currentSoundInt, so index 0 is click3 and is shown as sound 1.
     */
    private List<Integer> raws;

    /**
     * These are fixed once in init(). Both channel volumes are curVolume/maxVolume, so 9 of 15
     * gives 0.6 per side. Later changes to the system volume are not picked up.
     */
    float curVolume;
    float maxVolume;
    float leftVolume;
    float rightVolume;
    int priority = 1;
    int no_loop = 0;
    float normal_playback_rate = 1f;
    private ImageView back, left, right, clicker;
    private TextView currentSound;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefEditor;

    /**
     * Taps left before the next interstitial attempt. The first attempt comes on the 6th tap and
     * later ones every 12 taps.
     */
    private int counterAds = 6;
    /**
     * Index into raws, kept within 0..2 by the arrow listeners.
     */
    private int currentSoundInt = 0;
    /**
     * Stream returned by the last play call, and 0 until the first sound plays.
     */
    private int mStreamId;
    /**
     * Holds the "Count" preference as parsed by checkLastDayOfAds, and is set to 0 when the stored
     * day is not today.
     */
    private Integer countOfAdsInt = 0;
    private static final String SUBSCRIBER = "SUBSCRIBER";
    /**
     * Any value other than "no" suppresses both interstitials and rewarded videos. It stays "no"
     * until onCreate reads it from preferences.
     */
    private String isSubscriber = "no";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clicker);
        init();
        setListeners();
        initAppodeal();
        // Click listeners cannot fire before onCreate returns, so isSubscriber is loaded before
        // any listener reads it, even though the listeners are attached first.
        prefs = getSharedPreferences("prefs", Context.MODE_APPEND);
        isSubscriber = prefs.getString(SUBSCRIBER, "no");
        checkLastDayOfAds();
    }

    /**
     * Each ad type is initialized separately. The banner is shown into R.id.adView once its
     * initialization finishes. Interstitial callbacks are set right after its initialize call,
     * while rewarded video callbacks are set only inside its finish callback.
     */
    private void initAppodeal() {
        Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", Appodeal.BANNER, new ApdInitializationCallback() {
            @Override
            public void onInitializationFinished(List<ApdInitializationError> errors) {
                Appodeal.setBannerViewId(R.id.adView);
                Appodeal.show(ClickerActivity.this, Appodeal.BANNER_VIEW);
            }
        });
        Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", Appodeal.INTERSTITIAL, new ApdInitializationCallback() {
            @Override
            public void onInitializationFinished(List<ApdInitializationError> errors) {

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
                // nextInt(100) returns 0..99, so the values 71..99 open the dialog: 29 out of 100,
                // about a 29% chance per closed interstitial.
                Random random = new Random();
                int rand = random.nextInt(100);
                if (rand > 70) {
                    openDialog();
                }
            }

            @Override
            public void onInterstitialExpired() {

            }
        });

        Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", Appodeal.REWARDED_VIDEO, new ApdInitializationCallback() {
            @Override
            public void onInitializationFinished(List<ApdInitializationError> errors) {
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

    /**
     * Mirrors the back button listener. For non-subscribers, values 86..99 (14 in 100) show a
     * rewarded video if one is loaded. MainActivity is then started with CLEAR_TOP whether or not
     * an ad was shown.
     */
    @Override
    public void onBackPressed() {
        if (isSubscriber.equals("no")) {
            Random random = new Random();
            int rand = random.nextInt(100);
            if (rand > 85) {
                if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
                    Appodeal.show(ClickerActivity.this, Appodeal.REWARDED_VIDEO);
                }
            }
        }
        Intent intent = new Intent(ClickerActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Compares the stored day-of-year with today's, and a stored "0" or a different day resets
     * "Count" to "0". Both values are stored as strings, so a non-numeric stored value makes
     * parseInt throw during onCreate.
     */
    private void checkLastDayOfAds() {
        countOfAdsInt = Integer.parseInt(prefs.getString("Count", "0"));
        String lastDay = prefs.getString("LastDay", "0");
        Calendar calendar = new GregorianCalendar();
        int day = Integer.parseInt(lastDay);
        if (lastDay.equals("0") || day != calendar.get(Calendar.DAY_OF_YEAR)) {
            prefEditor = prefs.edit();
            prefEditor.putString("Count", "0");
            prefEditor.apply();
            countOfAdsInt = 0;
        }
    }

    /**
     * Runs on every clicker tap, before the sound loads. Starting from 6, taps 1 to 5 bring
     * counterAds down to 1, and tap 6 reaches 0, resets it to 12 and tries an interstitial; the
     * next try comes on tap 18. The reset happens even when no interstitial is loaded, so that
     * chance is simply skipped.
     */
    private void showAds() {
        if (isSubscriber.equals("no")) {
            counterAds--;
            if (counterAds <= 0) {
                counterAds = 12;


                if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                    Appodeal.show(ClickerActivity.this, Appodeal.INTERSTITIAL);
                }
            }
        }
    }

    private void init() {
        clicker = findViewById(R.id.clicker);
        back = findViewById(R.id.back);
        currentSound = findViewById(R.id.currentSound);
        right = findViewById(R.id.right);
        left = findViewById(R.id.left);

        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        leftVolume = curVolume / maxVolume;
        rightVolume = curVolume / maxVolume;
        // Allows up to 4 simultaneous streams on the music stream. The last argument is the
        // sample-rate quality value.
        mSoundPool1 = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        // The label starts at sound 1 to match currentSoundInt 0.
        currentSound.setText(R.string.sound1);

        // Order matters here, because index + 1 is the number shown in the label.
        raws = new ArrayList<>();
        raws.add(R.raw.click3);
        raws.add(R.raw.click2);
        raws.add(R.raw.click1);
    }

    private void setListeners() {
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps forward from 2 to 0, so the label goes from sound 3 back to sound 1.
                currentSoundInt++;
                if (currentSoundInt == 3) {
                    currentSoundInt = 0;
                }
                String current = getString(R.string.sound) + (currentSoundInt + 1);
                currentSound.setText(current);
            }
        });

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps backward from 0 to 2, so the label goes from sound 1 to sound 3.
                currentSoundInt--;
                if (currentSoundInt == -1) {
                    currentSoundInt = 2;
                }
                String current = getString(R.string.sound) + (currentSoundInt + 1);
                currentSound.setText(current);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSubscriber.equals("no")) {
                    Random random = new Random();
                    int rand = random.nextInt(100);
                    if (rand > 85) {
                        if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
                            Appodeal.show(ClickerActivity.this, Appodeal.REWARDED_VIDEO);
                        }
                    }
                }
                Intent intent = new Intent(ClickerActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });


        // Plays the sound as soon as the click has finished loading it
        mSoundPool1.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                mSoundPool1.pause(mStreamId);
                // Pauses the previous tap's stream so taps don't play over each other, then plays
                // the newest load at the volume captured in init().
                mStreamId = mSoundPool1.play(mSoundId1, leftVolume, rightVolume, priority, no_loop, normal_playback_rate);
            }
        });

        clicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAds();
                // Each tap loads the resource again, and the sound starts only when the
                // asynchronous load completes. Because the listener plays mSoundId1 rather than
                // the sampleId it receives, overlapping loads play the most recent id.
                mSoundId1 = mSoundPool1.load(ClickerActivity.this, raws.get(currentSoundInt), 1);
            }
        });

    }

    /**
     * Builds a two-button dialog where the first button opens AdsActivity and the second only
     * dismisses. The first button's listener does not dismiss the dialog itself.
     */
    private void openDialog() {
        final FlatDialog flatDialog = new FlatDialog(this);
        String title = this.getString(R.string.help_dogs_dialog);
        String subtitle = this.getString(R.string.label2);
        String first = this.getString(R.string.off_label);
        String second = this.getString(R.string.close_label);
        flatDialog.setTitle(title)
                .setSubtitle(subtitle)
                .setFirstButtonText(first)
                .setSecondButtonText(second)
                .withFirstButtonListner(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ClickerActivity.this, AdsActivity.class);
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

    private void initYandex() {
    }

    private void initInterstYandex() {
    }



    @Override
    protected void onDestroy() {
        // Frees the pool's native resources. No sound can be loaded or played through it after
        // this.
        mSoundPool1.release();
        super.onDestroy();
    }
}
