/*
 * Builds a score header: a row with a trophy image and the saved record, above a ViewFlipper that
 * switches between the current score and a line of text giving the player's world position.
 * initScoreHeader creates every view and must run first, because initScore and the updateScore
 * overload that also takes a record write to those views directly. updateScore(int, boolean) does
 * nothing until the score view exists. The position shown is kept in lastPos, which the update
 * methods and updateWorld share. A position change flips the world line in, and a delayed post on
 * mHandler flips the header back to the score.
 */
package com.obbevel.common.score;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.obbevel.common.ICommonHandler;
import com.obbevel.common.R;
import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.ui.AutoResizeTextViewNew;

public class ScoreRecordField3 {

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object, so the
	 * delayed flip-back runs on that thread.
	 */
	private final Handler mHandler = new Handler();

	/**
	 * Score size in dip; the record text uses a fixed 38 dip instead.
	 */
	public static final int TEXT_SIZE = 36;

	private AutoResizeTextViewNew scoreView;
	private AutoResizeTextViewNew recordView;
	private AutoResizeTextViewNew worldPosition;

	private ViewFlipper flipper;

	private LinearLayout fullLayout;

	DataProvider provider = DataProvider.getInstance();

	public int width;
	public int height;

	/**
	 * Height comes before width here, unlike the usual Android order.
	 */
	public ScoreRecordField3(int height, int width) {
		this.width = width;
		this.height = height;
	}

	public ViewFlipper getFlipper() {
		return flipper;
	}

	public LinearLayout getFullLayout() {
		return fullLayout;
	}

	/**
	 * Shows the stored best score and resets the visible score to zero.
	 */
	public void initScore(SavesHandler saves) {
		recordView.setText("" + saves.getSavedScore());
		scoreView.setText("0");
	}

	public int scoreColor = Color.WHITE;

	public int recordColor = Color.WHITE;

	public int posColor = Color.WHITE;

	/**
	 * Last world position shown; 0 means unknown and is displayed as "-".
	 */
	int lastPos = 0;

	/**
	 * Picks the text by range: lastPos 250 formats worlds_top with 250, lastPos 7 formats
	 * worlds_no with 7, and 0 formats worlds_no with "-". A trailing space is appended. When
	 * animate is set and the flipper is not auto-flipping, showNext moves to the other child.
	 */
	private void updateWorld(boolean animate) {

		if (lastPos > 100) {
			worldPosition.setText(String.format(provider.getCommonHandler().getContext().getResources()
					.getString(R.string.worlds_top), lastPos)
					+ " ");
		} else {
			worldPosition.setText(String.format(provider.getCommonHandler().getContext().getResources()
					.getString(R.string.worlds_no), (lastPos == 0 ? "-" : lastPos))
					+ " ");
		}

		if (!flipper.isFlipping() && animate) {
			flipper.showNext();
		}
	}

