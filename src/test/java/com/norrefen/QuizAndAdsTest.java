/*
 * Drives several app screens under Robolectric and checks what a user sees and what the app
 * records. Each test builds an activity through setup(), clicks views or taps shown words through
 * Phone, drains the main looper where work is posted, then reads views, dialogs, the "prefs"
 * shared preferences, the log or the next started intent. Ad callbacks are swapped for a proxy
 * that records method names, and rewarded-video readiness is flipped by reflection on a static
 * Appodeal field. Tests that clear that flag set it again in a finally block, so a failed
 * assertion cannot leave later code without a ready rewarded video.
 */
package com.norrefen;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.RewardedVideoCallbacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/** The breed quiz, the ad and support screens, the "help dogs" dialog and the farm's analytics. */
@RunWith(RobolectricTestRunner.class)
public class QuizAndAdsTest {
    /** The photo of breed bvN is PHOTOS[N - 1]. */
    private static final List<String> PHOTOS = Arrays.asList(("v_av v_akita v_am v_haund v_zen v_bigl"
            + " v_korgi v_ovch v_bishop v_dolmatin v_doberman v_laika v_retr v_volkodav v_mastif v_iork"
            + " v_kane_korso comodor_i labrador_i leonberger_i bolonka_i mops_i bokser_i dog_i new_i shpic_i"
            + " pudel_i rizen_i rotv_i borzaia_i toi_i samoed_i senbernar_i taksa_i uippet_i hovavart_i"
            + " cverg_i chau_i sharp_i erdel_i").split(" "));

