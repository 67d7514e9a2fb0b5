/*
 * Checks DogEmotions, BreedSoundActivity and PersonalTrainingActivity under Robolectric: which raw
 * clips play, which views change, what lands in the "prefs" preferences, and when interstitials
 * appear. Sounds are read from each activity's mSoundPool1 field through ShadowSoundPool, and
 * played() finishes pending loads, then returns and clears what played, so each call sees only
 * plays since the previous one. Interstitials are counted by a callback installed after the screen
 * opens. The last group of tests pins the exact tap counts that trigger interstitials, the
 * subscriber rule, per-command storage and the release of sound pools on destroy.
 */
package com.norrefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioPlaybackConfiguration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** DogEmotions, BreedSoundActivity and PersonalTrainingActivity do their jobs. */
@RunWith(RobolectricTestRunner.class)
public class SoundScreensTest {
    /**
     * Border colour a picked breed image gets; unpicked ones are white.
     */
    private static final int GREEN = Color.rgb(60, 179, 113);

    /**
     * TILES and EMOTIONS are parallel: tapping TILES[i] must play exactly EMOTIONS[i].
     */
    private static final int[] TILES = {R.id.emotion1, R.id.emotion2, R.id.emotion3, R.id.emotion4,
            R.id.emotion5, R.id.emotion6, R.id.emotion7, R.id.emotion8, R.id.emotion9, R.id.emotion10,
            R.id.emotion11, R.id.emotion12, R.id.emotion13, R.id.emotion14, R.id.emotion15, R.id.emotion16};
    private static final int[] EMOTIONS = {R.raw.e1, R.raw.e2, R.raw.e3, R.raw.e4, R.raw.e5, R.raw.e6,
            R.raw.e7, R.raw.e8, R.raw.e9, R.raw.e10, R.raw.e11, R.raw.e12, R.raw.e13, R.raw.e14,
            R.raw.e15, R.raw.e16};
    /**
     * Command rows in the order sidet, radom, komne, lezat, fu, the order the breed table's clip
     * column uses.
     */
    private static final int[] COMMANDS = {R.id.sidetLayout, R.id.radomLayout, R.id.komneLayout,
            R.id.lezatLayout, R.id.fuLayout};

    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    private static ShadowSoundPool pool(Activity activity) {
        // Fetched by reflection from the given activity, so a test must fetch it again after
        // opening a new activity.
        return shadowOf((android.media.SoundPool) ReflectionHelpers.getField(activity, "mSoundPool1"));
    }

    /** Finishes every pending load as the device would and tells which raw sounds were played. */
    private static Set<Integer> played(ShadowSoundPool pool) throws Exception {
        List<Integer> raws = new ArrayList<>();
        // Every raw resource id, whether or not the screen uses it.
        for (Field f : R.raw.class.getFields()) {
            raws.add(f.getInt(null));
        }
        for (int raw : raws) {
            try {
                // Completing a load fires the pool's load-complete listener, so any play that
                // waits for loading happens before the played set is read.
                pool.notifyResourceLoaded(raw, true);
            } catch (IllegalArgumentException notLoaded) {
                // this sound was never asked for
            }
        }
        Set<Integer> played = new HashSet<>();
        for (int raw : raws) {
            if (pool.wasResourcePlayed(raw)) {
                played.add(raw);
            }
        }
        // Clearing makes the next call report only plays made after this one.
        pool.clearPlayed();
        return played;
    }

    private static Set<Integer> set(Integer... raws) {
        Set<Integer> set = new HashSet<>();
        for (Integer raw : raws) {
            // Null entries are skipped, so set(null) is the empty set expected from breeds that
            // have no clip.
            if (raw != null) {
                set.add(raw);
            }
        }
        return set;
    }

