/*
 * Base screen for a pursuit game on a graph of nodes, where the player moves cop pieces and the
 * game then moves one thief. A subclass calls baseInit after setting its layout; it wires the back
 * button, sounds, the win and lose dialogs, the click listeners and the Appodeal ads. On the first
 * window focus change the subclass places its views (paintElements) and builds the graph
 * (initGraph). Each tap goes through checkTurn, which selects or moves a cop and then calls
 * theifDoTurn. The thief either reaches an exit node, and the player loses, or gets an empty list
 * of moves, and the player wins. The state shared across these steps is graph, selectedNode, and
 * each node's status and hero image.
 */
package com.norrefen.levels;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.appodeal.ads.initializing.ApdInitializationCallback;
import com.appodeal.ads.initializing.ApdInitializationError;
import com.norrefen.MainActivity;
import com.norrefen.R;
import com.norrefen.data.Constants;
import com.norrefen.data.DrawView;
import com.norrefen.data.Graph;
import com.norrefen.data.Helper;
import com.norrefen.data.Node;

import java.util.List;

public class AbstractAcivity extends AppCompatActivity {

    /**
     * Built by the subclass's initGraph and null until then; onWindowFocusChanged uses that null
     * to build the board only once.
     */
    public Graph graph;
    /**
     * The cop chosen by an earlier tap, or null; checkTurn moves it when the next tap lands on an
     * adjacent empty node.
     */
    public Node selectedNode = null;
    public SharedPreferences prefs;
    public MediaPlayer player;
    public MediaPlayer playerWin;
    public MediaPlayer playerLoose;
    /**
     * Read by initSound and tested by every play method with equals, so it must be set before any
     * sound plays or those calls throw a NullPointerException.
     */
    public String checkSound;
    public Dialog winDialog;
    public Dialog looseDialog;
    public View.OnClickListener clickElementListener;
    public View.OnClickListener clickCopListener;
    private ImageView back;
    /**
     * Counts down in checkShowAd; once it has reached zero an interstitial is shown and showAd
     * resets it to the constant.
     */
    public int countOfLoose = Constants.COUNT_OF_LOOSE_INT;
    public ImageView sound;
    public ImageView cop1;
    public ImageView cop2;
    public ImageView cop3;
    public ImageView theif;
    public DrawView drawView;

    /**
     * Views a level leaves null, such as cop3 on a board with two cops, are skipped.
     */
    public void initCops(){
        if (cop1 != null) cop1.setImageResource(R.drawable.ic_sherif_dialog);
        if (cop2 != null) cop2.setImageResource(R.drawable.ic_sherif_dialog);
        if (cop3 != null) cop3.setImageResource(R.drawable.ic_sherif_dialog);
    }

    /**
     * The null checks let baseInit call this before the subclass has looked up its piece views;
     * the subclass calls it again once they are set.
     */
    public void initTheifImage(){
        if (theif != null) theif.setImageResource(R.drawable.ic_cat_th_small);
        initCops();
    }


    /**
     * Hooks a level overrides: build the graph (isRetry on a restart), place the views, and show
     * the end-of-game dialogs.
     */
    public void initGraph(boolean isRetry) {}
    public void paintElements(){}
    public void showWinDialog(){}
    public void showLooseDialog(){}

