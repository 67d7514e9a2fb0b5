/*
 * Runs one level of a chase game on a board of ten tappable positions. Laying out the positions,
 * building the graph and wiring the taps are kept separate. At startup the activity records level
 * 5 as current, animates the three cop images and prepares two non-cancelable dialogs.
 * paintElements stacks the positions in four rows with the thief at the bottom and the cops at the
 * top. initGraph links them in both directions. The retry button rebuilds the graph and repaints,
 * and the next button opens Level6Activity.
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

public class Level5Activity extends AbstractAcivity{

    /**
     * One view per board position; initGraph pairs v1 with the thief, v8 to v10 with the cops, and
     * the rest as empty positions.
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
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // The layout must be set before init, since every findViewById there reads from it.
        setContentView(R.layout.activity_level5);

        init();
        setListeners();
    }

    private void init(){
        // baseInit comes first because prefs, sound, drawView and the dialog fields are never
        // assigned in this class, and saveCurrentLevel and setListeners read them.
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
        // A single Animation instance is shared by all three cops, so they pulse in step.
        Animation anima = AnimationUtils.loadAnimation(this, R.anim.pulse_game);
        cop1.startAnimation(anima);
        cop2.startAnimation(anima);
        cop3.startAnimation(anima);

        winDialog = new Dialog(Level5Activity.this);
        // requestWindowFeature has to precede setContentView on a Dialog, or Android rejects it.
        winDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        winDialog.setContentView(R.layout.win_layout);
        winDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With cancel off, back or an outside tap cannot close the dialog; only its buttons do.
        winDialog.setCancelable(false);

        looseDialog = new Dialog(Level5Activity.this);
        looseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        looseDialog.setContentView(R.layout.loose_layout);
        looseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        looseDialog.setCancelable(false);
        saveCurrentLevel();
        initTheifImage();
    }

    private void saveCurrentLevel(){
        SharedPreferences.Editor editor = prefs.edit();
        // Stored as the string "5" under CURRENT_LEVEL_PREF; apply writes in the background
        // without blocking.
        editor.putString("CURRENT_LEVEL_PREF", "5");
        editor.apply();
    }

    @Override
    public void paintElements() {
        // Positions come from measured sizes, so before layout these are zero and every row
        // collapses toward the top.
        int width = drawView.getWidth() ;
        int height = drawView.getHeight() ;
        float shiftWidth = 1.4f;
        float shiftHeight = 1.2f;
        float theifShift = Constants.MARGIN_OF_HERO;
        // The integer halves are divided before conversion to float. For example, width 1080 and
        // view size 120 give axisX 480, axisY (1920 - 360) / 4 = 390 at height 1920, and
        // elementWidth 180.
        float axisX = width / 2 - v1.getWidth() / 2;
        float axisY = (height - v1.getHeight() * 3) / 4;
        float elementWidth = width / 6.0f;

        v1.setX(axisX);
        // The bottom row is v1 alone, 50 px above the bottom edge: 1920 - 120 - 50 = 1750 in the
        // example.
        v1.setY(height - v1.getHeight() - 50);
        // Each row sits a fixed step above the last. Here it is 390 * 1.4 = 546, so row two is at
        // y 1204, with v2 at 84 and v4 at 876.
        float y = v1.getY() - axisY * shiftWidth;
        v2.setX(axisX - elementWidth * 2.2f);
        v2.setY(y);
        v3.setX(axisX);
        v3.setY(y);
        v4.setX(axisX + elementWidth * 2.2f);
        v4.setY(y);
        y = v2.getY() - axisY * shiftWidth;
        // The middle row is narrower (1.3 instead of 2.2 element widths): v5 at 246 and v7 at 714
        // in the example, at y 658.
        v5.setX(axisX - elementWidth * 1.3f);
        v5.setY(y);
        v6.setX(axisX);
        v6.setY(y);
        v7.setX(axisX + elementWidth * 1.3f);
        v7.setY(y);
        // The top row uses the smaller 1.2 step, 468 px, giving y 190 for v8 to v10.
        y = v5.getY() - axisY * shiftHeight;
        v8.setX(axisX - elementWidth * 2.2f);
        v8.setY(y);
        v9.setX(axisX);
        v9.setY(y);
        v10.setX(axisX + elementWidth * 2.2f);
        v10.setY(y);
        // Cops and thief take their node's x and sit MARGIN_OF_HERO above it, so they must be
        // placed after the nodes.
        cop1.setX(v8.getX());
        cop1.setY(v8.getY()-theifShift);
        cop2.setX(v9.getX());
        cop2.setY(v9.getY()-theifShift);
        cop3.setX(v10.getX());
        cop3.setY(v10.getY()-theifShift);
        theif.setX(v1.getX());
        theif.setY(v1.getY()-theifShift);
    }

    @Override
    public void initGraph(boolean isRetry){
// create graph
        graph = new Graph();
// add nodes
        Node node1 = new Node("V1", "THEIF", "NORMAL", v1, theif);
        Node node2 = new Node("V2", "EMPTY", "NORMAL", v2);
        Node node3 = new Node("V3", "EMPTY", "NORMAL", v3);
        Node node4 = new Node("V4", "EMPTY", "NORMAL", v4);
        Node node5 = new Node("V5", "EMPTY", "NORMAL", v5);
        Node node6 = new Node("V6", "EMPTY", "NORMAL", v6);
        Node node7 = new Node("V7", "EMPTY", "NORMAL", v7);
        Node node8 = new Node("V8", "COP", "EXIT", v8, cop1);
        Node node9 = new Node("V9", "COP", "EXIT", v9, cop2);
        Node node10 = new Node("V10", "COP", "EXIT", v10, cop3);

// add children to nodes
        Helper.addChildToNodeAndAddLineForDraw(node1, node2, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(node1, node3, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(node1, node4, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(node2, node5, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(node2, node6, drawView, isRetry);

        Helper.addChildToNodeAndAddLineForDraw(node2, node3, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(node2, node1, drawView, isRetry);

        Helper.addChildToNodeAndAddLineForDraw(node3, node1, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(node3, node2, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(node3, node6, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(node3, node4, drawView, isRetry);

        Helper.addChildToNodeAndAddLineForDraw(node4, node1, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(node4, node3, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(node4, node6, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(node4, node7, drawView, isRetry);

        Helper.addChildToNodeAndAddLineForDraw(node5, node8, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(node5, node6, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(node5, node2, drawView, isRetry);

        Helper.addChildToNodeAndAddLineForDraw(node6, node5, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(node6, node8, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(node6, node9, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(node6, node10, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(node6, node7, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(node6, node4, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(node6, node3, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(node6, node2, drawView, isRetry);

        Helper.addChildToNodeAndAddLineForDraw(node7, node4, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(node7, node6, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(node7, node10, drawView, isRetry);

        Helper.addChildToNodeAndAddLineForDraw(node8, node5, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(node8, node9, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(node8, node6, drawView, isRetry);

        Helper.addChildToNodeAndAddLineForDraw(node9, node8, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(node9, node10, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(node9, node6, drawView, isRetry);

        Helper.addChildToNodeAndAddLineForDraw(node10, node9, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(node10, node7, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(node10, node6, drawView, isRetry);

// add nodes to graph
        graph.addNode(node1);
        graph.addNode(node2);
        graph.addNode(node3);
        graph.addNode(node4);
        graph.addNode(node5);
        graph.addNode(node6);
        graph.addNode(node7);
        graph.addNode(node8);
        graph.addNode(node9);
        graph.addNode(node10);
        // Only a build with isRetry false asks drawView to redraw here.
        if(!isRetry){
            drawView.invalidate();
        }
    }

    private void setListeners(){
        // The click flips sound between on and off. Any stored value other than "SOUND_OFF" counts
        // as on, so a click turns it off.
        sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = prefs.edit();
                if(checkSound.equals("SOUND_OFF")){
                    editor.putString("SOUND_PREF", "SOUND_ON");
                    checkSound = "SOUND_ON";
                    sound.setImageResource(R.drawable.sound_on);
                }else{
                    checkSound = "SOUND_OFF";
                    editor.putString("SOUND_PREF", "SOUND_OFF");
                    sound.setImageResource(R.drawable.sound_off);
                    // Turning sound off also stops any click sound in progress.
                    stopClickSound();
                }
                // player restarts only after switching on, and only if it exists.
                if(player != null && checkSound.equals("SOUND_ON")) player.start();
                editor.apply();
            }
        });
        // The cop and element listeners are inherited and shared by all cop views and all element
        // views.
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
    public void showWinDialog(){
        // Only this level's win dialog requests the "REWARD" ad before showing.
        showAd("REWARD");
        ImageView winImg = winDialog.findViewById(R.id.winImage);
        Animation anima = AnimationUtils.loadAnimation(this, R.anim.pulse_max);
        winImg.startAnimation(anima);
        // The listener is replaced on every show, so repeated wins never stack handlers.
        winDialog.findViewById(R.id.nextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Level5Activity.this, Level6Activity.class);
                // CLEAR_TOP removes activities above Level6Activity if one is already in the back
                // stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                winDialog.dismiss();
            }
        });
        winDialog.show();
    }

    @Override
    public void showLooseDialog(){
        checkShowAd();
        ImageView looseImg = looseDialog.findViewById(R.id.looseImage);
        Animation anima = AnimationUtils.loadAnimation(this, R.anim.pulse_max);
        looseImg.startAnimation(anima);
        looseDialog.findViewById(R.id.retryButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry rebuilds the graph with isRetry true and then repositions every view
                // before closing the dialog.
                initGraph(true);
                paintElements();
                looseDialog.dismiss();
            }
        });
        looseDialog.show();
    }
}
