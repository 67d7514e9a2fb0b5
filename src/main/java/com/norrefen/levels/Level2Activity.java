/*
 * Runs the second puzzle level. Nine spot views, v1 to v9, form a graph in which the thief starts
 * at v1 at the bottom and three cops start on the exit row v7, v8 and v9. onCreate calls init to
 * fetch the views, pulse the cops, build the two non-cancelable dialogs and store level "2", then
 * setListeners wires the sound toggle and the shared tap handlers. paintElements derives every
 * position from the drawView size and v1's size, and initGraph rebuilds the nodes and edges. A win
 * opens Level3Activity, and a loss rebuilds and repositions the board in place.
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

public class Level2Activity extends AbstractAcivity {
    /**
     * These are nine spots in four rows: v1 holds the thief at the start, and v7, v8 and v9 are
     * the exits where the cops begin.
     */
    private ImageView v1, v2, v3, v4, v5, v6, v7, v8, v9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_level2);
        // init must come first, because setListeners calls methods on views that are looked up
        // there.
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

        cop1 = (ImageView) findViewById(R.id.cop1);
        cop2 = (ImageView) findViewById(R.id.cop2);
        cop3 = (ImageView) findViewById(R.id.cop3);
        theif = (ImageView) findViewById(R.id.theif);

        // The three cops share one Animation instance, so their pulses stay in step.
        Animation animationExit = AnimationUtils.loadAnimation(this, R.anim.pulse_game);
        cop1.startAnimation(animationExit);
        cop2.startAnimation(animationExit);
        cop3.startAnimation(animationExit);

        // The dialogs are created once and reused. Because neither can be cancelled, the player
        // must leave through the next or retry button.
        winDialog = new Dialog(this);
        winDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        winDialog.setContentView(R.layout.win_layout);
        winDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        winDialog.setCancelable(false);
        looseDialog = new Dialog(this);
        looseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        looseDialog.setContentView(R.layout.loose_layout);
        looseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        looseDialog.setCancelable(false);
        saveCurrentLevel();
        initTheifImage();
    }

    private void saveCurrentLevel() {
        SharedPreferences.Editor editor = prefs.edit();
        // The level is stored as the string "2" under the same key used by level one, overwriting
        // the earlier value.
        editor.putString("CURRENT_LEVEL_PREF", "2");
        editor.apply();
    }

    @Override
    public void initGraph(boolean isRetry) {
        // A new Graph is built on every call, so a retry discards the moves made so far.
        graph = new Graph();

        Node A = new Node("V1", "THEIF", "NORMAL", v1, theif);
        Node B = new Node("V2", "EMPTY", "NORMAL", v2);
        Node C = new Node("V3", "EMPTY", "NORMAL", v3);
        Node D = new Node("V4", "EMPTY", "NORMAL", v4);
        Node E = new Node("V5", "EMPTY", "NORMAL", v5);
        Node F = new Node("V6", "EMPTY", "NORMAL", v6);
        Node G = new Node("V7", "COP", "EXIT", v7, cop1);
        Node H = new Node("V8", "COP", "EXIT", v8, cop2);
        Node I = new Node("V9", "COP", "EXIT", v9, cop3);

        // As in the first level, every edge appears once from each end. E (v5) is the hub: it
        // links to v1, v2, v3, v4, v6 and the center exit v8. v4 and v6 reach the outer exits v7
        // and v9.
        Helper.addChildToNodeAndAddLineForDraw(A, B, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(A, E, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(A, C, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(B, D, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(B, E, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(B, A, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(C, A, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(C, E, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(C, F, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(D, B, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(D, E, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(D, G, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(E, B, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(E, A, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(E, C, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(E, D, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(E, F, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(E, H, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(F, E, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(F, C, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(F, I, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(G, D, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(G, H, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(H, E, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(H, G, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(H, I, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(I, H, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(I, F, drawView, isRetry);

        graph.addNode(A);
        graph.addNode(B);
        graph.addNode(C);
        graph.addNode(D);
        graph.addNode(E);
        graph.addNode(F);
        graph.addNode(G);
        graph.addNode(H);
        graph.addNode(I);

        // Only the first build asks drawView to redraw. On retry, the caller repositions the views
        // right afterwards.
        if (!isRetry)
            drawView.invalidate();
    }

    @Override
    public void paintElements() {
        /*
         * Layout, top to bottom:
         *  V7    V8    V9
         *    V4  V5  V6
         *   V2        V3
         *        V1
         */

        int bodyMiddle = drawView.getWidth() / 2;
        int height = drawView.getHeight();
        // The half-width uses int division. With a 1080 px wide drawView and 100 px spots,
        // bodyMiddle is 540 and offsetX is 490.
        float offsetX = bodyMiddle - v1.getWidth() / 2;
        // The gap is half of offsetX, so the outer columns scale with screen width. With offsetX
        // 490, the gap is 245.
        float horizontalSpacingLeft = offsetX / 2;
        // The spacing is one fifth of the height left after two spot heights, truncated as an int.
        // A 1700 px drawView gives (1700 - 200) / 5 = 300.
        float verticalSpacingY = (height - v1.getHeight() * 2) / 5;


        v1.setX(offsetX);
        // v1 sits 50 px above the bottom edge, at 1700 - 100 - 50 = 1550 in the running example.
        v1.setY(height - v1.getHeight() - 50);

        // v2 and v3 are pushed out by the gap plus one spot width. In the example they land at x
        // 145 and 835, both at y 1250.
        v2.setX(offsetX - horizontalSpacingLeft - v2.getWidth());
        v2.setY(v1.getY() - verticalSpacingY);

        v3.setX(offsetX + horizontalSpacingLeft + v2.getWidth());
        v3.setY(v2.getY());

        v5.setX(offsetX);
        // The middle row sits two spacings above v2, at y 650 in the example.
        v5.setY(v2.getY() - verticalSpacingY * 2);

        // v4 and v6 use a fixed 250 px offset rather than the width-based gap, so with offsetX 490
        // they land at 240 and 740.
        v4.setX(offsetX - 250);
        v4.setY(v5.getY());

        v6.setX(offsetX + 250);
        v6.setY(v5.getY());

        v8.setX(offsetX);
        // The exit row sits two spacings above the middle row, moved down by 25 px, which gives y
        // 75 in the example. v7 and v9 then reuse the x of v2 and v3, so the outer columns line
        // up.
        v8.setY(v4.getY() - verticalSpacingY * 2 + 25);

        v7.setX(v2.getX());
        v7.setY(v8.getY());

        v9.setX(v3.getX());
        v9.setY(v8.getY());

        // Each cop is placed MARGIN_OF_HERO above its exit spot, and the thief is placed the same
        // way above v1.
        cop1.setX(v7.getX());
        cop1.setY(v7.getY() - Constants.MARGIN_OF_HERO);

        cop2.setX(v8.getX());
        cop2.setY(v8.getY() - Constants.MARGIN_OF_HERO);

        cop3.setX(v9.getX());
        cop3.setY(v9.getY() - Constants.MARGIN_OF_HERO);

        theif.setX(v1.getX());
        theif.setY(v1.getY() - Constants.MARGIN_OF_HERO);


    }

    private void setListeners() {
        sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = prefs.edit();
                // Only "SOUND_OFF" turns sound on, and any other stored value turns it off and
                // stops the click sound. The new value is saved under SOUND_PREF with one apply.
                if (checkSound.equals("SOUND_OFF")) {
                    editor.putString("SOUND_PREF", "SOUND_ON");
                    checkSound = "SOUND_ON";
                    sound.setImageResource(R.drawable.sound_on);
                } else {
                    checkSound = "SOUND_OFF";
                    editor.putString("SOUND_PREF", "SOUND_OFF");
                    sound.setImageResource(R.drawable.sound_off);
                    stopClickSound();
                }
                // The player resumes only after sound has just been switched on.
                if (player != null && checkSound.equals("SOUND_ON"))
                    player.start();
                editor.apply();
            }
        });
        // Every cop tap and every spot tap is routed to one of the two shared listeners.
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
    }

    @Override
    public void showWinDialog() {
        ImageView background = (ImageView) winDialog.findViewById(R.id.winImage);
        Animation pulse = AnimationUtils.loadAnimation(this, R.anim.pulse_max);
        background.startAnimation(pulse);
        // The next-button listener is replaced on each win.
        ImageView play = (ImageView) winDialog.findViewById(R.id.nextButton);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping it opens Level3Activity with FLAG_ACTIVITY_CLEAR_TOP and then closes the
                // dialog.
                Intent intent = new Intent(Level2Activity.this, Level3Activity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                winDialog.dismiss();
            }
        });
        winDialog.show();
    }

    @Override
    public void showLooseDialog() {
        ImageView background = (ImageView) looseDialog.findViewById(R.id.looseImage);
        Animation pulse = AnimationUtils.loadAnimation(this, R.anim.pulse_max);
        background.startAnimation(pulse);
        ImageView play = (ImageView) looseDialog.findViewById(R.id.retryButton);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry rebuilds the graph with isRetry true and moves every view back to its
                // start, without restarting the activity.
                initGraph(true);
                paintElements();
                looseDialog.dismiss();
            }
        });
        looseDialog.show();
    }
}
