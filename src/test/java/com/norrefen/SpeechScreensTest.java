/*
 * Drives four speech and sound screens through Robolectric and checks what each shows, starts and
 * plays. Each test builds an activity and acts on it through the helpers at the bottom: tapping by
 * label, speaking through a faked recognizer result, or holding a touch for the record time. It
 * then idles the main looper where work is posted and reads state back through shadows. Sound
 * checks reach the screen's private mSoundPool1 by reflection and finish its newest load by hand,
 * because the shadow pool plays nothing until a load is reported. Ad pacing is measured by
 * counting interstitial-shown callbacks around each action, and installRecognizer must run before
 * any speak.
 */
package com.norrefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** TranslationActivity, DogTranslatorActivity, ChatWithDogActivity and ClickerActivity do their jobs. */
@RunWith(RobolectricTestRunner.class)
public class SpeechScreensTest {

    // ---- jobs ----

    @Test
    public void translationFirstOpenShowsDialogOnceAndItsFirstButtonOpensAds() {
        Activity first = Robolectric.buildActivity(TranslationActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // buttons walks the dialog's view tree depth-first, parent before children, so index 0 is
        // the first button in tree order; clicking it must start AdsActivity from the screen that
        // showed the dialog.
        buttons(dialog.getWindow().getDecorView()).get(0).performClick();
        assertEquals(AdsActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // getShownDialogs counts every dialog shown during this test, so a size of 1 after a
        // second build means the dialog appeared only on the first open.
        Robolectric.buildActivity(TranslationActivity.class).setup();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void translationSpeakWithoutRecognizerShowsToast() {
        // No installRecognizer here, so the package manager resolves nothing for RECOGNIZE_SPEECH
        // and Speak has no activity to start.
        Activity activity = Robolectric.buildActivity(TranslationActivity.class).setup().get();
        tap(activity, R.string.lbl_speak);
        assertEquals("Your Device Don't Support Speech Input", ShadowToast.getTextOfLatestToast());
        // A null next-started activity shows that the toast replaced the recognizer request rather
        // than going with it.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void translationShowsPhraseAndPlaysItsSoundTheSameEachTime() {
        installRecognizer();
        Activity activity = Robolectric.buildActivity(TranslationActivity.class).setup().get();
        View play = activity.findViewById(R.id.play);
        // Play stays gone until a phrase has been recognized.
        assertEquals(View.GONE, play.getVisibility());
        assertFalse(Phone.shows(play, activity.getString(R.string.lbl_play)));

        // Two candidates are returned; the text shows that the screen takes the first one, "sit
        // down", and ignores the rest.
        speak(activity, "sit down", "sit");
        assertEquals("sit down", ((TextView) activity.findViewById(R.id.text)).getText().toString());
        assertEquals(View.VISIBLE, play.getVisibility());
        tap(activity, R.string.lbl_play);
        // The resource id this phrase loaded is kept so that a later replay of the same phrase can
        // be compared with it.
        int sound = finishLastLoad(activity);

        // Recognizing a different phrase in between shows that the sound comes from the phrase
        // itself and not from the order of requests.
        speak(activity, "good dog");
        speak(activity, "sit down");
        tap(activity, R.string.lbl_play);
        assertEquals(sound, finishLastLoad(activity));
    }

    @Test
    public void dogTranslatorRecordsWaitsAndTranslates() {
        // No recognizer is installed, because this screen records by touch and not through the
        // speech intent.
        Activity activity = Robolectric.buildActivity(DogTranslatorActivity.class).setup().get();
        View record = activity.findViewById(R.id.speak);
        TextView text = activity.findViewById(R.id.text);
        assertFalse(Phone.shows(record, activity.getString(R.string.lbl_play))); // its play is reached by nothing

        // Press and release are sent as separate events so the text can be checked in between: it
        // reads "records" while the finger is down and "please wait" once it is lifted.
        touch(record, MotionEvent.ACTION_DOWN);
        assertEquals(activity.getString(R.string.records), text.getText().toString());
        touch(record, MotionEvent.ACTION_UP);
        assertEquals(activity.getString(R.string.please_wait), text.getText().toString());

        List<String> translations = new ArrayList<>();
        // Collects the texts of string resources t1 to t34, looked up by name; every result after
        // a full hold must be one of them.
        for (int i = 1; i <= 34; i++) translations.add(activity.getString(stringId("t" + i)));
        // Forty full holds check that each outcome, not only the first, falls within that set.
        for (int i = 0; i < 40; i++) {
            hold(record);
            assertTrue(text.getText().toString(), translations.contains(text.getText().toString()));
        }
    }

    @Test
    public void chatPhraseBecomesHumanBubbleWithItsBarkAndDogReplies() {
        installRecognizer();
        Activity activity = Robolectric.buildActivity(ChatWithDogActivity.class).setup().get();
        ViewGroup chat = activity.findViewById(R.id.textContainer);

        // The bubble is added through posted work, so the looper is idled before the first child
        // is read.
        speak(activity, "hello doggy");
        shadowOf(Looper.getMainLooper()).idle();
        TextView human = chat.getChildAt(0).findViewById(R.id.textMessage);
        assertEquals("hello doggy", human.getText().toString());
        // The human bubble's right edge must equal the container's inner right edge, so it is
        // right-aligned; both edges are measured in window coordinates by rightEdge.
        assertEquals(rightEdge(chat) - chat.getPaddingRight(), rightEdge(human));
        // The load started by this phrase is its bark, and its resource id is kept for the repeat
        // at the end.
        int bark = finishLastLoad(activity);

        hold(activity.findViewById(R.id.speakDog));
        shadowOf(Looper.getMainLooper()).idle();
        TextView dog = chat.getChildAt(1).findViewById(R.id.textMessage);
        List<String> replies = new ArrayList<>();
        // The possible dog replies are every string resource whose name starts with chat_, plus
        // the one named right, gathered by reflection over R.string.
        for (Field f : R.string.class.getFields()) {
            if (f.getName().startsWith("chat_") || f.getName().equals("right")) {
                replies.add(activity.getString(stringId(f.getName())));
            }
        }
        assertTrue(dog.getText().toString(), replies.contains(dog.getText().toString()));
        // The dog bubble ends to the left of the human one, which is how the two sides are told
        // apart.
        assertTrue(rightEdge(dog) < rightEdge(human));

        // Speaking the same phrase again must load the same bark resource.
        speak(activity, "hello doggy");
        assertEquals(bark, finishLastLoad(activity));
    }

    @Test
    public void chatTallerThanTheScreenScrollsToTheNewestMessage() {
        installRecognizer();
        Activity activity = Robolectric.buildActivity(ChatWithDogActivity.class).setup().get();
        ViewGroup chat = activity.findViewById(R.id.textContainer);
        View scroll = activity.findViewById(R.id.scrollContainerId);
        // Forty alternating messages, the dog on even turns and the human on odd ones, outgrow the
        // screen. After each, the newest child's bottom must lie within the visible window,
        // scrollY to scrollY plus height.
        for (int i = 0; i < 40; i++) {
            if (i % 2 == 0) hold(activity.findViewById(R.id.speakDog)); else speak(activity, "hi " + i);
            shadowOf(Looper.getMainLooper()).idle();
            View newest = chat.getChildAt(chat.getChildCount() - 1);
            assertTrue(i + ": " + newest.getBottom() + " below " + scroll.getScrollY() + "+" + scroll.getHeight(),
                    newest.getBottom() <= scroll.getScrollY() + scroll.getHeight());
        }
    }

    @Test
    public void clickerStepsThroughThreeSoundsAndPlaysEach() {
        Activity activity = Robolectric.buildActivity(ClickerActivity.class).setup().get();
        TextView label = activity.findViewById(R.id.currentSound);
        View clicker = activity.findViewById(R.id.clicker);
        // Clicks play click3, click2 and click1 in that order while the label counts Sound 1, 2
        // and 3.
        int[] expected = {R.raw.click3, R.raw.click2, R.raw.click1};
        for (int i = 0; i < 3; i++) {
            assertEquals("Sound " + (i + 1), label.getText().toString());
            clicker.performClick();
            assertEquals(expected[i], finishLastLoad(activity));
            tap(activity, R.string.lbl_next);
        }
        // Next after Sound 3 wraps to Sound 1, and Prev from Sound 1 wraps back to Sound 3.
        assertEquals("Sound 1", label.getText().toString());
        tap(activity, R.string.lbl_prev);
        assertEquals("Sound 3", label.getText().toString());
        tap(activity, R.string.lbl_prev);
        assertEquals("Sound 2", label.getText().toString());
    }

    @Test
    public void eachScreenPacesItsInterstitials() {
        installRecognizer();
        Activity translation = Robolectric.buildActivity(TranslationActivity.class).setup().get();
        speak(translation, "come");
        // Play is tapped 20 times after a single phrase; ads must follow the 4th, 12th and 20th
        // taps, so the first comes after 4 and then every 8.
        assertEquals(Arrays.asList(4, 12, 20), interstitialsOver(20, () -> tap(translation, R.string.lbl_play)));

        View translator = Robolectric.buildActivity(DogTranslatorActivity.class).setup().get()
                .findViewById(R.id.speak);
        // Recording holds pace as 4, 11 and 18: the first ad comes after 4, then every 7.
        assertEquals(Arrays.asList(4, 11, 18), interstitialsOver(18, () -> hold(translator)));

        Activity chat = Robolectric.buildActivity(ChatWithDogActivity.class).setup().get();
        View dog = chat.findViewById(R.id.speakDog);
        // A one-element array lets the lambda count turns: even turns hold the dog button and odd
        // turns speak, and the 4th and 14th actions must show ads.
        int[] turn = {0};
        assertEquals(Arrays.asList(4, 14), interstitialsOver(14,
                () -> { if (turn[0]++ % 2 == 0) hold(dog); else speak(chat, "hi"); }));

        View clicker = Robolectric.buildActivity(ClickerActivity.class).setup().get()
                .findViewById(R.id.clicker);
        // Clicker pace is 6, 18 and 30: the first ad comes after 6 clicks, then every 12.
        assertEquals(Arrays.asList(6, 18, 30), interstitialsOver(30, clicker::performClick));
    }

    // ---- rules the jobs rest on ----

    @Test
    public void subscribersSeeNoInterstitials() {
        // commit writes synchronously, so the SUBSCRIBER flag in prefs is in place before any
        // screen is built and reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE)
                .edit().putString("SUBSCRIBER", "yes").commit();
        installRecognizer();
        Activity translation = Robolectric.buildActivity(TranslationActivity.class).setup().get();
        speak(translation, "come");
        assertEquals(0, interstitialsOver(20, () -> tap(translation, R.string.lbl_play)).size());
        View translator = Robolectric.buildActivity(DogTranslatorActivity.class).setup().get()
                .findViewById(R.id.speak);
        assertEquals(0, interstitialsOver(18, () -> hold(translator)).size());
        View dog = Robolectric.buildActivity(ChatWithDogActivity.class).setup().get()
                .findViewById(R.id.speakDog);
        // Here the chat only holds the dog button, unlike the paced test, and still no run may
        // show an ad.
        assertEquals(0, interstitialsOver(14, () -> hold(dog)).size());
        View clicker = Robolectric.buildActivity(ClickerActivity.class).setup().get()
                .findViewById(R.id.clicker);
        assertEquals(0, interstitialsOver(30, clicker::performClick).size());
    }

    @Test
    public void cancelledRecognitionChangesNothing() {
        installRecognizer();
        Activity translation = Robolectric.buildActivity(TranslationActivity.class).setup().get();
        TextView text = translation.findViewById(R.id.text);
        CharSequence hint = text.getText();
        // A phrase is attached to a cancelled result, so the screens must check the result code
        // and not just the data.
        answer(translation, Activity.RESULT_CANCELED, "sit");
        assertEquals(hint, text.getText());
        assertEquals(View.GONE, translation.findViewById(R.id.play).getVisibility());

        Activity chat = Robolectric.buildActivity(ChatWithDogActivity.class).setup().get();
        answer(chat, Activity.RESULT_CANCELED, "sit");
        // A cancelled result in chat adds no bubble at all.
        assertEquals(0, ((ViewGroup) chat.findViewById(R.id.textContainer)).getChildCount());
    }

    // ---- helpers ----

    /** A speech recognizer app on the device: one activity answering RECOGNIZE_SPEECH. */
    private static void installRecognizer() {
        ComponentName recognizer = new ComponentName("com.example.recognizer", "com.example.recognizer.Recognize");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // addActivityIfNotPresent keeps repeated calls within one test from registering the
        // component twice.
        pm.addActivityIfNotPresent(recognizer);
        IntentFilter filter = new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // CATEGORY_DEFAULT is required because implicit startActivity resolution only matches
        // activities whose filter declares it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(recognizer, filter);
    }

    private static void speak(Activity activity, String... phrases) {
        answer(activity, Activity.RESULT_OK, phrases);
    }

    /** Taps Speak and answers the recognizer's request (code 10) as the device would. */
    private static void answer(Activity activity, int resultCode, String... phrases) {
        tap(activity, R.string.lbl_speak);
        // The screen must have called startActivityForResult; the recorded intent's action and
        // request code are checked before the answer is delivered.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.getAction());
        assertEquals(10, request.requestCode);
        // The phrases go into EXTRA_RESULTS as an ArrayList in the order given, so the first one
        // is the top candidate.
        Intent data = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList(phrases)));
        // receiveResult routes the answer back through the activity's onActivityResult with the
        // request code of the original intent.
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
    }

    /** Finishes the screen's latest SoundPool load as the device would; returns the sound it played. */
    private static int finishLastLoad(Activity activity) {
        // The pool's shadow keeps its loads in the private idToRes map, whose values are resource
        // ids; the last entry is the newest load.
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(activity, "mSoundPool1"));
        SparseIntArray loads = ReflectionHelpers.getField(pool, "idToRes");
        int sound = loads.valueAt(loads.size() - 1);
        // Clearing first ensures that wasResourcePlayed sees only a play triggered by this load
        // finishing.
        pool.clearPlayed();
        // Reporting the load fires the pool's load-complete listener, so a play seen afterwards
        // must come from the screen's handling of that event.
        pool.notifyResourceLoaded(sound, true);
        assertTrue(pool.wasResourcePlayed(sound));
        return sound;
    }

