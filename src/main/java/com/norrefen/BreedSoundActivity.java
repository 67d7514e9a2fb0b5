/*
 * Drives a screen where the user picks a dog breed and taps a command to hear that breed's
 * recording, with Appodeal ads for non-subscribers. onCreate looks up the views and builds a
 * SoundPool (init), attaches every click handler (setListeners), starts the ad SDK, then fills the
 * table that maps a breed key plus a command key to a raw sound. Tapping a breed stores its key in
 * selectedDogString and moves the green border to its image. Tapping a command joins that key with
 * the command key, loads the matching resource, and the SoundPool load-complete listener plays it.
 * Every command tap also advances the interstitial counter, and a closed interstitial may open a
 * dialog that leads to AdsActivity.
 */
package com.norrefen;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.appodeal.ads.initializing.ApdInitializationCallback;
import com.appodeal.ads.initializing.ApdInitializationError;
import com.example.flatdialoglibrary.dialog.FlatDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * All state lives in fields shared by init, the listeners and playSound; the view fields and
 * mSoundPool1 stay null until init runs, so listeners can only be attached after it.
 */
public class BreedSoundActivity extends AppCompatActivity {

    private ImageView back;
    /**
     * Keys are a breed key followed by a command key, for example HASKI plus FU giving "HASKIFU",
     * and values are raw resource ids; filled in initDogSounds and read only in playSound.
     */
    private Map<String, Integer> dogSounds;
    /**
     * Sample id returned by the latest SoundPool.load call; the load-complete listener plays this
     * id.
     */
    private int mSoundId1;
    private SoundPool mSoundPool1;
    AudioManager audioManager;
    float curVolume;
    float maxVolume;
    /**
     * Left and right gains are the same ratio of current to maximum music volume, computed once in
     * init.
     */
    float leftVolume;
    float rightVolume;
    /**
     * Fixed play arguments: priority 1, loop count 0 so each sound plays once, and rate 1.0 for
     * normal speed.
     */
    int priority = 1;
    int no_loop = 0;
    float normal_playback_rate = 1f;
    /**
     * Id of the stream started last; it is paused before the next sound starts.
     */
    private int mStreamId;
    private TextView new_beerds;
    /**
     * Image whose border is currently green; null until the first breed is tapped.
     */
    private CircleImageView selectedDog;
    private RelativeLayout sidetLayout;
    private RelativeLayout radomLayout;
    private RelativeLayout komneLayout;
    private RelativeLayout lezatLayout;
    private RelativeLayout fuLayout;
    /**
     * Two pages of the screen; nextButton and backButton swap which one is visible.
     */
    private ScrollView first_screen;
    private ScrollView second_screen;
    private TextView new_comands;
    private ImageButton nextButton;
    private ImageButton backButton;
    private SharedPreferences prefs;
    /**
     * Copied from prefs in init; only the exact value "no" lets interstitial and rewarded ads run.
     */
    private String isSubscriber = "no";
    private static final String SUBSCRIBER = "SUBSCRIBER";
    /**
     * Breed key put in front of each command key; starts as DOG, so commands play the DOG set
     * before any breed is tapped.
     */
    private String selectedDogString = "DOG";
    /**
     * Command keys, appended to the breed key to build dogSounds keys.
     */
    private static final String SIDET = "SIDET";
    private static final String KOMNE = "KOMNE";
    private static final String RADOM = "RADOM";
    private static final String LEZAT = "LEZAT";
    private static final String FU = "FU";

