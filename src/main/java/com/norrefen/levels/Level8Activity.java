/*
 * Builds another ten-node chase level: node, cop and thief images come from activity_level8, are
 * arranged in four rows anchored mostly to the left edge, and are wired into a Graph with the
 * thief on V1 and the cops on the EXIT nodes V8, V9 and V10. onCreate calls init, which also
 * records level 8 as current, before setListeners attaches the inherited listeners to those views.
 * A win calls showAd("REWARD") and then offers Level9Activity; a loss offers a retry that rebuilds
 * the graph and repositions every image.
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

public class Level8Activity extends AbstractAcivity {

    /**
     * Node images, matched by id in init; each becomes the Node of the same number in initGraph
     * and is positioned in paintElements.
     */
    private ImageView v1, v2, v3, v4,
            v5, v6, v7, v8, v9, v10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // The layout must be set before init, because findViewById there only searches the content
        // view.
        setContentView(R.layout.activity_level8);
        init();
        // Listeners are attached only after init has filled every view field, or
        // setOnClickListener would hit null.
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

        // The same Animation object drives all three cops, so their pulses stay in step.
        Animation pulse = AnimationUtils.loadAnimation(this, R.anim.pulse_game);
        cop1.startAnimation(pulse);
        cop2.startAnimation(pulse);
        cop3.startAnimation(pulse);

        // Window features must be requested before setContentView on a Dialog. Non-cancelable
        // dialogs ignore the back key and outside touches, leaving the dialog's button as the only
        // way out.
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
        // Runs on each creation of this screen, rewriting the stored level every time it is
        // entered.
        saveCurrentLevel();
        initTheifImage();
    }

    private void saveCurrentLevel() {
        SharedPreferences.Editor editPrefs = prefs.edit();
        // Saved as the string "8", so readers of CURRENT_LEVEL_PREF must use getString; apply()
        // commits in the background without reporting errors.
        editPrefs.putString("CURRENT_LEVEL_PREF", "8");
        editPrefs.apply();
    }

    @Override
    public void paintElements() {
        // Uses measured sizes, which read 0 until the views have been laid out, so this must run
        // after layout to place anything sensibly.
        int width = drawView.getWidth();
        int height = drawView.getHeight();

        int middleWidth = width / 2;
        int topMiddleWidth = middleWidth - (v1.getWidth() / 2);

        // Same gaps as a centred layout: integer hGap from the height left after three node
        // heights, and a sixth of the width for wGap. Example: 720x1200 with 100px nodes gives
        // topMiddleWidth 310, hGap 225, wGap 120; topMiddleWidth is used only for v9 and v10.
        int hGap = (height - (v1.getHeight() * 3)) / 4;
        float wGap = width / 6f;

        // v1, v2, v5 and v8 form a left column at half a node width from the edge, X 50 in the
        // example, with v1 50px above the bottom at Y 1050.
        v1.setX(v1.getWidth() / 2.0f);
        v1.setY(height - v1.getHeight() - 50);

        v2.setX(v1.getWidth() / 2.0f);
        // Rows are stacked upward from the Y just set on the row below, so their order here
        // matters; the second row is 1.6 gaps up, 1050 − 360 = 690.
        v2.setY(v1.getY() - (1.6f * hGap));

        v3.setX(v1.getWidth() / 2.0f + (1.1f * wGap));
        v3.setY(v1.getY() - (1.6f * hGap));

        // v4 is offset from v3's X that was just set, so v3 must be placed first; in the example
        // v3 is at 182 and v4 at 314.
        v4.setX(v3.getX() + (1.1f * wGap));
        v4.setY(v1.getY() - (1.6f * hGap));

        v5.setX(v1.getWidth() / 2.0f);
        // The third row is 1.5 gaps above the second, Y 352.5 in the example.
        v5.setY(v2.getY() - (1.5f * hGap));

        v6.setX(v1.getWidth() / 2.0f + (1.6f * wGap));
        v6.setY(v2.getY() - (1.5f * hGap));

        // v7 steps 1.6·wGap from v6, giving X 242 and 434 in the example, so v6 must be placed
        // first.
        v7.setX(v6.getX() + (1.6f * wGap));
        v7.setY(v2.getY() - (1.5f * hGap));

        v8.setX(v1.getWidth() / 2.0f);
        // The top row is another 1.5 gaps up, Y 15 in the example.
        v8.setY(v5.getY() - (1.5f * hGap));

        // v9 and v10 switch to the centre-based X, 310 and 574 in the example, while v8 stays in
        // the left column.
        v9.setX(topMiddleWidth);
        v9.setY(v5.getY() - (1.5f * hGap));

        v10.setX(topMiddleWidth + (2.2f * wGap));
        v10.setY(v5.getY() - (1.5f * hGap));

        // Each cop and the thief sit MARGIN_OF_HERO above the node they start on, matching the
        // start nodes set in initGraph.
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
        // Each call builds a fresh Graph and fresh Nodes, so a retry starts from the thief on V1
        // and the cops on V8, V9 and V10.
        graph = new Graph();
        // Only the thief node and the three cop nodes carry a second image; the cop nodes are the
        // only EXIT nodes.
        Node n1 = new Node("V1", "THEIF", "NORMAL", v1, theif);
        Node n2 = new Node("V2", "EMPTY", "NORMAL", v2);
        Node n3 = new Node("V3", "EMPTY", "NORMAL", v3);
        Node n4 = new Node("V4", "EMPTY", "NORMAL", v4);
        Node n5 = new Node("V5", "EMPTY", "NORMAL", v5);
        Node n6 = new Node("V6", "EMPTY", "NORMAL", v6);
        Node n7 = new Node("V7", "EMPTY", "NORMAL", v7);
        Node n8 = new Node("V8", "COP", "EXIT", v8, cop1);
        Node n9 = new Node("V9", "COP", "EXIT", v9, cop2);
        Node n10 = new Node("V10", "COP", "EXIT", v10, cop3);
        //v1 child
        Helper.addChildToNodeAndAddLineForDraw(n1, n2, drawView, isRetry);
        // Each call names the parent first. Every link appears from both ends, for example n1 to
        // n2 here and n2 to n1 below, so a new link needs a matching call under each of its nodes.
        Helper.addChildToNodeAndAddLineForDraw(n1, n3, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(n1, n4, drawView, isRetry);
        //v2 child
        Helper.addChildToNodeAndAddLineForDraw(n2, n5, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(n2, n6, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(n2, n3, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(n2, n1, drawView, isRetry);
        //v3 child
        Helper.addChildToNodeAndAddLineForDraw(n3, n1, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(n3, n2, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(n3, n6, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(n3, n4, drawView, isRetry);
        //v4 child
        Helper.addChildToNodeAndAddLineForDraw(n4, n1, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(n4, n3, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(n4, n6, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(n4, n7, drawView, isRetry);
        //v5 child
        Helper.addChildToNodeAndAddLineForDraw(n5, n8, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(n5, n6, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(n5, n2, drawView, isRetry);
        //v6 child
        Helper.addChildToNodeAndAddLineForDraw(n6, n5, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(n6, n8, drawView, isRetry);
        // V6 links to every other node except V1, so it joins the thief's side to all three cop
        // nodes.
        Helper.addChildToNodeAndAddLineForDraw(n6, n9, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(n6, n10, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(n6, n7, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(n6, n4, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(n6, n3, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(n6, n2, drawView, isRetry);
        //v7 child
        Helper.addChildToNodeAndAddLineForDraw(n7, n4, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(n7, n6, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(n7, n10, drawView, isRetry);
        //v8 child
        Helper.addChildToNodeAndAddLineForDraw(n8, n5, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(n8, n9, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(n8, n6, drawView, isRetry);
        //v9 child
        Helper.addChildToNodeAndAddLineForDraw(n9, n8, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(n9, n10, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(n9, n6, drawView, isRetry);
        //v10 child
        Helper.addChildToNodeAndAddLineForDraw(n10, n9, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(n10, n7, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(n10, n6, drawView, isRetry);
        //adding nodes
        graph.addNode(n1);
        graph.addNode(n2);
        graph.addNode(n3);
        graph.addNode(n4);
        graph.addNode(n5);
        graph.addNode(n6);
        graph.addNode(n7);
        graph.addNode(n8);
        graph.addNode(n9);
        graph.addNode(n10);
        // A false isRetry repaints immediately; retry passes true and relies on paintElements.
        if (!isRetry) {
            drawView.invalidate();
        }
    }

    private void setListeners() {
        sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editPres = prefs.edit();
                // Two stored values only: anything other than SOUND_OFF is treated as on and
                // switched off.
                if (checkSound.equals("SOUND_OFF")) {
                    editPres.putString("SOUND_PREF", "SOUND_ON");
                    checkSound = "SOUND_ON";
                    sound.setImageResource(R.drawable.sound_on);
                } else {
                    checkSound = "SOUND_OFF";
                    editPres.putString("SOUND_PREF", "SOUND_OFF");
                    sound.setImageResource(R.drawable.sound_off);
                    // Switching sound off also stops a click sound already playing.
                    stopClickSound();
                }
                // player starts only when the new state is on and a player exists.
                if (player != null && checkSound.equals("SOUND_ON")) {
                    player.start();
                }
                // One apply commits the SOUND_PREF value chosen by the branch.
                editPres.apply();
            }
        });

        // The cops and all ten nodes share the two inherited listeners; any new node view needs
        // its own line here to react to taps.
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
        // showAd("REWARD") is called before the win dialog is set up and shown.
        showAd("REWARD");
        ImageView pulseImage = (ImageView) winDialog.findViewById(R.id.winImage);
        Animation pulse = AnimationUtils.loadAnimation(this, R.anim.pulse_max);
        pulseImage.startAnimation(pulse);

        ImageView nextBut = (ImageView) winDialog.findViewById(R.id.nextButton);
        // The next button's listener is replaced on every win, so handlers never pile up.
        nextBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(Level8Activity.this, Level9Activity.class);
                // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing Level9Activity in
                // this task, or starts a new one when none exists.
                newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(newIntent);
                winDialog.dismiss();
            }
        });
        winDialog.show();
    }

    @Override
    public void showLooseDialog() {
        // checkShowAd runs on each loss, before the dialog is shown.
        checkShowAd();
        ImageView pulseImage = (ImageView) looseDialog.findViewById(R.id.looseImage);
        Animation pulse = AnimationUtils.loadAnimation(this, R.anim.pulse_max);
        pulseImage.startAnimation(pulse);

        ImageView retryBut = (ImageView) looseDialog.findViewById(R.id.retryButton);
        retryBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry rebuilds the graph with isRetry true, which skips the invalidate, then
                // paintElements returns the thief and cop images to their start nodes before the
                // dialog closes.
                initGraph(true);
                paintElements();
                looseDialog.dismiss();
            }
        });
        looseDialog.show();
    }

}
