/*
 * First level: five nodes V1 to V5 joined in a ring, two cops starting on the exit nodes V4 and
 * V5, and the thief on V3. onCreate sets the layout, then init runs the shared baseInit and looks
 * up this level's views, and setListeners attaches the base click listeners and a sound toggle.
 * The base class later calls paintElements and initGraph once sizes are known. The lose dialog's
 * retry rebuilds the graph and puts the pieces back, while the win dialog opens Level1Activity.
 */
package com.norrefen.levels;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.norrefen.R;
import com.norrefen.data.Constants;
import com.norrefen.data.Graph;
import com.norrefen.data.Helper;
import com.norrefen.data.Node;

public class Level0Activity extends AbstractAcivity {

    /**
     * Node images, one per graph node V1 to V5, positioned by paintElements.
     */
    private ImageView v1;
    private ImageView v2;
    private ImageView v3;
    private ImageView v4;
    private ImageView v5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_level0);
        // init must come before setListeners, which attaches baseInit's listeners to the views
        // init finds.
        init();
        setListeners();
    }

    private void init(){
        // Runs first because it creates prefs, the sound view and the listeners used below.
        baseInit();
        v1 = findViewById(R.id.v1);
        v2 = findViewById(R.id.v2);
        v3 = findViewById(R.id.v3);
        v4 = findViewById(R.id.v4);
        v5 = findViewById(R.id.v5);
        cop1 = findViewById(R.id.cop1);
        cop2 = findViewById(R.id.cop2);
        theif = findViewById(R.id.theif);
        Animation anim = AnimationUtils.loadAnimation(Level0Activity.this, R.anim.pulse_game);
        // Both cops share the same Animation instance.
        cop1.startAnimation(anim);
        cop2.startAnimation(anim);
        saveCurrentLevel();
        // Called again because baseInit's call came before the cop and thief views were found;
        // cop3 stays null on this level.
        initTheifImage();
    }

    private void saveCurrentLevel(){
        SharedPreferences.Editor editor = prefs.edit();
        // apply writes the value in the background.
        editor.putString("CURRENT_LEVEL_PREF", "0");
        editor.apply();
    }

    @Override
    public void paintElements(){
        // Runs after layout, so the sizes are real. The divisions are integer divisions: with w
        // 1080 and a 100-px v1, distances is 490 and iDistances 245.
        int w = drawView.getWidth();
        int h = drawView.getHeight();
        float distances = w / 2 - v1.getWidth() / 2;
        float iDistances = distances / 2;
        float iHeight = h / 3;

        // V1 is centred 50 px above the bottom, V2 and V3 sit 230 px to either side one third of
        // the height higher, and V4 and V5 another third higher, spread by iDistances plus v2's
        // width. With h 1500 and 100-px nodes, v1.y is 1350, v2.y 850, v4.y 350, v4.x 145 and v5.x
        // 835.
        v1.setX(w / 2 - v1.getWidth()/2);
        v1.setY(h - v1.getHeight()- 50);
        v2.setX(w / 2 - v1.getWidth()/2 - 230);
        v2.setY(v1.getY() - iHeight);
        v3.setX(w / 2 - v1.getWidth()/2 + 230);
        v3.setY(v1.getY() - iHeight);
        v4.setX(w / 2 - v1.getWidth()/2 - iDistances - v2.getWidth());
        v4.setY(v2.getY() - iHeight);
        v5.setX(w / 2 - v1.getWidth()/2 + iDistances + v2.getWidth());
        v5.setY(v2.getY() - iHeight);
        // Pieces start MARGIN_OF_HERO above their nodes, the same offset the move animations keep.
        cop1.setX(v4.getX());
        cop1.setY(v4.getY() - Constants.MARGIN_OF_HERO);
        cop2.setX(v5.getX());
        cop2.setY(v5.getY() - Constants.MARGIN_OF_HERO);
        theif.setX(v3.getX());
        theif.setY(v3.getY() - Constants.MARGIN_OF_HERO);
    }

    @Override
    public void initGraph(boolean isRetry) {
        // A new Graph on each call, so a retry starts again from these starting statuses.
        graph = new Graph();
        Node node1 = new Node("V1", "EMPTY", "NORMAL", v1);
        Node node2 = new Node("V2", "EMPTY", "NORMAL", v2);
        Node node3 = new Node("V3", "THEIF", "NORMAL", v3, theif);
        // Both cops start on the EXIT nodes, and the thief starts on V3, next to V5.
        Node node4 = new Node("V4", "COP", "EXIT", v4, cop1);
        Node node5 = new Node("V5", "COP", "EXIT", v5, cop2);

        // Each edge is added in both directions, forming the ring V1-V2-V4-V5-V3-V1; isRetry is
        // passed to the helper with each edge.
        Helper.addChildToNodeAndAddLineForDraw(node1, node2, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(node1, node3, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(node2, node1, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(node2, node4, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(node3, node1, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(node3, node5, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(node4, node2, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(node4, node5, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(node5, node3, drawView, isRetry);
        Helper.addChildToNodeAndAddLineForDraw(node5, node4, drawView, isRetry);

        graph.addNode(node1);
        graph.addNode(node2);
        graph.addNode(node3);
        graph.addNode(node4);
        graph.addNode(node5);
        // Only the first build redraws the lines.
        if (!isRetry) drawView.invalidate();
    }

    private void setListeners(){
        sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = prefs.edit();
                // Flips between the two values and saves the choice; turning sound on plays a
                // click as feedback, and turning it off stops a click in progress.
                if (checkSound.equals("SOUND_OFF")){
                    editor.putString("SOUND_PREF", "SOUND_ON");
                    checkSound = "SOUND_ON";
                    sound.setImageResource(R.drawable.sound_on);
                } else {
                    checkSound = "SOUND_OFF";
                    editor.putString("SOUND_PREF", "SOUND_OFF");
                    sound.setImageResource(R.drawable.sound_off);
                    stopClickSound();
                }
                if (player != null && checkSound.equals("SOUND_ON")) {
                    player.start();
                }
                editor.apply();
            }
        });
        // Cop images get the hero lookup and node images the node lookup; the thief image gets no
        // listener.
        cop1.setOnClickListener(clickCopListener);
        cop2.setOnClickListener(clickCopListener);
        v1.setOnClickListener(clickElementListener);
        v2.setOnClickListener(clickElementListener);
        v3.setOnClickListener(clickElementListener);
        v4.setOnClickListener(clickElementListener);
        v5.setOnClickListener(clickElementListener);
    }


    @Override
    public void showWinDialog(){
        Animation anim = AnimationUtils.loadAnimation(Level0Activity.this, R.anim.pulse_max);
        ImageView winImage = winDialog.findViewById(R.id.winImage);
        winImage.startAnimation(anim);
        ImageView nextButton = winDialog.findViewById(R.id.nextButton);
        // The listener is replaced each time the dialog is shown.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent levelIntent = new Intent(Level0Activity.this, Level1Activity.class);
                // clear activities above the target
                levelIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(levelIntent);
                winDialog.dismiss();
            }
        });
        winDialog.show();
    }

    @Override
    public void showLooseDialog(){
        Animation anim = AnimationUtils.loadAnimation(Level0Activity.this, R.anim.pulse_max);
        ImageView looseImage = looseDialog.findViewById(R.id.looseImage);
        looseImage.startAnimation(anim);
        ImageView retryButton = looseDialog.findViewById(R.id.retryButton);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the graph with its starting statuses, then paintElements moves the
                // pieces back to their start spots; graph stays non-null, so focus changes don't
                // rebuild it again.
                initGraph(true);
                paintElements();
                looseDialog.dismiss();
            }
        });
        looseDialog.show();
    }

}