    private static void tap(Activity activity, int word) {
        Phone.tap(activity.findViewById(android.R.id.content), activity.getString(word));
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // The same timestamp serves as both down time and event time, with the point (10,10)
        // inside the view and no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    /** Holds the record button through its whole record time. */
    private static void hold(View record) {
        touch(record, MotionEvent.ACTION_DOWN);
        // Idling 3000 ms of looper time lets callbacks delayed from the press run before the
        // release is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        touch(record, MotionEvent.ACTION_UP);
    }

    /** Runs the action {@code times} times and returns the 1-based runs after which an interstitial showed. */
    private static List<Integer> interstitialsOver(int times, Runnable action) {
        // An array so that the invocation handler lambda can increment the count.
        int[] shown = {0};
        // A dynamic proxy answers every InterstitialCallbacks method by returning null and counts
        // only onInterstitialShown; setting it replaces any callbacks set by an earlier call.
        Appodeal.setInterstitialCallbacks((InterstitialCallbacks) Proxy.newProxyInstance(
                InterstitialCallbacks.class.getClassLoader(), new Class<?>[]{InterstitialCallbacks.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onInterstitialShown")) shown[0]++;
                    return null;
                }));
        List<Integer> at = new ArrayList<>();
        for (int i = 1; i <= times; i++) {
            int before = shown[0];
            action.run();
            // Comparing with the count taken before the run records run i at most once, even if
            // several ads showed during it.
            if (shown[0] > before) at.add(i);
        }
        return at;
    }

    private static List<Button> buttons(View view) {
        List<Button> found = new ArrayList<>();
        if (view instanceof Button) found.add((Button) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(buttons(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    private static int rightEdge(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window x plus width gives the right edge in window coordinates, so views in different
        // parents can be compared.
        return at[0] + view.getWidth();
    }

    private static int stringId(String name) {
        // Resolves a string resource by name; getIdentifier returns 0 when no such name exists.
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "string", "com.norrefen");
    }
}
