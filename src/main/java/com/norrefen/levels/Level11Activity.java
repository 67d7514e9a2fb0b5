/*
 * Runs the eight-vertex board of a cop-and-thief game. The thief starts on V1 at the bottom, and
 * three cops occupy V6, V7 and V8 on the top row, which are the EXIT nodes. onCreate loads the
 * layout, and init looks up the views, creates the title-less, non-cancelable win and lose dialogs
 * and saves "11" as the current level. setListeners then wires the sound toggle and the shared
 * vertex and cop listeners. paintElements computes positions from the measured draw view, and
 * initGraph creates a fresh Graph with its drawn edges. Retry on the lose dialog rebuilds the
 * board, and the next button opens Level1Activity.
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

public class Level11Activity extends AbstractAcivity {

	private ImageView v1, v2, v3, v4, v5, v6, v7, v8, v9, v10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out); // base animation
		setContentView(R.layout.activity_level11);
		// init must come before setListeners, since the listeners attach to the views that init
		// looks up.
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

		cop1 = (ImageView) findViewById(R.id.cop1);
		cop2 = (ImageView) findViewById(R.id.cop2);
		cop3 = (ImageView) findViewById(R.id.cop3);

		theif = (ImageView) findViewById(R.id.theif);

		// The three cops share a single Animation instance, started together, so they pulse in
		// step.
		Animation pulse = AnimationUtils.loadAnimation(this,
				R.anim.pulse_game);
		cop1.startAnimation(pulse);
		cop2.startAnimation(pulse);
		cop3.startAnimation(pulse);

		// The dialogs show only their custom layouts over a transparent window. They cannot be
		// cancelled by back or an outside tap; they close only through the dismiss calls in their
		// button handlers.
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
	 * Runs on every creation and stores the level as the string "11"; apply writes it without
	 * blocking.
	 */
	private void saveCurrentLevel() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("CURRENT_LEVEL_PREF", "11");
		editor.apply();
	}

	/**
	 * Places the board once the draw view has been measured, since every size is 0 before layout.
	 * For example, a 1080x1920 view with 120 px vertices gives widthStep 180 and integer
	 * heightStep (1920 - 360) / 4 = 390, and v1 lands at x 480, y 1750.
	 */
	@Override
	public void paintElements() {
		final int width = drawView.getWidth();
		final int height = drawView.getHeight();

		float widthStep = width / 6f;
		float heightStep = (height - (v1.getHeight() * 3)) / 4;

		float startX = (width / 2) - (v1.getWidth() / 2);
		 
		// innerShift scales both axes: 1.4 × 180 = 252 px sideways and 1.4 × heightStep upward.
		// outerShift = 2.4 gives the top-row outer offset of 432 px.
		float innerShift = 1.4f;
		float outerShift = 2.4f;

		v1.setX(startX);
		v1.setY((height - v1.getHeight()) - 50);

		float v1y = v1.getY();
		float v1x = v1.getX();

		// V2 and V4 start 1.4 heightSteps above V1, which is 546 px in the example, and are lifted
		// a further heightStep / 1.5 = 260 to y 944. V3 stays at 1750 - 546 = 1204, below its side
		// neighbours.
		float v2y = v1.getY() - (heightStep * innerShift);
		float v2x = v1x - (widthStep * innerShift);
		float sideLiftDivisor = 1.5f;
		v2.setX(v2x);
		v2.setY(v2y - (heightStep / sideLiftDivisor));

		float v3y = v1y - (heightStep * innerShift);
		v3.setX(v1x);
		v3.setY(v3y);

		float v4x = v1x + (widthStep * innerShift);
		v4.setX(v4x);
		v4.setY(v2y - (heightStep / sideLiftDivisor));

		// Reads v2's Y back, so v2 must already be placed. V5 sits one heightStep above it: 944 -
		// 390 = 554.
		float s5y = v2.getY() - (heightStep * 1);
		v5.setX(v1x);
		v5.setY(s5y);

		// The top row is another heightStep up, at 164, with V6 and V8 at the outer columns. V7 is
		// raised by 1.2 vertex heights, 144 px, to y 20.
		float s6Y = v5.getY() - (heightStep * 1);
		float s6x = v1x - (widthStep * outerShift);
		float middleLift = 1.2f;

		v6.setX(s6x);
		v6.setY(s6Y);

		v7.setX(v1x);
		v7.setY(s6Y - (v5.getHeight() * middleLift));

		v8.setX(v1x + (widthStep * outerShift));
		v8.setY(s6Y);

		// Cops are drawn MARGIN_OF_HERO above V6, V7 and V8, and the thief above V1. These are the
		// same vertices their Nodes are paired with.
		cop1.setX(v6.getX());
		cop1.setY(v6.getY() - Constants.MARGIN_OF_HERO);

		cop2.setX(v7.getX());
		cop2.setY(v7.getY() - Constants.MARGIN_OF_HERO);

		cop3.setX(v8.getX());
		cop3.setY(v8.getY() - Constants.MARGIN_OF_HERO);

		theif.setX(v1.getX());
		theif.setY(v1.getY() - Constants.MARGIN_OF_HERO);
	}

	/**
	 * Creates a new Graph on each call, so a retry starts with the roles reset: the thief on V1
	 * and the cops on V6 to V8.
	 */
	@Override
	public void initGraph(boolean isRetry) {

		graph = new Graph();

		Node n1 = new Node("V1", "THEIF", "NORMAL", v1, theif);
		Node n2 = new Node("V2", "EMPTY", "NORMAL", v2);
		Node n3 = new Node("V3", "EMPTY", "NORMAL", v3);
		Node n4 = new Node("V4", "EMPTY", "NORMAL", v4);
		Node n5 = new Node("V5", "EMPTY", "NORMAL", v5);
		Node n6 = new Node("V6", "COP", "EXIT", v6, cop1);
		Node n7 = new Node("V7", "COP", "EXIT", v7, cop2);
		Node n8 = new Node("V8", "COP", "EXIT", v8, cop3);

		// Each edge is listed from both ends, for example n1 to n2 here and n2 to n1 below. Adding
		// or removing a link means changing both calls.
		Helper.addChildToNodeAndAddLineForDraw(n1, n2, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n1, n3, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n1, n4, drawView, isRetry);

		Helper.addChildToNodeAndAddLineForDraw(n2, n6, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n2, n5, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n2, n4, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n2, n3, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n2, n1, drawView, isRetry);

		Helper.addChildToNodeAndAddLineForDraw(n3, n1, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n3, n2, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n3, n5, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n3, n4, drawView, isRetry);

		Helper.addChildToNodeAndAddLineForDraw(n4, n1, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n4, n3, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n4, n2, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n4, n5, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n4, n8, drawView, isRetry);

		// V5 is the hub, adjacent to every vertex except V1.
		Helper.addChildToNodeAndAddLineForDraw(n5, n2, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n5, n6, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n5, n7, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n5, n8, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n5, n4, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n5, n3, drawView, isRetry);

		Helper.addChildToNodeAndAddLineForDraw(n6, n2, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n6, n5, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n6, n7, drawView, isRetry);

		Helper.addChildToNodeAndAddLineForDraw(n7, n6, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n7, n5, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n7, n8, drawView, isRetry);
		
		Helper.addChildToNodeAndAddLineForDraw(n8, n5, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n8, n7, drawView, isRetry);
		Helper.addChildToNodeAndAddLineForDraw(n8, n4, drawView, isRetry);

		graph.addNode(n1);
		graph.addNode(n2);
		graph.addNode(n3);
		graph.addNode(n4);
		graph.addNode(n5);
		graph.addNode(n6);
		graph.addNode(n7);
		graph.addNode(n8);

		// Only the first build asks for a redraw; the retry handler calls paintElements right
		// after rebuilding.
		if (!isRetry) {
			drawView.invalidate();
		}

	}

	private void setListeners() {
		// Flips the sound state. Anything other than "SOUND_OFF" is treated as on and switched
		// off. The state is kept in checkSound and SOUND_PREF, and the player starts only after
		// switching on.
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

		// One listener serves all three cops, and another serves all eight vertices, so each
		// identifies its source from the clicked View.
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

		// Finishing this level goes back to Level1Activity. FLAG_ACTIVITY_CLEAR_TOP closes the
		// activities above an existing instance instead of stacking a new one.
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Level11Activity.this,
						Level1Activity.class);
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
				// The graph is reset before the images are moved back to their start positions,
				// and the dialog closes last.
				initGraph(true);
				paintElements();
				looseDialog.dismiss();
			}
		});

		looseDialog.show();
	}

}