    /**
     * Breed keys; TOI, SHARPEI, BOKSER and SHPIC have no entries in dogSounds, so commands load
     * nothing while one of them is selected.
     */
    private static final String DOG = "DOG";
    private static final String TOI_NAME = "TOI";
    private static final String PUDEL = "PUDEL";
    private static final String HASKI = "HASKI";
    private static final String TAKSA = "TAKSA";
    private static final String MALTIPO = "MALTIPO";
    private static final String CORGI = "CORGI";
    private static final String BOKSER = "BOKSER";
    private static final String SHARPEI = "SHARPEI";
    private static final String MOPS = "MOPS";
    private static final String OVCHARKA = "OVCHARKA";
    private static final String SHPIC = "SHPIC";
    private static final String LABRADOR = "LABRADOR";
    private static final String CHIHUA = "CHIHUA";
    private static final String RASSEL = "RASSEL";
    private static final String JORK = "JORK";
    private static final String DOBERMAN = "DOBERMAN";
    /**
     * Tappable breed rows; each row's listener selects the matching image below and the matching
     * breed key.
     */
    private LinearLayout haski;
    private LinearLayout mops;
    private LinearLayout chihua;
    private LinearLayout ovcharka;
    private LinearLayout labrador;
    private LinearLayout taksa;
    private LinearLayout pudel;
    private LinearLayout corgi;
    private LinearLayout jack_rassel;
    private LinearLayout jork;
    private LinearLayout toi;
    private LinearLayout doberman;
    private LinearLayout fr_dog;
    private LinearLayout sharpei;
    private LinearLayout bokser;
    private LinearLayout shpic;
    private LinearLayout maltipu;
    private CircleImageView haskiImage;
    private CircleImageView mopsImage;
    private CircleImageView chihuaImage;
    private CircleImageView ovcharkaImage;
    private CircleImageView labradorImage;
    private CircleImageView pudelImage;
    private CircleImageView taksaImage;
    private CircleImageView jorkImage;
    private CircleImageView corgiImage;
    private CircleImageView jack_rasselImage;
    private CircleImageView dobermanImage;
    private CircleImageView fr_dogImage;
    private CircleImageView toiImage;
    private CircleImageView sharpeiImage;
    private CircleImageView bokserImage;
    private CircleImageView shpicImage;
    private CircleImageView maltipuImage;
    /**
     * Command taps left before the first interstitial check; see showAds.
     */
    private int counterAds = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: init must fill the view fields and mSoundPool1 before setListeners uses
        // them, while dogSounds is only read on a tap, so building it last is enough.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_breed_sound);
        init();
        setListeners();
        initAppodeal();
        initDogSounds();
    }



    /**
     * Looks up every view, reads the subscriber flag, derives playback gain from the music stream
     * volume and creates a SoundPool that plays up to four streams on the music stream.
     */
    private void init() {
        back = findViewById(R.id.back);

        new_beerds = findViewById(R.id.new_beerds);
        new_comands = findViewById(R.id.new_comands);
        first_screen = findViewById(R.id.first_screen);
        second_screen = findViewById(R.id.second_screen);

        sidetLayout = findViewById(R.id.sidetLayout);
        radomLayout = findViewById(R.id.radomLayout);
        komneLayout = findViewById(R.id.komneLayout);
        lezatLayout = findViewById(R.id.lezatLayout);
        fuLayout = findViewById(R.id.fuLayout);

        haskiImage = findViewById(R.id.haskiImage);
        mopsImage = findViewById(R.id.mopsImage);
        chihuaImage = findViewById(R.id.chihuaImage);
        ovcharkaImage = findViewById(R.id.ovcharkaImage);
        labradorImage = findViewById(R.id.labradorImage);
        taksaImage = findViewById(R.id.taksaImage);
        pudelImage = findViewById(R.id.pudelImage);
        corgiImage = findViewById(R.id.corgiImage);
        jack_rasselImage = findViewById(R.id.jack_rasselImage);
        jorkImage = findViewById(R.id.jorkImage);
        dobermanImage = findViewById(R.id.dobermanImage);
        fr_dogImage = findViewById(R.id.fr_dogImage);
        toiImage = findViewById(R.id.toiImage);
        sharpeiImage = findViewById(R.id.sharpeiImage);
        bokserImage = findViewById(R.id.bokserImage);
        shpicImage = findViewById(R.id.shpicImage);
        maltipuImage = findViewById(R.id.maltipuImage);


        haski = findViewById(R.id.haski);
        mops = findViewById(R.id.mops);
        chihua = findViewById(R.id.chihua);
        ovcharka = findViewById(R.id.ovcharka);
        labrador = findViewById(R.id.labrador);
        taksa = findViewById(R.id.taksa);
        pudel = findViewById(R.id.pudel);
        corgi = findViewById(R.id.corgi);
        jack_rassel = findViewById(R.id.jack_rassel);
        jork = findViewById(R.id.jork);
        doberman = findViewById(R.id.doberman);
        fr_dog = findViewById(R.id.fr_dog);
        toi = findViewById(R.id.toi);
        sharpei = findViewById(R.id.sharpei);
        bokser = findViewById(R.id.bokser);
        shpic = findViewById(R.id.shpic);
        maltipu = findViewById(R.id.maltipu);

        nextButton = findViewById(R.id.nextButton);
        backButton = findViewById(R.id.backButton);


        // The SUBSCRIBER flag is read once here, so a value written elsewhere while this activity
        // is alive is only seen after it is created again.
        prefs = getSharedPreferences("prefs", Context.MODE_APPEND);
        isSubscriber = prefs.getString(SUBSCRIBER, "no");


/*
      Create AudioManager to get volume of playback
 */
        audioManager =	(AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Example: a current volume of 9 with a maximum of 15 gives 0.6 for both channels; the
        // value stays fixed for this activity's life.
        curVolume= audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        leftVolume = curVolume/maxVolume;
        rightVolume = curVolume/maxVolume;
/*
         Create SoundPool
  */
        mSoundPool1 =	new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
    }


    /**
     * Builds the five-command set for each breed that has recordings; breeds left out here simply
     * find no entry.
     */
    private void initDogSounds(){
        dogSounds = new HashMap<String, Integer>();

        // The fr_dog row selects DOG, so these sounds serve that row and the default selection.
        dogSounds.put(DOG+FU, R.raw.buldog_fu);
        dogSounds.put(DOG+KOMNE, R.raw.buldog_komne);
        dogSounds.put(DOG+LEZAT, R.raw.buldog_lezat);
        dogSounds.put(DOG+RADOM, R.raw.buldog_radom);
        dogSounds.put(DOG+SIDET, R.raw.buldog_sidet);

        dogSounds.put(RASSEL+FU, R.raw.jak_fu);
        dogSounds.put(RASSEL+KOMNE, R.raw.jak_komne);
        dogSounds.put(RASSEL+LEZAT, R.raw.jak_lezat);
        dogSounds.put(RASSEL+RADOM, R.raw.jak_radom);
        dogSounds.put(RASSEL+SIDET, R.raw.jak_sidet);

        dogSounds.put(DOBERMAN+FU, R.raw.doberman_fu);
        dogSounds.put(DOBERMAN+KOMNE, R.raw.doberman_komne);
        dogSounds.put(DOBERMAN+LEZAT, R.raw.doberman_lezat);
        dogSounds.put(DOBERMAN+RADOM, R.raw.doberman_radom);
        dogSounds.put(DOBERMAN+SIDET, R.raw.doberman_sidet);

        dogSounds.put(JORK+FU, R.raw.iork_fu);
        dogSounds.put(JORK+KOMNE, R.raw.iork_komne);
        dogSounds.put(JORK+LEZAT, R.raw.iork_lezat);
        dogSounds.put(JORK+RADOM, R.raw.iork_radom);
        dogSounds.put(JORK+SIDET, R.raw.iork_sidet);

        dogSounds.put(CORGI+FU, R.raw.korgi_fu);
        dogSounds.put(CORGI+KOMNE, R.raw.korgi_komne);
        dogSounds.put(CORGI+LEZAT, R.raw.korgi_lezat);
        dogSounds.put(CORGI+RADOM, R.raw.korgi_radom);
        dogSounds.put(CORGI+SIDET, R.raw.korgi_sidet);

        dogSounds.put(LABRADOR+FU, R.raw.labrador_fu);
        dogSounds.put(LABRADOR+KOMNE, R.raw.labrador_komne);
        dogSounds.put(LABRADOR+LEZAT, R.raw.labrador_lezat);
        dogSounds.put(LABRADOR+RADOM, R.raw.labrador_radom);
        dogSounds.put(LABRADOR+SIDET, R.raw.labrador_sidet);

        dogSounds.put(MOPS+FU, R.raw.mops_fu);
        dogSounds.put(MOPS+KOMNE, R.raw.mops_komne);
        dogSounds.put(MOPS+LEZAT, R.raw.mops_lezat);
        dogSounds.put(MOPS+RADOM, R.raw.mops_radom);
        dogSounds.put(MOPS+SIDET, R.raw.mops_sidet);

        dogSounds.put(OVCHARKA+FU, R.raw.ovcharka_fu);
        dogSounds.put(OVCHARKA+KOMNE, R.raw.ovcharka_komne);
        dogSounds.put(OVCHARKA+LEZAT, R.raw.ovcharka_lezat);
        dogSounds.put(OVCHARKA+RADOM, R.raw.ovcharka_radom);
        dogSounds.put(OVCHARKA+SIDET, R.raw.ovcharka_sidet);

        dogSounds.put(PUDEL+FU, R.raw.pudel_fu);
        dogSounds.put(PUDEL+KOMNE, R.raw.pudel_komne);
        dogSounds.put(PUDEL+LEZAT, R.raw.pudel_lezat);
        dogSounds.put(PUDEL+RADOM, R.raw.pudel_radom);
        dogSounds.put(PUDEL+SIDET, R.raw.pudel_sidet);

        dogSounds.put(TAKSA+FU, R.raw.taksa_fu);
        dogSounds.put(TAKSA+KOMNE, R.raw.taksa_komne);
        dogSounds.put(TAKSA+LEZAT, R.raw.taksa_lezat);
        dogSounds.put(TAKSA+RADOM, R.raw.taksa_radom);
        dogSounds.put(TAKSA+SIDET, R.raw.taksa_sidet);

        dogSounds.put(HASKI+FU, R.raw.haski_fu);
        dogSounds.put(HASKI+KOMNE, R.raw.haski_komne);
        dogSounds.put(HASKI+LEZAT, R.raw.haski_lezat);
        dogSounds.put(HASKI+RADOM, R.raw.haski_radom);
        dogSounds.put(HASKI+SIDET, R.raw.haski_sidet);

        dogSounds.put(CHIHUA+FU, R.raw.ch_fu);
        dogSounds.put(CHIHUA+KOMNE, R.raw.ch_co_mne);
        dogSounds.put(CHIHUA+LEZAT, R.raw.ch_lezat);
        dogSounds.put(CHIHUA+RADOM, R.raw.ch_radom);
        dogSounds.put(CHIHUA+SIDET, R.raw.ch_sidet);

        // MALTIPO reuses exactly the same ch_ resources as CHIHUA, so the two breeds sound the
        // same.
        dogSounds.put(MALTIPO+FU, R.raw.ch_fu);
        dogSounds.put(MALTIPO+KOMNE, R.raw.ch_co_mne);
        dogSounds.put(MALTIPO+LEZAT, R.raw.ch_lezat);
        dogSounds.put(MALTIPO+RADOM, R.raw.ch_radom);
        dogSounds.put(MALTIPO+SIDET, R.raw.ch_sidet);

    }

    /**
     * Attaches every handler: load completion, the five command rows, page switching, the two
     * store links, the back arrow and one selection handler per breed row.
     */
    private void setListeners(){

        // SoundPool.load works asynchronously, so playback starts here once the sample is ready
        // instead of right after load in playSound.
        mSoundPool1.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Pausing the previous stream before starting the new one keeps a longer earlier
                // command from playing under the new one.
                mSoundPool1.pause(mStreamId);
                // Plays mSoundId1, the id saved by the latest playSound, rather than the sampleId
                // argument; the returned stream id is kept for the next pause.
                mStreamId	= mSoundPool1.play(mSoundId1, leftVolume, rightVolume, priority, no_loop, normal_playback_rate);
            }
        });

        // Each command row passes only its command key; the breed part comes from
        // selectedDogString at the moment of the tap.
        sidetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(SIDET);
            }
        });
        radomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(RADOM);
            }
        });
        komneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(KOMNE);
            }
        });
        lezatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(LEZAT);
            }
        });
        fuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(FU);
            }
        });

        // After either button, exactly one page and exactly one of next and back is visible, so
        // the two handlers mirror each other.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                first_screen.setVisibility(View.INVISIBLE);
                second_screen.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.INVISIBLE);
                backButton.setVisibility(View.VISIBLE);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                first_screen.setVisibility(View.VISIBLE);
                second_screen.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.INVISIBLE);
            }
        });

        // Each label gets its own Animation instance from the pulse resource; tapping either label
        // opens this app's store page.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.pulse);
        new_beerds.startAnimation(animation);

        new_beerds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogPlayMarket();
            }
        });

        Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.pulse);
        new_comands.startAnimation(animation2);

        new_comands.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogPlayMarket();
            }
        });

        // nextInt(100) returns 0 to 99, so values above 93 give a 6 in 100 chance of a rewarded
        // video for non-subscribers. MainActivity starts either way, whether or not an ad was
        // shown. CLEAR_TOP returns to the MainActivity below and finishes this activity.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any stored value other than "no" skips the ad roll and goes straight to
                // MainActivity.
                if (isSubscriber.equals("no")) {
                    Random rand = new Random();
                    int randomInt = rand.nextInt(100);
                    if (randomInt > 93) {
                        if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
                            Appodeal.show(BreedSoundActivity.this, Appodeal.REWARDED_VIDEO);
                        }
                    }
                }
                Intent intent = new Intent(BreedSoundActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // Every breed handler follows one pattern: reset the previous image's border to white,
        // paint this one green (60,179,113), then store the image and the breed key so the next
        // tap can undo it.
        haski.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The null check covers the first selection, when no border has been colored yet.
                if (selectedDog!=null) {
                    selectedDog.setBorderColor(Color.WHITE);
                }
                haskiImage.setBorderColor(Color.rgb(60,179,113));
                selectedDog = haskiImage;
                selectedDogString = HASKI;
            }
        });
        mops.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedDog!=null) {
                    selectedDog.setBorderColor(Color.WHITE);
                }
                mopsImage.setBorderColor(Color.rgb(60,179,113));
                selectedDog = mopsImage;
                selectedDogString = MOPS;
            }
        });

        chihua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedDog!=null) {
                    selectedDog.setBorderColor(Color.WHITE);
                }
                chihuaImage.setBorderColor(Color.rgb(60,179,113));
                selectedDog = chihuaImage;
                selectedDogString = CHIHUA;
            }
        });

        ovcharka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedDog!=null) {
                    selectedDog.setBorderColor(Color.WHITE);
                }
                ovcharkaImage.setBorderColor(Color.rgb(60,179,113));
                selectedDog = ovcharkaImage;
                selectedDogString = OVCHARKA;
            }
        });

        labrador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedDog!=null) {
                    selectedDog.setBorderColor(Color.WHITE);
                }
                labradorImage.setBorderColor(Color.rgb(60,179,113));
                selectedDog = labradorImage;
                selectedDogString = LABRADOR;
            }
        });

        taksa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedDog!=null) {
                    selectedDog.setBorderColor(Color.WHITE);
                }
                taksaImage.setBorderColor(Color.rgb(60,179,113));
                selectedDog = taksaImage;
                selectedDogString = TAKSA;
            }
        });

        pudel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedDog!=null) {
                    selectedDog.setBorderColor(Color.WHITE);
                }
                pudelImage.setBorderColor(Color.rgb(60,179,113));
                selectedDog = pudelImage;
                selectedDogString = PUDEL;
            }
        });

        corgi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedDog!=null) {
                    selectedDog.setBorderColor(Color.WHITE);
                }
                corgiImage.setBorderColor(Color.rgb(60,179,113));
                selectedDog = corgiImage;
                selectedDogString = CORGI;
            }
        });

        jack_rassel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedDog!=null) {
                    selectedDog.setBorderColor(Color.WHITE);
                }
                jack_rasselImage.setBorderColor(Color.rgb(60,179,113));
                selectedDog = jack_rasselImage;
                selectedDogString = RASSEL;
            }
        });

        jork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedDog!=null) {
                    selectedDog.setBorderColor(Color.WHITE);
                }
                jorkImage.setBorderColor(Color.rgb(60,179,113));
                selectedDog = jorkImage;
                selectedDogString = JORK;
            }
        });

        doberman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedDog!=null) {
                    selectedDog.setBorderColor(Color.WHITE);
                }
                dobermanImage.setBorderColor(Color.rgb(60,179,113));
                selectedDog = dobermanImage;
                selectedDogString = DOBERMAN;
            }
        });

        // This row maps to DOG, the same key used before any selection is made.
        fr_dog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedDog!=null) {
                    selectedDog.setBorderColor(Color.WHITE);
                }
                fr_dogImage.setBorderColor(Color.rgb(60,179,113));
                selectedDog = fr_dogImage;
                selectedDogString = DOG;
            }
        });

        // TOI has no sound entries, so after this selection command taps still count toward the
        // interstitial but load no sound.
        toi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedDog!=null) {
                    selectedDog.setBorderColor(Color.WHITE);
                }
                toiImage.setBorderColor(Color.rgb(60,179,113));
                selectedDog = toiImage;
                selectedDogString = TOI_NAME;
            }
        });

        // SHARPEI has no sound entries either; commands after this selection only advance the ad
        // counter.
        sharpei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedDog!=null) {
                    selectedDog.setBorderColor(Color.WHITE);
                }
                sharpeiImage.setBorderColor(Color.rgb(60,179,113));
                selectedDog = sharpeiImage;
                selectedDogString = SHARPEI;
            }
        });

        bokser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedDog!=null) {
                    selectedDog.setBorderColor(Color.WHITE);
                }
                bokserImage.setBorderColor(Color.rgb(60,179,113));
                selectedDog = bokserImage;
                selectedDogString = BOKSER;
            }
        });

        shpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedDog!=null) {
                    selectedDog.setBorderColor(Color.WHITE);
                }
                shpicImage.setBorderColor(Color.rgb(60,179,113));
                selectedDog = shpicImage;
                selectedDogString = SHPIC;
            }
        });

        maltipu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedDog!=null) {
                    selectedDog.setBorderColor(Color.WHITE);
                }
                maltipuImage.setBorderColor(Color.rgb(60,179,113));
                selectedDog = maltipuImage;
                selectedDogString = MALTIPO;
            }
        });
    }

    /**
     * Runs the ad counter first, so every command tap counts even when the lookup finds nothing.
     * Example: with selectedDogString HASKI and keySound FU the key is "HASKIFU", which gives
     * haski_fu; it is loaded with priority 1 and played from the load-complete listener.
     */
    private void playSound(String keySound) {
        showAds();

        // A null lookup skips loading, so mSoundId1 and the playing stream stay as they were.
        if (dogSounds.get(selectedDogString + keySound)!= null) {
            mSoundId1 =	mSoundPool1.load(this, dogSounds.get(selectedDogString + keySound), 1);

        }

    }

    /**
     * Counts command taps for non-subscribers. Starting at 5, the fifth tap reaches 0, resets the
     * counter to 6 and shows an interstitial if one is loaded; after that every sixth tap triggers
     * again. When no interstitial is loaded the counter still resets, so that turn passes without
     * an ad.
     */
    private void showAds() {
        if (isSubscriber.equals("no")) {

            counterAds--;
            if (counterAds<=0){
                counterAds=6;
                if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                    Appodeal.show(BreedSoundActivity.this, Appodeal.INTERSTITIAL);
                }
            }
        }
    }

    /**
     * Initializes the Appodeal SDK three times, once per ad type, each call with its own callback.
     */
    private void initAppodeal(){
        String appKey = "YOUR_APPODEAL_APP_KEY";

        Appodeal.initialize(this, appKey, Appodeal.BANNER, new ApdInitializationCallback() {
            @Override
            public void onInitializationFinished(List<ApdInitializationError> errors) {
                // The banner is bound to the adView in the layout and shown once initialization
                // reports finished, whatever the subscriber flag holds.
                Appodeal.setBannerViewId(R.id.adView);
                Appodeal.show(BreedSoundActivity.this, Appodeal.BANNER_VIEW);
            }
        });
        Appodeal.initialize(this, appKey, Appodeal.INTERSTITIAL, new ApdInitializationCallback() {
            @Override
            public void onInitializationFinished(List<ApdInitializationError> errors) {
            }
        });


        // Interstitial callbacks are registered right away rather than in an init callback, so
        // they are in place before any interstitial can be shown.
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
                // nextInt(100) gives 0 to 99, so values 71 to 99 open the dialog: a 29 in 100
                // chance after each closed interstitial.
                Random rand = new Random();
                int randomInt = rand.nextInt(100);
                if (randomInt > 70) {
                    openDialog();
                }
            }

            @Override
            public void onInterstitialExpired() {
            }
        });

        Appodeal.initialize(this, appKey, Appodeal.REWARDED_VIDEO, new ApdInitializationCallback() {
            @Override
            public void onInitializationFinished(List<ApdInitializationError> errors) {


                // Rewarded video callbacks are registered only after that ad type finishes
                // initializing; every one of them is empty, so a watched video grants nothing
                // here.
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
     * Builds a two-button dialog from string resources: the first button opens AdsActivity and the
     * second dismisses the dialog.
     */
    private void openDialog() {

        final FlatDialog flatDialog = new FlatDialog(this);
        String title = getString(R.string.help_dogs_dialog);
        String subTitle = getString(R.string.label2);
        String button1Name = getString(R.string.off_label);
        String button2Name = getString(R.string.close_label);
        flatDialog.setTitle(title)
                .setSubtitle(subTitle)
                .setFirstButtonText(button1Name)
                .setSecondButtonText(button2Name)
                .withFirstButtonListner(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(BreedSoundActivity.this, AdsActivity.class);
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

    /**
     * Opens this app's listing through the market: scheme, which an installed store app handles;
     * if no activity accepts it, the web listing on Google Play opens instead.
     */
    private void openDialogPlayMarket() {
        final Uri marketUri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
        Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
        // NO_HISTORY keeps the store out of the back stack once the user leaves it, and
        // MULTIPLE_TASK with NEW_DOCUMENT opens it as its own document task rather than inside
        // this one.
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        // ActivityNotFoundException is thrown when nothing on the device resolves the market: URI,
        // which sends control to the web fallback.
        try {
            startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
        }
    }

    @Override
    protected void onDestroy() {
        // Releasing the pool frees every loaded sample and leaves the pool unusable, so this call
        // belongs only in teardown, ahead of the superclass call.
        mSoundPool1.release();
        super.onDestroy();
    }
}
