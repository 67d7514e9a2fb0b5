/*
 * Runs the first puzzle level as an Android screen. It looks up seven spot views and four piece
 * views and builds a seven-node graph, with the thief node at the bottom and the three cop nodes
 * on the exits. It then places every view relative to the drawing area. onCreate calls init, which
 * fetches the views, starts the cop pulse, builds the win and lose dialogs and stores level "1";
 * it then wires the sound toggle and the tap handlers. The overridden methods read and write
 * fields shared with AbstractAcivity, such as graph, drawView, prefs and the two dialogs. Winning
 * opens Level2Activity, while losing rebuilds and repositions the board in place.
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

public class Level1Activity extends AbstractAcivity {
    /**
     * These are the seven spots that become graph nodes. thiefSpot is the start at the bottom,
     * leftSpot, centerSpot and rightSpot form the middle row, and the three exits form the top row
     * where the cops begin.
     */
    private ImageView thiefSpot, leftSpot, centerSpot, rightSpot, leftExit, centerExit, rightExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_level1);
        // init must run before setListeners, because the views that setListeners attaches handlers
        // to are looked up in init. Setting a handler on a field that is still null would throw a
        // NullPointerException.
        init();
        setListeners();
    }

    private void init() {
        baseInit();

        thiefSpot = (ImageView) findViewById(R.id.a);
        leftSpot = (ImageView) findViewById(R.id.b);
        centerSpot = (ImageView) findViewById(R.id.c);
        rightSpot = (ImageView) findViewById(R.id.d);

        leftExit = (ImageView) findViewById(R.id.e);
        centerExit = (ImageView) findViewById(R.id.f);
        rightExit = (ImageView) findViewById(R.id.g);

        cop1 = (ImageView) findViewById(R.id.cop1);
        cop2 = (ImageView) findViewById(R.id.cop2);
        cop3 = (ImageView) findViewById(R.id.cop3);
        theif = (ImageView) findViewById(R.id.theif);

        // One Animation instance is shared by all three cops, so they pulse in step.
        Animation animationExit = AnimationUtils.loadAnimation(this, R.anim.pulse_game);
        cop1.startAnimation(animationExit);
        cop2.startAnimation(animationExit);
        cop3.startAnimation(animationExit);

        // Both dialogs are built once per activity and reused on every win or loss.
        // setCancelable(false) stops back presses and outside taps from closing them, so the only
        // way out is the button wired in showWinDialog or showLooseDialog.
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
        // The level is stored as the string "1", not an int. apply updates the in-memory
        // preferences at once and writes them to disk in the background.
        editor.putString("CURRENT_LEVEL_PREF", "1");
        editor.apply();
    }

    @Override
    public void paintElements() {
        // Sizes are read from laid-out views, so this gives usable positions only after layout.
        // Before layout, getWidth and getHeight return 0 and every view would stack near the
        // origin.
        int bodyMiddle = drawView.getWidth() / 2;
        int height = drawView.getHeight();
        float offsetX = bodyMiddle - thiefSpot.getWidth() / 2;
        // The expression is evaluated in int arithmetic, so the halving truncates before the float
        // conversion. Example: a 1000 px tall drawView and 100 px spots give (1000 - 200 - 50) / 2
        // = 375, which puts the thief spot at y 850, the middle row at 475 and the exit row at
        // 100.
        float verticalSpacingY = (height - thiefSpot.getHeight() * 2 - 50) / 2;
        // A fixed 250 px gap separates the middle-row spots, whatever the screen width.
        float horizontalSpacingLeft = 250;

        thiefSpot.setX(offsetX);
        thiefSpot.setY(height - thiefSpot.getHeight() - 50);

        centerSpot.setX(offsetX);
        centerSpot.setY(thiefSpot.getY() - verticalSpacingY);

        leftSpot.setX(centerSpot.getX() - horizontalSpacingLeft);
        leftSpot.setY(centerSpot.getY());

        rightSpot.setX(centerSpot.getX() + horizontalSpacingLeft);
        rightSpot.setY(centerSpot.getY());

        centerExit.setX(offsetX);
        centerExit.setY(centerSpot.getY() - verticalSpacingY);

        // The outer exits sit 70 px further out than the outer middle spots, at offsetX minus or
        // plus 320. The center exit shares offsetX with the center column.
        leftExit.setX(offsetX - horizontalSpacingLeft - 70);
        leftExit.setY(centerSpot.getY() - verticalSpacingY);

        rightExit.setX(offsetX + horizontalSpacingLeft + 70);
        rightExit.setY(centerSpot.getY() - verticalSpacingY);

        // Each piece is drawn MARGIN_OF_HERO above its spot, so the thief and the cops sit on
        // their nodes.
        theif.setX(thiefSpot.getX());
        theif.setY(thiefSpot.getY() - Constants.MARGIN_OF_HERO);

        cop1.setX(leftExit.getX());
        cop1.setY(leftExit.getY() - Constants.MARGIN_OF_HERO);

        cop2.setX(centerExit.getX());
        cop2.setY(centerExit.getY() - Constants.MARGIN_OF_HERO);

        cop3.setX(rightExit.getX());
        cop3.setY(rightExit.getY() - Constants.MARGIN_OF_HERO);

    }

    @Override
    public void initGraph(boolean isRetry) {
        // A fresh Graph and fresh Nodes are created on every call, so a retry after a loss starts
        // from the initial arrangement rather than the last board.
        graph = new Graph();
        // Each Node gets an id, an occupant ("THEIF", "EMPTY" or "COP"), a kind ("NORMAL" or
        // "EXIT"), its spot view and, for occupied nodes, the piece view standing on it.
        Node A = new Node("A", "THEIF", "NORMAL", thiefSpot, theif);
        Node B = new Node("B", "EMPTY", "NORMAL", leftSpot);
        Node C = new Node("C", "EMPTY", "NORMAL", centerSpot);
        Node D = new Node("D", "EMPTY", "NORMAL", rightSpot);
        Node E = new Node("E", "COP", "EXIT", leftExit, cop1);
        Node F = new Node("F", "COP", "EXIT", centerExit, cop2);
        Node G = new Node("G", "COP", "EXIT", rightExit, cop3);

        // Every adjacency is listed once from each end, for example A to B here and B to A below.
        // A links to the three middle spots. Each middle spot links to its row neighbours and to
        // the exit above it, and neighbouring exits link to each other.
        Helper.addChildToNodeAndAddLineForDraw(A, B, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(A, C, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(A, D, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(B, E, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(B, C, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(B, A, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(C, B, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(C, F, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(C, A, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(C, D, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(D, A, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(D, C, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(D, G, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(E, F, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(E, B, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(F, E, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(F, C, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(F, G, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(G, F, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(G, D, drawView, isRetry);

        graph.addNode(A);
        graph.addNode(B);
        graph.addNode(C);
        graph.addNode(D);
        graph.addNode(E);
        graph.addNode(F);
        graph.addNode(G);
        // Only the first build invalidates drawView. The retry path from showLooseDialog passes
        // true both here and to every Helper call above.
        if (!isRetry)
            drawView.invalidate();
    }

    private void setListeners() {
        // The sound button flips checkSound between "SOUND_ON" and "SOUND_OFF" and stores the new
        // value under SOUND_PREF.
        sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = prefs.edit();
                // Only "SOUND_OFF" switches sound on. Any other value takes the else branch, which
                // switches sound off and stops the click sound.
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
                // player starts only when it exists and sound has just been switched on.
                if (player != null && checkSound.equals("SOUND_ON"))
                    player.start();
                // A single apply covers both branches, because each branch puts SOUND_PREF on the
                // same editor.
                editor.apply();
            }
        });
        // All cops share clickCopListener and all seven spots share clickElementListener, so every
        // cop tap and every spot tap goes to one common handler.
        cop1.setOnClickListener(clickCopListener);
        cop2.setOnClickListener(clickCopListener);
        cop3.setOnClickListener(clickCopListener);

        thiefSpot.setOnClickListener(clickElementListener);
        leftSpot.setOnClickListener(clickElementListener);
        centerSpot.setOnClickListener(clickElementListener);
        rightSpot.setOnClickListener(clickElementListener);
        leftExit.setOnClickListener(clickElementListener);
        centerExit.setOnClickListener(clickElementListener);
        rightExit.setOnClickListener(clickElementListener);
    }

    @Override
    public void showWinDialog() {
        ImageView background = (ImageView) winDialog.findViewById(R.id.winImage);
        Animation pulse = AnimationUtils.loadAnimation(this, R.anim.pulse_max);
        background.startAnimation(pulse);
        // The click listener is set again on every call, replacing the one from any earlier win.
        ImageView play = (ImageView) winDialog.findViewById(R.id.nextButton);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing Level2Activity
                // in the task, if there is one. The dialog is dismissed after the start call.
                Intent intent = new Intent(Level1Activity.this, Level2Activity.class);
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
                // Retry rebuilds the graph with isRetry true and then moves every spot and piece
                // back to its starting place, reusing this activity instead of restarting it.
                initGraph(true);
                paintElements();
                looseDialog.dismiss();
            }
        });
        looseDialog.show();
    }
}
