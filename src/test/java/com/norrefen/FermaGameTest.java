/*
 * Robolectric tests drive FermaGameActivity through its views and check the result both on screen
 * and in the game row that DbHelper reads back. Each test seeds state with store() or starts from
 * the default game, builds the activity with start(), then acts by clicks, touches, drags and
 * dialog buttons; board() reads the cells back as a short string. Time moves only through tick()
 * under the heldTicks rule, or through stored timestamps in the past, so offline earnings are
 * checked as ranges that allow for the seconds the test itself takes. close() shuts the controller
 * after each test, so each test has to call start().
 */
package com.norrefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrefen.data.ElementDb;
import com.norrefen.db.DbHelper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerGlobal;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The merge farm: board, income, buying, dragging, shop, ads, saving and offline earnings. */
@RunWith(RobolectricTestRunner.class)
public class FermaGameTest {
    /**
     * Drawable resource ids mapped to the symbols board() prints; a drawable not listed here
     * prints as "null", so the comparison fails.
     */
    private static final Map<Integer, String> PICTURES = new HashMap<>();

    static {
        PICTURES.put(R.drawable.acita_inu, "1");
        PICTURES.put(R.drawable.australian_dog, "2");
        PICTURES.put(R.drawable.staffordshire_terrier, "3");
        PICTURES.put(R.drawable.ic_sharp_add_50, "+");
        PICTURES.put(R.drawable.gift, "box");
    }

    /**
     * The game ticks on java.util.Timer threads that post to the main looper. Each test holds the
     * main queue's lock, so a tick gets in only while tick() waits on it: time moves when a test
     * says so.
     */
    @Rule
    public final TestRule heldTicks = (base, description) -> new Statement() {
        @Override
        public void evaluate() throws Throwable {
            // MessageQueue takes this same lock to enqueue, so timer posts block here; holding it
            // is also what lets tick() call wait() on the queue.
            synchronized (Looper.getMainLooper().getQueue()) {
                base.evaluate();
            }
        }
    };

    /**
     * Set by start(); close() needs controller to exist.
     */
    private ActivityController<FermaGameActivity> controller;
    private FermaGameActivity activity;

    @After
    public void close() {
        controller.close();
    }

    private void start() {
        // setup() runs create, start, resume and visible, so the board and labels are laid out
        // before the first assertion.
        controller = Robolectric.buildActivity(FermaGameActivity.class).setup();
        activity = controller.get();
    }

