/*
 * Runs one level of a cop-and-thief board game on ten tappable vertex images. The thief starts on
 * V1 at the bottom, and three cop images sit on the top row, V8, V9 and V10, which are the nodes
 * typed EXIT. onCreate loads the layout, then init looks up the views, builds the two result
 * dialogs and records this level as current. setListeners then wires taps to the listeners held by
 * the parent class. paintElements places every image relative to the measured draw view, and
 * initGraph builds a fresh Graph whose edges also become drawn lines. Retry on the lose dialog
 * resets the board, and the win dialog opens Level11Activity.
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

public class Level10Activity extends AbstractAcivity {

	/**
	 * Vertex images. initGraph wraps each one in a Node, and paintElements positions it.
	 */
	private ImageView v1, v2, v3, v4, v5, v6, v7, v8, v9, v10;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out); // base animation
		setContentView(R.layout.activity_level10);
		// init must run before setListeners, because the listeners attach to the view fields that
		// init assigns; in the other order those fields would still be null.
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

		// One Animation instance is shared by the three cops, and they are started together, so
		// they pulse in step.
		Animation pulse = AnimationUtils.loadAnimation(this,
				R.anim.pulse_game);
		cop1.startAnimation(pulse);
		cop2.startAnimation(pulse);
		cop3.startAnimation(pulse);

		// Both dialogs use a title-less window with a transparent background, so only the custom
		// layout shows. They are non-cancelable, so back or an outside tap does not close them;
		// the only dismiss calls here are in their button handlers.
		winDialog = new Dialog(this);
		winDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		winDialog.setContentView(R.layout.win_layout);
		winDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		winDialog.setCancelable(false);

		looseDialog = new Dialog(this);
		looseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		looseDialog.setContentView(R.layout.loose_layout);
		looseDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		looseDialog.setCancelable(false);

		saveCurrentLevel();
		initTheifImage();
	}
	
	/**
	 * Written on every creation of this screen. The level is stored as the string "10", and apply
	 * saves it asynchronously.
	 */
	private void saveCurrentLevel() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("CURRENT_LEVEL_PREF", "10");
		editor.apply();
	}
	
	/**
	 * Lays out the board from the draw view's size: widthStep is a sixth of the width, and
	 * heightStep is a quarter of the height left after three vertex heights. getWidth and
	 * getHeight are 0 until layout has run, so the positions are only meaningful after
	 * measurement. For example, a 1080x1920 view with 120 px vertices gives widthStep 180,
	 * heightStep 390, and v1 at x 480, y 1920 - 120 - 50 = 1750.
	 */
	@Override
	public void paintElements() {
		final int width = drawView.getWidth();
		final int height = drawView.getHeight();
		
		float widthStep = width / 6f;
		// The subtraction and the division are integer arithmetic before the result widens to
		// float, so the remainder is dropped: (1561 - 360) / 4 gives 300, not 300.25.
		float heightStep = (height - (v1.getHeight() * 3)) / 4;

		// Halving both the view width and the vertex width centres v1's left edge; for example,
		// 540 - 60 = 480.
		float startX = (width / 2) - (v1.getWidth() / 2);
		
		v1.setX(startX );
		v1.setY((height - v1.getHeight()) - 50);

		// The other vertices are placed relative to v1's position read back here, so v1 must be
		// set first.
		float v1y = v1.getY();
		float v1x = v1.getX();

		// Outer columns sit 2.4 widthSteps from the centre column, 432 px at widthStep 180. The
		// middle row uses innerShift 1.4, which is 252 px.
		float outerShift = 2.4f;
		
		// V2 and V4 sit one vertex height above V1, while V3 rises 1.7 heights, above them.
		float v2x = v1x - (widthStep * outerShift);
		v2.setX(v2x);
		v2.setY(v1y - v1.getHeight());

		float v3y = v1y - (v1.getHeight() * 1.7f);
		v3.setX(v1x);
		v3.setY(v3y);

		float v4x = v1x + (widthStep * outerShift);
		v4.setX(v4x);
		v4.setY(v1y - v1.getHeight());

		// Uses v2's already-set Y, so v2 must be positioned before this line; with heightStep 390,
		// the middle row sits 780 px above V2.
		float s5Y = v2.getY() - (heightStep * 2);
		float innerShift = 1.4f;
		v5.setX(v1x - (widthStep * innerShift));
		v5.setY(s5Y);

		v6.setX(v1x);
		v6.setY(s5Y);

		v7.setX(v1x + (widthStep * innerShift));
		v7.setY(s5Y);

		// The top row is one heightStep above the middle row, and its centre V9 is lifted a
		// further vertex height. In the example that gives 1630 - 780 - 390 - 120 = 340.
		float s8Y = v5.getY() - (heightStep * 1);
		float v8x = v1x - (widthStep * outerShift);

		v8.setX(v8x);
		v8.setY(s8Y);

		v9.setX(v1x);
		v9.setY(s8Y - v9.getHeight());

		v10.setX(v1x + (widthStep * outerShift));
		v10.setY(s8Y);

		// Each cop, and the thief below, is drawn MARGIN_OF_HERO above the vertex that initGraph
		// pairs it with in a Node.
		cop1.setX(v8.getX());
		cop1.setY(v8.getY() - Constants.MARGIN_OF_HERO);

		cop2.setX(v9.getX());
		cop2.setY(v9.getY() - Constants.MARGIN_OF_HERO);

		cop3.setX(v10.getX());
		cop3.setY(v10.getY() - Constants.MARGIN_OF_HERO);

		theif.setX(v1.getX());
		theif.setY(v1.getY() - Constants.MARGIN_OF_HERO);
		
	}

	/**
	 * Builds a new Graph on every call, so a retry restores the thief to V1 and the cops to V8 to
	 * V10, whatever moves came before.
	 */
	@Override
	public void initGraph(boolean isRetry) {
		
		graph = new Graph();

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

		// Every edge is added from both ends, for example n1 to n2 here and n2 to n1 below, so a
		// change to the board needs both calls edited. isRetry is passed along with each edge.
		Helper.addChildToNodeAndAddLineForDraw(n1, n2, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n1, n3, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n1, n4, drawView, isRetry);

		Helper.addChildToNodeAndAddLineForDraw(n2, n5, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n2, n6, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n2, n3, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n2, n1, drawView, isRetry);

		Helper.addChildToNodeAndAddLineForDraw(n3, n1, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n3, n2, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n3, n6, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n3, n4, drawView, isRetry);

		Helper.addChildToNodeAndAddLineForDraw(n4, n1, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n4, n3, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n4, n6, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n4, n7, drawView, isRetry);

		Helper.addChildToNodeAndAddLineForDraw(n5, n8, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n5, n6, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n5, n2, drawView, isRetry);

		// V6 is the hub, adjacent to every vertex except V1.
		Helper.addChildToNodeAndAddLineForDraw(n6, n5, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n6, n8, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n6, n9, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n6, n10, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n6, n7, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n6, n4, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n6, n3, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n6, n2, drawView, isRetry);

		Helper.addChildToNodeAndAddLineForDraw(n7, n4, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n7, n6, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n7, n10, drawView, isRetry);

		Helper.addChildToNodeAndAddLineForDraw(n8, n5, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n8, n9, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n8, n6, drawView, isRetry);

		Helper.addChildToNodeAndAddLineForDraw(n9, n8, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n9, n10, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n9, n6, drawView, isRetry);

		Helper.addChildToNodeAndAddLineForDraw(n10, n9, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n10, n7, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n10, n6, drawView, isRetry);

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
		
		// A redraw is requested only on the first build; on retry, the caller repositions the
		// views right afterwards.
		if(!isRetry) {
			drawView.invalidate();
		}
	}
	
	private void setListeners() {
		// Toggles sound. Any current value other than "SOUND_OFF" counts as on and is switched
		// off. The new state goes into both checkSound and SOUND_PREF, and the player starts only
		// when sound has just been turned on.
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
				if (player != null && checkSound.equals("SOUND_ON")) {
					player.start();
				}
				editor.apply();
				
			}
		});

		// The three cops share one listener, and the ten vertices share another, so each listener
		// has to tell its sources apart by the clicked View.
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

	/*
	 * 
	 * Function that is called when the win dialog will show
	 */
	@Override
	public void showWinDialog() {
		showAd("REWARD");
		ImageView imgView;
		imgView = (ImageView) winDialog.findViewById(R.id.winImage);

		Animation pulse = AnimationUtils.loadAnimation(this,
				R.anim.pulse_max);
		imgView.startAnimation(pulse);

		imgView = (ImageView) winDialog.findViewById(R.id.nextButton);

		// The listener is set again on each win; setOnClickListener replaces the earlier one, so
		// handlers do not stack up.
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Level10Activity.this,
						Level11Activity.class);
				// With FLAG_ACTIVITY_CLEAR_TOP, if a Level11Activity already runs in the task, the
				// activities above it are closed instead of a new instance being stacked on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				winDialog.dismiss();
			}
		});
		winDialog.show();
	}
	
	/*
	 * 
	 * Function that is called when the loose dialog will show
	 */
	@Override
	public void showLooseDialog() {	
		checkShowAd();
		ImageView imgView;
		imgView = (ImageView) looseDialog.findViewById(R.id.looseImage);

		Animation pulse = AnimationUtils.loadAnimation(this,
				R.anim.pulse_max);
		imgView.startAnimation(pulse);

		imgView = (ImageView) looseDialog.findViewById(R.id.retryButton);

		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The graph is reset first, then the images are moved back to their start
				// positions, and only then is the dialog closed.
				initGraph(true);
				paintElements();
				looseDialog.dismiss();
			}
		});

		looseDialog.show();
	}
	
}