    /**
     * Must run after setContentView because it looks up views by id; prefs is assigned before
     * initSound, which reads it.
     */
    public void baseInit(){
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(AbstractAcivity.this, MainActivity.class);
                // With CLEAR_TOP, if MainActivity is already in the task, the activities above it
                // are finished instead of a new copy being stacked on top.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
            }
        });
        drawView = findViewById(R.id.drawView);
        player = MediaPlayer.create(AbstractAcivity.this, R.raw.clicksound);
        playerWin = MediaPlayer.create(AbstractAcivity.this, R.raw.winsound);
        playerLoose = MediaPlayer.create(AbstractAcivity.this, R.raw.loosesound);
        prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        winDialog = new Dialog(this);
        // requestWindowFeature has to come before setContentView, or Android throws.
        winDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        winDialog.setContentView(R.layout.win_layout);
        winDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so the back key and taps outside can't close it; only its own buttons
        // can.
        winDialog.setCancelable(false);
        looseDialog = new Dialog(this);
        looseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        looseDialog.setContentView(R.layout.loose_layout);
        looseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        looseDialog.setCancelable(false);
        clickElementListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on node images and on hero images both feed checkTurn; only the lookup of
                // the node differs.
                Node node = Helper.getNodeByImage((ImageView) v, graph);
                checkTurn(node);
                playClickSound();
            }
        };
        clickCopListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Node node = Helper.getNodeByHeroImage((ImageView) v, graph);
                checkTurn(node);
                playClickSound();
            }
        };
        sound = findViewById(R.id.sound);
        // Depends on prefs and sound, both assigned above.
        initSound();
        initTheifImage();

        initAppodeal();
    }

    /**
     * Starts the banner, interstitial and rewarded-video ad types with one key; the banner is
     * shown in adView once its initialization finishes, and every registered callback is empty.
     */
    private void initAppodeal() {
        // Insert your Appodeal App Key
        String appKey = "YOUR_APPODEAL_APP_KEY";

        Appodeal.initialize(this, appKey, Appodeal.BANNER, new ApdInitializationCallback() {
            @Override
            public void onInitializationFinished(List<ApdInitializationError> list) {
                Appodeal.setBannerViewId(R.id.adView);
                Appodeal.show(AbstractAcivity.this, Appodeal.BANNER_VIEW);
            }
        });

        Appodeal.initialize(this, appKey, Appodeal.INTERSTITIAL, new ApdInitializationCallback() {
            @Override
            public void onInitializationFinished(List<ApdInitializationError> list) {
            }
        });

        Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
            @Override
            public void onInterstitialLoaded(boolean isPrecache) {

            }

            @Override
            public void onInterstitialFailedToLoad() {

            }

            @Override
            public void onInterstitialShown() {

            }

            @Override
            public void onInterstitialShowFailed() {

            }

            @Override
            public void onInterstitialClicked() {

            }

            @Override
            public void onInterstitialClosed() {

            }

            @Override
            public void onInterstitialExpired() {

            }
        });


        Appodeal.initialize(this, appKey, Appodeal.REWARDED_VIDEO, new ApdInitializationCallback() {
            @Override
            public void onInitializationFinished(List<ApdInitializationError> list) {
                Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
                    @Override
                    public void onRewardedVideoLoaded(boolean isPrecache) {

                    }

                    @Override
                    public void onRewardedVideoFailedToLoad() {

                    }

                    @Override
                    public void onRewardedVideoShown() {

                    }

                    @Override
                    public void onRewardedVideoShowFailed() {

                    }

                    @Override
                    public void onRewardedVideoFinished(double amount, String name) {
                    }

                    @Override
                    public void onRewardedVideoClosed(boolean finished) {

                    }

                    @Override
                    public void onRewardedVideoExpired() {

                    }

                    @Override
                    public void onRewardedVideoClicked() {

                    }
                });
            }
        });

    }

    public void initSound(){
        // A missing preference counts as on.
        checkSound = prefs.getString("SOUND_PREF", "SOUND_ON");
        if (checkSound.equals("SOUND_OFF")) {
            sound.setImageResource(R.drawable.sound_off);
        } else {
            sound.setImageResource(R.drawable.sound_on);
        }
    }

    public void playClickSound(){
        if (player != null && checkSound.equals("SOUND_ON")) {
            player.start();
        }
    }

    /** A click still sounding stops, and starts from its beginning next time. */
    public void stopClickSound(){
        if (player != null && player.isPlaying()) {
            player.pause();
            player.seekTo(0);
        }
    }

    public void playLooseSound(){
        if (playerLoose != null && checkSound.equals("SOUND_ON")) {
            playerLoose.start();
        }
    }

    public void playWinSound(){
        if (playerWin != null && checkSound.equals("SOUND_ON")) {
            playerWin.start();
        }
    }

    /**
     * Lays out the board on the first focus change, when view sizes are measured, which
     * paintElements needs. Later focus changes (a dialog, the notification shade) leave the game
     * as it stands.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (graph != null) return;
        paintElements();
        initGraph(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each player holds native resources, which are freed here when the screen is destroyed.
        if (player != null) player.release();
        if (playerWin != null) playerWin.release();
        if (playerLoose != null) playerLoose.release();
    }

    public void theifDoTurn(){
        // An empty list means the thief cannot move, which is the player's win.
        List<Node> nodes = Helper.getNodesForTurn(graph);
        if (nodes.size() > 0){
            doTurn(nodes);
        }
        else{
           playWinSound();
           showWinDialog();
        }
    }

    public void doTurn(List<Node>nodes){
        Node theifNode = Helper.getTheifNode(graph);

        // Any offered node of type EXIT ends the game at once, before getBestNode is consulted;
        // the thief moves there and the player loses.
        for (Node node:nodes){
            if (node.getType().equals("EXIT")){
                playLooseSound();
                // Statuses change first; the image moves only if the thief node holds one, and it
                // is handed to the target node so it stays with the thief's position.
                theifNode.changeStatus("EMPTY");
                node.changeStatus("THEIF");
                if (theifNode.getImageOfHero() != null) {
                    // The hero image sits MARGIN_OF_HERO above its node's image, the same offset
                    // paintElements uses, and slides there over 300 ms.
                    theifNode.getImageOfHero().animate().x(node.getImage().getX()).y(node.getImage().getY() - Constants.MARGIN_OF_HERO).setDuration(300);
                    node.setImageOfHero(theifNode.getImageOfHero());
                    theifNode.setImageOfHero(null);
                }
                showLooseDialog();
                return;
            }
        }

        // Otherwise the thief takes the node getBestNode picks from the same list.
        Node theifTarget = Helper.getBestNode(nodes);
        theifNode.changeStatus("EMPTY");
        theifTarget.changeStatus("THEIF");
        if (theifNode.getImageOfHero() != null) {
            theifNode.getImageOfHero().animate().x(theifTarget.getImage().getX()).y(theifTarget.getImage().getY() - Constants.MARGIN_OF_HERO).setDuration(300);
            theifTarget.setImageOfHero(theifNode.getImageOfHero());
            theifNode.setImageOfHero(null);
        }
    }

    /**
     * Handles one tap in one of three ways: select a cop, move the selected cop to an adjacent
     * empty node, or switch to another cop. Any other tap (a null node, the thief, a node that
     * isn't adjacent) changes nothing and keeps the current selection.
     */
    public void checkTurn(Node node){
        // select cop
        if (selectedNode == null && node != null && node.getStatus().equals("COP")){
            selectedNode = node;
            Helper.showCopTurns(node, graph);
        }
        // move cop
        else if (selectedNode != null && node != null && node.getStatus().equals("EMPTY") && selectedNode.getNodes().contains(node)){
            if (selectedNode.getImageOfHero() != null) {
                selectedNode.getImageOfHero().animate().x(node.getImage().getX()).y(node.getImage().getY() - Constants.MARGIN_OF_HERO).setDuration(300);
                node.setImageOfHero(selectedNode.getImageOfHero());
                selectedNode.setImageOfHero(null);
            }
            node.changeStatus("COP");
            selectedNode.changeStatus("EMPTY");
            // The selection is cleared before the thief moves, and the shown moves are cleared
            // only after the thief has moved.
            selectedNode = null;
            theifDoTurn();
            Helper.clearSelectedNodes(graph);
        }
        // select another cop
        else if (selectedNode != null && node != null && node.getStatus().equals("COP")){
            selectedNode = node;
            Helper.showCopTurns(node, graph);
        }
    }

    @Override
    public void onBackPressed(){
        // The back key does the same as the on-screen back button.
        startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * Example with the constant at 3: the first three calls see 3, 2 and 1 and show nothing, and
     * the fourth sees 0 and shows an ad. The reset to 3 is then decremented to 2, so after that an
     * ad comes on every third call.
     */
    public void checkShowAd(){
        if (countOfLoose <= 0){
            showAd("INTERSTITIAL");
        }
        countOfLoose--;
    }

    public void showAd(String type){
        // The counter resets for any type, including unknown ones that show nothing.
        countOfLoose = Constants.COUNT_OF_LOOSE_INT;
        switch (type){
            case "INTERSTITIAL": showInterstitial(); break;
            case "REWARD": showReword(); break;
            default:break;
        }
    }

    private void showReword() {
        // When neither ad type is loaded, nothing is shown.
        if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
            Appodeal.show(this, Appodeal.REWARDED_VIDEO);
        } else {
            //if no reword use interstitial
            showInterstitial();
        }
    }

    private void showInterstitial() {
        if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
            Appodeal.show(this, Appodeal.INTERSTITIAL);
        }
    }
}