    private static DbHelper db() {
        return new DbHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * Overwrites the saved game: blocks, balance, leave time in ms (stored as text), level,
     * experience and next dog price. The activity reads it on start or resume.
     */
    private static void store(String blocks, long score, long lastTime, int level, int exp, int price) {
        db().saveElement(blocks, score, "" + lastTime, level, exp, price);
    }

    /** Leaves the game and comes back at once to a stored balance (plus 2/s for any second away). */
    private void comeBackWith(long score) {
        // Pausing first lets the activity's own save happen before the store, so the given score
        // is what resume reads; the board is kept, but level, experience and price are reset to 1,
        // 0 and 100.
        controller.pause();
        store(db().getElementDb().getBlocks(), score, System.currentTimeMillis(), 1, 0, 100);
        controller.resume();
    }

    /** Lets the timers in until the tick counter moves; returns the ticks that ran. */
    private int tick() throws InterruptedException {
        // The free-dog countdown label doubles as a tick counter: a tick is seen when its number
        // changes.
        int before = Integer.parseInt(text(R.id.newElementTimeLabel));
        long deadline = System.currentTimeMillis() + 10000;
        while (Integer.parseInt(text(R.id.newElementTimeLabel)) == before) {
            assertTrue("the game does not tick", System.currentTimeMillis() < deadline);
            // wait releases the queue lock for up to 20 ms so a timer thread can post; idle() then
            // runs what was posted. With no change in 10 s the assertion fails instead of looping
            // forever.
            Looper.getMainLooper().getQueue().wait(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the balance count-up
        // Several ticks can land in one wait, so callers scale by the returned count: at 2/s, two
        // ticks give a balance of "4".
        return Integer.parseInt(text(R.id.newElementTimeLabel)) - before;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Cells are found by tags l1, l2, …; board() stops at the first missing tag, so the numbering
     * must run without gaps.
     */
    private ViewGroup cell(int n) {
        return activity.findViewById(R.id.main_relative_container).findViewWithTag("l" + n);
    }

    private ImageView picture(int n) {
        // Child 1 of a cell is the dog or box picture; child 0 is the background that selecting a
        // down repaints.
        return (ImageView) cell(n).getChildAt(1);
    }

    /** What each cell shows, in order: a dog's type, 0 for empty, + for the plus cell, box. */
    private String board() {
        StringBuilder shown = new StringBuilder();
        for (int n = 1; cell(n) != null; n++) {
            Drawable d = picture(n).getDrawable();
            // An empty cell has no drawable and prints as 0; a shown one is named through the
            // resource id Robolectric records for it.
            shown.append(d == null ? "0" : PICTURES.get(shadowOf(d).getCreatedFromResId())).append(' ');
        }
        return shown.toString().trim();
    }

    /** A finger down on cell `from` starts the drag; the system then delivers it to `target`. */
    private void drag(int from, View target) {
        // The game starts its drag on a touch down; the ClipData it passes is recorded, and the
        // drop below carries it.
        picture(from).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ClipData clip = ShadowWindowManagerGlobal.getLastDragClipData();
        for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP,
                DragEvent.ACTION_DRAG_ENDED}) {
            // All three events go to the target alone, and only the drop carries clip data, as on
            // a device.
            target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action)
                    .setClipDescription(clip.getDescription())
                    .setClipData(action == DragEvent.ACTION_DROP ? clip : null).build());
        }
    }

    private static Dialog dialog() {
        // Requiring the dialog to be showing keeps a dialog closed by an earlier step from being
        // taken for a new one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void firstStartShowsTheStoredGame() {
        start();
        // The default game: two type-1 dogs in seven cells plus the plus cell, each earning 1
        // coin/s.
        assertEquals("1 1 0 0 0 0 0 +", board());
        assertEquals("Level: 1", text(R.id.levelLabel));
        ProgressBar progress = activity.findViewById(R.id.progressBar);
        assertEquals(50, progress.getMax());
        assertEquals(0, progress.getProgress());
        assertEquals("0", text(R.id.currentBalanceLabel));
        assertEquals("2/s", text(R.id.coinsPerSecLabel));
        assertEquals("100", text(R.id.piceOfnewElement));
        ImageView dog = picture(1); // drawn as large as its cell's padding allows
        RectF drawn = new RectF(dog.getDrawable().getBounds());
        dog.getImageMatrix().mapRect(drawn);
        // The drawable's bounds are mapped through the image matrix to get its on-screen width,
        // which must fill the space inside the padding to within 1 px.
        assertEquals(cell(1).getWidth() - dog.getPaddingLeft() - dog.getPaddingRight(), drawn.width(), 1);
    }

    @Test
    public void incomeEverySecondAndAFreeDogEvery11Ticks() throws Exception {
        start();
        int ticks = tick();
        // 2 coins per tick at 2/s: one tick is one second of income.
        assertEquals("" + 2 * ticks, text(R.id.currentBalanceLabel));

        View spawn = activity.findViewById(R.id.spawnDogLayout);
        // Each click on the spawn area advances the countdown by one, as a tick does.
        while (!text(R.id.newElementTimeLabel).equals("10")) {
            spawn.performClick();
        }
        assertEquals("1 1 0 0 0 0 0 +", board());
        // The step after 10 wraps to 0 and places the free dog in the first empty cell, the third,
        // so one free dog comes every 11 steps.
        spawn.performClick();
        assertEquals("0", text(R.id.newElementTimeLabel));
        assertEquals("1 1 1 0 0 0 0 +", board());
        assertEquals("3/s", text(R.id.coinsPerSecLabel));
    }

