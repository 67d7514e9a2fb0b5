/*
 * Sets up one level of a graph chase game: ten node images, three cop images and a thief image are
 * looked up from the layout, placed from the measured screen size, and linked into a Graph where
 * V1 holds the thief and V8, V9 and V10 hold the cops and are typed EXIT. onCreate must run init
 * before setListeners, because the listeners attach to the views that init assigns. Play itself
 * goes through the inherited click listeners; this class supplies the layout, the graph, and the
 * win and lose dialogs, where a win opens Level8Activity and a retry rebuilds the graph and
 * repaints positions.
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

public class Level7Activity extends AbstractAcivity {

    /**
     * Node images, matched by id in init; initGraph wraps each one in the Node of the same number
     * and paintElements positions them.
     */
    private ImageView v1, v2, v3, v4,
            v5, v6, v7, v8, v9, v10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // setContentView must come before init, because every findViewById there searches this
        // layout and would return null without it.
        setContentView(R.layout.activity_level7);
        init();
        // setListeners runs after init because it calls setOnClickListener on the fields init
        // fills; swapping the two calls would throw on null views.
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

        // One Animation instance is started on all three cops, so they pulse in step.
        Animation pulse = AnimationUtils.loadAnimation(this, R.anim.pulse_game);
        cop1.startAnimation(pulse);
        cop2.startAnimation(pulse);
        cop3.startAnimation(pulse);

        // requestWindowFeature has to precede setContentView on a Dialog, since the platform
        // rejects feature requests once content is added. Making the dialog non-cancelable stops
        // the back key or an outside touch from closing it, so only its own button does.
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
        // Runs on every creation of this screen, so the stored level is rewritten each time the
        // player enters it.
        saveCurrentLevel();
        initTheifImage();
    }

    private void saveCurrentLevel() {
        SharedPreferences.Editor editPrefs = prefs.edit();
        // The level is stored as the string "7", not an int, so code reading CURRENT_LEVEL_PREF
        // must use getString; apply() writes in the background and reports no failure.
        editPrefs.putString("CURRENT_LEVEL_PREF", "7");
        editPrefs.apply();
    }

    @Override
    public void paintElements() {
        // Reads measured sizes, so this only gives a real layout after the views have been laid
        // out; before that every width and height reads 0 and the computed positions are
        // meaningless.
        int width = drawView.getWidth();
        int height = drawView.getHeight();

        int middleWidth = width / 2;
        int topMiddleWidth = middleWidth - (v1.getWidth() / 2);

        // hGap is the height left after three node heights, split into four gaps with integer
        // division; wGap is a sixth of the width. Example: a 720x1200 view with 100px nodes gives
        // middleWidth 360, topMiddleWidth 310, hGap 225 and wGap 120.
        int hGap = (height - (v1.getHeight() * 3)) / 4;
        float wGap = width / 6f;

        v1.setX(topMiddleWidth);
        // Rows are placed bottom-up: v1 sits 50px above the bottom edge, and each higher row takes
        // its Y from a node just set in the row below, so these statements must keep this order.
        // In the example v1.Y is 1050.
        v1.setY(height - v1.getHeight() - 50);

        v2.setX(topMiddleWidth - (1.3f * wGap));
        // The second row sits 1.2 gaps higher, 1050 − 270 = 780, with v2 and v4 at 1.3·wGap either
        // side of centre, X 154 and 466.
        v2.setY(v1.getY() - (1.2f * hGap));

        v3.setX(topMiddleWidth);
        v3.setY(v1.getY() - (1.2f * hGap));

        v4.setX(topMiddleWidth + (1.3f * wGap));
        v4.setY(v1.getY() - (1.2f * hGap));

        v5.setX(topMiddleWidth - (2.2f * wGap));
        // The third row is 1.3 gaps above the second, 780 − 292.5 = 487.5, and spreads wider at
        // ±2.2·wGap, giving X 46, 310 and 574.
        v5.setY(v2.getY() - (1.3f * hGap));

        v6.setX(topMiddleWidth);
        v6.setY(v2.getY() - (1.3f * hGap));

        v7.setX(topMiddleWidth + (2.2f * wGap));
        v7.setY(v2.getY() - (1.3f * hGap));

        v8.setX(topMiddleWidth - (2.2f * wGap));
        // The top row is 1.4 gaps above the third row, Y 172.5 in the example.
        v8.setY(v5.getY() - (1.4f * hGap));

        v9.setX(topMiddleWidth);
        // v9 alone is lifted by a further node height, to 72.5 in the example, so the middle top
        // node sits above its two neighbours.
        v9.setY(v5.getY() - (1.4f * hGap) - v9.getHeight());

        v10.setX(topMiddleWidth + (2.2f * wGap));
        v10.setY(v5.getY() - (1.4f * hGap));

        // Each cop and the thief are placed over the node they start on, raised by MARGIN_OF_HERO;
        // these start nodes must match the ones initGraph gives them.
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
        // A new Graph and new Nodes are built on every call, which is how a retry puts the thief
        // back on V1 and the cops on V8, V9 and V10.
        graph = new Graph();
        // Only the thief node and the three cop nodes are given a second image, and the cop nodes
        // are the only ones typed EXIT.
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
        // The parent comes first in each call. Every link is listed from both ends, for example n1
        // to n2 here and n2 to n1 below, so a new link needs a call under each of its two nodes to
        // match the rest.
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
        // V6 is linked to eight of the other nine nodes, all but V1, so it joins the thief's side
        // of the board to all three cop nodes.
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
        // Only a false isRetry repaints here; the retry path passes true and repositions through
        // paintElements afterwards.
        if (!isRetry) {
            drawView.invalidate();
        }
    }

    private void setListeners() {
        // Flips between exactly two stored values: any checkSound other than SOUND_OFF counts as
        // on and is switched off.
        sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editPres = prefs.edit();
                if (checkSound.equals("SOUND_OFF")) {
                    editPres.putString("SOUND_PREF", "SOUND_ON");
                    checkSound = "SOUND_ON";
                    sound.setImageResource(R.drawable.sound_on);
                } else {
                    checkSound = "SOUND_OFF";
                    editPres.putString("SOUND_PREF", "SOUND_OFF");
                    sound.setImageResource(R.drawable.sound_off);
                    // Turning sound off also stops any click sound already playing.
                    stopClickSound();
                }
                // player is started only after the toggle, and only when the new state is on and a
                // player exists.
                if (player != null && checkSound.equals("SOUND_ON")) {
                    player.start();
                }
                // A single apply commits whichever SOUND_PREF value the branch put.
                editPres.apply();
            }
        });

        // The cops and all ten nodes share the two inherited listeners; a new node view needs its
        // own line here to react to taps.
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
        // The next button's listener is set again on every call, replacing the earlier one, so
        // repeated wins do not stack handlers.
        ImageView pulseImage = (ImageView) winDialog.findViewById(R.id.winImage);
        Animation pulse = AnimationUtils.loadAnimation(this, R.anim.pulse_max);
        pulseImage.startAnimation(pulse);

        ImageView nextBut = (ImageView) winDialog.findViewById(R.id.nextButton);
        nextBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(Level7Activity.this, Level8Activity.class);
                // FLAG_ACTIVITY_CLEAR_TOP only clears activities above an existing Level8Activity
                // in this task; with none present, a new one starts as usual.
                newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(newIntent);
                winDialog.dismiss();
            }
        });
        winDialog.show();
    }

    @Override
    public void showLooseDialog() {
        // checkShowAd runs before the dialog appears, on every loss.
        checkShowAd();
        ImageView pulseImage = (ImageView) looseDialog.findViewById(R.id.looseImage);
        Animation pulse = AnimationUtils.loadAnimation(this, R.anim.pulse_max);
        pulseImage.startAnimation(pulse);

        ImageView retryBut = (ImageView) looseDialog.findViewById(R.id.retryButton);
        retryBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuild the graph with isRetry true, which skips its invalidate, then
                // paintElements puts the thief and cop images back over their start nodes before
                // the dialog closes.
                initGraph(true);
                paintElements();
                looseDialog.dismiss();
            }
        });
        looseDialog.show();
    }
}