	public void initScoreHeader(final ICommonHandler commonHandler, LinearLayout screen, int lastScore,
			boolean hideRecordBox) {

		// Asks for fresh records for the current game before the initial position lookup below.
		GlobalPositionServiceOptimal.updateRecords(provider.getGameName());

		Context context = provider.getCommonHandler().getContext();

		scoreView = new AutoResizeTextViewNew(context);
		recordView = new AutoResizeTextViewNew(context);

		recordView.setTextColor(recordColor);

		flipper = new ViewFlipper(context);

		worldPosition = new AutoResizeTextViewNew(context) {

			// When the world line's animation hook fires, this flips back to the score layout
			// after 1500 ms if the score layout is not showing; otherwise it stops any
			// auto-flipping.
			@Override
			protected void onAnimationEnd() {
				if (!(flipper.getCurrentView() instanceof LinearLayout)) {
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							flipper.showNext();
						}
					}, 1500);
				} else {
					flipper.stopFlipping();
				}
			}
		};

		Animation animIn = AnimationUtils.loadAnimation(context, R.anim.push_up_in);
		flipper.setInAnimation(animIn);

		Animation animOut = AnimationUtils.loadAnimation(context, R.anim.push_up_out);
		flipper.setOutAnimation(animOut);

		fullLayout = new LinearLayout(context);
		fullLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout scoreLayout = new LinearLayout(context);
		scoreLayout.setOrientation(LinearLayout.VERTICAL);

		// Each flipper child, and the flipper itself, is two thirds of the height minus a 24th,
		// and the record row is one third minus a 24th. For a height of 240 that gives 150 and 70,
		// filling 220 of the 240 given to the screen.
		scoreLayout.addView(scoreView, width, height * 2 / 3 - height / 24);
		flipper.addView(scoreLayout, width, height * 2 / 3 - height / 24);
		flipper.addView(worldPosition, width, height * 2 / 3 - height / 24);

		ImageView trophieImage = new ImageView(context);
		trophieImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.trophy));

		LinearLayout recordLayout = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / 3, height / 3 - height / 24);

		// The trophy is a square, a third of the width on each side.
		recordLayout.addView(trophieImage, width / 3, width / 3);
		recordLayout.addView(recordView, width * 2 / 3, height / 3 - height / 24);

		fullLayout.addView(recordLayout, width, height / 3 - height / 24);

		// INVISIBLE keeps the row's space, so the flipper does not move up when the record is
		// hidden.
		if (hideRecordBox) {
			recordLayout.setVisibility(View.INVISIBLE);
		}

		fullLayout.addView(flipper, width, height * 2 / 3 - height / 24);

		scoreView.setTextColor(scoreColor);

		recordView.setGravity(Gravity.CENTER);
		scoreView.setGravity(Gravity.CENTER);
		worldPosition.setGravity(Gravity.CENTER);
		worldPosition.setTextColor(posColor);

		// Seeds lastPos from the last score. Passing false to updateWorld sets the text without
		// flipping, so the score shows first.
		lastPos = GlobalPositionServiceOptimal.getWorldPosition(lastScore);

		updateWorld(false);

		// Tapping anywhere on the header opens the "classic" records.
		fullLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				commonHandler.showRecords("classic", false, true);
			}
		});
		recordView.setPadding(width / 4, 0, 0, 0);

		recordView.setTypeface(provider.getCommonHandler().getFont());
		scoreView.setTypeface(provider.getCommonHandler().getFont());
		worldPosition.setTypeface(provider.getCommonHandler().getFont());

		screen.addView(fullLayout, width, height);

		recordView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 38);
		scoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE);

	}

	public void updateScore(int score) {
		updateScore(score, true);
	}

	/**
	 * The score text always updates; the position only changes when update is set, the new
	 * position is positive and it differs from lastPos. For positions 0, 5, 5, 4: 0 is ignored, 5
	 * flips, the second 5 does nothing, 4 flips again.
	 */
	public void updateScore(int score, boolean update) {
		if (scoreView != null) {
			int pos = GlobalPositionServiceOptimal.getWorldPosition(score);
			scoreView.setText(score + "");

			if (update && (pos > 0) && (lastPos != pos)) {
				lastPos = pos;
				updateWorld(true);
			}
		}
	}

	public void initScore(int savedScore) {
		recordView.setText("" + savedScore);
		scoreView.setText("0");
	}

	/**
	 * Goes through the animating path, then overwrites the record text.
	 */
	public void updateScore(int score, int record) {
		updateScore(score);
		recordView.setText("" + record);
	}

	/**
	 * Color.parseColor throws IllegalArgumentException on a string it cannot parse. Only the score
	 * and position colors change; the record stays white.
	 */
	public ScoreRecordField3(int height, int width, String color) {
		this(height, width);
		scoreColor = Color.parseColor(color);
		posColor = Color.parseColor(color);
	}
}
