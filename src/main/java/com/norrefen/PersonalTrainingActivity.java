/*
 * Runs a three-screen trainer that pairs commands with sounds. The screens are a command list, a
 * screen of four candidate sounds for the chosen command, and a training screen of four sounds
 * with yes/no answers, switched by toggling the visibility of three ScrollViews. Choosing a
 * command stores it in selectedCommand and rolls sounds into soundButtonSoundMap, seeding the
 * first button from picks saved in SharedPreferences under that command. Submit appends the tapped
 * sound to that saved list and builds soundTrainingButtonSoundMap around it. Every sound tap loads
 * a raw resource into one SoundPool, whose load listener plays it. Appodeal banner, interstitial
 * and rewarded ads run alongside: tap counters decide when interstitials appear, and a finished
 * rewarded video turns adStatus off for the rest of this activity instance.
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
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.appodeal.ads.initializing.ApdInitializationCallback;
import com.appodeal.ads.initializing.ApdInitializationError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * All view fields are bound in init and all listeners attached in setListeners, so onCreate must
 * keep init before setListeners; otherwise the buttons and the SoundPool the listeners attach to
 * would still be null.
 */
public class PersonalTrainingActivity extends AppCompatActivity {

    private ImageView back;
    /**
     * The three ScrollViews are the three screens; firstScreenOpen, secondScreenOpen and
     * thirdScreenOpen each make exactly one of them VISIBLE.
     */
    private ScrollView commands_list;
    private ScrollView training_sounds_list;
    private ScrollView training_list;

    private AppCompatButton submit;
    private AppCompatButton refresh;

    private AppCompatButton back_to_commands_list;
    private AppCompatButton back_to_commands_list2;

    private AppCompatButton sidet;
    private AppCompatButton komne;
    private AppCompatButton hello_command;
    private AppCompatButton how_are_you_command;
    private AppCompatButton mesto;
    private AppCompatButton gulat;
    private AppCompatButton radom;
    private AppCompatButton zdat;
    private AppCompatButton apport;
    private AppCompatButton dailapy;
    private AppCompatButton good_boy_command;
    private AppCompatButton good_girl;
    private AppCompatButton bad_command;
    private AppCompatButton love_command;
    private AppCompatButton away_command;
    private AppCompatButton no_command;
    private AppCompatButton yes_command;
    private AppCompatButton who_command;
    private AppCompatButton arrest_command;
    private AppCompatButton stop_command;
    private AppCompatButton lezat;
    private AppCompatButton find;

    /**
     * Answer buttons on the training screen; their tap handlers replace their text, and
     * thirdScreenOpen puts the prompts back.
     */
    private AppCompatButton yes;
    private AppCompatButton no;

    /**
     * Each command constant's value is also its SharedPreferences key in saveSelectedsoundCommand
     * and initSoundList, so changing a value detaches the sounds already saved for that command.
     */
    private static final String COMMAND_hello_command = "COMMAND_hello_command";
    private static final String COMMAND_mesto = "COMMAND_mesto";
    private static final String COMMAND_how_are_you_command = "COMMAND_how_are_you_command";
    private static final String COMMAND_gulat = "COMMAND_gulat";
    private static final String COMMAND_radom = "COMMAND_radom";
    private static final String COMMAND_zdat = "COMMAND_zdat";
    private static final String COMMAND_apport = "COMMAND_apport";
    private static final String COMMAND_dailapy = "COMMAND_dailapy";
    private static final String COMMAND_good_boy_command = "COMMAND_good_boy_command";
    private static final String COMMAND_good_girl = "COMMAND_good_girl";
    private static final String COMMAND_bad_command = "COMMAND_bad_command";
    private static final String COMMAND_love_command = "COMMAND_love_command";
    private static final String COMMAND_away_command = "COMMAND_away_command";
    private static final String COMMAND_no_command = "COMMAND_no_command";
    private static final String COMMAND_yes_command = "COMMAND_yes_command";
    private static final String COMMAND_who_command = "COMMAND_who_command";
    private static final String COMMAND_arrest_command = "COMMAND_arrest_command";
    private static final String COMMAND_stop_command = "COMMAND_stop_command";
    private static final String COMMAND_lezat = "COMMAND_lezat";
    private static final String COMMAND_find = "COMMAND_find";
    /**
     * These two values have no prefix, and the literal value is what gets stored as the key, so
     * they must stay as they are for saved picks to be found.
     */
    private static final String COMMAND_SIT = "sidet";
    private static final String COMMAND_COME_HERE = "komne";

