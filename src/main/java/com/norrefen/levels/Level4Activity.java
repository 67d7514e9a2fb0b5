/*
 * Sets up the fourth board of the same chase game: a theif on the bottom spot, three cops on the
 * top row, and ten spots in total. onCreate inflates the layout, init binds views, builds the win
 * and lose dialogs and saves level 4, and setListeners wires the sound toggle and the shared tap
 * handlers. paintElements places each view from drawView's measured size using different row gaps
 * and spreads than level 3. initGraph builds a denser graph in which V6 links to every spot except
 * V1. Winning opens Level5Activity, and losing offers a retry that rebuilds the graph and
 * repaints.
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

public class Level4Activity extends AbstractAcivity {
    /**
     * The ten board spots: v1 at the bottom, then rows v2–v4, v5–v7 and v8–v10 placed higher by
     * paintElements, with v8–v10 holding the cops.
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
        // Fades the screen in and out in place of the default window transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // The layout has to be set first so that findViewById in init can find the views.
        setContentView(R.layout.activity_level4);
        // setListeners depends on the fields init fills; swapping the two calls would attach
        // listeners to null views.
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
        // The three cops share one Animation instance, so their pulses stay in step.
        Animation pulseGame = AnimationUtils.loadAnimation(this, R.anim.pulse_game);
        cop1.startAnimation(pulseGame);
        cop2.startAnimation(pulseGame);
        cop3.startAnimation(pulseGame);
        winDialog = new Dialog(this);
        // The window feature must be requested before setContentView, or Android throws. The
        // transparent drawable removes the default dialog frame.
        winDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        winDialog.setContentView(R.layout.win_layout);
        winDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps cannot close the dialog; it is dismissed from the button
        // handlers set when it is shown.
        winDialog.setCancelable(false);
        looseDialog = new Dialog(this);
        looseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        looseDialog.setContentView(R.layout.loose_layout);
        looseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        looseDialog.setCancelable(false);

        // Overwrites the saved level each time this screen is created.
        saveCurrentLevel();
        initTheifImage();
    }

    private void saveCurrentLevel() {
        SharedPreferences.Editor editor = prefs.edit();
        // Stored as the string "4" under the same key that level 3 uses, so the latest screen
        // opened wins.
        editor.putString("CURRENT_LEVEL_PREF", "4");
        // apply returns at once and writes to disk in the background.
        editor.apply();
    }

    @Override
    public void paintElements() {
        // Both sizes are zero before layout, so these positions are only correct after drawView
        // and v1 have been measured.
        int width = drawView.getWidth();
        int height = drawView.getHeight();

        // xS and yS use integer division. Example with drawView 1080x1800 and 100 px spots: xS =
        // 490, yS = (1800 - 300) / 4 = 375, and xS2 = 180.
        float xS = width / 2 - v1.getWidth() / 2;
        float yS = (height - v1.getHeight() * 3) / 4;
        float xS2 = width / 6.0F;

        v1.setX(xS);
        // v1 is 50 px above the bottom: 1800 - 100 - 50 = 1650.
        v1.setY(height - v1.getHeight() - 50);

        // The first two row gaps are 1.4 times yS. Example: ysf = 1650 - 525 = 1125, v2 x = 490 -
        // 270 = 220 and v4 x = 760.
        float ysf = v1.getY() - yS * 1.4F;
        v2.setX(xS - xS2 * 1.5F);
        v2.setY(ysf);
        v3.setX(xS);
        v3.setY(ysf);
        v4.setX(xS2 * 1.5F + xS);
        v4.setY(ysf);

        // Example: ysf = 1125 - 525 = 600, v5 x = 490 - 378 = 112 and v7 x = 868.
        ysf = v2.getY() - yS * 1.4F;
        v5.setX(xS - xS2 * 2.1F);
        v5.setY(ysf);
        v6.setX(xS);
        v6.setY(ysf);
        v7.setX(xS2 * 2.1F + xS);
        v7.setY(ysf);

        // The top gap is smaller, at 1.1 times yS: 600 - 412.5 = 187.5. The row reuses the 2.1
        // spread, so v8 and v10 sit straight above v5 and v7.
        ysf = v5.getY() - yS * 1.1F;
        v8.setX(xS - xS2 * 2.1F);
        v8.setY(ysf);
        v9.setX(xS);
        v9.setY(ysf);
        v10.setX(xS2 * 2.1F + xS);
        v10.setY(ysf);

        // Each piece sits MARGIN_OF_HERO above its spot: cops on v8–v10 and the theif on v1, the
        // same spots initGraph gives them.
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
        // Replacing graph on each call drops the nodes and occupants of any earlier round from
        // this field.
        graph = new Graph();

        // The argument order is id, one of THEIF, COP or EMPTY, NORMAL or EXIT, the spot view, and
        // for occupied spots the piece view. The three EXIT nodes V8–V10 start with cops.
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
        // Links are written from both ends, so the 38 calls form 19 two-way links. Adding or
        // removing a link takes a call on each side.
        Helper.addChildToNodeAndAddLineForDraw(nV1, nV3, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(nV1, nV4, drawView, isRetry);

        // connect v2 with
        Helper.addChildToNodeAndAddLineForDraw(nV2, nV5, drawView, isRetry);
        // Unlike level 3, V2 and V4 also link up to V6.
        Helper.addChildToNodeAndAddLineForDraw(nV2, nV6, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(nV2, nV3, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(nV2, nV1, drawView, isRetry);

        // connect v3 with
        Helper.addChildToNodeAndAddLineForDraw(nV3, nV1, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(nV3, nV2, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(nV3, nV6, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(nV3, nV4, drawView, isRetry);

        // connect v4 with
        Helper.addChildToNodeAndAddLineForDraw(nV4, nV1, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(nV4, nV3, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(nV4, nV6, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(nV4, nV7, drawView, isRetry);


        // connect v5 with
        Helper.addChildToNodeAndAddLineForDraw(nV5, nV8, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(nV5, nV6, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(nV5, nV2, drawView, isRetry);

        // connect v6 with
        Helper.addChildToNodeAndAddLineForDraw(nV6, nV5, drawView, isRetry);
        // V6 is the hub: it links to V2, V3, V4, V5, V7, V8, V9 and V10, which is every spot but
        // V1 and itself.
        Helper.addChildToNodeAndAddLineForDraw(nV6, nV8, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(nV6, nV9, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(nV6, nV10, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(nV6, nV7, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(nV6, nV4, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(nV6, nV3, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(nV6, nV2, drawView, isRetry);

        // connect v7 with
        Helper.addChildToNodeAndAddLineForDraw(nV7, nV4, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(nV7, nV6, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(nV7, nV10, drawView, isRetry);

        // connect v8 with
        Helper.addChildToNodeAndAddLineForDraw(nV8, nV5, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(nV8, nV9, drawView, isRetry);
        // Each exit node V8, V9 and V10 also has a direct link to V6.
        Helper.addChildToNodeAndAddLineForDraw(nV8, nV6, drawView, isRetry);

        // connect v9 with
        Helper.addChildToNodeAndAddLineForDraw(nV9, nV8, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(nV9, nV10, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(nV9, nV6, drawView, isRetry);


        // connect v10 with
        Helper.addChildToNodeAndAddLineForDraw(nV10, nV9, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(nV10, nV7, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(nV10, nV6, drawView, isRetry);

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

        // When isRetry is true (retry), no invalidate happens here. The retry handler repaints
        // afterwards.
        if (!isRetry) {
            drawView.invalidate();
        }

    }

    private void setListeners() {
        sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips checkSound, saves it under SOUND_PREF and swaps the icon. Any value other
                // than SOUND_OFF is treated as on and switched off.
                SharedPreferences.Editor editor = prefs.edit();
                if (checkSound.equals("SOUND_OFF")) {
                    editor.putString("SOUND_PREF", "SOUND_ON");
                    checkSound = "SOUND_ON";
                    sound.setImageResource(R.drawable.sound_on);
                } else {
                    checkSound = "SOUND_OFF";
                    editor.putString("SOUND_PREF", "SOUND_OFF");
                    sound.setImageResource(R.drawable.sound_off);
                    // stopClickSound runs only on the switch to off.
                    stopClickSound();
                }
                // player is started only if one exists and sound is now SOUND_ON.
                if (player != null) {
                    if (checkSound.equals("SOUND_ON")) {
                        player.start();
                    }
                }
                editor.apply();
            }
        });
        // A single listener instance handles all three cops and another handles all ten spots, so
        // each one distinguishes clicks only by the View it receives.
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
        // No ad is requested before this win dialog, unlike level 3.
        ImageView imageView = winDialog.findViewById(R.id.winImage);
        imageView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.pulse_max));
        ImageView nextButton = winDialog.findViewById(R.id.nextButton);
        // Setting the listener on every show replaces the previous one rather than adding to it.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Level4Activity.this, Level5Activity.class);
                // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above Level5Activity if it is
                // already in the task, instead of stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                winDialog.dismiss();
            }
        });
        winDialog.show();
    }

    @Override
    public void showLooseDialog() {
        // checkShowAd runs before the lose dialog appears.
        checkShowAd();
        ImageView imageView = looseDialog.findViewById(R.id.looseImage);
        imageView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.pulse_max));
        ImageView retryButton = looseDialog.findViewById(R.id.retryButton);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isRetry true rebuilds every node with its starting occupant, and paintElements
                // then returns the theif to v1 and the cops to v8–v10.
                initGraph(true);
                paintElements();
                looseDialog.dismiss();
            }
        });
        looseDialog.show();
    }
}
