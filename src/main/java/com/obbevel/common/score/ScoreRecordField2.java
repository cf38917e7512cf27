/*
 * Builds a score header inside a LinearLayout. A top row holds a trophy image and the record,
 * above a ViewFlipper that switches between the current score and a line about the player's world
 * position. The top row can be hidden, and one overload updates the record together with the
 * score. initScoreHeader creates the views, so it must come before initScore and updateScore.
 * lastPos keeps the last position from GlobalPositionServiceOptimal. An animated update that finds
 * a new position rewrites the text and flips to it, and the position view's animation end flips
 * back after 1.5 seconds.
 */
package com.obbevel.common.score;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.obbevel.common.R;
import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.ui.AutoResizeTextViewNew;

public class ScoreRecordField2 {

	public final static int TEXT_SIZE = 36;

	private ViewFlipper flipper;
	private AutoResizeTextViewNew worldPosition;
	private AutoResizeTextViewNew scoreView;
	private AutoResizeTextViewNew recordView;

	public int width;

	public int height;
	public int scoreColor = Color.WHITE;
	public int recordColor = Color.WHITE;
	public int posColor = Color.WHITE;
	/**
	 * Last world position shown, with 0 shown as "-". An update with animate false leaves it
	 * unchanged, so a later animated update compares against the older value.
	 */
	int lastPos = 0;

	/**
	 * Handler tied to the constructing thread, used for the delayed flip back to the score.
	 */
	private final Handler mHandler = new Handler();

	DataProvider provider = DataProvider.getInstance();

	public ScoreRecordField2(int height, int width) {
		super();
		this.width = width;
		this.height = height;
	}
	
	public ScoreRecordField2(int height, int width, String color) {
		super();
		this.width = width;
		this.height = height;
		scoreColor = Color.parseColor(color);
		posColor = Color.parseColor(color);
	}

	private void updateWorld(boolean doUpdate) {
		// Above 100 the worlds_top format is used; up to 100 it is worlds_no, with 0 printed as
		// "-".
		if (lastPos > 100) {
			worldPosition.setText(String.format(provider.getCommonHandler().getContext().getResources()
					.getString(R.string.worlds_top), lastPos) + " ");
		} else {
			worldPosition.setText(String.format(provider.getCommonHandler().getContext().getResources()
					.getString(R.string.worlds_no), (lastPos == 0 ? "-" : lastPos)) + " ");
		}

		// Flips only when asked and not auto-flipping; the first call from initScoreHeader just
		// sets the text.
		if (!flipper.isFlipping() && doUpdate)
			flipper.showNext();

	}
	
	public ViewFlipper getFlipper() {
		return flipper;
	}

	/**
	 * Needs initScoreHeader first, since that creates recordView and scoreView. The score resets
	 * to "0".
	 */
	public void initScore(SavesHandler h) {
		recordView.setText("" + h.getSavedScore());

		scoreView.setText("0");

	}

	

	public void initScoreHeader(LinearLayout layout, int score) {
		initScoreHeader(layout, score, false);
	}

	public void updateScore(int score) {

		updateScore(score, true);

	}
	public void updateScore(int score, boolean animate) {

		int pos = GlobalPositionServiceOptimal.getWorldPosition(score);
		scoreView.setText("" + score);
		// Without animate only the digits change, and the position text and lastPos stay put. E.g.
		// a move from 57 to 42 is not shown until an animated call sees a value other than the
		// stored 57.
		if (animate && pos > 0 && lastPos != pos) {
			lastPos = pos;
			updateWorld(true);
		}

	}

	public void initScoreHeader(LinearLayout layout, int score, boolean hideTrophy) {

		GlobalPositionServiceOptimal.updateRecords(provider.getGameName());

		Context context = provider.getCommonHandler().getContext();
		scoreView = new AutoResizeTextViewNew(context);
		recordView = new AutoResizeTextViewNew(context);
		recordView.setTextColor(recordColor);

		flipper = new ViewFlipper(context);

		worldPosition = new AutoResizeTextViewNew(context) {

			@Override
			protected void onAnimationEnd() {
				// When this text has just come into view, the flip back to the score is scheduled
				// 1500 ms later. Once the score layout is current again, auto-flipping is stopped.
				if (!(flipper.getCurrentView() instanceof LinearLayout)) {
					mHandler.postDelayed(new Runnable() {
						public void run() {
							flipper.showNext();
						}
					}, 1500);
				} else {
					flipper.stopFlipping();
				}
			}
		};

		flipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_up_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_up_out));
		LinearLayout container = new LinearLayout(context);

		container.setOrientation(LinearLayout.VERTICAL);

		LinearLayout worldScore = new LinearLayout(context);
		worldScore.setOrientation(LinearLayout.VERTICAL);
		worldScore.addView(scoreView, width, height * 2 / 3 - height / 24);
		flipper.addView(worldScore, width, height * 2 / 3 - height / 24);
		flipper.addView(worldPosition, width, height * 2 / 3 - height / 24);
		
		ImageView trophy = new ImageView(context);
		trophy.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.trophy));
		LinearLayout menuLayout = new LinearLayout(context);

		LinearLayout.LayoutParams params = 
			    new LinearLayout.LayoutParams(width/3, height/3 - height / 24);

		
		
		// The trophy is square, width/3 on each side, while the record takes the other two thirds
		// at row height. Width 300 and height 240 give a 100 × 100 trophy and a 200 × 70 record.
		menuLayout.addView(trophy, width / 3, width / 3);
		menuLayout.addView(recordView, width * 2 / 3, height / 3 - height / 24);
		
		container.addView(menuLayout, width, height / 3 - height / 24);
		
		if (hideTrophy) {
			// INVISIBLE keeps the row's space, so the flipper stays at the same place whether or
			// not the trophy shows.
			menuLayout.setVisibility(View.INVISIBLE);
		}

		container.addView(flipper, width, height * 2 / 3 - height / 24);

		
		scoreView.setTextColor(scoreColor);
		recordView.setGravity(Gravity.CENTER);
		scoreView.setGravity(Gravity.CENTER);
		worldPosition.setGravity(Gravity.CENTER);
		worldPosition.setTextColor(posColor);
		// Seeds lastPos from the starting score, so only a later change of position triggers a
		// flip.
		lastPos = GlobalPositionServiceOptimal.getWorldPosition(score);
		updateWorld(false);

		scoreView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (!flipper.isFlipping())
					flipper.showNext();
			}
		});

		recordView.setPadding(width / 4, 0, 0, 0);
		recordView.setTypeface(provider.getCommonHandler().getFont());
		scoreView.setTypeface(provider.getCommonHandler().getFont());
		worldPosition.setTypeface(provider.getCommonHandler().getFont());

		layout.addView(container, width, height);
		
		// Record text is 38 dip, two more than the score.
		recordView.setTextSize(TypedValue.COMPLEX_UNIT_DIP , TEXT_SIZE+2);
		
		scoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP , TEXT_SIZE);

	}

	public void updateScore(int score, int record) {
		// Goes through the animated update, so a new position can flip the display before the
		// record text changes.
		updateScore(score);
		recordView.setText("" + record);
	}

	/**
	 * Takes the record directly instead of reading it from a SavesHandler.
	 */
	public void initScore(int record) {
		recordView.setText("" + record);

		scoreView.setText("0");
		
	}

}
