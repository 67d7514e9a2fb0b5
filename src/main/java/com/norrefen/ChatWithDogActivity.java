/*
 * Runs a mock chat with a dog. A phrase the user speaks through the system speech recognizer
 * appears as a sent bubble and triggers a bark clip. Finishing a hold on the record button appends
 * a received bubble with a randomly drawn dog reply. Bark clips go through a SoundPool:
 * addMessageHuman loads a clip and stores its sample id in mSoundId1, and the load-complete
 * listener then plays that id, so sound starts only once loading ends. Within one activity
 * instance a phrase keeps its clip through previousPhrases, and every added bubble calls showAds,
 * which counts toward an interstitial for non-subscribers.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ChatWithDogActivity extends AppCompatActivity {
    private ImageView back, speak;
    private LinearLayout textContainer;
    private List<String> translateTexts;
    private RecordButton speakDog;
    private ScrollView scrollContainerId;
    /**
     * Index of the last reply drawn in onRecordFinish; it is only written there, and the text
     * itself goes straight to addMessageDog.
     */
    private int currentIndex;
    private SoundPool mSoundPool1;
    /**
     * Maps an exact recognized phrase to the raw clip resource chosen for it, so repeating the
     * same words replays the same bark; phrases differing in case or spacing get separate entries,
     * and the map lasts only as long as this activity.
     */
    private Map<String, Integer> previousPhrases;
    /**
     * mSoundId1 holds the sample id returned by the latest SoundPool.load and is what the
     * load-complete listener plays; mStreamId receives the stream id of that playback and is not
     * read elsewhere in this class.
     */
    private int mSoundId1, mStreamId;
    /**
     * Candidate bark clips for phrases not heard before; addMessageHuman draws only from the front
     * of this list.
     */
    private List<Integer> raws;
    AudioManager audioManager;
    /**
     * Left and right volume are both the ratio of the music stream's current to maximum level,
     * taken once in init; for example level 5 of 15 gives 0.333, and later volume changes are not
     * picked up.
     */
    float curVolume, maxVolume, leftVolume, rightVolume;
    /**
     * Arguments for SoundPool.play: priority 1, loop count 0 so the clip plays once, and rate 1.0
     * for normal speed.
     */
    int priority = 1;
    int no_loop = 0;
    float normal_playback_rate = 1f;
    private SharedPreferences prefs;
    private final static String SUBSCRIBER = "SUBSCRIBER";
    /**
     * Messages left before the next interstitial attempt; starting at 4 makes the first attempt
     * come on the fourth bubble, after which showAds resets it to 10.
     */
    private int counterAds = 4;
    /**
     * Any stored value other than "no" turns off the interstitial and rewarded ads in this screen;
     * the banner is shown either way. It is read once in init.
     */
    private String isSubscriber = "no";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_with_dog);
        // init creates the views, lists and SoundPool that setListeners attaches to, so these two
        // calls must stay in this order; ad setup comes last.
        init();
        setListeners();
        initAppodeal();
    }

    private void init() {
        back = findViewById(R.id.back);
        speak = findViewById(R.id.speak);
        speakDog = findViewById(R.id.speakDog);
        textContainer = findViewById(R.id.textContainer);
        scrollContainerId = findViewById(R.id.scrollContainerId);
        translateTexts = new ArrayList<>();
        // Duplicate entries weight the random draw in onRecordFinish: a string added three times
        // is three times as likely as one added once. The list holds 41 entries.
        translateTexts.add(getString(R.string.chat_hi));
        translateTexts.add(getString(R.string.chat_right));
        translateTexts.add(getString(R.string.chat_right));
        translateTexts.add(getString(R.string.chat_not_under));
        translateTexts.add(getString(R.string.chat_not_under));
        translateTexts.add(getString(R.string.chat_not_under));
        translateTexts.add(getString(R.string.chat_rly));
        translateTexts.add(getString(R.string.chat_i_think));
        translateTexts.add(getString(R.string.chat_play));
        translateTexts.add(getString(R.string.chat_play));
        translateTexts.add(getString(R.string.chat_play));
        translateTexts.add(getString(R.string.chat_play_with_me));
        translateTexts.add(getString(R.string.chat_play_with_me));
        translateTexts.add(getString(R.string.chat_play_with_me));
        translateTexts.add(getString(R.string.chat_dont_speak));
        translateTexts.add(getString(R.string.right));
        translateTexts.add(getString(R.string.chat_no));
        translateTexts.add(getString(R.string.chat_yes));
        translateTexts.add(getString(R.string.chat_yes));
        translateTexts.add(getString(R.string.chat_mb_cant_under));
        translateTexts.add(getString(R.string.chat_what));
        translateTexts.add(getString(R.string.chat_mb_play));
        translateTexts.add(getString(R.string.chat_mb_play));
        translateTexts.add(getString(R.string.chat_stromach));
        translateTexts.add(getString(R.string.chat_you_speak_dog));
        translateTexts.add(getString(R.string.chat_rly_you));
        translateTexts.add(getString(R.string.chat_sure));
        translateTexts.add(getString(R.string.chat_plan));
        translateTexts.add(getString(R.string.chat_norm));
        translateTexts.add(getString(R.string.chat_not_bad));
        translateTexts.add(getString(R.string.chat_incredible));
        translateTexts.add(getString(R.string.chat_go_wolk));
        translateTexts.add(getString(R.string.chat_hear));
        translateTexts.add(getString(R.string.chat_good));
        translateTexts.add(getString(R.string.chat_yra));
        translateTexts.add(getString(R.string.chat_glad));
        translateTexts.add(getString(R.string.chat_glad));
        translateTexts.add(getString(R.string.chat_glad));
        translateTexts.add(getString(R.string.chat_dont_ask_me));
        translateTexts.add(getString(R.string.chat_potom));
        translateTexts.add(getString(R.string.chat_potom));
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        leftVolume = curVolume / maxVolume;
        rightVolume = curVolume / maxVolume;
        // The pool plays up to four streams at once on the music stream; each load started in
        // addMessageHuman ends in the listener set in setListeners.
        mSoundPool1 = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        raws = new ArrayList<>();
        // 86 clip resources in all; order matters only because addMessageHuman draws its random
        // index from the front of the list.
        raws.add(R.raw.bdefault1);
        raws.add(R.raw.bdefault2);
        raws.add(R.raw.bdefault3);
        raws.add(R.raw.bdefault4);
        raws.add(R.raw.bdefault5);
        raws.add(R.raw.bdefault6);
        raws.add(R.raw.bdefault7);
        raws.add(R.raw.bdefault8);
        raws.add(R.raw.bdefault9);
        raws.add(R.raw.bdefault10);
        raws.add(R.raw.bhi1);
        raws.add(R.raw.bjalko1);
        raws.add(R.raw.bjalko2);
        raws.add(R.raw.bobida);
        raws.add(R.raw.mdefault1);
        raws.add(R.raw.mdefault2);
        raws.add(R.raw.mdefault3);
        raws.add(R.raw.mdefault4);
        raws.add(R.raw.mdefault5);
        raws.add(R.raw.mdefault6);
        raws.add(R.raw.mdefault7);
        raws.add(R.raw.mdefault8);
        raws.add(R.raw.mdefault9);
        raws.add(R.raw.mdefault10);
        raws.add(R.raw.mdefault11);
        raws.add(R.raw.mdefault12);
        raws.add(R.raw.mdefault13);
        raws.add(R.raw.mdefault14);
        raws.add(R.raw.mdefault15);
        raws.add(R.raw.mdefault16);
        raws.add(R.raw.mjalko1);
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
        previousPhrases = new HashMap<>();
        prefs = getSharedPreferences("prefs", MODE_APPEND);
        // Read once per creation, so a change to the stored flag takes effect only when this
        // activity is created again.
        isSubscriber = prefs.getString(SUBSCRIBER, "no");
    }

    private void setListeners() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-subscribers get a rewarded video on leaving with chance 14 in 100:
                // nextInt(100) yields 0 to 99 and only 86 to 99 pass. If no video is loaded
                // nothing is shown and navigation still proceeds.
                if (isSubscriber.equals("no")) {
                    if (new Random().nextInt(100) > 85) {
                        if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
                            Appodeal.show(ChatWithDogActivity.this, Appodeal.REWARDED_VIDEO);
                        }
                    }
                }
                // MainActivity is always started; CLEAR_TOP finishes this activity above it.
                Intent intent = new Intent(ChatWithDogActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        speak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Free-form recognition is requested with request code 10, which onActivityResult
                // checks; resolveActivity tests for a recognizer first, since
                // startActivityForResult throws when no activity can handle the intent.
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(intent, 10);
                } else {
                    Toast.makeText(ChatWithDogActivity.this, "Your Device Don't Support Speech Input",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        speakDog.setRecordListener(new OnRecordListener() {
            @Override
            public void onRecord() {
            }

            @Override
            public void onRecordCancel() {
            }

            @Override
            public void onRecordFinish() {
                // nextInt(size - 1) returns 0 to size - 2: with 41 texts that is 0 to 39, so index
                // 40 is not drawn, though the same text also sits at index 39.
                currentIndex = new Random().nextInt(translateTexts.size() - 1);
                addMessageDog(translateTexts.get(currentIndex));
            }
        });
        mSoundPool1.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Plays the id held in mSoundId1, which addMessageHuman sets from load's return
                // value, so each finished load starts the clip just requested with the volumes
                // computed in init.
                mStreamId = mSoundPool1.play(mSoundId1, leftVolume, rightVolume, priority,
                        no_loop, normal_playback_rate);
            }
        });
    }

    /**
     * Appends a received bubble at the bottom of the chat and scrolls to it. The view is inflated
     * against textContainer without attaching, so the single addView below adds it once, with a
     * 10-pixel top margin.
     */
    private void addMessageDog(String message) {
        View view = getLayoutInflater().inflate(R.layout.message_recive_layout, textContainer,
                false);
        ((TextView) view.findViewById(R.id.textMessage)).setText(message);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 10, 0, 0);
        view.setLayoutParams(layoutParams);
        textContainer.addView(view);
        // The scroll is posted so it runs after the next layout pass, when textContainer.getBottom
        // already includes the new bubble; scrolling at once would stop short of it.
        scrollContainerId.post(new Runnable() {
            @Override
            public void run() {
                scrollContainerId.scrollTo(0, textContainer.getBottom());
            }
        });
        // Each dog bubble counts toward the interstitial cadence kept by showAds.
        showAds();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10 matches the request code used in the speak listener.
        if (requestCode == 10 && resultCode == RESULT_OK && null != data) {
            // Only the first entry of the results, the recognizer's top candidate, is shown and
            // voiced.
            ArrayList<String> listWords = data.getStringArrayListExtra
                    (RecognizerIntent.EXTRA_RESULTS);
            addMessageHuman(listWords.get(0));
        }
    }

    /**
     * Adds the user's bubble and then picks a bark for it: a phrase seen before reuses its stored
     * clip, a new one gets a random clip that is stored for next time. Either way the clip is
     * loaded anew, and playback happens later in the load-complete listener, not here.
     */
    private void addMessageHuman(String message) {
        View view = getLayoutInflater().inflate(R.layout.message_send_layout, textContainer,
                false);
        ((TextView) view.findViewById(R.id.textMessage)).setText(message);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 10, 0, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        view.setLayoutParams(layoutParams);
        textContainer.addView(view);
        // A null message still gets a bubble, but no sound and no map entry.
        if (message != null && previousPhrases.get(message) != null) {
            int sound = previousPhrases.get(message);
            mSoundId1 = mSoundPool1.load(this, sound, 1);
        } else if (message != null) {
            // nextInt(raws.size() - 2) gives 0 to 83 for the 86 clips, so new phrases draw from
            // the first 84 entries.
            int rand = new Random().nextInt(raws.size() - 2);
            previousPhrases.put(message, raws.get(rand));
            mSoundId1 = mSoundPool1.load(this, raws.get(rand), 1);
        }
        // Posted for the same reason as in addMessageDog: the bubble's height is known only after
        // layout.
        scrollContainerId.post(new Runnable() {
            @Override
            public void run() {
                scrollContainerId.scrollTo(0, textContainer.getBottom());
            }
        });
        // User bubbles count toward the interstitial cadence just as dog bubbles do.
        showAds();
    }

    /**
     * Initializes banner, interstitial and rewarded video as three separate calls with the same
     * key. The banner is shown in R.id.adView once its initialization finishes; the other two are
     * shown only from showAds and the back handlers, which check isLoaded first.
     */
    private void initAppodeal() {
        String appKey = "YOUR_APPODEAL_APP_KEY";
        Appodeal.initialize(this, appKey, Appodeal.BANNER, new ApdInitializationCallback() {
            @Override
            public void onInitializationFinished(@Nullable List<ApdInitializationError> list) {
                Appodeal.setBannerViewId(R.id.adView);
                Appodeal.show(ChatWithDogActivity.this, Appodeal.BANNER_VIEW);
            }
        });
        Appodeal.initialize(this, appKey, Appodeal.INTERSTITIAL,
                new ApdInitializationCallback() {
                    @Override
                    public void onInitializationFinished(@Nullable List<ApdInitializationError> list) {
                    }
                });
        // Interstitial callbacks are set right after initialization is requested; only the close
        // event does anything.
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
                // After an interstitial closes, the help dialog opens with chance 29 in 100: of
                // nextInt(100), only 71 to 99 pass.
                if (new Random().nextInt(100) > 70) {
                    openDialog();
                }
            }

            @Override
            public void onInterstitialExpired() {
            }
        });
        Appodeal.initialize(this, appKey, Appodeal.REWARDED_VIDEO,
                new ApdInitializationCallback() {
                    @Override
                    public void onInitializationFinished(@Nullable List<ApdInitializationError> list) {
                        // Rewarded video callbacks are registered only after that type finishes
                        // initializing; every one of them is empty, so no reward is handled in
                        // this class.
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
        // Same 14% rewarded-video chance as the back icon. super is not called: CLEAR_TOP
        // returns to the MainActivity below and finishes this activity.
        if (isSubscriber.equals("no")) {
            if (new Random().nextInt(100) > 85) {
                if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
                    Appodeal.show(this, Appodeal.REWARDED_VIDEO);
                }
            }
        }
        startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * Counts bubbles down for non-subscribers only. At zero the counter resets to 10 before the
     * load check, so if no interstitial is ready that chance is dropped and the next comes ten
     * messages later. From the start value 4, the 4th, 14th, 24th bubble and so on attempt a show.
     */
    private void showAds() {
        if (isSubscriber.equals("no")) {
            counterAds -= 1;
            if (counterAds <= 0) {
                counterAds = 10;
                if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                    Appodeal.show(ChatWithDogActivity.this, Appodeal.INTERSTITIAL);
                }
            }
        }
    }

    /**
     * Builds the help dialog reached from onInterstitialClosed: the first button opens AdsActivity
     * without dismissing the dialog, the second only dismisses it.
     */
    private void openDialog() {
        final FlatDialog flatDialog = new FlatDialog(this);
        String title = getString(R.string.help_dogs_dialog);
        String subtitle = getString(R.string.label2);
        String buttonFirst = getString(R.string.off_label);
        String buttonSecond = getString(R.string.close_label);
        flatDialog.setTitle(title)
                .setSubtitle(subtitle)
                .setFirstButtonText(buttonFirst)
                .setSecondButtonText(buttonSecond)
                .withFirstButtonListner(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ChatWithDogActivity.this, AdsActivity.class);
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

    @Override
    protected void onDestroy() {
        // Frees the pool and its loaded clips as the activity goes away; the pool cannot load or
        // play after this.
        mSoundPool1.release();
        super.onDestroy();
    }
}