    /** Counts interstitials shown through the Appodeal stand-in from now on. */
    private static int[] countInterstitials() {
        // A one-element array lets the anonymous callback count while the caller reads shown[0]
        // after each tap.
        final int[] shown = {0};
        Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
            public void onInterstitialLoaded(boolean isPrecache) {}
            public void onInterstitialFailedToLoad() {}
            public void onInterstitialShown() { shown[0]++; }
            public void onInterstitialShowFailed() {}
            public void onInterstitialClicked() {}
            public void onInterstitialClosed() {}
            public void onInterstitialExpired() {}
        });
        return shown;
    }

    private static void setSubscriber(String value) {
        // commit writes synchronously, so an activity opened right after reads the new value.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE)
                .edit().putString("SUBSCRIBER", value).commit();
    }

    private static String pref(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE)
                .getString(key, null);
    }

    private static void assertStorePage(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Accepts either a market link or the store's web page over http or https, both with the
        // app's package as the id.
        assertTrue(intent.getDataString(), intent.getDataString().matches(
                "(market://|https?://play\\.google\\.com/store/apps/)details\\?id=com\\.norrefen"));
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    // ---------------------------------------------------------------- DogEmotions

    @Test
    public void dogEmotionsEachTilePlaysItsOwnSound() throws Exception {
        // Each tap must play its own clip and nothing else.
        DogEmotions activity = open(DogEmotions.class);
        ShadowSoundPool pool = pool(activity);
        for (int i = 0; i < TILES.length; i++) {
            click(activity, TILES[i]);
            assertEquals("tile " + (i + 1), set(EMOTIONS[i]), played(pool));
        }
    }

    @Test
    public void dogEmotionsFirstOpenShowsRateDialogOnceAndItsFirstButtonOpensStore() {
        DogEmotions activity = open(DogEmotions.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The first open records "1" under dialogGooglePlay; the second open below must add no
        // shown dialog.
        assertEquals("1", pref("dialogGooglePlay"));
        List<Button> buttons = new ArrayList<>();
        collectButtons(dialog.getWindow().getDecorView(), buttons);
        buttons.get(0).performClick();
        assertStorePage(activity);
        assertFalse(dialog.isShowing());

        int dialogs = ShadowDialog.getShownDialogs().size();
        open(DogEmotions.class);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    private static void collectButtons(View view, List<Button> out) {
        // Recursion stops at a Button, and children are visited in layout order, so buttons.get(0)
        // is the first button shown.
        if (view instanceof Button) {
            out.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectButtons(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void dogEmotionsTilesShowAnInterstitial() {
        DogEmotions activity = open(DogEmotions.class);
        int[] shown = countInterstitials();
        // Six tile taps bring exactly one interstitial, the sixth tap as the pacing test pins.
        for (int i = 0; i < 6; i++) {
            click(activity, TILES[i]);
        }
        assertEquals(1, shown[0]);
    }

    // ---------------------------------------------------------------- BreedSoundActivity

    @Test
    public void breedSoundPickedBreedGetsGreenBorderAndItsClipsPlay() throws Exception {
        // breed row, its image, the clip of the command tapped (by row: sidet, radom, komne, lezat, fu)
        Object[][] table = {
                {R.id.haski, R.id.haskiImage, R.raw.haski_sidet},
                {R.id.mops, R.id.mopsImage, R.raw.mops_radom},
                {R.id.chihua, R.id.chihuaImage, R.raw.ch_co_mne},
                {R.id.ovcharka, R.id.ovcharkaImage, R.raw.ovcharka_lezat},
                {R.id.labrador, R.id.labradorImage, R.raw.labrador_fu},
                {R.id.taksa, R.id.taksaImage, R.raw.taksa_sidet},
                {R.id.pudel, R.id.pudelImage, R.raw.pudel_radom},
                {R.id.corgi, R.id.corgiImage, R.raw.korgi_komne},
                {R.id.jack_rassel, R.id.jack_rasselImage, R.raw.jak_lezat},
                {R.id.jork, R.id.jorkImage, R.raw.iork_fu},
                {R.id.doberman, R.id.dobermanImage, R.raw.doberman_sidet},
                {R.id.fr_dog, R.id.fr_dogImage, R.raw.buldog_radom},
                {R.id.toi, R.id.toiImage, null},
                {R.id.sharpei, R.id.sharpeiImage, null},
                {R.id.bokser, R.id.bokserImage, null},
                {R.id.shpic, R.id.shpicImage, null},
                {R.id.maltipu, R.id.maltipuImage, R.raw.ch_radom},
        };
        // Each row uses a fresh activity: it picks the previous row's breed, then this row's, so
        // the earlier image must turn white and the new one green. Row 0 picks maltipu (row 16)
        // before haski.
        for (int row = 0; row < table.length; row++) {
            BreedSoundActivity activity = open(BreedSoundActivity.class);
            // Wraps row 0 to the last row: (0 + 17 - 1) % 17 = 16.
            Object[] last = table[(row + table.length - 1) % table.length];
            click(activity, (Integer) last[0]);
            click(activity, (Integer) table[row][0]);
            CircleImageView picked = activity.findViewById((Integer) table[row][1]);
            CircleImageView before = activity.findViewById((Integer) last[1]);
            assertEquals("row " + row, GREEN, picked.getBorderColor());
            assertEquals("row " + row, Color.WHITE, before.getBorderColor());
            click(activity, R.id.nextButton);
            // The command cycles with the row: row 5 (taksa) gives 5 % 5 = 0, sidet, so
            // taksa_sidet plays; row 12 (toi) gives komne with no clip, so nothing plays.
            click(activity, COMMANDS[row % COMMANDS.length]);
            assertEquals("row " + row, set((Integer) table[row][2]), played(pool(activity)));
        }
    }

    @Test
    public void breedSoundWithNoBreedPickedPlaysTheDogSet() throws Exception {
        BreedSoundActivity activity = open(BreedSoundActivity.class);
        // With no breed tapped, command i plays buldog clip i.
        click(activity, R.id.nextButton);
        int[] clips = {R.raw.buldog_sidet, R.raw.buldog_radom, R.raw.buldog_komne, R.raw.buldog_lezat,
                R.raw.buldog_fu};
        for (int i = 0; i < COMMANDS.length; i++) {
            click(activity, COMMANDS[i]);
            assertEquals(set(clips[i]), played(pool(activity)));
        }
    }

    @Test
    public void breedSoundNextAndBackSwapTheTwoLists() {
        BreedSoundActivity activity = open(BreedSoundActivity.class);
        int[] ids = {R.id.first_screen, R.id.second_screen, R.id.nextButton, R.id.backButton};
        // Tapping the commands label shows second_screen and backButton and hides first_screen and
        // nextButton; tapping the breeds label swaps them back.
        int[] breeds = {View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE};
        int[] commands = {View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE};
        View screen = activity.findViewById(android.R.id.content);
        Phone.tap(screen, activity.getString(R.string.lbl_commands));
        for (int i = 0; i < ids.length; i++) {
            assertEquals(commands[i], activity.findViewById(ids[i]).getVisibility());
        }
        Phone.tap(screen, activity.getString(R.string.lbl_breeds));
        for (int i = 0; i < ids.length; i++) {
            assertEquals(breeds[i], activity.findViewById(ids[i]).getVisibility());
        }
    }

    @Test
    public void breedSoundPulsingLabelsOpenTheStorePage() {
        BreedSoundActivity activity = open(BreedSoundActivity.class);
        for (int id : new int[] {R.id.new_beerds, R.id.new_comands}) {
            // Each label runs an animation and its tap starts the store page.
            assertNotNull(activity.findViewById(id).getAnimation());
            click(activity, id);
            assertStorePage(activity);
        }
    }

    @Test
    public void breedSoundCommandsShowAnInterstitial() {
        BreedSoundActivity activity = open(BreedSoundActivity.class);
        int[] shown = countInterstitials();
        click(activity, R.id.nextButton);
        // Five sidet taps give one interstitial, on the fifth.
        for (int i = 0; i < 5; i++) {
            click(activity, R.id.sidetLayout);
        }
        assertEquals(1, shown[0]);
    }

    // ---------------------------------------------------------------- PersonalTrainingActivity

    private static int background(View view) {
        // Resource id the view's background drawable was built from.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void personalTrainingChosenSoundIsStoredAndOpensTheTraining() throws Exception {
        PersonalTrainingActivity activity = open(PersonalTrainingActivity.class);
        ShadowSoundPool pool = pool(activity);
        // Picking the mesto command swaps the command list for the list of candidate sounds.
        click(activity, R.id.mesto);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.training_sounds_list).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.commands_list).getVisibility());

        click(activity, R.id.sound3);
        // A tapped sound gets the empty command style and plays exactly one clip, whose raw id
        // becomes the stored choice.
        assertEquals(R.drawable.button_command_empty_style, background(activity.findViewById(R.id.sound3)));
        Set<Integer> chosen = played(pool);
        assertEquals(1, chosen.size());
        int sound = chosen.iterator().next();

        click(activity, R.id.submit);
        // The choice is stored as the decimal string of the raw id under COMMAND_mesto, and the
        // training list then replays it.
        assertEquals(String.valueOf(sound), pref("COMMAND_mesto"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.training_list).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.training_sounds_list).getVisibility());
        click(activity, R.id.soundTraining1);
        assertEquals(set(sound), played(pool));

        TextView yes = activity.findViewById(R.id.yes);
        TextView no = activity.findViewById(R.id.no);
        yes.performClick();
        assertEquals(activity.getString(R.string.cc_perfect), yes.getText().toString());
        no.performClick();
        assertEquals(activity.getString(R.string.cc_try_new), no.getText().toString());
    }

    @Test
    public void personalTrainingRefreshRerollsTheFourSounds() throws Exception {
        PersonalTrainingActivity activity = open(PersonalTrainingActivity.class);
        ShadowSoundPool pool = pool(activity);
        int[] sounds = {R.id.sound1, R.id.sound2, R.id.sound3, R.id.sound4};
        click(activity, R.id.gulat);
        List<Set<Integer>> before = new ArrayList<>();
        for (int id : sounds) {
            // Records what each of the four candidates plays before and after refresh; at least
            // one must differ and the refresh label changes to cmd_upd_c.
            click(activity, id);
            before.add(played(pool));
        }
        click(activity, R.id.refresh);
        assertEquals(activity.getString(R.string.cmd_upd_c),
                ((TextView) activity.findViewById(R.id.refresh)).getText().toString());
        List<Set<Integer>> after = new ArrayList<>();
        for (int id : sounds) {
            click(activity, id);
            after.add(played(pool));
        }
        assertNotEquals(before, after);
    }

    @Test
    public void personalTrainingSoundTapsShowAnInterstitial() {
        PersonalTrainingActivity activity = open(PersonalTrainingActivity.class);
        int[] shown = countInterstitials();
        click(activity, R.id.zdat);
        // Twelve sound taps give one interstitial, on the twelfth.
        for (int i = 0; i < 12; i++) {
            click(activity, R.id.sound1);
        }
        assertEquals(1, shown[0]);
    }

    // ---------------------------------------------------------------- rules the jobs rest on

    @Test
    public void eachScreenPacesItsInterstitialsByItsOwnCounter() {
        DogEmotions emotions = open(DogEmotions.class);
        int[] shown = countInterstitials();
        // Tap 6 shows the first emotion interstitial and tap 17 the second, eleven taps later.
        int[] expected = {0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2};
        for (int tap = 0; tap < expected.length; tap++) {
            click(emotions, TILES[tap % TILES.length]);
            assertEquals("emotion tap " + (tap + 1), expected[tap], shown[0]);
        }

        BreedSoundActivity breeds = open(BreedSoundActivity.class);
        shown = countInterstitials();
        click(breeds, R.id.toi); // a breed without clips still counts its taps
        click(breeds, R.id.nextButton);
        // Command taps 5 and 11 show the first and second interstitials.
        expected = new int[] {0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 2};
        for (int tap = 0; tap < expected.length; tap++) {
            click(breeds, COMMANDS[tap % COMMANDS.length]);
            assertEquals("command tap " + (tap + 1), expected[tap], shown[0]);
        }

        PersonalTrainingActivity training = open(PersonalTrainingActivity.class);
        shown = countInterstitials();
        click(training, R.id.apport);
        for (int tap = 1; tap <= 28; tap++) {
            click(training, R.id.sound2);
            // Taps 1 to 11 expect 0, taps 12 to 27 expect 1, tap 28 expects 2.
            assertEquals("sound tap " + tap, tap < 12 ? 0 : tap < 28 ? 1 : 2, shown[0]);
        }
        // The first refresh leaves the count at 2; the second shows the third interstitial.
        click(training, R.id.refresh);
        assertEquals(2, shown[0]);
        click(training, R.id.refresh);
        assertEquals(3, shown[0]);
        click(training, R.id.submit);
        for (int tap = 1; tap <= 18; tap++) {
            click(training, R.id.soundTraining2);
            // Taps 1 to 6 expect 3, taps 7 to 17 expect 4, tap 18 expects 5.
            assertEquals("training tap " + tap, tap < 7 ? 3 : tap < 18 ? 4 : 5, shown[0]);
        }
    }

    @Test
    public void subscribersOtherThanNoSeeNoInterstitial() {
        // Stored before opening; with "yes" neither screen shows an interstitial over all sixteen
        // tiles or twelve command taps.
        setSubscriber("yes");
        DogEmotions emotions = open(DogEmotions.class);
        int[] shown = countInterstitials();
        for (int tile : TILES) {
            click(emotions, tile);
        }
        assertEquals(0, shown[0]);
        BreedSoundActivity breeds = open(BreedSoundActivity.class);
        shown = countInterstitials();
        click(breeds, R.id.nextButton);
        for (int i = 0; i < 12; i++) {
            click(breeds, COMMANDS[i % COMMANDS.length]);
        }
        assertEquals(0, shown[0]);
    }

    @Test
    public void personalTrainingRemembersTheChosenSoundPerCommand() throws Exception {
        PersonalTrainingActivity activity = open(PersonalTrainingActivity.class);
        ShadowSoundPool pool = pool(activity);
        int[] commands = {R.id.sidet, R.id.komne};
        String[] keys = {"sidet", "komne"};
        int[] chosen = new int[2];
        for (int i = 0; i < 2; i++) {
            click(activity, commands[i]);
            // sidet takes sound2 and komne takes sound4; each stored value is the played raw id
            // under the bare command key.
            click(activity, i == 0 ? R.id.sound2 : R.id.sound4);
            chosen[i] = played(pool).iterator().next();
            click(activity, R.id.submit);
            assertEquals(String.valueOf(chosen[i]), pref(keys[i]));
            click(activity, R.id.back_to_commands_list2);
        }
        activity = open(PersonalTrainingActivity.class); // a later visit
        pool = pool(activity);
        // On a fresh activity, sound1 for each command must play the choice stored earlier,
        // checked in reverse order.
        for (int i = 1; i >= 0; i--) {
            click(activity, commands[i]);
            click(activity, R.id.sound1);
            assertEquals(keys[i], set(chosen[i]), played(pool));
            click(activity, R.id.back_to_commands_list);
        }
        // a second choice for the same command is kept beside the first
        click(activity, R.id.sidet);
        click(activity, R.id.sound3);
        int second = played(pool).iterator().next();
        click(activity, R.id.submit);
        // A second choice for sidet is appended after a semicolon, e.g. "12;34" for ids 12 and 34.
        assertEquals(chosen[0] + ";" + second, pref("sidet"));
        // the next command submitted with no sound tapped stores nothing
        click(activity, R.id.back_to_commands_list2);
        click(activity, R.id.radom);
        click(activity, R.id.submit);
        // Submitting radom with no sound tapped leaves COMMAND_radom unset.
        assertEquals(null, pref("COMMAND_radom"));
    }

    @Test
    public void leavingABreedOrTranslationScreenReleasesItsSoundPool() {
        for (Class<? extends Activity> screen : List.of(BreedSoundActivity.class, TranslationActivity.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            // The pool is taken before destroy so its state can be read afterwards.
            android.media.SoundPool sounds = ReflectionHelpers.getField(controller.get(), "mSoundPool1");
            controller.pause().stop().destroy(); // back closes the screen
            int state = ReflectionHelpers.getField(sounds, "mState");
            // mState must read PLAYER_STATE_RELEASED, which holds once the pool has been released.
            assertEquals(screen.getName(), AudioPlaybackConfiguration.PLAYER_STATE_RELEASED, state);
        }
    }
}
