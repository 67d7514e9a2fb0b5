/*
 * Sets up the third board of a chase game, with a theif piece on the bottom spot and three cop
 * pieces on the top row. onCreate inflates the layout, init binds the ten spot views and four
 * piece views, builds the win and lose dialogs and saves the level number, and setListeners then
 * wires the sound toggle and tap handlers. paintElements places every view using drawView's size,
 * and initGraph stores a fresh ten-node graph with its links in the inherited graph field. The win
 * dialog's button opens Level4Activity, and the lose dialog's button rebuilds and repaints the
 * same board.
 */
package com.norrefen.levels;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.norrefen.R;
import com.norrefen.data.Constants;
import com.norrefen.data.Graph;
import com.norrefen.data.Helper;
import com.norrefen.data.Node;

public class Level3Activity extends AbstractAcivity {
    /**
     * The ten board spots. v1 is the bottom spot where the theif starts, and paintElements places
     * v2–v4, v5–v7 and v8–v10 as rows of three, each row higher than the last.
     */
    private ImageView v1;
    private ImageView v2;
    private ImageView v3;
    private ImageView v4;
    private ImageView v5;
    private ImageView v6;
    private ImageView v7;
    private ImageView v8;
    private ImageView v9;
    private ImageView v10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fade in and fade out replace the default window animation as this screen opens.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // The layout is inflated before init because findViewById only finds views in a content
        // view that has already been set.
        setContentView(R.layout.activity_level3);
        // init must run before setListeners, because the listeners attach to the fields init
        // fills; in the other order the v and cop fields would still be null.
        init();
        setListeners();
    }

    private void init() {
        baseInit();
        v1 = (ImageView) findViewById(R.id.v1);
        v2 = (ImageView) findViewById(R.id.v2);
        v3 = (ImageView) findViewById(R.id.v3);
        v4 = (ImageView) findViewById(R.id.v4);
        v5 = (ImageView) findViewById(R.id.v5);
        v6 = (ImageView) findViewById(R.id.v6);
        v7 = (ImageView) findViewById(R.id.v7);
        v8 = (ImageView) findViewById(R.id.v8);
        v9 = (ImageView) findViewById(R.id.v9);
        v10 = (ImageView) findViewById(R.id.v10);
        cop1 = (ImageView) findViewById(R.id.cop1);
        cop2 = (ImageView) findViewById(R.id.cop2);
        cop3 = (ImageView) findViewById(R.id.cop3);
        theif = (ImageView) findViewById(R.id.theif);
        // A single Animation object drives all three cops, so they pulse in step.
        Animation pulseGame = AnimationUtils.loadAnimation(this, R.anim.pulse_game);
        cop1.startAnimation(pulseGame);
        cop2.startAnimation(pulseGame);
        cop3.startAnimation(pulseGame);
        winDialog = new Dialog(this);
        // requestWindowFeature has to come before setContentView or Android throws. The
        // transparent background lets the layout's own shape show instead of the default dialog
        // frame.
        winDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        winDialog.setContentView(R.layout.win_layout);
        winDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so back presses and outside taps do not close it; it closes from the
        // button handler set in showWinDialog or showLooseDialog.
        winDialog.setCancelable(false);
        looseDialog = new Dialog(this);
        looseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        looseDialog.setContentView(R.layout.loose_layout);
        looseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        looseDialog.setCancelable(false);

        // Runs each time the screen is created and overwrites any level saved earlier.
        saveCurrentLevel();
        initTheifImage();
    }

    private void saveCurrentLevel() {
        SharedPreferences.Editor editor = prefs.edit();
        // The level is stored as the string "3", so it must be read back with getString.
        editor.putString("CURRENT_LEVEL_PREF", "3");
        // apply updates the in-memory preferences at once and writes to disk in the background
        // without blocking the UI thread.
        editor.apply();
    }

    @Override
    public void paintElements() {
        // These sizes are zero until layout has run, so the placement below only makes sense once
        // drawView and v1 have been measured.
        int width = drawView.getWidth();
        int height = drawView.getHeight();

        // xS and yS use integer division, so halves are dropped. Example with drawView 1080x1800
        // and 100 px spots: xS = 540 - 50 = 490 centres v1, yS = (1800 - 300) / 3 = 500 is the row
        // gap, and xS2 = 180 is the sideways step.
        float xS = width / 2 - v1.getWidth() / 2;
        float yS = (height - v1.getHeight() * 3) / 3;
        float xS2 = width / 6.0F;

        v1.setX(xS);
        // v1 sits 50 px above the bottom edge: 1800 - 100 - 50 = 1650 in the example.
        v1.setY(height - v1.getHeight() - 50);

        // Each row sits yS above the one below it, and the side spots move out 1.1, 1.6 and 2.1
        // times xS2, so the board widens toward the top. Example: ysf = 1150, v2 x = 490 - 198 =
        // 292, v4 x = 688.
        float ysf = v1.getY() - yS;
        v2.setX(xS - xS2 * 1.1F);
        v2.setY(ysf);
        v3.setX(xS);
        v3.setY(ysf);
        v4.setX(xS2 * 1.1F + xS);
        v4.setY(ysf);

        float ysf2 = v2.getY() - yS;
        // Example: ysf2 = 650, v5 x = 490 - 288 = 202, v7 x = 778.
        v5.setX(xS - xS2 * 1.6F);
        v5.setY(ysf2);
        v6.setX(xS);
        v6.setY(ysf2);
        v7.setX(xS2 * 1.6F + xS);
        v7.setY(ysf2);

        // The top row gets an extra 25 px gap: 650 - 500 - 25 = 125. v8 x = 490 - 378 = 112 and
        // v10 x = 868.
        float ysf3 = v5.getY() - yS - 25;
        v8.setX(xS - xS2 * 2.1F);
        v8.setY(ysf3);
        v9.setX(xS);
        v9.setY(ysf3);
        v10.setX(xS + xS2 * 2.1F);
        v10.setY(ysf3);

        // Each piece is drawn MARGIN_OF_HERO above its spot, with cops on v8–v10 and the theif on
        // v1. This matches the occupants given to those nodes in initGraph.
        cop1.setX(v8.getX());
        cop1.setY(v8.getY() - Constants.MARGIN_OF_HERO);

        cop2.setX(v9.getX());
        cop2.setY(v9.getY() - Constants.MARGIN_OF_HERO);

        cop3.setX(v10.getX());
        cop3.setY(v10.getY() - Constants.MARGIN_OF_HERO);

        theif.setX(v1.getX());
        theif.setY(v1.getY() - Constants.MARGIN_OF_HERO);
    }

    @Override
    public void initGraph(boolean isRetry) {
        // A new Graph replaces the field on every call, so nodes from an earlier round are not
        // kept.
        graph = new Graph();

        // Each node gets an id, one of THEIF, COP or EMPTY, NORMAL or EXIT, and its spot view.
        // Occupied nodes also get their piece view. V8–V10 start with cops and are the EXIT nodes.
        Node nV1 = new Node("V1", "THEIF", "NORMAL", v1, theif);
        Node nV2 = new Node("V2", "EMPTY", "NORMAL", v2);
        Node nV3 = new Node("V3", "EMPTY", "NORMAL", v3);
        Node nV4 = new Node("V4", "EMPTY", "NORMAL", v4);
        Node nV5 = new Node("V5", "EMPTY", "NORMAL", v5);
        Node nV6 = new Node("V6", "EMPTY", "NORMAL", v6);
        Node nV7 = new Node("V7", "EMPTY", "NORMAL", v7);
        Node nV8 = new Node("V8", "COP", "EXIT", v8, cop1);
        Node nV9 = new Node("V9", "COP", "EXIT", v9, cop2);
        Node nV10 = new Node("V10", "COP", "EXIT", v10, cop3);

        // connect v1 with
        Helper.addChildToNodeAndAddLineForDraw(nV1, nV2, drawView, isRetry);
        // Every link is listed from both ends, as with V1 to V2 here and V2 to V1 below. The 30
        // calls therefore make 15 two-way links, and removing a link means removing both calls.
        Helper.addChildToNodeAndAddLineForDraw(nV1, nV3, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(nV1, nV4, drawView, isRetry);

        // connect v2 with
        Helper.addChildToNodeAndAddLineForDraw(nV2, nV5, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(nV2, nV3, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(nV2, nV1, drawView, isRetry);

        // connect v3 with
        Helper.addChildToNodeAndAddLineForDraw(nV3, nV1, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(nV3, nV2, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(nV3, nV4, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(nV3, nV6, drawView, isRetry);

        // connect v4 with
        Helper.addChildToNodeAndAddLineForDraw(nV4, nV1, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(nV4, nV3, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(nV4, nV7, drawView, isRetry);

        // connect v5 with
        Helper.addChildToNodeAndAddLineForDraw(nV5, nV8, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(nV5, nV6, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(nV5, nV2, drawView, isRetry);

        // connect v6 with
        Helper.addChildToNodeAndAddLineForDraw(nV6, nV5, drawView, isRetry);
        // The lower and middle rows reach the exits one to one: V5 only to V8, V6 only to V9 and
        // V7 only to V10.
        Helper.addChildToNodeAndAddLineForDraw(nV6, nV9, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(nV6, nV7, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(nV6, nV3, drawView, isRetry);

        // connect v7 with
        Helper.addChildToNodeAndAddLineForDraw(nV7, nV4, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(nV7, nV6, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(nV7, nV10, drawView, isRetry);

        // connect v8 with
        Helper.addChildToNodeAndAddLineForDraw(nV8, nV5, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(nV8, nV9, drawView, isRetry);

        // connect v9 with
        Helper.addChildToNodeAndAddLineForDraw(nV9, nV8, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(nV9, nV6, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(nV9, nV10, drawView, isRetry);

        // connect v10 with
        Helper.addChildToNodeAndAddLineForDraw(nV10, nV9, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(nV10, nV7, drawView, isRetry);

        // add node to graph
        graph.addNode(nV1);
        graph.addNode(nV2);
        graph.addNode(nV3);
        graph.addNode(nV4);
        graph.addNode(nV5);
        graph.addNode(nV6);
        graph.addNode(nV7);
        graph.addNode(nV8);
        graph.addNode(nV9);
        graph.addNode(nV10);

        // On the retry path, where isRetry is true, no invalidate is requested here. The retry
        // handler calls paintElements next.
        if (!isRetry) {
            drawView.invalidate();
        }
    }

    private void setListeners() {
        sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips checkSound and saves the new value in SOUND_PREF and the button icon. Any
                // value other than SOUND_OFF counts as on and is switched off.
                SharedPreferences.Editor editor = prefs.edit();
                if (checkSound.equals("SOUND_OFF")) {
                    editor.putString("SOUND_PREF", "SOUND_ON");
                    checkSound = "SOUND_ON";
                    sound.setImageResource(R.drawable.sound_on);
                } else {
                    checkSound = "SOUND_OFF";
                    editor.putString("SOUND_PREF", "SOUND_OFF");
                    sound.setImageResource(R.drawable.sound_off);
                    // stopClickSound is called only on the switch to off.
                    stopClickSound();
                }
                // player is started only when a player exists and sound has just become SOUND_ON.
                if (player != null) {
                    if (checkSound.equals("SOUND_ON")) {
                        player.start();
                    }
                }
                editor.apply();
            }
        });
        // One listener instance serves all three cops and another serves all ten spots, so each
        // can tell its views apart only by the View passed to onClick.
        cop1.setOnClickListener(clickCopListener);
        cop2.setOnClickListener(clickCopListener);
        cop3.setOnClickListener(clickCopListener);
        v1.setOnClickListener(clickElementListener);
        v2.setOnClickListener(clickElementListener);
        v3.setOnClickListener(clickElementListener);
        v4.setOnClickListener(clickElementListener);
        v5.setOnClickListener(clickElementListener);
        v6.setOnClickListener(clickElementListener);
        v7.setOnClickListener(clickElementListener);
        v8.setOnClickListener(clickElementListener);
        v9.setOnClickListener(clickElementListener);
        v10.setOnClickListener(clickElementListener);
    }

    @Override
    public void showWinDialog() {
        // A REWARD ad is requested before the win dialog appears.
        showAd("REWARD");
        ImageView imageView = winDialog.findViewById(R.id.winImage);
        imageView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.pulse_max));
        ImageView nextButton = winDialog.findViewById(R.id.nextButton);
        // The listener is set again on every show. setOnClickListener replaces the earlier one, so
        // handlers do not pile up.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Level3Activity.this, Level4Activity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, if Level4Activity is already in the task, the
                // activities above it are finished instead of another copy being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                winDialog.dismiss();
            }
        });
        winDialog.show();
    }

    @Override
    public void showLooseDialog() {
        // checkShowAd runs before the lose dialog shows and, unlike the win path, is given no ad
        // type.
        checkShowAd();
        ImageView imageView = looseDialog.findViewById(R.id.looseImage);
        imageView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.pulse_max));
        ImageView retryButton = looseDialog.findViewById(R.id.retryButton);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilding with isRetry true restores every node to its starting occupant, and
                // paintElements then moves the pieces back onto v1 and v8–v10.
                initGraph(true);
                paintElements();
                looseDialog.dismiss();
            }
        });
        looseDialog.show();
    }
}