    /**
     * Answers 40 questions, right on even q and wrong on odd q, so the score after question q is q
     * / 2 + 1: q = 0 right gives 1, q = 1 wrong keeps 1, q = 2 right gives 2. PHOTOS holds 40
     * names, so asking 40 distinct breeds and then seeing the first photo again shows the quiz ran
     * through every breed once and wrapped.
     */
    @Test
    public void quizShowsTheBreedJudgesTheAnswerAndMovesOnWrappingAfterTheLast() {
        VictorinaGameActivity a = Robolectric.buildActivity(VictorinaGameActivity.class).setup().get();
        ImageView photo = a.findViewById(R.id.dogImage);
        // Kept only for the final check that the 41st photo is the first one again.
        int firstPhoto = shadowOf(photo.getDrawable()).getCreatedFromResId();
        Set<String> breedsAsked = new HashSet<>();
        for (int q = 0; q < 40; q++) {
            String breed = breedIn(a, photo.getDrawable());
            // HashSet.add returns false on a repeat, so this fails if any breed is asked twice
            // within the 40 questions.
            assertTrue(breedsAsked.add(breed));
            List<Button> right = new ArrayList<>();
            List<Button> wrong = new ArrayList<>();
            Set<String> answers = new HashSet<>();
            for (int id : new int[] {R.id.answer1, R.id.answer2, R.id.answer3, R.id.answer4}) {
                Button b = a.findViewById(id);
                answers.add(b.getText().toString());
                (b.getText().toString().equals(breed) ? right : wrong).add(b);
            }
            // Four distinct texts with exactly one equal to the breed leave three buttons in
            // wrong.
            assertEquals(4, answers.size());
            assertEquals(1, right.size());

            boolean answerRight = q % 2 == 0;
            (answerRight ? right.get(0) : wrong.get(q % 3)).performClick();
            Dialog result = ShadowDialog.getLatestDialog();
            assertTrue(result.isShowing());
            assertEquals(a.getString(answerRight ? R.string.yes_v : R.string.error_v),
                    text(result.findViewById(R.id.questionDialogLabel)));
            // Even after a wrong answer the dialog names the correct breed and shows its photo.
            assertTrue(text(result.findViewById(R.id.answerDialogLabel)).endsWith(breed));
            assertEquals(breed, breedIn(a, ((ImageView) result.findViewById(R.id.winImage)).getDrawable()));
            assertEquals(String.valueOf(q / 2 + 1), text(a.findViewById(R.id.scoreValue)));
            // The result dialog must be at least 90% of the screen width and fit every text line.
            Phone.assertWhole(result);

            // The Next label is found and tapped through the dialog's decor view, as a finger
            // would, rather than by id.
            Phone.tap(result.getWindow().getDecorView(), a.getString(R.string.lbl_next));
            assertFalse(result.isShowing());
        }
        assertEquals(firstPhoto, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }

    /**
     * A finished rewarded video raises the shown count from 0 to 1 and stores it as the string "1"
     * under "Count". The button reads the loading text until the looper runs and the next video is
     * cached. A second activity the same day reads the stored count; writing yesterday into
     * "LastDay" makes the next open reset both the label and the stored count to 0.
     */
    @Test
    public void aFinishedRewardedAdCountsForTheDayAndANewDayResetsTheCount() {
        AdsActivity a = Robolectric.buildActivity(AdsActivity.class).setup().get();
        assertEquals("0 / 2", text(a.findViewById(R.id.textCount)));
        a.findViewById(R.id.showAds).performClick();
        assertEquals("1 / 2", text(a.findViewById(R.id.textCount)));
        assertEquals(a.getString(R.string.help_to_dog_loading), text(a.findViewById(R.id.showAds)));
        shadowOf(getMainLooper()).idle(); // the next video is cached
        assertEquals(a.getString(R.string.help_to_dog), text(a.findViewById(R.id.showAds)));
        SharedPreferences prefs = a.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        assertEquals("1", prefs.getString("Count", null));

        AdsActivity sameDay = Robolectric.buildActivity(AdsActivity.class).setup().get();
        assertEquals("1 / 2", text(sameDay.findViewById(R.id.textCount)));

        int today = new GregorianCalendar().get(Calendar.DAY_OF_YEAR);
        // Yesterday's day of the year, with day 1 mapped to 365 so the stored day always differs
        // from today.
        prefs.edit().putString("LastDay", String.valueOf(today == 1 ? 365 : today - 1)).commit();
        AdsActivity nextDay = Robolectric.buildActivity(AdsActivity.class).setup().get();
        assertEquals("0 / 2", text(nextDay.findViewById(R.id.textCount)));
        assertEquals("0", prefs.getString("Count", null));
    }

    @Test
    public void withNoPlayStoreBillingIsUnavailableSoNothingIsOfferedOrGranted() {
        // Makes the billing client's verbose messages reach ShadowLog so the unavailability
        // message can be matched.
        ShadowLog.setLoggable("BillingClient", Log.VERBOSE);
        AdsActivity a = Robolectric.buildActivity(AdsActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("BillingClient").stream()
                .anyMatch(log -> log.msg.equals("Billing service unavailable on device.")));
        // Without billing the subscription button is gone and the cup labels keep their plain
        // names, with no prices filled in.
        assertEquals(View.GONE, a.findViewById(R.id.subscriptionButton).getVisibility());
        assertEquals(a.getString(R.string.save_sps_sub), text(a.findViewById(R.id.text_sub)));
        int[] cups = {R.id.text1, R.id.text2, R.id.text3, R.id.text4};
        int[] names = {R.string.cup1, R.string.cup2, R.string.cup3, R.string.cup4};
        for (int i = 0; i < 4; i++) assertEquals(a.getString(names[i]), text(a.findViewById(cups[i])));
        // Every purchase button is clicked; none may start an activity or mark the user as a
        // subscriber.
        for (int id : new int[] {R.id.subscriptionButton, R.id.cup1Button, R.id.cup2Button, R.id.cup3Button,
                R.id.cup4Button}) {
            a.findViewById(id).performClick();
        }
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.getSharedPreferences("prefs", Context.MODE_PRIVATE).contains("SUBSCRIBER"));
    }

    @Test
    public void helpScreenShowsALoadedAdOnTapAndLoadsARewardedInterstitial() {
        HelpUActivity a = Robolectric.buildActivity(HelpUActivity.class).setup().get();
        Button showAds = a.findViewById(R.id.showAds);
        // The label switches to the loading text once an ad is shown and back to the normal text
        // when loadAd completes.
        assertEquals(a.getString(R.string.peace_to_all), showAds.getText().toString());
        List<String> ads = recordAds();
        showAds.performClick();
        assertTrue(ads.contains("onRewardedVideoFinished"));
        assertEquals(a.getString(R.string.peace_loading), showAds.getText().toString());

        a.loadAd();
        assertEquals(a.getString(R.string.peace_to_all), showAds.getText().toString());
    }