    @Test
    public void buyingTakesCoinsOrAnAd() {
        start();
        // 150 coins against a price of 100.
        comeBackWith(150);
        View buy = activity.findViewById(R.id.buyNewElement);
        buy.performClick();
        assertEquals("1 1 1 0 0 0 0 +", board());
        // The price rises from 100 to 110 after a purchase, and income by the new dog's 1/s.
        assertEquals("110", text(R.id.piceOfnewElement));
        assertEquals("3/s", text(R.id.coinsPerSecLabel));

        buy.performClick(); // about 50 coins left: too few
        assertEquals("1 1 1 0 0 0 0 +", board());
        // With too few coins, buy opens an offer dialog; its OK places the dog without taking
        // coins.
        dialog().findViewById(R.id.okButton).performClick();
        assertEquals("1 1 1 1 0 0 0 +", board());
        assertEquals("4/s", text(R.id.coinsPerSecLabel));
    }

    @Test
    public void draggingMovesMergesSwapsAndThrowsAway() {
        // Board 1 1 0 3 +, with 45 of level 1's 50 experience points.
        store("0:1;1:1;2:0;3:3;4:-5;", 0, 0, 1, 45, 100);
        start();
        // Dropping on an empty cell moves the dog there.
        drag(1, cell(3));
        assertEquals("0 1 1 3 +", board());

        // Two dogs of one type merge into the next type for 10 experience: 45 + 10 = 55 passes 50,
        // leaving 5 of level 2's 70.
        drag(3, cell(2));
        assertEquals("0 2 0 3 0 +", board()); // level 2 turns the plus cell into a cell
        assertEquals("10/s", text(R.id.coinsPerSecLabel));
        assertEquals("Lv. 2", text(R.id.levelLabel));
        ProgressBar progress = activity.findViewById(R.id.progressBar);
        assertEquals(70, progress.getMax());
        assertEquals(5, progress.getProgress());
        // A first dog of a new type shows a dialog with its picture and is saved as the last
        // opened type.
        Dialog newDog = dialog();
        assertEquals(R.drawable.australian_dog, shadowOf(
                ((ImageView) newDog.findViewById(R.id.newDogImage)).getDrawable()).getCreatedFromResId());
        assertEquals(2, db().getElementDb().getLastOpenType());
        newDog.findViewById(R.id.okButton).performClick();

        // Dropping on a different type swaps the two dogs.
        drag(2, cell(4));
        assertEquals("0 3 0 2 0 +", board());
        drag(4, activity.findViewById(R.id.garbageLayout));
        assertEquals("0 3 0 0 0 +", board());
        // Types 2 and 3 gave 10/s and type 3 alone gives 7/s, so type 2 earns 3/s.
        assertEquals("7/s", text(R.id.coinsPerSecLabel));
    }

    @Test
    public void shopSellsAndSelectsDowns() {
        start();
        // Downs are the cell backgrounds; the first one is owned and selected from the start.
        comeBackWith(200000);
        activity.findViewById(R.id.shopButton).performClick();
        ViewGroup list = dialog().findViewById(R.id.shop_layout_container);
        assertEquals(3, list.getChildCount());
        TextView[] status = new TextView[3];
        for (int i = 0; i < 3; i++) {
            status[i] = list.getChildAt(i).findViewById(R.id.dawn_status);
        }
        assertEquals("Selected", status[0].getText().toString());
        assertEquals("100000", status[1].getText().toString());
        assertEquals("150000", status[2].getText().toString());
        Phone.assertWhole(dialog());
        for (int i = 0; i < 3; i++) {
            // Every description and status must fit on one line.
            assertEquals(1, ((TextView) list.getChildAt(i).findViewById(R.id.down_description)).getLineCount());
            assertEquals(1, status[i].getLineCount());
        }

        status[1].performClick(); // bought: 100000 coins left
        status[2].performClick(); // too few for 150000
        // Opened downs are saved as a ;-separated id list; the failed buy leaves its price
        // showing.
        assertEquals("1;2;", db().getElementDb().getOpenedDown());
        assertEquals("150000", status[2].getText().toString());

        status[1].performClick(); // owned: selected
        assertEquals(2, db().getElementDb().getSelectedDown());
        // Selecting repaints the background of every one of the eight cells.
        for (int n = 1; n <= 8; n++) {
            assertEquals(R.drawable.bad2, shadowOf(((ImageView) cell(n).getChildAt(0)).getDrawable())
                    .getCreatedFromResId());
        }
    }

