/*
 * Listens to the user's speech and answers with a bundled sound clip picked at random, keeping
 * that pick stable for a repeated phrase. It also shows Appodeal banner, interstitial and rewarded
 * ads to users who are not subscribers. onCreate builds the views, the SoundPool and the clip
 * list, wires the listeners, starts the ad SDK, reads the subscriber flag and the daily ad count,
 * and may show a one-time dialog. The speak button launches the recognizer with request code 10,
 * and onActivityResult maps the top transcript to an index in raws and reveals the play button.
 * Tapping play counts toward an interstitial and loads the clip, which the SoundPool load listener
 * then plays.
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
import android.widget.Toast;

import androidx.annotation.Nullable;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class TranslationActivity extends AppCompatActivity {
    /**
     * Maps a transcript to an index in raws. It lives only as long as this activity instance, so a
     * repeated phrase replays the same clip until the activity is recreated.
     */
    private Map<String,Integer> previousPhrases;
    private ImageView speak;
    private ImageView play;
    /**
     * Index into raws, set by onActivityResult and read by the play listener. It defaults to 0,
     * but play stays hidden until a recognition result arrives.
     */
    private int currentIndex;
    private int secondIndex;
    private TextView text;
    private List<Integer> raws;
    private ImageView back;
    /**
     * Arguments for SoundPool.play: priority 1, loop 0 meaning play once, and rate 1 meaning
     * normal speed.
     */
    int priority = 1;
    int no_loop = 0;
    float normal_playback_rate = 1f;

    private SoundPool mSoundPool1;
    /**
     * Sample id from the most recent load, which the load-complete listener plays.
     */
    private int mSoundId1;
    private int mStreamId;

    /**
     * Per-channel volume as a fraction of the music stream's maximum, computed once in init; for
     * example, current 7 of max 15 gives about 0.47.
     */
    float leftVolume ;
    float rightVolume ;

    float maxVolume;
    float curVolume;
    AudioManager audioManager;

    /**
     * Counts play taps down to the next interstitial. Starting at 4, the first ad comes on the
     * fourth tap and later ones every eighth tap.
     */
    private int counterAds = 4;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translation);
        // init must run before setListeners, because the listeners attach to the views and to
        // mSoundPool1, which init creates.
        init();
        setListeners();
        initAppodeal();
        // prefs must be assigned here, before checkLastDayOfAds reads it.
        prefs = getSharedPreferences("prefs",Context.MODE_APPEND);
        // Any stored value other than "no" counts as a subscriber and suppresses ads in
        // onBackPressed and showAds.
        isSubscriber = prefs.getString(SUBSCRIBER,"no");
        checkLastDayOfAds();

        //Create Dialog
        prefs2 = getSharedPreferences("PREFS",Context.MODE_APPEND);
        String state = prefs2.getString("dialog","0");
        // "0" means the flag was never written; openDialog writes "1", so this dialog appears only
        // once for these stored prefs.
        if(state.equals("0")){
            openDialog();
        }

    }



    private void openDialog() {
        // The flag is saved before the dialog shows, so closing it by any route still prevents it
        // from appearing again.
        prefEditor = prefs2.edit();
        prefEditor.putString("dialog","1");
        prefEditor.apply();
        final FlatDialog flatDialog = new FlatDialog(this);


        String title = getString(R.string.upd_label);
        String subtitle = getString(R.string.label2);
        String firstButtontext = getString(R.string.off_label);
        String secondButtontext = getString(R.string.close_label);

        flatDialog.setTitle(title)
                .setSubtitle(subtitle)
                .setFirstButtonText(firstButtontext)
                .setSecondButtonText(secondButtontext)
                .withFirstButtonListner(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The first button opens AdsActivity without dismissing the dialog.
                        Intent intent = new Intent(TranslationActivity.this, AdsActivity.class);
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

    private SharedPreferences.Editor prefEditor;
    private SharedPreferences prefs2;

    //Appodeal
    private void initAppodeal() {
        // Each ad type is initialized separately. The banner is bound to R.id.adView and shown
        // only after its own initialization callback, so the layout must contain that view.
        Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", Appodeal.BANNER, new ApdInitializationCallback() {
            @Override
            public void onInitializationFinished(@Nullable List<ApdInitializationError> errors) {
                Appodeal.setBannerViewId(R.id.adView);
                Appodeal.show(TranslationActivity.this, Appodeal.BANNER_VIEW);
            }
        });
        Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", Appodeal.INTERSTITIAL, new ApdInitializationCallback() {
            @Override
            public void onInitializationFinished(@Nullable List<ApdInitializationError> errors) {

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

                // nextInt(100) yields 0 to 99, and the 29 values from 71 to 99 open the help
                // dialog, so about 29% of closed interstitials lead to it.
                int rnd = new Random().nextInt(100);
                if(rnd > 70)
                openDialogAds();
            }

            @Override
            public void onInterstitialExpired() {

            }
        });


        Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", Appodeal.REWARDED_VIDEO, new ApdInitializationCallback() {
            @Override
            public void onInitializationFinished(@Nullable List<ApdInitializationError> errors) {
                // Rewarded callbacks are registered only after rewarded initialization finishes;
                // every handler is empty, so nothing reacts to a finished video.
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
        // A rewarded video is preferred over an interstitial. If neither is loaded, no ad shows
        // and navigation goes ahead anyway.
        if(isSubscriber.equals("no")) {
            if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO))
                Appodeal.show(this, Appodeal.REWARDED_VIDEO);
            else if(Appodeal.isLoaded(Appodeal.INTERSTITIAL))
                Appodeal.show(this, Appodeal.INTERSTITIAL);
        }
            // MainActivity is started in every case; CLEAR_TOP finishes this activity above it.
            Intent i = new Intent(this,MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);

        }

    private static final String SUBSCRIBER = "SUBSCRIBER";
    private SharedPreferences prefs;
    private String isSubscriber= "no";
    /**
     * The day's ad count, loaded from the "Count" preference and reset to 0 on a new day.
     */
    private Integer countOfAdsInt = 0;


    //Ads Controller
    private void checkLastDayOfAds() {
        // Count and LastDay are stored as strings; Integer.parseInt throws if a stored value is
        // not numeric.
        String count = prefs.getString("Count","0");
        countOfAdsInt = Integer.parseInt(count);
        String dayString = prefs.getString("LastDay","0");

        Calendar cal = new GregorianCalendar();

        // Count is reset when LastDay was never stored ("0") or differs from today's DAY_OF_YEAR.
        // For example, stored "45" with today at 46 writes "0", while the same day keeps the
        // stored count.
        if(!dayString.equals("0")){
            if(Integer.parseInt(dayString) != cal.get(Calendar.DAY_OF_YEAR)){
                prefEditor = prefs.edit();
                prefEditor.putString("Count","0");
                prefEditor.apply();
                countOfAdsInt = 0;
            }
        }else {
            prefEditor = prefs.edit();
            prefEditor.putString("Count","0");
            prefEditor.apply();
            countOfAdsInt = 0;
        }
    }

    /**
     * Trace from the start value 4: taps leave 3, 2 and 1, and the fourth tap reaches 0, resets
     * the counter to 8 and tries an interstitial. Subscribers never change the counter.
     */
    private void showAds() {
        if(isSubscriber.equals("no")) {
            counterAds--;
            if(counterAds<=0){
                counterAds = 8;
                // If no interstitial is loaded at that moment the turn is skipped, because the
                // counter has already been reset to 8.
                if(Appodeal.isLoaded(Appodeal.INTERSTITIAL))
                    Appodeal.show(this, Appodeal.INTERSTITIAL);
            }
        }
    }

    private void init() {
        previousPhrases = new HashMap<>();
         speak = (ImageView) findViewById(R.id.speak);
         play = (ImageView) findViewById(R.id.play);
         text = (TextView) findViewById(R.id.text);
        play.setVisibility(View.GONE);

        //Create SoundPool
        audioManager =
                (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        curVolume = audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Both operands are float, so the division keeps its fraction instead of truncating to 0.
        leftVolume = curVolume/maxVolume;
        rightVolume = curVolume/maxVolume;

        // Allows at most 4 simultaneous streams, played on the music stream.
        mSoundPool1 = new SoundPool(4,AudioManager.STREAM_MUSIC,100);

        // Order matters: the indexes stored in previousPhrases and drawn in onActivityResult are
        // positions in this list. It holds 70 entries: 15 numbered clips, then 11 groups of five.
        raws = new ArrayList<>();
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

         back = (ImageView) findViewById(R.id.back);
    }

    private void setListeners() {

        mSoundPool1.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
        {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
            {
                // Fires after each completed load and plays mSoundId1, the id from the latest play
                // tap, at the volume captured in init.
                mStreamId = mSoundPool1.play(mSoundId1, leftVolume,
                        rightVolume, priority, no_loop, normal_playback_rate);
            }
        });


        speak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                // Without a matching recognizer activity, startActivityForResult would throw
                // ActivityNotFoundException, so this check shows a toast instead.
                if(intent.resolveActivity(getPackageManager()) != null){
                    // Request code 10 is matched again in onActivityResult.
                    startActivityForResult(intent,10);
                }else
                    Toast.makeText(TranslationActivity.this, "Your Device Don't Support Speech Input", Toast.LENGTH_SHORT).show();
            }
        });
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAds();
                // Each tap loads the clip into the pool again; playback starts in the
                // load-complete listener, not here.
                mSoundId1 = mSoundPool1.load(TranslationActivity.this,raws.get(currentIndex),1);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same ad preference as onBackPressed but does not check the subscriber
                // flag.
                if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO))
                    Appodeal.show(TranslationActivity.this, Appodeal.REWARDED_VIDEO);
                else if(Appodeal.isLoaded(Appodeal.INTERSTITIAL))
                    Appodeal.show(TranslationActivity.this, Appodeal.INTERSTITIAL);

                Intent i = new Intent(TranslationActivity.this,MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results, other request codes and missing data are ignored.
        if(requestCode == 10 && resultCode == RESULT_OK && data!= null){
            List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The first entry is the recognizer's top candidate.
            text.setText(results.get(0));
            String result = results.get(0);

            // A known phrase reuses its stored index, while a stored -1 is treated as unassigned
            // and replaced by a fresh pick.
            if(result != null && previousPhrases.get(result)!= null) {
                int val = previousPhrases.get(result);
                if(val!= -1)
                    currentIndex = val;
                else{
                    // With 70 clips, nextInt(68) yields 0 to 67, so the last two entries of raws
                    // are never drawn here.
                    int rd = new Random().nextInt(raws.size()-2);
                    previousPhrases.put(result,rd);
                    currentIndex = rd;
                }
            }else if(result != null ){
                int rd = new Random().nextInt(raws.size()-2);
                previousPhrases.put(result,rd);
                currentIndex = rd;
            }
            // play is revealed only after a successful recognition, so it never appears before the
            // user has spoken.
            play.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Uses the same buttons as openDialog with a different title, but writes no preference, so it
     * can appear again after any later interstitial.
     */
    private void openDialogAds() {
        final FlatDialog flatDialog = new FlatDialog(this);

        String title = getString(R.string.help_dogs_dialog);
        String subtitle = getString(R.string.label2);
        String firstButtontext = getString(R.string.off_label);
        String secondButtontext = getString(R.string.close_label);

        flatDialog.setTitle(title)
                .setSubtitle(subtitle)
                .setFirstButtonText(firstButtontext)
                .setSecondButtonText(secondButtontext)
                .withFirstButtonListner(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(TranslationActivity.this, AdsActivity.class);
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
        // Frees the pool's loaded samples and streams; the pool cannot be used afterwards.
        mSoundPool1.release();
        super.onDestroy();
    }
}
