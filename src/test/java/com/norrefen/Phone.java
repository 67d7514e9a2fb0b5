package com.norrefen;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** What a user of a phone does and sees: a finger on a word, and texts read whole. */
public final class Phone {
    private Phone() {
    }

    /**
     * Puts a finger on the centre of the shown word {@code word} in the window that holds
     * {@code inWindow}: the touch goes through the window's decor view to whatever lies under it.
     */
    public static void tap(View inWindow, String word) {
        View decor = laidOut(inWindow);
        TextView label = shownWord(decor, word);
        assertNotNull("no word \"" + word + "\" shows", label);
        int[] at = new int[2];
        label.getLocationInWindow(at);
        float x = at[0] + label.getWidth() / 2f;
        float y = at[1] + label.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 80, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle(); // the click is posted
    }

    /** Whether the word {@code word} shows, with a size, in the window that holds {@code inWindow}. */
    public static boolean shows(View inWindow, String word) {
        return shownWord(laidOut(inWindow), word) != null;
    }

    private static View laidOut(View inWindow) {
        shadowOf(Looper.getMainLooper()).idle();
        return inWindow.getRootView();
    }

    /**
     * The dialog takes the width a phone gives a dialog, not that of its narrowest child, and each
     * of its shown texts has the room it needs.
     */
    public static void assertWhole(Dialog dialog) {
        View decor = laidOut(dialog.getWindow().getDecorView());
        int screen = decor.getResources().getDisplayMetrics().widthPixels;
        assertTrue(decor.getWidth() + " of " + screen, decor.getWidth() >= screen * 9 / 10);
        for (TextView text : texts(decor)) {
            String what = "\"" + text.getText() + "\" " + text.getWidth() + "x" + text.getHeight();
            Layout layout = text.getLayout();
            for (int line = 0; line < layout.getLineCount(); line++) {
                assertTrue(what, layout.getLineWidth(line) <= text.getWidth()
                        - text.getCompoundPaddingLeft() - text.getCompoundPaddingRight());
            }
            assertTrue(what, text.getHeight() >= text.getCompoundPaddingTop() + text.getCompoundPaddingBottom()
                    + layout.getHeight());
        }
    }

    private static TextView shownWord(View view, String word) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(word)
                && view.getGlobalVisibleRect(new Rect())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                TextView found = shownWord(((ViewGroup) view).getChildAt(i), word);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static List<TextView> texts(View view) {
        List<TextView> found = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return found;
        if (view instanceof TextView && ((TextView) view).length() > 0) found.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
