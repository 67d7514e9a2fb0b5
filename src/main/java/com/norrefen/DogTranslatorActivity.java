/*
 * Runs a screen where the user holds a record button and, when recording ends, sees a randomly
 * chosen line from a list of string resources, with Appodeal banner, interstitial and
 * rewarded-video ads around it. onCreate builds the views, sound pool and lists in init, wires the
 * listeners, starts the three Appodeal ad types, then reads the subscriber flag and today's ad
 * count from the "prefs" store. The record-finish and play handlers share currentIndex, and both
 * pass through showAds, whose countdown spaces interstitials out for non-subscribers. Closing an
 * interstitial may open a dialog leading to AdsActivity, and back navigation returns to
 * MainActivity, sometimes after a rewarded video.
 */
package com.norrefen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.appodeal.ads.initializing.ApdInitializationCallback;
import com.appodeal.ads.initializing.ApdInitializationError;
import com.emrekose.recordbutton.OnRecordListener;
import com.emrekose.recordbutton.RecordButton;
import com.example.flatdialoglibrary.dialog.FlatDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;

public class DogTranslatorActivity extends AppCompatActivity {
    /**
     * Preference key holding the subscription flag; the value "no", which is also the default when
     * the key is absent, keeps every ad path active.
     */
    private static final String SUBSCRIBER = "SUBSCRIBER";
    private SharedPreferences prefs, prefs2;
    private SharedPreferences.Editor prefEditor;
    private List<Integer> raws;
    private List<String> translateTexts;
    /**
     * Index into translateTexts shared by the record-finish handler, the play button and
     * onActivityResult; it stays 0 until one of them draws a value, and each draws from 0..33.
     */
    private int currentIndex;
    private ImageView back;
    private RecordButton speak;
    private ImageView play;
    private TextView text;
    private int secondIndex;
    private SoundPool mSoundPool1;
    /**
     * Sample id that the load-complete listener passes to play() whenever the pool reports a
     * finished load.
     */
    private int mSoundId1;

    // звуки и переменные
    AudioManager audioManager;

    // переменные AudioManager
    float curVolume;
    /**
     * Per-channel volume as a 0..1 fraction of the music stream's level, computed once in init;
     * for example, current level 5 of a maximum of 15 gives about 0.33 on both sides.
     */
    float leftVolume;
    float rightVolume;
    float maxVolume;