    @Test
    public void buffAndNewCellComeFromAds() throws Exception {
        start();
        long before = System.currentTimeMillis();
        // The click saves the buff as multiplier:start, in ms taken at the click.
        activity.findViewById(R.id.buff).performClick();
        String[] buff = db().getElementDb().getBuff().split(":");
        assertEquals("2", buff[0]);
        assertTrue(Long.parseLong(buff[1]) >= before && Long.parseLong(buff[1]) <= System.currentTimeMillis());
        // The buff lasts two hours, shown as h:m:s without padding.
        assertEquals("2:0:0", text(R.id.buffTime));
        int ticks = tick();
        assertEquals("" + 4 * ticks, text(R.id.currentBalanceLabel)); // doubled
        // Each tick doubles income and takes one second off the clock: after 1 tick it reads
        // 1:59:59.
        assertEquals("1:59:" + (60 - ticks), text(R.id.buffTime));

        // Cell 8 is the plus cell; its dialog's OK adds an empty eighth cell and moves the plus to
        // ninth.
        picture(8).performClick();
        dialog().findViewById(R.id.okButton).performClick();
        assertEquals("1 1 0 0 0 0 0 0 +", board());
    }

    @Test
    public void pausingSavesAndComingBackAddsOfflineEarnings() {
        start();
        // Merges the two starting dogs into one type-2 dog in cell 2, for 10 experience.
        drag(1, cell(2));
        long before = System.currentTimeMillis();
        // Pausing saves blocks, balance, leave time, level, experience and price.
        controller.pause().stop();
        ElementDb saved = db().getElementDb();
        assertEquals("0:0;1:2;2:0;3:0;4:0;5:0;6:0;7:-5;", saved.getBlocks());
        assertEquals(Long.valueOf(0), saved.getScore());
        long savedAt = Long.parseLong(saved.getLastTime());
        assertTrue(savedAt >= before && savedAt <= System.currentTimeMillis());
        assertEquals(1, saved.getLevel());
        assertEquals(10, saved.getCurrentExpirience());
        assertEquals(100, saved.getCurrentElementPrice());

        long leftAt = System.currentTimeMillis() - 31000; // away for 31 s: 3 boxes
        // Restored as level 2 with 20 experience, price 120 and 1000 coins.
        store(saved.getBlocks(), 1000, leftAt, 2, 20, 120);
        controller.restart().resume();
        long away = (System.currentTimeMillis() - leftAt) / 1000;
        // Boxes fill empty cells from the first: cells 1, 3 and 4, around the dog in cell 2.
        assertEquals("box 2 box box 0 0 0 +", board());
        assertEquals("Level: 2", text(R.id.levelLabel));
        ProgressBar progress = activity.findViewById(R.id.progressBar);
        assertEquals(70, progress.getMax());
        assertEquals(20, progress.getProgress());
        assertEquals("120", text(R.id.piceOfnewElement));
        // A touch down on a box opens it into a type-1 dog instead of starting a drag, adding 1
        // coin/s.
        picture(1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals("1 2 box box 0 0 0 +", board());
        assertEquals("4/s", text(R.id.coinsPerSecLabel));

        controller.pause();
        long score = db().getElementDb().getScore();
        // Offline income is 3/s from the type-2 dog alone, boxes earning nothing, for at least 31
        // s and at most the seconds counted since leaving.
        assertTrue(score + " for " + away + " s", score >= 1000 + 3 * 31 && score <= 1000 + 3 * away);
    }

    @Test
    public void bigOfflineEarningsAskForAnAd() {
        // Away 600 s at 700/s is 420000 coins, enough to open the offline-earnings dialog on
        // start.
        store("0:10;1:0;2:-5;", 1000, System.currentTimeMillis() - 600000, 1, 0, 100); // 700/s
        start();
        dialog().findViewById(R.id.cancelButton).performClick();
        controller.pause();
        // Cancelling keeps 1000 plus 350000, less than the 420000 earned.
        assertEquals(Long.valueOf(351000), db().getElementDb().getScore());

        store("0:10;1:0;2:-5;", 1000, System.currentTimeMillis() - 600000, 1, 0, 100);
        controller.resume();
        // The same stored state opens the dialog again on resume; its price field shows at least
        // 700 × 600 = 420000.
        Dialog resume = dialog();
        long earned = Long.parseLong(((TextView) resume.findViewById(R.id.price)).getText().toString());
        assertTrue(earned >= 700 * 600);
        Phone.assertWhole(resume);
        resume.findViewById(R.id.okButton).performClick();
        controller.pause();
        // OK adds exactly the shown amount to the stored 1000.
        assertEquals(Long.valueOf(1000 + earned), db().getElementDb().getScore());
    }

    @Test
    public void aFullBoardTakesNoFreeOrBoughtDog() {
        // Two dogs fill the only two cells, shown as 1 2 +.
        store("0:1;1:2;2:-5;", 0, 0, 1, 0, 100);
        start();
        for (int tap = 0; tap < 12; tap++) {
            activity.findViewById(R.id.spawnDogLayout).performClick();
        }
        assertEquals("10", text(R.id.newElementTimeLabel)); // waits at 10 for a free cell
        // The balance is 0 here too, so only the full board keeps the no-coins offer from opening.
        activity.findViewById(R.id.buyNewElement).performClick();
        assertEquals("1 2 +", board());
        assertNull(ShadowDialog.getLatestDialog()); // no ad offered for a dog with no room
    }

    @Test
    public void offlineEarningsAreDoubledOnlyWhileTheBuffRuns() {
        start();
        controller.pause();
        String blocks = db().getElementDb().getBlocks(); // 2 coins/s
        long now = System.currentTimeMillis();
        // Multiplier 2, started a minute ago: all 30 offline seconds fall inside its two hours, so
        // at least 2 × 2 × 30 = 120.
        db().saveElementWithBuff("2:" + (now - 60000)); // started a minute ago
        store(blocks, 0, now - 30000, 1, 0, 100); // away 30 s
        controller.resume();
        controller.pause();
        // late covers the seconds that pass between now and the check, plus one for rounding.
        long late = (System.currentTimeMillis() - now) / 1000 + 1;
        long score = db().getElementDb().getScore();
        assertTrue("" + score, score >= 2 * 2 * 30 && score <= 2 * 2 * (30 + late));
        // About a minute and a half of the two hours is gone, so the clock reads 1:5x.
        assertTrue(text(R.id.buffTime).startsWith("1:5"));

        now = System.currentTimeMillis();
        db().saveElementWithBuff("2:" + (now - 7210000)); // ran out 10 s ago
        store(blocks, 0, now - 40000, 1, 0, 100); // away 40 s: 30 with the buff
        controller.resume();
        controller.pause();
        late = (System.currentTimeMillis() - now) / 1000 + 1;
        score = db().getElementDb().getScore();
        // 30 s doubled plus 10 s single: 2 × 2 × 30 + 2 × 10 = 140 at least.
        assertTrue("" + score, score >= 2 * 2 * 30 + 2 * 10 && score <= 2 * 2 * 30 + 2 * (10 + late));
        // The expired buff is cleared to 0:0 and its clock hidden.
        assertEquals("0:0", db().getElementDb().getBuff());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.buffTime).getVisibility());
    }

    @Test
    public void theAdForAllOfflineEarningsKeepsThemAfterTheAdScreen() {
        store("0:10;1:0;2:-5;", 1000, System.currentTimeMillis() - 600000, 1, 0, 100); // 700/s
        start();
        Dialog resume = dialog();
        // The offered amount is read before the pause and the tap.
        long earned = Long.parseLong(((TextView) resume.findViewById(R.id.price)).getText().toString());
        // The ad screen pauses the game before its video ends; the stand-in plays the video at
        // once, so here the pause comes before the tap.
        controller.pause();
        long now = System.currentTimeMillis();
        Phone.tap(resume.getWindow().getDecorView(), activity.getString(R.string.lbl_resume_ok));
        // The resume after the grant must not replace it with the balance saved at the pause.
        controller.resume();
        controller.pause();
        long late = (System.currentTimeMillis() - now) / 1000 + 1;
        long score = db().getElementDb().getScore();
        // The saved balance holds the whole offer plus at most 700/s for the seconds since the
        // tap.
        assertTrue("" + score, score >= 1000 + earned && score <= 1000 + earned + 700 * late);
    }

    @Test
    public void dismissingTheOfflineEarningsDialogKeepsTheSavedBalance() {
        store("0:10;1:0;2:-5;", 1000, System.currentTimeMillis() - 600000, 1, 0, 100);
        start();
        Dialog resume = dialog();
        // A back key press, down then up, closes the dialog without either button.
        resume.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        resume.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(!resume.isShowing());
        controller.pause();
        // Closing it adds no offline earnings: the stored 1000 stays.
        assertEquals(Long.valueOf(1000), db().getElementDb().getScore());
    }

    @Test
    public void anAdGrantsTheChosenDogOnlyOnce() {
        start();
        activity.findViewById(R.id.buyNewElement).performClick(); // no coins: the ad offer
        // Watching the ad places one dog at once.
        Phone.tap(dialog().getWindow().getDecorView(), activity.getString(R.string.lbl_watch_ad));
        assertEquals("1 1 1 0 0 0 0 +", board());
        for (int tap = 0; tap < 25; tap++) { // two free dogs, then an ad after the 25th tap
            activity.findViewById(R.id.spawnDogLayout).performClick();
        }
        // Three dogs plus the two free ones; granting the first ad's dog again would show a sixth.
        assertEquals("1 1 1 1 1 0 0 +", board());
    }

    @Test
    public void aDogFromAnAdNeedsACellStillFree() throws Exception {
        // Board 1 2 0 +: one free cell and no coins.
        store("0:1;1:2;2:0;3:-5;", 0, 0, 1, 0, 100);
        start();
        activity.findViewById(R.id.buyNewElement).performClick(); // no coins: the ad offer
        Dialog offer = dialog();
        // Ticks run until the free dog takes that cell while the offer is still open.
        while (!board().equals("1 2 1 +")) { // the free dog takes the last cell meanwhile
            tick();
        }
        Phone.tap(offer.getWindow().getDecorView(), activity.getString(R.string.lbl_watch_ad));
        // The ad then finds no free cell, and the board stays as it was.
        assertEquals("1 2 1 +", board());
    }

    @Test
    public void aBuffThatRanOutWhilePlayingDoublesNoOfflineSecond() {
        start();
        controller.pause();
        String blocks = db().getElementDb().getBlocks(); // 2 coins/s
        long now = System.currentTimeMillis();
        db().saveElementWithBuff("2:" + (now - 7200000 - 100000)); // ran out 100 s ago
        store(blocks, 0, now - 30000, 1, 0, 100); // left 30 s ago, 70 s after it ran out
        controller.resume();
        controller.pause();
        long late = (System.currentTimeMillis() - now) / 1000 + 1;
        long score = db().getElementDb().getScore();
        // No doubling at all: at least 2 × 30 = 60.
        assertTrue("" + score, score >= 2 * 30 && score <= 2 * (30 + late));
    }
}
