/*
 * Robolectric tests follow the app's navigation: each screen is built with open(), a click or back
 * press is made, and the next Intent the activity started is read back by class name. They cover
 * the onboarding pager and its one-time start, the main menu's buttons including the level that
 * play resumes, the back word and system back on every screen, and the training menu. Back
 * navigation has to carry FLAG_ACTIVITY_CLEAR_TOP so it returns to the menu already in the task.
 */
package com.norrefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.norrefen.basecommands.FuCommandActivity;
import com.norrefen.levels.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private static String next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees only intents
        // started since the last call; null means nothing was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Where back leads: the menu already below, which closes every screen above it. */
    private static String backTo(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) return null;
        // Fails, printing the intent, unless FLAG_ACTIVITY_CLEAR_TOP is set.
        assertTrue(intent.toString(), (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        return intent.getComponent().getClassName();
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // setup() runs the activity through create, start and resume, so its views and listeners
        // exist.
        return Robolectric.buildActivity(screen).setup().get();
    }

    @Test
    public void firstStartShowsThePagerAndStartOpensTheMenuThenLaterStartsSkipIt() {
        SliderActivity slider = open(SliderActivity.class);
        ViewPager pager = slider.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        int[] screens = {R.id.firstScreen, R.id.secondScreen, R.id.thirdScreen};
        View page = null;
        for (int position = 0; position < 3; position++) {
            pager.setCurrentItem(position, false);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < pager.getChildCount(); i++) {
                // The page on screen is the child whose left edge equals the pager's scroll
                // position.
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) page = pager.getChildAt(i);
            }
            for (int s = 0; s < 3; s++) {
                // Each page shows only its own screen view; the other two stay INVISIBLE.
                assertEquals(position + "/" + s, s == position ? View.VISIBLE : View.INVISIBLE,
                        page.findViewById(screens[s]).getVisibility());
            }
        }
        // page is now the third page, left on screen by the loop, which holds the start button.
        page.findViewById(R.id.start).performClick();
        assertEquals("NO", slider.getSharedPreferences("prefs", Context.MODE_PRIVATE)
                .getString("FIRST_ENTER_APP", null));
        assertEquals(MainActivity.class.getName(), next(slider));
        assertTrue(slider.isFinishing());

        // Prefs persist within the test, so a second launch reads NO, starts the menu and finishes
        // itself.
        SliderActivity again = Robolectric.buildActivity(SliderActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), next(again));
        assertTrue(again.isFinishing());
    }

    @Test
    public void mainMenuOpensEveryScreenAndPlayOpensTheStoredLevel() {
        // Play opens Level0Activity while no level has been stored.
        Object[][] entries = {
                {R.id.translation, TranslationActivity.class}, {R.id.dogTranslator, DogTranslatorActivity.class},
                {R.id.chatWithDog, ChatWithDogActivity.class}, {R.id.clicker, ClickerActivity.class},
                {R.id.emotions, DogEmotions.class}, {R.id.breedSound, BreedSoundActivity.class},
                {R.id.victorina, VictorinaGameActivity.class}, {R.id.ferma, FermaGameActivity.class},
                {R.id.personalTraining, PersonalTrainingActivity.class},
                {R.id.trainingMenu, TrainingMenuActivity.class}, {R.id.ads, AdsActivity.class},
                {R.id.helpU, HelpUActivity.class}, {R.id.chatGpt, ChatGptActivity.class},
                {R.id.play, Level0Activity.class}};
        MainActivity menu = open(MainActivity.class);
        for (Object[] entry : entries) {
            menu.findViewById((Integer) entry[0]).performClick();
            assertEquals(((Class<?>) entry[1]).getName(), next(menu));
        }
        open(Level7Activity.class); // the level stores itself as the one to resume
        menu.findViewById(R.id.play).performClick();
        assertEquals(Level7Activity.class.getName(), next(menu));
    }

    @Test
    public void everyBackWordAndSystemBackOpenTheMenuAndBannersShow() {
        Class<?>[] screens = {TranslationActivity.class, DogTranslatorActivity.class,
                ChatWithDogActivity.class, ClickerActivity.class, DogEmotions.class, BreedSoundActivity.class,
                VictorinaGameActivity.class, FermaGameActivity.class, PersonalTrainingActivity.class,
                AdsActivity.class, HelpUActivity.class, ChatGptActivity.class, TrainingMenuActivity.class,
                BaseCommandsActivity.class, Level0Activity.class, Level1Activity.class, Level2Activity.class,
                Level3Activity.class, Level4Activity.class, Level5Activity.class, Level6Activity.class,
                Level7Activity.class, Level8Activity.class, Level9Activity.class, Level10Activity.class,
                Level11Activity.class};
        for (Class<?> screen : screens) {
            Activity activity = open(screen.asSubclass(Activity.class));
            // BaseCommandsActivity goes back to the training menu; every other screen goes to the
            // main menu.
            String home = (screen == BaseCommandsActivity.class ? TrainingMenuActivity.class
                    : MainActivity.class).getName();
            View banner = activity.findViewById(R.id.adView);
            // Screens without a banner view skip this check.
            if (banner != null) assertEquals(screen.getName(), View.VISIBLE, banner.getVisibility());
            for (int round = 0; round < 10; round++) { // the ads on back are random
                // Taps the view showing the back label.
                Phone.tap(activity.findViewById(android.R.id.content), activity.getString(R.string.lbl_back));
                assertEquals(screen.getName(), home, backTo(activity));
                activity.onBackPressed(); // returns to the menu, or closes onto the one that opened it
                String opened = backTo(activity);
                // System back either starts home with CLEAR_TOP or only finishes the screen.
                assertTrue(screen.getName(), home.equals(opened) || opened == null && activity.isFinishing());
            }
        }
    }

    @Test
    public void trainingMenuOpensBothCommandScreensAndFuShowsItsMrec() {
        TrainingMenuActivity menu = open(TrainingMenuActivity.class);
        menu.findViewById(R.id.baseCommands).performClick();
        assertEquals(BaseCommandsActivity.class.getName(), next(menu));
        menu.findViewById(R.id.fuCommand).performClick();
        assertEquals(FuCommandActivity.class.getName(), next(menu));
        FuCommandActivity fu = open(FuCommandActivity.class);
        // The command screen's MREC ad view must be visible after setup.
        assertEquals(View.VISIBLE, fu.findViewById(R.id.appodealMrecView).getVisibility());
    }
}