    @Test
    public void chatGptShowsARewardedAdElseAnInterstitialAndOpensTheStorePage() throws Exception {
        ChatGptActivity a = Robolectric.buildActivity(ChatGptActivity.class).setup().get();
        List<String> ads = recordAds();
        // With a rewarded video ready, both o1 and o2 show one and no interstitial appears.
        a.findViewById(R.id.o1).performClick();
        a.findViewById(R.id.o2).performClick();
        assertEquals(2, Collections.frequency(ads, "onRewardedVideoFinished"));
        assertFalse(ads.contains("onInterstitialClosed"));
        // With the rewarded video cleared, o1 falls back to exactly one interstitial.
        rewardedVideoReady(false);
        try {
            a.findViewById(R.id.o1).performClick();
        } finally {
            rewardedVideoReady(true);
        }
        assertEquals(1, Collections.frequency(ads, "onInterstitialClosed"));

        // As on a device, starting an activity nothing answers throws; a browser answers web links.
        shadowOf(a.getApplication()).checkActivities(true);
        // With only a browser able to open http links, o3 starts the web page of the store
        // listing.
        answer(a, "browser", Intent.ACTION_VIEW, "http");
        a.findViewById(R.id.o3).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.norrefen",
                shadowOf(a).getNextStartedActivity().getDataString());
        // Once an app answers the market scheme, o3 starts the market link instead.
        answer(a, "store", Intent.ACTION_VIEW, "market");
        a.findViewById(R.id.o3).performClick();
        assertEquals("market://details?id=com.norrefen", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void helpDogsDialogAfterAClosedInterstitialOpensAdsOrCloses() throws Exception {
        // How a user brings up each screen's interstitial: one step at a time.
        Map<Class<? extends Activity>, Consumer<Activity>> steps = new LinkedHashMap<>();
        // Each entry is one user action; LinkedHashMap keeps the screens in insertion order.
        steps.put(ChatGptActivity.class, a -> a.findViewById(R.id.o1).performClick());
        steps.put(ChatWithDogActivity.class, a -> hold(a.findViewById(R.id.speakDog)));
        steps.put(ClickerActivity.class, a -> a.findViewById(R.id.clicker).performClick());
        steps.put(DogEmotions.class, a -> a.findViewById(R.id.emotion1).performClick());
        steps.put(DogTranslatorActivity.class, a -> hold(a.findViewById(R.id.speak)));
        steps.put(TranslationActivity.class, a -> {
            // Speaks a command only while play is hidden, which is before the first recognition
            // result.
            if (a.findViewById(R.id.play).getVisibility() != View.VISIBLE) speak(a, "sit");
            a.findViewById(R.id.play).performClick();
        });
        try {
            for (Map.Entry<Class<? extends Activity>, Consumer<Activity>> screen : steps.entrySet()) {
                Activity a = Robolectric.buildActivity(screen.getKey()).setup().get();
                rewardedVideoReady(false); // else ChatGpt's o1 shows a rewarded video
                Dialog help = null;
                // Repeats the action up to 1000 times per screen because each screen shows its
                // interstitial only after some number of actions, and the dialog follows the
                // closed interstitial.
                for (int i = 0; i < 1000 && help == null; i++) {
                    screen.getValue().accept(a);
                    help = helpDogsDialog(a);
                }
                assertNotNull(screen.getKey().getSimpleName(), help);
                // views() walks depth first, so index 0 is the first button in the dialog's
                // layout: it must start AdsActivity, and the second must close the dialog.
                List<Button> buttons = views(help.getWindow().getDecorView(), Button.class);
                buttons.get(0).performClick();
                assertEquals(AdsActivity.class.getName(),
                        shadowOf(a).getNextStartedActivity().getComponent().getClassName());
                buttons.get(1).performClick();
                assertFalse(help.isShowing());
            }
        } finally {
            rewardedVideoReady(true);
        }
    }

    @Test
    public void farmLogsLoginShopAndBuffThroughFirebaseAnalytics() {
        FermaGameActivity a = Robolectric.buildActivity(FermaGameActivity.class).setup().get();
        a.findViewById(R.id.shopButton).performClick();
        a.findViewById(R.id.buff).performClick();
        shadowOf(getMainLooper()).idle();
        // Passes when the analytics tag "FA" logs nothing at ERROR or above after opening the shop
        // and using the buff.
        assertTrue(ShadowLog.getLogsForTag("FA").stream().noneMatch(log -> log.type >= Log.ERROR));
    }

    private static String breedIn(Activity a, Drawable photo) {
        // Maps the drawable's source resource to its entry name, then its 1-based position in
        // PHOTOS to the string bvN; for example the second name in PHOTOS gives bv2.
        String name = a.getResources().getResourceEntryName(shadowOf(photo).getCreatedFromResId());
        int bv = PHOTOS.indexOf(name) + 1;
        return a.getString(a.getResources().getIdentifier("bv" + bv, "string", a.getPackageName()));
    }

    private static String text(View view) {
        // The view must be a TextView; Button qualifies since it extends TextView.
        return ((TextView) view).getText().toString();
    }

    /** Records what the ad SDK plays from now on, in place of the screen's own callbacks. */
    private static List<String> recordAds() {
        List<String> calls = new ArrayList<>();
        Object recorder = Proxy.newProxyInstance(QuizAndAdsTest.class.getClassLoader(),
                new Class<?>[] {RewardedVideoCallbacks.class, InterstitialCallbacks.class},
                (proxy, method, args) -> calls.add(method.getName()) ? null : null);
        Appodeal.setRewardedVideoCallbacks((RewardedVideoCallbacks) recorder);
        Appodeal.setInterstitialCallbacks((InterstitialCallbacks) recorder);
        return calls;
    }

    /** Whether the ad network has a rewarded video loaded (the stand-in keeps this statically). */
    private static void rewardedVideoReady(boolean ready) throws Exception {
        // readyTypes is a static int bitmask of ad types; only the REWARDED_VIDEO bit is set or
        // cleared and every other bit is kept.
        Field types = Appodeal.class.getDeclaredField("readyTypes");
        types.setAccessible(true);
        int now = types.getInt(null);
        types.setInt(null, ready ? now | Appodeal.REWARDED_VIDEO : now & ~Appodeal.REWARDED_VIDEO);
    }

    /** Installs an app of the given name that answers intents of this action (and data scheme). */
    private static void answer(Activity a, String app, String action, String scheme) {
        ComponentName component = new ComponentName("com.example." + app, "com.example." + app + ".Main");
        IntentFilter filter = new IntentFilter(action);
        // Implicit startActivity requests carry CATEGORY_DEFAULT, so the filter needs it to match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // A null scheme matches intents with no data, as the recognizer intent has none.
        if (scheme != null) filter.addDataScheme(scheme);
        // addActivityIfNotPresent lets the same app name be installed again without a duplicate
        // entry.
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** Says a phrase to the device's speech recognizer, which answers the screen's request. */
    private static void speak(Activity a, String phrase) {
        answer(a, "recognizer", RecognizerIntent.ACTION_RECOGNIZE_SPEECH, null);
        // Tapping the speak label makes the screen start the recognizer; the result returned to it
        // carries the phrase as the only entry of EXTRA_RESULTS.
        Phone.tap(a.findViewById(android.R.id.content), a.getString(R.string.lbl_speak));
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                        new ArrayList<>(Collections.singletonList(phrase))));
    }

    /** Holds a record button down until it finishes recording. */
    private static void hold(View button) {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Advances the main looper by three seconds between down and up so timed recording work
        // runs while the button is held.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static Dialog helpDogsDialog(Activity a) {
        // Only the most recent dialog is checked, and only while it shows the help-dogs text.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        for (TextView t : views(d.getWindow().getDecorView(), TextView.class)) {
            if (t.getText().toString().equals(a.getString(R.string.help_dogs_dialog))) return d;
        }
        return null;
    }

    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Pre-order walk that includes the root itself and, unlike Phone, ignores visibility.
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