    //переменные SoundPool
    private int mStreamId;
    int priority = 1;
    /**
     * A loop count of 0 plays the sample once with no repeat; the rate of 1f below is normal
     * speed.
     */
    int no_loop = 0;
    float normal_playback_rate = 1f;
    /**
     * Countdown to the next interstitial attempt, decremented by showAds; starting at 4 means the
     * first attempt comes on the fourth record-finish or play tap, and later attempts every
     * seventh call.
     */
    private int counterAds = 4;
    /**
     * Today's ad count parsed from the "Count" preference, forced back to 0 by checkLastDayOfAds
     * when the stored day is not today.
     */
    private Integer countOfAdsInt = 0;
    /**
     * Defaults to "no" so ads stay on until onCreate reads the stored flag.
     */
    private String isSubscriber = "no";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dog_translator);
        // init must come before setListeners, which attaches listeners to the views and the sound
        // pool that init creates.
        init();
        setListeners();
        initAppodeal();

        // Preferences are opened after the listeners are attached; the handlers read isSubscriber
        // only when they fire, so they see the value loaded here.
        prefs = getSharedPreferences("prefs", Context.MODE_APPEND);
        isSubscriber = prefs.getString(SUBSCRIBER, "no");
        checkLastDayOfAds();
    }

    private void initAppodeal() {
        String appKey = "YOUR_APPODEAL_APP_KEY";
        // Each ad type is initialised by its own call; the banner is bound to R.id.adView and
        // shown once its initialisation reports finished, whatever errors the list carries.
        Appodeal.initialize(this, appKey, Appodeal.BANNER, new ApdInitializationCallback() {
            @Override
            public void onInitializationFinished(@Nullable List<ApdInitializationError> list) {
                Appodeal.setBannerViewId(R.id.adView);
                Appodeal.show(DogTranslatorActivity.this, Appodeal.BANNER_VIEW);
            }
        });

        Appodeal.initialize(this, appKey, Appodeal.INTERSTITIAL, new ApdInitializationCallback() {
            @Override
            public void onInitializationFinished(@Nullable List<ApdInitializationError> list) {

            }
        });

        // Interstitial callbacks are set directly rather than inside an init callback, so they are
        // in place before any interstitial shows; only the closed event acts.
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
                Random r = new Random();
                // nextInt(100) returns 0..99, so values 71..99 open the help dialog, on average
                // after 29 of every 100 closed interstitials.
                int res = r.nextInt(100);
                if (res > 70) {
                    openDialog();
                }
            }

            @Override
            public void onInterstitialExpired() {

            }
        });

        // Rewarded-video callbacks are registered only after this ad type finishes initialising;
        // every one of them is empty, so a rewarded video changes nothing in this screen's state.
        Appodeal.initialize(this, appKey, Appodeal.REWARDED_VIDEO, new ApdInitializationCallback() {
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



    @Override
    public void onBackPressed() {

        // Only when the user is not a subscriber: a draw of 86..99 (14 of 100) shows a rewarded
        // video, and then only if one has already loaded.
        if (isSubscriber.equals("no")) {
            Random r = new Random();
            int res = r.nextInt(100);
            if (res > 85) {
                if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
                    Appodeal.show(this, Appodeal.REWARDED_VIDEO);
                }
            }
        }
        // MainActivity is always started, with or without the ad. CLEAR_TOP returns to
        // the MainActivity below and finishes this activity.
        Intent myIntent = new Intent(DogTranslatorActivity.this, MainActivity.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        DogTranslatorActivity.this.startActivity(myIntent);
    }

    private void checkLastDayOfAds() {
        // A missing "Count" key reads as "0"; a stored value that is not a number makes
        // Integer.parseInt throw NumberFormatException.
        countOfAdsInt = Integer.parseInt(prefs.getString("Count", "0"));
        String lastDay = prefs.getString("LastDay", "0");
        Calendar calendar = new GregorianCalendar();
        // The count resets when no day is stored or the stored day-of-year differs from today's;
        // for example, LastDay "45" read on day 46 resets Count to "0". Only the day number is
        // compared, so the same day number in a later year counts as the same day.
        if(lastDay.equals("0") || Integer.parseInt(lastDay) != calendar.get(Calendar.DAY_OF_YEAR) ) {
            prefEditor = prefs.edit();
            prefEditor.putString("Count", "0");
            // apply() writes in the background, so the field is also set to 0 directly rather than
            // re-read.
            prefEditor.apply();
            countOfAdsInt = 0;
        }
    }

    private void showAds() {
        if (isSubscriber.equals("no")) {
            // Trace from the initial 4: calls one to three leave 3, 2 and 1; call four reaches 0,
            // resets to 7 and tries an interstitial; the next attempt is call eleven.
            counterAds--;
            if (counterAds <= 0) {
                counterAds = 7;
                // The counter resets even when no interstitial is loaded, so that attempt is
                // skipped rather than retried on the next call.
                if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                    Appodeal.show(DogTranslatorActivity.this, Appodeal.INTERSTITIAL);
                }
            }
        }
    }


    private void init() {
        speak = findViewById(R.id.speak);
        play = findViewById(R.id.play);
        text = findViewById(R.id.text);
        // The play button stays hidden until onActivityResult receives a speech result.
        play.setVisibility(View.GONE);

        //  Инициализация звуков
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        leftVolume = curVolume / maxVolume;
        rightVolume = curVolume / maxVolume;
        // The pool plays at most four streams at once on the music stream; the third argument is
        // the sample-rate-conversion quality.
        mSoundPool1 = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);

        // Загрузка массива звуков
        raws = new ArrayList<>();
        // Fifteen numbered clips come first, followed by five clips for each of eleven name
        // groups, 70 resource ids in all.
        raws.add(R.raw.l1);
        raws.add(R.raw.l2);
        raws.add(R.raw.l3);
        raws.add(R.raw.l4);
        raws.add(R.raw.l5);
        raws.add(R.raw.l6);
        raws.add(R.raw.l7);
        raws.add(R.raw.l8);
        raws.add(R.raw.l9);
        raws.add(R.raw.l10);
        raws.add(R.raw.l11);
        raws.add(R.raw.l12);
        raws.add(R.raw.l13);
        raws.add(R.raw.l14);
        raws.add(R.raw.l15);

        raws.add(R.raw.buldog_fu);
        raws.add(R.raw.buldog_komne);
        raws.add(R.raw.buldog_lezat);
        raws.add(R.raw.buldog_radom);
        raws.add(R.raw.buldog_sidet);
        raws.add(R.raw.jak_fu);
        raws.add(R.raw.jak_komne);
        raws.add(R.raw.jak_lezat);
        raws.add(R.raw.jak_radom);
        raws.add(R.raw.jak_sidet);
        raws.add(R.raw.doberman_fu);
        raws.add(R.raw.doberman_komne);
        raws.add(R.raw.doberman_lezat);
        raws.add(R.raw.doberman_radom);
        raws.add(R.raw.doberman_sidet);
        raws.add(R.raw.iork_fu);
        raws.add(R.raw.iork_komne);
        raws.add(R.raw.iork_lezat);
        raws.add(R.raw.iork_radom);
        raws.add(R.raw.iork_sidet);
        raws.add(R.raw.korgi_fu);
        raws.add(R.raw.korgi_komne);
        raws.add(R.raw.korgi_lezat);
        raws.add(R.raw.korgi_radom);
        raws.add(R.raw.korgi_sidet);
        raws.add(R.raw.labrador_fu);
        raws.add(R.raw.labrador_komne);
        raws.add(R.raw.labrador_lezat);
        raws.add(R.raw.labrador_radom);
        raws.add(R.raw.labrador_sidet);
        raws.add(R.raw.mops_fu);
        raws.add(R.raw.mops_komne);
        raws.add(R.raw.mops_lezat);
        raws.add(R.raw.mops_radom);
        raws.add(R.raw.mops_sidet);
        raws.add(R.raw.ovcharka_fu);
        raws.add(R.raw.ovcharka_komne);
        raws.add(R.raw.ovcharka_lezat);
        raws.add(R.raw.ovcharka_radom);
        raws.add(R.raw.ovcharka_sidet);
        raws.add(R.raw.pudel_fu);
        raws.add(R.raw.pudel_komne);
        raws.add(R.raw.pudel_lezat);
        raws.add(R.raw.pudel_radom);
        raws.add(R.raw.pudel_sidet);
        raws.add(R.raw.taksa_fu);
        raws.add(R.raw.taksa_komne);
        raws.add(R.raw.taksa_lezat);
        raws.add(R.raw.taksa_radom);
        raws.add(R.raw.taksa_sidet);
        raws.add(R.raw.ch_fu);
        raws.add(R.raw.ch_co_mne);
        raws.add(R.raw.ch_lezat);
        raws.add(R.raw.ch_radom);
        raws.add(R.raw.ch_sidet);
        back = findViewById(R.id.back);

        // загрузка соответствующих текстов
        translateTexts = new ArrayList<>();
        // Indices 0..34 hold t1..t35 and 35..41 the seven named strings, 42 entries; the random
        // draws in this class use 0..33, that is t1..t34.
        translateTexts.add(getString(R.string.t1));
        translateTexts.add(getString(R.string.t2));
        translateTexts.add(getString(R.string.t3));
        translateTexts.add(getString(R.string.t4));
        translateTexts.add(getString(R.string.t5));
        translateTexts.add(getString(R.string.t6));
        translateTexts.add(getString(R.string.t7));
        translateTexts.add(getString(R.string.t8));
        translateTexts.add(getString(R.string.t9));
        translateTexts.add(getString(R.string.t10));
        translateTexts.add(getString(R.string.t11));
        translateTexts.add(getString(R.string.t12));
        translateTexts.add(getString(R.string.t13));
        translateTexts.add(getString(R.string.t14));
        translateTexts.add(getString(R.string.t15));
        translateTexts.add(getString(R.string.t16));
        translateTexts.add(getString(R.string.t17));
        translateTexts.add(getString(R.string.t18));
        translateTexts.add(getString(R.string.t19));
        translateTexts.add(getString(R.string.t20));
        translateTexts.add(getString(R.string.t21));
        translateTexts.add(getString(R.string.t22));
        translateTexts.add(getString(R.string.t23));
        translateTexts.add(getString(R.string.t24));
        translateTexts.add(getString(R.string.t25));
        translateTexts.add(getString(R.string.t26));
        translateTexts.add(getString(R.string.t27));
        translateTexts.add(getString(R.string.t28));
        translateTexts.add(getString(R.string.t29));
        translateTexts.add(getString(R.string.t30));
        translateTexts.add(getString(R.string.t31));
        translateTexts.add(getString(R.string.t32));
        translateTexts.add(getString(R.string.t33));
        translateTexts.add(getString(R.string.t34));
        translateTexts.add(getString(R.string.t35));

        translateTexts.add(getString(R.string.rain));
        translateTexts.add(getString(R.string.smth_going));
        translateTexts.add(getString(R.string.smels));
        translateTexts.add(getString(R.string.eat_eat));
        translateTexts.add(getString(R.string.time));
        translateTexts.add(getString(R.string.mb_puppy));
        translateTexts.add(getString(R.string.awesome));

    }


    private void setListeners() {
        mSoundPool1.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Each completed load starts playback of mSoundId1 at once, at the volumes
                // computed in init, once and at normal speed, keeping the stream id in mStreamId.
                mStreamId = mSoundPool1.play(mSoundId1, leftVolume, rightVolume, priority, no_loop, normal_playback_rate);
            }
        });
        speak.setRecordListener(new OnRecordListener() {
            @Override
            public void onRecord() {
                text.setText(R.string.records);
            }
            @Override
            public void onRecordCancel() {
                text.setText(R.string.please_wait);
            }
            @Override
            public void onRecordFinish() {

                // nextInt(34) yields 0..33; showAds runs before the text is set, so an
                // interstitial can appear over the new text.
                Random r = new Random();
                currentIndex = r.nextInt(34);
                showAds();
                text.setText(translateTexts.get(currentIndex));

            }
        });


        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the last chosen text again without drawing a new index, and still counts
                // toward the interstitial countdown.
                showAds();
                text.setText(translateTexts.get(currentIndex));
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same 14-in-100 rewarded-video chance as onBackPressed, followed by the same
                // CLEAR_TOP return to MainActivity.
                if (isSubscriber.equals("no")) {
                    Random r = new Random();
                    int res = r.nextInt(100);
                    if (res > 85) {
                        if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
                            Appodeal.show(DogTranslatorActivity.this, Appodeal.REWARDED_VIDEO);
                        }
                    }
                }

                Intent myIntent = new Intent(DogTranslatorActivity.this, MainActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                DogTranslatorActivity.this.startActivity(myIntent);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 with RESULT_OK and non-null data is handled; the index is drawn at
        // random, independent of the recognised words.
        if (requestCode == 10 && resultCode == RESULT_OK && data != null) {
            data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            Random r = new Random();
            currentIndex = r.nextInt(34);

            // Revealing play lets a tap show the text at the newly drawn index.
            play.setVisibility(View.VISIBLE);

        }

    }
    /**
     * Builds and shows a two-button dialog: the first button starts AdsActivity, the second only
     * dismisses the dialog.
     */
    private void openDialog() {
        final FlatDialog flatDialog = new FlatDialog(DogTranslatorActivity.this);
        // get the flatdialog texts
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
                        Intent intent = new Intent(DogTranslatorActivity.this, AdsActivity.class);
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
        // Frees the pool's loaded samples and native resources before the activity itself is torn
        // down.
        mSoundPool1.release();
        super.onDestroy();
    }
}
