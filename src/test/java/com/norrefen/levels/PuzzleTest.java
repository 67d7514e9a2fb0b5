/*
 * Plays the cops-and-thief levels through their activities on a fixed 360x640 dp xxxhdpi screen
 * and checks board layout, moves, win and loss dialogs, sound and ads. Each level is set up, given
 * window focus and then driven by clicks on hero and spot views, with a one-second looper idle
 * after each tap so that slides and the thief's reply finish. Board state is read back from view
 * positions, from the resource ids the drawables were created from, and from the lines DrawView
 * draws onto a shadow canvas, matched to spots by their centres. Before each test, every media
 * source is given a 100 ms length so that sounds can prepare and complete.
 */
package com.norrefen.levels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.norrefen.Phone;
import com.norrefen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The cops-and-thief puzzle, played through its screens on a 360x640 dp, 4x phone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxxhdpi")
public class PuzzleTest {
    /**
     * Ids of the movable pieces; spots treats every other ImageView on the board as a spot.
     */
    private static final List<Integer> HEROES = Arrays.asList(R.id.cop1, R.id.cop2, R.id.cop3, R.id.theif);

    @Before
    public void soundsLoad() {
        // Every source gets a 100 ms duration and no preparation delay, so click, win and loss
        // players can prepare and play to completion in looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    private static <T extends AbstractAcivity> T open(Class<T> level) {
        // Focus is delivered as well as setup because pieces are placed once the window is
        // focused; the focus test checks that a later focus change does not move them again.
        return Robolectric.buildActivity(level).setup().windowFocusChanged(true).get();
    }