    /**
     * Candidate sound buttons on the second screen; soundButtonSoundMap gives each one an R.raw
     * id.
     */
    private AppCompatButton sound1;
    private AppCompatButton sound2;
    private AppCompatButton sound3;
    private AppCompatButton sound4;

    /**
     * Training buttons on the third screen; soundTraining1 always holds the chosen sound and the
     * other three are random.
     */
    private AppCompatButton soundTraining1;
    private AppCompatButton soundTraining2;
    private AppCompatButton soundTraining3;
    private AppCompatButton soundTraining4;
    
    private AppCompatButton off_ad1;
    private AppCompatButton off_ad2;

    /**
     * Empty until a command is tapped; it is the key under which picks are read and saved.
     */
    private String selectedCommand = "";
    private String selectedSoundName = "";

    /**
     * The highlighted buttons; selectedSoundButton is reset to null by commandSelected and set
     * only by a sound tap, and it decides what Submit saves and what soundTraining1 plays.
     */
    private AppCompatButton selectedSoundButton = null;
    private AppCompatButton selectedSoundTrainingButton = null;

    /**
     * soundNameMap is keyed by R.raw id, and its key set is the pool every random pick draws from;
     * soundNameSoundResource is its inverse, name to id.
     */
    private Map<Integer, String> soundNameMap;
    private Map<String, Integer> soundNameSoundResource;

    /**
     * Rebuilt as new maps by initSoundList and initSoundTrainingList, so each reroll replaces the
     * whole set of button-to-sound assignments.
     */
    private Map<AppCompatButton, Integer> soundButtonSoundMap;
    private Map<AppCompatButton, Integer> soundTrainingButtonSoundMap;

    /**
     * refreshPressed counts every refresh tap; soundPressed and soundTrainingPressed count taps
     * since the last interstitial they triggered.
     */
    private int refreshPressed = 0;
    private int soundPressed = 0;
    private int soundTrainingPressed = 0;

    /**
     * Tap thresholds for interstitials, each raised by deltaForNextAds once an ad is triggered:
     * 12, 16, 20 for candidate sounds and 7, 11, 15 for training sounds.
     */
    private int soundPressedShowAds = 12;
    private int soundTrainingPressedShowAds = 7;
    private int deltaForNextAds = 4;
        
    /**
     * mSoundId1 holds the sample id of the latest load; mStreamId holds the stream of the last
     * play so the next load completion can pause it.
     */
    private SoundPool mSoundPool1;
    private int mSoundId1;
    private int mStreamId;
    AudioManager audioManager;
    /**
     * Both channel volumes are the current music volume over its maximum, read once in init; for
     * example 6 of 15 gives 0.4 on each side, and later volume changes are not picked up until the
     * activity is created again.
     */
    float curVolume, maxVolume, leftVolume, rightVolume;
    /**
     * A loop value of 0 plays each sample once, and rate 1 plays it at normal speed.
     */
    int priority =1, no_loop = 0;
    float normal_playback_rate = 1f;

    /**
     * Starts as SHOW and only a finished rewarded video changes it; it is not written to prefs, so
     * a new instance starts showing ads again.
     */
    private String adStatus = "SHOW";
    
    /**
     * Private preferences file whose entries map a command key to its saved sound ids.
     */
    private SharedPreferences prefs;
    private static final String SHOW = "SHOW";
	private static final String NO_SHOW = "NO_SHOW";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // prefs, views and the SoundPool are all created here before any click can reach the
        // handlers that use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_training);

        prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);

        // init binds views and creates the SoundPool; setListeners attaches handlers to those same
        // objects, so it must come second.
        init();
        setListeners();
        // Ads start last, so the screens work without waiting on ad initialization.
        initAppodeal();
    }

    private void initAppodeal() {
		// Each ad type is initialized with its own call; the banner is shown into R.id.adView only
		// after its initialization reports finished.
		Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", Appodeal.BANNER, new ApdInitializationCallback() {
			@Override
			public void onInitializationFinished(@NonNull List<ApdInitializationError> list) {
				Appodeal.setBannerViewId(R.id.adView);
				Appodeal.show(PersonalTrainingActivity.this, Appodeal.BANNER_VIEW);	
			}
		});
		
		Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY",  Appodeal.INTERSTITIAL, new ApdInitializationCallback() {
			@Override
			public void onInitializationFinished(@NonNull List<ApdInitializationError> list) {
			}
		});
		
		// All interstitial callbacks are empty; when to show one is decided by isLoaded checks at
		// each call site.
		Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
			public void onInterstitialLoaded(boolean isPrecache) {}
			public void onInterstitialFailedToLoad() {}
			public void onInterstitialShown() {}
			public void onInterstitialShowFailed() {}
			public void onInterstitialClicked() {}
			public void onInterstitialClosed() {}
			public void onInterstitialExpired() {}
		});
	
		 
		// The rewarded callbacks are registered only once rewarded initialization has finished.
		Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY",  Appodeal.REWARDED_VIDEO, new ApdInitializationCallback() {
			@Override
			public void onInitializationFinished(@NonNull List<ApdInitializationError> list) {				
				Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
					@Override
					public void onRewardedVideoLoaded(boolean isPrecache) {
					}

					@Override
					public void onRewardedVideoFailedToLoad() {
					}

					@Override
					public void onRewardedVideoShown() {}

					@Override
					public void onRewardedVideoShowFailed() {}

					@Override
					public void onRewardedVideoFinished(double amount, @Nullable String name) {
						// This is the only place adStatus becomes NO_SHOW, which stops
						// showInterAds and both back-navigation ad rolls; showVideoAd ignores it.
						adStatus = NO_SHOW;
					}
				 
					@Override
					public void onRewardedVideoClosed(boolean finished) {}

					@Override
					public void onRewardedVideoExpired() {}
					@Override
					public void onRewardedVideoClicked() {}
				});
			}
		});
	}
	
	@Override
	public void onBackPressed(){
		if(adStatus.equals(SHOW)){
			// nextInt(100) yields 0 to 99, so above 87 means 88 to 99: 12 chances in 100, where
			// the back icon uses above 86 for 13 in 100.
			int random = new Random().nextInt(100); 
			if(random > 87){
				// A loaded rewarded video wins over an interstitial; if neither is loaded, no ad
				// is shown.
				if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
					Appodeal.show(this, Appodeal.REWARDED_VIDEO);
				}else if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
					Appodeal.show(this, Appodeal.INTERSTITIAL);
				}
			}
		}
		
		// Navigation happens whether or not an ad was shown; the screen is left by starting
		// MainActivity with CLEAR_TOP instead of calling super.onBackPressed, so if MainActivity
		// is already in the task the activities above it are cleared.
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
	}

    private void init(){
        // Volume is read once here; playback keeps using these levels for the life of the
        // activity.
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        leftVolume = curVolume/ maxVolume;
        rightVolume = curVolume/ maxVolume;

        // Up to four streams may play at once on the music stream; the pool must exist before
        // setListeners attaches its load listener.
        mSoundPool1 = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);

        back = (ImageView) findViewById(R.id.back);

        commands_list = (ScrollView) findViewById(R.id.commands_list);
        training_sounds_list = (ScrollView) findViewById(R.id.training_sounds_list);
        training_list = (ScrollView) findViewById(R.id.training_list);

        submit = (AppCompatButton) findViewById(R.id.submit);
        refresh = (AppCompatButton) findViewById(R.id.refresh);

        back_to_commands_list = (AppCompatButton) findViewById(R.id.back_to_commands_list);
        back_to_commands_list2 = (AppCompatButton) findViewById(R.id.back_to_commands_list2);

        sidet = (AppCompatButton) findViewById(R.id.sidet);
        komne = (AppCompatButton) findViewById(R.id.komne);
        hello_command = (AppCompatButton) findViewById(R.id.hello_command);
        how_are_you_command = (AppCompatButton) findViewById(R.id.how_are_you_command);
        mesto = (AppCompatButton) findViewById(R.id.mesto);
        gulat = (AppCompatButton) findViewById(R.id.gulat);
        radom = (AppCompatButton) findViewById(R.id.radom);
        zdat = (AppCompatButton) findViewById(R.id.zdat);
        apport = (AppCompatButton) findViewById(R.id.apport);
        dailapy = (AppCompatButton) findViewById(R.id.dailapy);
        good_boy_command = (AppCompatButton) findViewById(R.id.good_boy_command);
        good_girl = (AppCompatButton) findViewById(R.id.good_girl);
        bad_command = (AppCompatButton) findViewById(R.id.bad_command);
        love_command = (AppCompatButton) findViewById(R.id.love_command);
        away_command = (AppCompatButton) findViewById(R.id.away_command);
        no_command = (AppCompatButton) findViewById(R.id.no_command);
        yes_command = (AppCompatButton) findViewById(R.id.yes_command);
        who_command = (AppCompatButton) findViewById(R.id.who_command);
        arrest_command = (AppCompatButton) findViewById(R.id.arrest_command);
        stop_command = (AppCompatButton) findViewById(R.id.stop_command);
        lezat = (AppCompatButton) findViewById(R.id.lezat);
        find = (AppCompatButton) findViewById(R.id.find);

        yes = (AppCompatButton) findViewById(R.id.yes);
        no = (AppCompatButton) findViewById(R.id.no);

        off_ad1 = (AppCompatButton) findViewById(R.id.off_ad1);
        off_ad2 = (AppCompatButton) findViewById(R.id.off_ad2);

        sound1 = (AppCompatButton) findViewById(R.id.sound1);
        sound2 = (AppCompatButton) findViewById(R.id.sound2);
        sound3 = (AppCompatButton) findViewById(R.id.sound3);
        sound4 = (AppCompatButton) findViewById(R.id.sound4);

        soundTraining1 = (AppCompatButton) findViewById(R.id.soundTraining1);
        soundTraining2 = (AppCompatButton) findViewById(R.id.soundTraining2);
        soundTraining3 = (AppCompatButton) findViewById(R.id.soundTraining3);
        soundTraining4 = (AppCompatButton) findViewById(R.id.soundTraining4);
        

        // Opens on the command list; unselectedAll is harmless here because both selected buttons
        // are still null. initSounds must finish before any command tap, since initSoundList draws
        // from soundNameMap.
        firstScreenOpen();
        initSounds();
    }

    private void initSoundTrainingList(){
        // A fresh map per Submit, replacing the previous training set.
        soundTrainingButtonSoundMap = new HashMap<>();

        List<Integer> soundIndexArray = new ArrayList<>(soundNameMap.keySet());

        Random random = new Random();

        // selectedSoundButton is cleared when a command is chosen, so this reads the sound tapped
        // for this command.
        if(selectedSoundButton != null){
            // Putting the chosen sound on soundTraining1 means the matching answer always sits in
            // the first training button; with no tap, whatever sound1 holds is used.
            soundTrainingButtonSoundMap.put(soundTraining1, soundButtonSoundMap.get(selectedSoundButton));
        } else {
            soundTrainingButtonSoundMap.put(soundTraining1, soundButtonSoundMap.get(sound1));
        }

        // Indices are drawn independently with replacement, so buttons 2 to 4 may repeat each
        // other or match soundTraining1.
        Integer randomIndex2 = random.nextInt(soundIndexArray.size());
        Integer randomIndex3 = random.nextInt(soundIndexArray.size());
        Integer randomIndex4 = random.nextInt(soundIndexArray.size());

        soundTrainingButtonSoundMap.put(soundTraining2, soundIndexArray.get(randomIndex2));
        soundTrainingButtonSoundMap.put(soundTraining3, soundIndexArray.get(randomIndex3));
        soundTrainingButtonSoundMap.put(soundTraining4, soundIndexArray.get(randomIndex4));
    }

    private void initSoundList(){
        soundButtonSoundMap = new HashMap<>();

        List<Integer> soundIndexArray = new ArrayList<>(soundNameMap.keySet());

        Random random = new Random();

        //пробуем получить сохраненную инфу
        String soundDefArrayStringPref = prefs.getString(selectedCommand, "");
        // Stays empty when nothing has been saved for this command, which sends sound1 down the
        // random branch.
        List<String> soundDefArrayPref = new ArrayList<>();
        //если есть, расшарим в массив, иначе пустой массив будет
        if(soundDefArrayStringPref != null && soundDefArrayStringPref.length() > 0){
            // Arrays.asList returns a fixed-size list; Collections.shuffle only swaps elements,
            // which that list allows. A saved "5;5;7" becomes ["5","5","7"].
            soundDefArrayPref = Arrays.asList(soundDefArrayStringPref.split(";"));
        }
        //если больше чем 0 тоесть были звуки
        if(soundDefArrayPref.size() > 0){
            //перемешаем список и возьмем оттуда рандомно 1
            Collections.shuffle(soundDefArrayPref);

            // Shuffling then taking element 0 gives every saved entry an equal chance, so a sound
            // saved twice is twice as likely: from "5;5;7", 5 comes up 2 times in 3. parseInt
            // throws NumberFormatException on a non-numeric entry; saveSelectedsoundCommand only
            // writes Integer values.
            soundButtonSoundMap.put(sound1, Integer.parseInt(soundDefArrayPref.get(0)));
        } else {
            //если нет, случайный сам возьмем
            Integer randomIndex1 = random.nextInt(soundIndexArray.size());
            // With no saved picks, sound1 is drawn the same way as the others.
            soundButtonSoundMap.put(sound1, soundIndexArray.get(randomIndex1));
        }

        // sound2 to sound4 are always random and drawn independently, so they can repeat each
        // other or sound1.
        Integer randomIndex2 = random.nextInt(soundIndexArray.size());
        Integer randomIndex3 = random.nextInt(soundIndexArray.size());
        Integer randomIndex4 = random.nextInt(soundIndexArray.size());

        soundButtonSoundMap.put(sound2, soundIndexArray.get(randomIndex2));
        soundButtonSoundMap.put(sound3, soundIndexArray.get(randomIndex3));
        soundButtonSoundMap.put(sound4, soundIndexArray.get(randomIndex4));
    }

    private void initSounds(){
        // Registry of every playable sound, keyed by R.raw id so a picked key can go straight to
        // SoundPool.load.
        soundNameMap = new HashMap<>();

        soundNameMap.put(R.raw.apportb, "apportb");
        soundNameMap.put(R.raw.apportm, "apportm");
        soundNameMap.put(R.raw.bdefault1, "bdefault1");
        soundNameMap.put(R.raw.bdefault10, "bdefault10");
        soundNameMap.put(R.raw.bdefault2, "bdefault2");
        soundNameMap.put(R.raw.bdefault3, "bdefault3");
        soundNameMap.put(R.raw.bdefault4, "bdefault4");
        soundNameMap.put(R.raw.bdefault5, "bdefault5");
        soundNameMap.put(R.raw.bdefault6, "bdefault6");
        soundNameMap.put(R.raw.bdefault7, "bdefault7");
        soundNameMap.put(R.raw.bdefault8, "bdefault8");
        soundNameMap.put(R.raw.bdefault9, "bdefault9");
        soundNameMap.put(R.raw.bhi1, "bhi1");
        soundNameMap.put(R.raw.bjalko1, "bjalko1");
        soundNameMap.put(R.raw.bjalko2, "bjalko2");
        soundNameMap.put(R.raw.bobida, "bobida");
        soundNameMap.put(R.raw.buldog_fu, "buldog_fu");
        soundNameMap.put(R.raw.buldog_komne, "buldog_komne");
        soundNameMap.put(R.raw.buldog_lezat, "buldog_lezat");
        soundNameMap.put(R.raw.buldog_radom, "buldog_radom");
        soundNameMap.put(R.raw.buldog_sidet, "buldog_sidet");
        soundNameMap.put(R.raw.ch_co_mne, "ch_co_mne");
        soundNameMap.put(R.raw.ch_fu, "ch_fu");
        soundNameMap.put(R.raw.ch_lezat, "ch_lezat");
        soundNameMap.put(R.raw.ch_radom, "ch_radom");
        soundNameMap.put(R.raw.ch_sidet, "ch_sidet");
        soundNameMap.put(R.raw.dailapub, "dailapub");
        soundNameMap.put(R.raw.dailapum, "dailapum");
        soundNameMap.put(R.raw.doberman_fu, "doberman_fu");
        soundNameMap.put(R.raw.doberman_komne, "doberman_komne");
        soundNameMap.put(R.raw.doberman_lezat, "doberman_lezat");
        soundNameMap.put(R.raw.doberman_sidet, "doberman_sidet");
        soundNameMap.put(R.raw.e1, "e1");
        soundNameMap.put(R.raw.e2, "e2");
        soundNameMap.put(R.raw.e3, "e3");
        soundNameMap.put(R.raw.e4, "e4");
        soundNameMap.put(R.raw.e5, "e5");
        soundNameMap.put(R.raw.e6, "e6");
        soundNameMap.put(R.raw.e7, "e7");
        soundNameMap.put(R.raw.e8, "e8");
        soundNameMap.put(R.raw.e9, "e9");
        soundNameMap.put(R.raw.e10, "e10");
        soundNameMap.put(R.raw.e11, "e11");
        soundNameMap.put(R.raw.e12, "e12");
        soundNameMap.put(R.raw.e13, "e13");
        soundNameMap.put(R.raw.e14, "e14");
        soundNameMap.put(R.raw.e15, "e15");
        soundNameMap.put(R.raw.e16, "e16");
        soundNameMap.put(R.raw.goodgirl, "goodgirl");
        soundNameMap.put(R.raw.gulatb, "gulatb");
        soundNameMap.put(R.raw.gulatm, "gulatm");
        soundNameMap.put(R.raw.haski_fu, "haski_fu");
        soundNameMap.put(R.raw.haski_komne, "haski_komne");
        soundNameMap.put(R.raw.haski_lezat, "haski_lezat");
        soundNameMap.put(R.raw.haski_radom, "haski_radom");
        soundNameMap.put(R.raw.haski_sidet, "haski_sidet");
        soundNameMap.put(R.raw.mdefault1, "mdefault1");
        soundNameMap.put(R.raw.mdefault10, "mdefault10");
        soundNameMap.put(R.raw.mdefault11, "mdefault11");
        soundNameMap.put(R.raw.mdefault12, "mdefault12");
        soundNameMap.put(R.raw.mdefault13, "mdefault13");
        soundNameMap.put(R.raw.mdefault14, "mdefault14");
        soundNameMap.put(R.raw.mdefault15, "mdefault15");
        soundNameMap.put(R.raw.mdefault16, "mdefault16");
        soundNameMap.put(R.raw.mdefault2, "mdefault2");
        soundNameMap.put(R.raw.mdefault3, "mdefault3");
        soundNameMap.put(R.raw.mdefault4, "mdefault4");
        soundNameMap.put(R.raw.mdefault5, "mdefault5");
        soundNameMap.put(R.raw.mdefault6, "mdefault6");
        soundNameMap.put(R.raw.mdefault7, "mdefault7");
        soundNameMap.put(R.raw.mdefault8, "mdefault8");
        soundNameMap.put(R.raw.mdefault9, "mdefault9");
        soundNameMap.put(R.raw.mestob, "mestob");
        soundNameMap.put(R.raw.mestom, "mestom");
        soundNameMap.put(R.raw.ovcharka_fu, "ovcharka_fu");
        soundNameMap.put(R.raw.ovcharka_komne, "ovcharka_komne");
        soundNameMap.put(R.raw.ovcharka_lezat, "ovcharka_lezat");
        soundNameMap.put(R.raw.ovcharka_sidet, "ovcharka_sidet");
        soundNameMap.put(R.raw.ovcharka_radom, "ovcharka_radom");
        soundNameMap.put(R.raw.pudel_fu, "pudel_fu");
        soundNameMap.put(R.raw.pudel_komne, "pudel_komne");
        soundNameMap.put(R.raw.pudel_lezat, "pudel_lezat");
        soundNameMap.put(R.raw.pudel_radom, "pudel_radom");
        soundNameMap.put(R.raw.pudel_sidet, "pudel_sidet");

        // The inverse is built from soundNameMap so the two stay consistent; since every name is
        // distinct, no entry is overwritten.
        soundNameSoundResource = new HashMap<>();
        for (Integer key:
                soundNameMap.keySet()) {
            soundNameSoundResource.put(soundNameMap.get(key), key);
        }
    }

    private void unselectedAll(){
        // Only the backgrounds are reset; the references stay, so a tapped sound is still what
        // Submit and initSoundTrainingList read.
        if(selectedSoundButton != null) {
            selectedSoundButton.setBackgroundResource(R.drawable.button_comand_style);
        }
        if(selectedSoundTrainingButton != null) {
            selectedSoundTrainingButton.setBackgroundResource(R.drawable.button_comand_style);
        }
    }

    private void firstScreenOpen(){
        // Command list only, with any highlight cleared.
        commands_list.setVisibility(View.VISIBLE);
        training_sounds_list.setVisibility(View.INVISIBLE);
        training_list.setVisibility(View.INVISIBLE);

        unselectedAll();
    }

    private void secondScreenOpen(){
        // Candidate sound screen only; commandSelected fills its buttons right after calling this.
        commands_list.setVisibility(View.INVISIBLE);
        training_sounds_list.setVisibility(View.VISIBLE);
        training_list.setVisibility(View.INVISIBLE);

        unselectedAll();
    }

    private void thirdScreenOpen(){
        // Training screen only; submit builds its sound set right after calling this.
        commands_list.setVisibility(View.INVISIBLE);
        training_sounds_list.setVisibility(View.INVISIBLE);
        training_list.setVisibility(View.VISIBLE);

        unselectedAll();

        // The yes/no handlers replace these texts, so each new round restarts with the original
        // prompts.
        yes.setText(R.string.cc_sobaka_r);
        no.setText(R.string.cc_sobaka_ne_r);
    }

    private void setListeners(){
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same ad roll as onBackPressed, but above 86 means 87 to 99: 13 chances in 100.
                if(adStatus.equals(SHOW)){
                    int random = new Random().nextInt(100); 
                    if(random > 86){
                        if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
                            Appodeal.show(PersonalTrainingActivity.this, Appodeal.REWARDED_VIDEO);
                        }else if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                            Appodeal.show(PersonalTrainingActivity.this, Appodeal.INTERSTITIAL);
                        }
                    }
                }

                Intent intent = new Intent(PersonalTrainingActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Answer feedback; the new text stays until thirdScreenOpen resets it.
                yes.setText(R.string.cc_perfect);
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                no.setText(R.string.cc_try_new);
            }
        });

        // SoundPool.load is asynchronous, so playback starts only here once a load finishes;
        // pausing mStreamId first stops the sound the previous load started.
        mSoundPool1.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

                mSoundPool1.pause(mStreamId);
                // Plays mSoundId1, the sample of the latest load, not the sampleId that just
                // completed; the returned stream id is kept so the next completion can pause it.
                mStreamId = mSoundPool1.play(mSoundId1, leftVolume, rightVolume, priority, no_loop, normal_playback_rate);
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save reads selectedSoundButton first; thirdScreenOpen only resets
                // backgrounds, so initSoundTrainingList still sees the tapped button.
                saveSelectedsoundCommand();
                thirdScreenOpen();
                initSoundTrainingList();
            }
        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rerolls all four sounds but keeps selectedSoundButton, so Submit then saves
                // whatever sound that button now holds.
                initSoundList();
                refresh.setText(R.string.cmd_upd_c);

                refreshPressed++;
                // Every second refresh asks for an interstitial (2nd, 4th, 6th...), still subject
                // to adStatus and whether one is loaded.
                if(refreshPressed % 2 == 0){
                    showInterAds();
                }
            }
        });

        // Both buttons offer the rewarded video; finishing it sets adStatus to NO_SHOW.
        off_ad1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideoAd();
            }
        });

        off_ad2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideoAd();
            }
        });

        // Returns to the list from either screen; the tapped sound is kept until the next command
        // tap clears it.
        back_to_commands_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstScreenOpen();
            }
        });

        back_to_commands_list2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstScreenOpen();
            }
        });

        // Each command button passes its constant, which becomes selectedCommand and the
        // preferences key.
        sidet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commandSelected(COMMAND_SIT);
            }
        });
        komne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commandSelected(COMMAND_COME_HERE);
            }
        });
        hello_command.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commandSelected(COMMAND_hello_command);
            }
        });
        how_are_you_command.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commandSelected(COMMAND_how_are_you_command);
            }
        });
        mesto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commandSelected(COMMAND_mesto);
            }
        });
        gulat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commandSelected(COMMAND_gulat);
            }
        });
        radom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commandSelected(COMMAND_radom);
            }
        });
        zdat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commandSelected(COMMAND_zdat);
            }
        });
        apport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commandSelected(COMMAND_apport);
            }
        });
        dailapy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commandSelected(COMMAND_dailapy);
            }
        });
        good_boy_command.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commandSelected(COMMAND_good_boy_command);
            }
        });
        good_girl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commandSelected(COMMAND_good_girl);
            }
        });
        bad_command.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commandSelected(COMMAND_bad_command);
            }
        });
        love_command.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commandSelected(COMMAND_love_command);
            }
        });
        away_command.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commandSelected(COMMAND_away_command);
            }
        });
        no_command.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commandSelected(COMMAND_no_command);
            }
        });
        yes_command.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commandSelected(COMMAND_yes_command);
            }
        });
        who_command.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commandSelected(COMMAND_who_command);
            }
        });
        arrest_command.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commandSelected(COMMAND_arrest_command);
            }
        });
        stop_command.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commandSelected(COMMAND_stop_command);
            }
        });
        lezat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commandSelected(COMMAND_lezat);
            }
        });
        find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commandSelected(COMMAND_find);
            }
        });


        // The sound is looked up by the button passed, not by the empty name string.
        sound1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundSelected("", sound1);
            }
        });
        sound2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundSelected("", sound2);
            }
        });
        sound3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundSelected("", sound3);
            }
        });
        sound4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundSelected("", sound4);
            }
        });

        // As with the candidate buttons, the button is the lookup key into
        // soundTrainingButtonSoundMap.
        soundTraining1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundTrainingSelected("", soundTraining1);
            }
        });
        soundTraining2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundTrainingSelected("", soundTraining2);
            }
        });
        soundTraining3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundTrainingSelected("", soundTraining3);
            }
        });
        soundTraining4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundTrainingSelected("", soundTraining4);
            }
        });
        
    }

    private void soundTrainingSelected(String soundName, AppCompatButton button){
        // Only one training button is highlighted at a time; the previous one gets its default
        // background back.
        if(selectedSoundTrainingButton != null){
            selectedSoundTrainingButton.setBackgroundResource(R.drawable.button_comand_style);
        }
        selectedSoundTrainingButton = button;
        selectedSoundTrainingButton.setBackgroundResource(R.drawable.button_command_empty_style);

        if(selectedSoundTrainingButton != null && soundTrainingButtonSoundMap.get(selectedSoundTrainingButton) != null) {
            // Only starts the load; the load-complete listener does the actual playing.
            mSoundId1 = mSoundPool1.load(this, soundTrainingButtonSoundMap.get(selectedSoundTrainingButton), 1);
        }

        // With threshold 7, the seventh tap with an interstitial loaded resets the counter to 0,
        // raises the threshold to 11 and requests the ad; if none is loaded, the counter keeps
        // climbing and every later tap retries. The reset also happens under NO_SHOW, where
        // showInterAds shows nothing.
        soundTrainingPressed++;
        if(soundTrainingPressed >= soundTrainingPressedShowAds){
            if(Appodeal.isLoaded(Appodeal.INTERSTITIAL)){
                soundTrainingPressed = 0;
                soundTrainingPressedShowAds = soundTrainingPressedShowAds + deltaForNextAds;
                showInterAds();
            }
        }
    }

    private void soundSelected(String soundName, AppCompatButton button){
        selectedSoundName = soundName;
        if(selectedSoundButton != null){
            selectedSoundButton.setBackgroundResource(R.drawable.button_comand_style);
        }
        selectedSoundButton = button;
        selectedSoundButton.setBackgroundResource(R.drawable.button_command_empty_style);

        if(selectedSoundButton != null && soundButtonSoundMap.get(selectedSoundButton) != null) {
            // Only starts the load; playback happens in the load-complete listener.
            mSoundId1 = mSoundPool1.load(this, soundButtonSoundMap.get(selectedSoundButton), 1);
        }

        // Changes the refresh label once a sound is tapped; a refresh tap sets its other label.
        refresh.setText(R.string.upd_c);

        // Same scheme as training taps, starting at 12: an ad is requested on the 12th tap, then
        // after 16 more, then 20.
        soundPressed++;
        if(soundPressed >= soundPressedShowAds){
            if(Appodeal.isLoaded(Appodeal.INTERSTITIAL)){
                soundPressed = 0;
                soundPressedShowAds = soundPressedShowAds + deltaForNextAds;
                showInterAds();
            }
        }
    }

    /**
     * A new command rerolls the four sounds and clears the tapped one, so the second screen never
     * keeps the sounds or the choice of the previous command.
     */
    private void commandSelected(String command){
        // selectedCommand must be set before initSoundList, which reads the saved picks under it.
        selectedCommand = command;
        secondScreenOpen();
        selectedSoundButton = null;
        initSoundList();
    }

    //сохраняем звуки в шаред для запоминания
    private void saveSelectedsoundCommand(){
        // selectedSoundButton is null until a sound is tapped for this command.
        Integer selectedSound = soundButtonSoundMap.get(selectedSoundButton);
        //если звук не выбран, сохранять нечего
        if(selectedSound == null){
            // HashMap.get with a null key returns null here, since no null key is ever stored.
            return;
        }

        // Reads the current list for this command; an empty string means nothing saved yet.
        String soundDefArrayString = prefs.getString(selectedCommand, "");

        //если наполнено, добавим через разделитель, а если пустой просто добавим как первый
        soundDefArrayString =
                soundDefArrayString.length() > 0 ?
                        soundDefArrayString + ";" + selectedSound :
                        soundDefArrayString + selectedSound;

        // "5" with 7 chosen becomes "5;7", and "" becomes "7"; repeats are kept and raise that
        // sound's chance in initSoundList.
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString(selectedCommand, soundDefArrayString);
        // apply updates the in-memory copy at once and writes to disk in the background, so the
        // next initSoundList in this run already sees the new entry.
        ed.apply();
    }

    private void showInterAds(){
        // The single place interstitials are shown for refresh and tap counters; both SHOW status
        // and a loaded ad are required.
        if(adStatus.equals(SHOW)){
            if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                Appodeal.show(PersonalTrainingActivity.this, Appodeal.INTERSTITIAL);
            }
        }
    }
    
    private void showVideoAd(){
        // Not gated by adStatus, so the rewarded video can still be offered after NO_SHOW.
        if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
            Appodeal.show(PersonalTrainingActivity.this, Appodeal.REWARDED_VIDEO);
        }
    }

    @Override
    protected void onDestroy() {
        // Releasing frees every loaded sample; the pool must not be used after this.
        mSoundPool1.release();
        super.onDestroy();
    }
}
