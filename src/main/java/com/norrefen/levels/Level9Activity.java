/*
 * Level 9 screen of a cops-and-thief game played on ten vertex images arranged in four rows.
 * onCreate runs init, which finds the views, starts the cop pulse, builds both dialogs and stores
 * "9" as the current level, and then setListeners, which needs those views. paintElements
 * positions vertices and pieces from the measured size of drawView. initGraph rebuilds the
 * adjacency graph and registers its connecting lines. State such as graph, drawView, prefs, the
 * dialogs and the piece images comes from the superclass. The retry button reruns initGraph(true)
 * and then paintElements to restore the starting position.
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

public class Level9Activity extends AbstractAcivity {

    /**
     * Vertex images: v1 is the bottom row, v2–v4 and v5–v7 are the middle rows, and v8–v10 form
     * the top row where the cops start.
     */
    private ImageView v1, v2, v3, v4, v5, v6, v7, v8, v9, v10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_level9);
        // init must run before setListeners, because the listeners are attached to views that init
        // looks up.
        init();
        setListeners();
    }

    private void init() {
        baseInit();
        v1 = findViewById(R.id.v1);
        v2 = findViewById(R.id.v2);
        v3 = findViewById(R.id.v3);
        v4 = findViewById(R.id.v4);
        v5 = findViewById(R.id.v5);
        v6 = findViewById(R.id.v6);
        v7 = findViewById(R.id.v7);
        v8 = findViewById(R.id.v8);
        v9 = findViewById(R.id.v9);
        v10 = findViewById(R.id.v10);
        cop1 = findViewById(R.id.cop1);
        cop2 = findViewById(R.id.cop2);
        cop3 = findViewById(R.id.cop3);
        theif = findViewById(R.id.theif);
        // One Animation instance is shared by all three cops, so they pulse together.
        Animation pulse = AnimationUtils.loadAnimation(this, R.anim.pulse_game);
        cop1.startAnimation(pulse);
        cop2.startAnimation(pulse);
        cop3.startAnimation(pulse);

        winDialog = new Dialog(this);
        winDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        winDialog.setContentView(R.layout.win_layout);
        winDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog cannot be cancelled, so the player must leave it through its next or retry
        // button.
        winDialog.setCancelable(false);

        looseDialog = new Dialog(this);
        looseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        looseDialog.setContentView(R.layout.loose_layout);
        looseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        looseDialog.setCancelable(false);
        // The current level is stored on every creation, and apply writes it asynchronously.
        saveCurrentLevel();
        initTheifImage();

    }



    private void saveCurrentLevel() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("CURRENT_LEVEL_PREF", "9");
        editor.apply();
    }

    @Override
    public void paintElements() {
        // These sizes are zero until the views have been laid out, and then every position below
        // collapses, so this only gives a usable layout after measurement.
        int width = drawView.getWidth();
        int height = drawView.getHeight();
        // base value
        float xVmid = width / 2 - v1.getWidth() / 2;
        // The parentheses hold int arithmetic. For height 1920 and vertex height 100, unitY =
        // (1920 - 300) / 4 = 405.
        float unitY = ((height - v1.getHeight() * 3) / 4);
        // For width 1080, unitX = 180.
        float unitX = width / 6f;

        // PAINT v1
        v1.setX(xVmid);
        // The bottom vertex sits 50 px above the bottom edge, so y = 1920 - 100 - 50 = 1770 in the
        // example.
        v1.setY(height - v1.getHeight() - 50);

        // PAINT 2,3,4
        float y2Level = v1.getY() - unitY * 1.2f;
        // The rows climb with growing gaps of 1.2, 1.3 and 1.4 unitY, giving y2 = 1770 - 486 =
        // 1284. A side offset of 1.3 unitX = 234 puts v2 at x 256 and v4 at x 724.
        v2.setX(xVmid - unitX * 1.3f);
        v2.setY(y2Level);

        v3.setX(xVmid);
        v3.setY(y2Level);

        v4.setX(xVmid + unitX * 1.3f);
        v4.setY(y2Level);

        // PAINT 5,6,7
        float y3Level = v2.getY() - unitY * 1.3f;
        // The middle row spreads wider, at ±2.4 unitX = 432, so v5 is at x 58 and v7 at x 922,
        // with y3 = 1284 - 526.5 = 757.5.
        v5.setX(xVmid - unitX * 2.4f);
        v5.setY(y3Level);

        v6.setX(xVmid);
        v6.setY(y3Level);

        v7.setX(xVmid + unitX * 2.4f);
        v7.setY(y3Level);

        // PAINT 8,9,10
        float y4Level = v5.getY() - unitY * 1.4f;
        v8.setX(xVmid - unitX * 1.3f);
        v8.setY(y4Level);

        v9.setX(xVmid);
        // v9 is lifted 1.5 of its own height above the top row (y4 = 757.5 - 567 = 190.5), for
        // example to 40.5 with height 100.
        v9.setY(y4Level - v9.getHeight() * 1.5f);

        v10.setX(xVmid + unitX * 1.3f);
        v10.setY(y4Level);

        // The cops are placed from the vertex coordinates set above, so this block must run after
        // the vertices are positioned.
        cop1.setX(v8.getX());
        cop1.setY(v8.getY() - Constants.MARGIN_OF_HERO);
        cop2.setX(v9.getX());
        cop2.setY(v9.getY() - Constants.MARGIN_OF_HERO);
        cop3.setX(v10.getX());
        cop3.setY(v10.getY() - Constants.MARGIN_OF_HERO);

        // The thief always starts over v1.
        theif.setX(v1.getX());
        theif.setY(v1.getY() - Constants.MARGIN_OF_HERO);
    }

    @Override
    public void initGraph(boolean isRetry) {
        // A new Graph is built on each call, so a retry discards all moves from the previous
        // attempt. v1 holds the thief, and v8–v10 each hold a cop and are of type "EXIT".
        graph = new Graph();
        Node v1Node = new Node("V1", "THEIF", "NORMAL", v1, theif);
        Node v2Node = new Node("V2", "EMPTY", "NORMAL", v2);
        Node v3Node = new Node("V3", "EMPTY", "NORMAL", v3);
        Node v4Node = new Node("V4", "EMPTY", "NORMAL", v4);
        Node v5Node = new Node("V5", "EMPTY", "NORMAL", v5);
        Node v6Node = new Node("V6", "EMPTY", "NORMAL", v6);
        Node v7Node = new Node("V7", "EMPTY", "NORMAL", v7);
        Node v8Node = new Node("V8", "COP", "EXIT", v8, cop1);
        Node v9Node = new Node("V9", "COP", "EXIT", v9, cop2);
        Node v10Node = new Node("V10", "COP", "EXIT", v10, cop3);

        // Add children to nodes
        Helper.addChildToNodeAndAddLineForDraw(v1Node, v2Node, drawView, isRetry);
        // Every adjacency is listed from both ends, for example v1→v2 here and v2→v1 further down.
        // Removing one side leaves that move possible in one direction only.
        Helper.addChildToNodeAndAddLineForDraw(v1Node, v3Node, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(v1Node, v4Node, drawView, isRetry);

        Helper.addChildToNodeAndAddLineForDraw(v2Node, v5Node, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(v2Node, v6Node, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(v2Node, v3Node, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(v2Node, v1Node, drawView, isRetry);

        Helper.addChildToNodeAndAddLineForDraw(v3Node, v1Node, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(v3Node, v2Node, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(v3Node, v6Node, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(v3Node, v4Node, drawView, isRetry);

        Helper.addChildToNodeAndAddLineForDraw(v4Node, v1Node, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(v4Node, v3Node, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(v4Node, v6Node, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(v4Node, v7Node, drawView, isRetry);

        Helper.addChildToNodeAndAddLineForDraw(v5Node, v8Node, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(v5Node, v6Node, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(v5Node, v2Node, drawView, isRetry);

        Helper.addChildToNodeAndAddLineForDraw(v6Node, v5Node, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(v6Node, v8Node, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(v6Node, v9Node, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(v6Node, v10Node, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(v6Node, v7Node, drawView, isRetry);
        // v6 is the hub with eight neighbours, and it touches all three cop vertices directly.
        Helper.addChildToNodeAndAddLineForDraw(v6Node, v4Node, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(v6Node, v3Node, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(v6Node, v2Node, drawView, isRetry);

        Helper.addChildToNodeAndAddLineForDraw(v7Node, v4Node, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(v7Node, v6Node, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(v7Node, v10Node, drawView, isRetry);

        Helper.addChildToNodeAndAddLineForDraw(v8Node, v5Node, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(v8Node, v9Node, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(v8Node, v6Node, drawView, isRetry);

        Helper.addChildToNodeAndAddLineForDraw(v9Node, v8Node, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(v9Node, v10Node, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(v9Node, v6Node, drawView, isRetry);

        Helper.addChildToNodeAndAddLineForDraw(v10Node, v9Node, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(v10Node, v7Node, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(v10Node, v6Node, drawView, isRetry);

        // Add nodes to graph
        graph.addNode(v1Node);
        graph.addNode(v2Node);
        graph.addNode(v3Node);
        graph.addNode(v4Node);
        graph.addNode(v5Node);
        graph.addNode(v6Node);
        graph.addNode(v7Node);
        graph.addNode(v8Node);
        graph.addNode(v9Node);
        graph.addNode(v10Node);

        // A redraw of the line view is requested only on the first build. The same isRetry flag is
        // also passed to every Helper call above.
        if (!isRetry) {
            drawView.invalidate();
        }
    }

    private void setListeners() {

        // The sound toggle flips checkSound and SOUND_PREF. Turning sound off also stops the click
        // sound.
        sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = prefs.edit();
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
                // After the flip, checkSound is "SOUND_ON" only when sound was just enabled, so
                // player restarts only then and only if it exists.
                if (player != null && checkSound.equals("SOUND_ON"))
                    player.start();
                // A single apply covers both branches.
                editor.apply();
            }
        });

        // All cops share one listener and all vertices share another, both defined outside this
        // class.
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
        ImageView win = winDialog.findViewById(R.id.winImage);
        Animation pulse_max = AnimationUtils.loadAnimation(this, R.anim.pulse_max);
        win.startAnimation(pulse_max);
        ImageView next = winDialog.findViewById(R.id.nextButton);
        // setOnClickListener replaces the previous handler, so showing the dialog again does not
        // stack handlers.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Level9Activity.this, Level10Activity.class);
                // CLEAR_TOP finishes any activities above an existing Level10 instance instead of
                // adding another one on top of them.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                winDialog.dismiss();
            }
        });
        winDialog.show();
    }

    @Override
    public void showLooseDialog() {
        // The ad check runs before the lose dialog is shown.
        checkShowAd();
        ImageView loose = looseDialog.findViewById(R.id.looseImage);
        Animation pulse_max = AnimationUtils.loadAnimation(this, R.anim.pulse_max);
        loose.startAnimation(pulse_max);
        ImageView retry = looseDialog.findViewById(R.id.retryButton);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The graph is rebuilt first and the pieces are repositioned afterwards, so the
                // cop and thief images return to the vertices of the fresh graph.
                initGraph(true);
                paintElements();
                looseDialog.dismiss();
            }
        });
        looseDialog.show();
    }
}