    /** A tap, then time for the pieces to slide. */
    private static void tap(AbstractAcivity a, int id) {
        a.findViewById(id).performClick();
        // One second of looper time is taken to be enough for any slide and the thief's answer to
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void move(AbstractAcivity a, int from, int to) {
        tap(a, from);
        tap(a, to);
    }

    private static int shows(AbstractAcivity a, int id) {
        ImageView v = a.findViewById(id);
        // Returns 0 when the view has no drawable; otherwise it returns the resource id the
        // drawable came from, which is how the selection and sound states are read.
        return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private static boolean isExit(View spot) {
        // A spot counts as an exit only when its background came from R.drawable.exit.
        return spot.getBackground() != null && shadowOf(spot.getBackground()).getCreatedFromResId() == R.drawable.exit;
    }

    private static boolean stands(AbstractAcivity a, int hero, int spot) {
        View h = a.findViewById(hero);
        View s = a.findViewById(spot);
        // A hero stands on a spot when it has the spot's x and sits exactly 50 px higher, which is
        // 12.5 dp at 4x. The comparison is exact, so a piece caught mid-slide does not match.
        return h.getX() == s.getX() && h.getY() == s.getY() - 50;
    }

    private static List<View> spots(AbstractAcivity a) {
        // The board is DrawView's parent, which holds both the spots and the heroes.
        ViewGroup board = (ViewGroup) a.drawView.getParent();
        List<View> spots = new ArrayList<>();
        for (int i = 0; i < board.getChildCount(); i++) {
            View v = board.getChildAt(i);
            if (v instanceof ImageView && !HEROES.contains(v.getId())) spots.add(v);
        }
        return spots;
    }

    /** The lines DrawView draws, each as the pair of spots whose centres it joins. */
    private static Set<String> drawnLines(AbstractAcivity a) {
        Canvas canvas = new Canvas();
        a.drawView.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        Set<String> lines = new HashSet<>();
        // Each line's endpoints are mapped to spot names and the pair is sorted, so v2-v1 and
        // v1-v2 give the same edge; the set also collapses a line drawn twice.
        for (int i = 0; i < drawn.getLinePaintHistoryCount(); i++) {
            ShadowCanvas.LinePaintHistoryEvent line = drawn.getDrawnLine(i);
            String from = spotAt(a, line.startX, line.startY);
            String to = spotAt(a, line.stopX, line.stopY);
            lines.add(from.compareTo(to) < 0 ? from + "-" + to : to + "-" + from);
        }
        return lines;
    }

    private static String spotAt(AbstractAcivity a, float x, float y) {
        for (View s : spots(a)) {
            // Centres use integer halves of width and height, so a line must start exactly on that
            // point to match a spot.
            if (s.getX() + s.getWidth() / 2 == x && s.getY() + s.getHeight() / 2 == y) {
                return a.getResources().getResourceEntryName(s.getId());
            }
        }
        // An unmatched endpoint yields a nowhere name, which the layout test searches for.
        return "nowhere(" + x + "," + y + ")";
    }

    @Test
    public void level0OpensWithItsSpotsLinesCopsAndThief() {
        Level0Activity a = open(Level0Activity.class);

        // Level 0's graph is a ring of five spots: v1-v2-v4-v5-v3-v1.
        assertEquals(new HashSet<>(Arrays.asList("v1-v2", "v1-v3", "v2-v4", "v3-v5", "v4-v5")), drawnLines(a));
        assertTrue(stands(a, R.id.cop1, R.id.v4));
        assertTrue(stands(a, R.id.cop2, R.id.v5));
        assertTrue(stands(a, R.id.theif, R.id.v3));
        // Both cops start on exits and the thief starts inside, on v3.
        assertTrue(isExit(a.findViewById(R.id.v4)) && isExit(a.findViewById(R.id.v5)));
        assertFalse(isExit(a.findViewById(R.id.v3)));
        assertEquals(R.drawable.ic_sherif_dialog, shows(a, R.id.cop1));
        assertEquals(R.drawable.ic_sherif_dialog, shows(a, R.id.cop2));
        assertEquals(R.drawable.ic_cat_th_small, shows(a, R.id.theif));
        assertEquals(R.drawable.ic_c_def, shows(a, R.id.v1));
    }

    @Test
    public void everyLevelStoresItsNumberAndSetsItsPiecesOnTheBoard() throws Exception {
        // Level classes are loaded by name, Level0Activity through Level11Activity.
        for (int n = 0; n <= 11; n++) {
            AbstractAcivity a = open(Class.forName("com.norrefen.levels.Level" + n + "Activity").asSubclass(AbstractAcivity.class));
            String level = "level " + n;
            // Opening a level must store its number as a string under CURRENT_LEVEL_PREF.
            assertEquals(level, String.valueOf(n), a.prefs.getString("CURRENT_LEVEL_PREF", null));

            Rect board = new Rect(0, 0, a.drawView.getWidth(), a.drawView.getHeight());
            List<Rect> placed = new ArrayList<>();
            for (View s : spots(a)) {
                // Each spot's rectangle, in parent coordinates, must lie within DrawView's size
                // measured from the origin and overlap no spot checked before it.
                Rect r = new Rect((int) s.getX(), (int) s.getY(), (int) s.getX() + s.getWidth(), (int) s.getY() + s.getHeight());
                assertTrue(level + " spot on the board " + r, board.contains(r));
                for (Rect other : placed) assertFalse(level + " spots apart " + r + other, Rect.intersects(r, other));
                placed.add(r);
            }
            for (int hero : HEROES) {
                View h = a.findViewById(hero);
                // A level may lack some of the heroes, so ids that find no view are skipped.
                if (h == null) continue;
                assertTrue(level + " hero drawn", shows(a, hero) != 0);
                assertTrue(level + " hero on the board", board.contains((int) h.getX(), (int) h.getY()));
                View under = null;
                for (View s : spots(a)) if (stands(a, hero, s.getId())) under = s;
                assertNotNull(level + " hero on a spot", under);
                // Each cop must start on an exit and the thief on a spot that is not an exit.
                assertEquals(level + " cops on exits, thief inside", hero != R.id.theif, isExit(under));
            }
            assertFalse(level + " lines join spots", drawnLines(a).toString().contains("nowhere"));
        }
    }

    @Test
    public void tappingACopHighlightsItsMovesAndTheThiefAnswers() {
        Level0Activity a = open(Level0Activity.class);

        // Selecting cop1 on v4 highlights its neighbour v2, while v1, which it cannot reach, stays
        // plain.
        tap(a, R.id.cop1);
        assertEquals(R.drawable.ic_c_selected, shows(a, R.id.v2));
        assertEquals(R.drawable.ic_c_def, shows(a, R.id.v1));

        // The move clears the highlight, and the thief answers with a step from v3 to v1.
        tap(a, R.id.v2);
        assertTrue(stands(a, R.id.cop1, R.id.v2));
        assertTrue(stands(a, R.id.theif, R.id.v1));
        assertEquals(R.drawable.ic_c_def, shows(a, R.id.v2));

        // Tapping the spot that cop1 now holds selects it again; its neighbour v4, an exit, shows
        // the selected-exit image.
        tap(a, R.id.v2);
        assertEquals(R.drawable.exit_selected, shows(a, R.id.v4));
    }

    @Test
    public void level0PlayedToAWinOpensLevel1() {
        Level0Activity a = open(Level0Activity.class);

        // After cop1 takes v2 the thief goes to v1; cop2 then takes v3, leaving the thief with no
        // free neighbour, which is a win.
        move(a, R.id.cop1, R.id.v2);
        move(a, R.id.cop2, R.id.v3);

        assertTrue(a.winDialog.isShowing());
        assertEquals(a.winDialog, ShadowDialog.getLatestDialog());
        // Only the win sound has played through, while the loss player is prepared but unused.
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(a.playerWin).getState());
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(a.playerLoose).getState());
        Phone.tap(a.winDialog.getWindow().getDecorView(), a.getString(R.string.lbl_next_level));
        assertEquals(Level1Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void level0LostThenRetriedPutsEveryPieceBack() {
        Level0Activity a = open(Level0Activity.class);

        // Cop2 stepping from v5 to v4 sends the thief back to v3, and cop1 leaving v2 for v1 opens
        // the exit v5 for the thief, which is a loss.
        move(a, R.id.cop1, R.id.v2);
        move(a, R.id.cop2, R.id.v4);
        assertTrue(stands(a, R.id.theif, R.id.v3));
        move(a, R.id.cop1, R.id.v1);

        assertTrue(stands(a, R.id.theif, R.id.v5));
        assertTrue(a.looseDialog.isShowing());
        assertFalse(a.winDialog.isShowing());
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(a.playerLoose).getState());

        // Retry closes the dialog and restores the starting position, and play goes on: the same
        // first move draws the same answer.
        Phone.tap(a.looseDialog.getWindow().getDecorView(), a.getString(R.string.lbl_retry));
        assertFalse(a.looseDialog.isShowing());
        assertTrue(stands(a, R.id.cop1, R.id.v4));
        assertTrue(stands(a, R.id.cop2, R.id.v5));
        assertTrue(stands(a, R.id.theif, R.id.v3));
        move(a, R.id.cop1, R.id.v2);
        assertTrue(stands(a, R.id.theif, R.id.v1));
    }

    @Test
    public void theSoundViewIsStoredAndSilencesClicks() {
        Level0Activity a = open(Level0Activity.class);
        View sound = a.findViewById(R.id.sound);

        // A spot click plays through player; the one-second idle lets that 100 ms sound end before
        // the sound is switched off.
        a.findViewById(R.id.v1).performClick();
        assertTrue(a.player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The sound toggle is saved as SOUND_OFF under SOUND_PREF, and a level opened later reads
        // it, as Level2's icon shows.
        sound.performClick();
        assertEquals("SOUND_OFF", a.prefs.getString("SOUND_PREF", null));
        assertEquals(R.drawable.sound_off, shows(a, R.id.sound));
        a.findViewById(R.id.v1).performClick();
        a.findViewById(R.id.cop1).performClick();
        assertFalse(a.player.isPlaying());
        assertEquals(R.drawable.sound_off, shows(open(Level2Activity.class), R.id.sound));

        // Turning sound back on stores SOUND_ON, and the player is expected to be sounding again
        // right away.
        sound.performClick();
        assertEquals("SOUND_ON", a.prefs.getString("SOUND_PREF", null));
        assertEquals(R.drawable.sound_on, shows(a, R.id.sound));
        assertTrue(a.player.isPlaying());
    }

    @Test
    public void switchingSoundOffStopsAClickStillSoundingInEveryLevel() throws Exception {
        for (int n = 0; n <= 11; n++) {
            AbstractAcivity a = open(Class.forName("com.norrefen.levels.Level" + n + "Activity").asSubclass(AbstractAcivity.class));
            String level = "level " + n;
            View sound = a.findViewById(R.id.sound);
            // Fifty milliseconds into a 100 ms click, the player is still sounding.
            a.findViewById(R.id.cop1).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            assertTrue(level, a.player.isPlaying());

            // Switching off stops the player mid-play, and switching on again restarts it from
            // position 0 instead of resuming.
            Phone.tap(sound, a.getString(R.string.lbl_sound));
            assertEquals(level, R.drawable.sound_off, shows(a, R.id.sound));
            assertFalse(level, a.player.isPlaying());

            Phone.tap(sound, a.getString(R.string.lbl_sound));
            assertTrue(level, a.player.isPlaying());
            assertEquals(level, 0, a.player.getCurrentPosition());
        }
    }

    @Test
    public void leavingALevelReleasesItsThreePlayers() {
        ActivityController<Level3Activity> level = Robolectric.buildActivity(Level3Activity.class).setup().windowFocusChanged(true);
        Level3Activity a = level.get();
        a.findViewById(R.id.cop1).performClick();

        // Destroying the level releases all three players, which the shadow reports as the END
        // state.
        level.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(a.player).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(a.playerWin).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(a.playerLoose).getState());
    }

    @Test
    public void aFocusChangeMidGameLeavesThePiecesWhereTheyStand() {
        ActivityController<Level0Activity> level = Robolectric.buildActivity(Level0Activity.class).setup().windowFocusChanged(true);
        Level0Activity a = level.get();
        move(a, R.id.cop1, R.id.v2);
        assertTrue(stands(a, R.id.theif, R.id.v1));

        // The notification shade is pulled down and closed again.
        level.windowFocusChanged(false).windowFocusChanged(true);
        // The pieces keep their places after focus is lost and regained, and play continues to the
        // same win.
        assertTrue(stands(a, R.id.cop1, R.id.v2));
        assertTrue(stands(a, R.id.theif, R.id.v1));
        move(a, R.id.cop2, R.id.v3);
        assertTrue(a.winDialog.isShowing());
    }

    @Test
    public void level11LossesCountDownToInterstitialsAndAWinShowsARewardThenLevel1() {
        Level11Activity a = open(Level11Activity.class);
        List<String> ads = new ArrayList<>();
        Object sdk = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {InterstitialCallbacks.class, RewardedVideoCallbacks.class},
                (proxy, method, args) -> {
                    // One proxy serves both interstitial and rewarded callbacks and logs, in
                    // order, each callback whose name ends in Shown.
                    if (method.getName().endsWith("Shown")) ads.add(method.getName());
                    return null;
                });
        Appodeal.setInterstitialCallbacks((InterstitialCallbacks) sdk);
        Appodeal.setRewardedVideoCallbacks((RewardedVideoCallbacks) sdk);

        List<Integer> interstitialsAfterEachLoss = new ArrayList<>();
        // Each round repeats one losing line: the cop on v6 steps to v5, the thief answers with
        // v2, the cop moves on to v4 and the loss dialog opens; retry then resets the board.
        for (int loss = 1; loss <= 5; loss++) {
            move(a, R.id.v6, R.id.v5);
            assertTrue(stands(a, R.id.theif, R.id.v2));
            move(a, R.id.v5, R.id.v4);
            assertTrue(a.looseDialog.isShowing());
            interstitialsAfterEachLoss.add(ads.size());
            a.looseDialog.findViewById(R.id.retryButton).performClick();
        }
        // Interstitials follow only the 3rd and 5th losses, giving running totals of 0, 0, 1, 1,
        // 2.
        assertEquals(Arrays.asList(0, 0, 1, 1, 2), interstitialsAfterEachLoss);

        // The winning line branches on the thief's replies, so it wins whichever answer the thief
        // gives.
        move(a, R.id.v6, R.id.v2);
        if (stands(a, R.id.theif, R.id.v3)) {
            move(a, R.id.v8, R.id.v5);
            move(a, R.id.v7, R.id.v8);
        } else {
            move(a, R.id.v7, R.id.v5);
        }
        if (stands(a, R.id.theif, R.id.v1)) {
            move(a, R.id.v5, R.id.v4);
            move(a, R.id.v8, R.id.v5);
        } else {
            move(a, R.id.v8, R.id.v4);
        }
        move(a, R.id.v5, R.id.v3);

        assertTrue(a.winDialog.isShowing());
        // The win adds a rewarded video to the two interstitials, and the win dialog's next button
        // returns to Level1.
        assertEquals(Arrays.asList("onInterstitialShown", "onInterstitialShown", "onRewardedVideoShown"), ads);
        a.winDialog.findViewById(R.id.nextButton).performClick();
        assertEquals(Level1Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
