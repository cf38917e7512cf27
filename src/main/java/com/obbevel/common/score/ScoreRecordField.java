/*
 * Builds a score header inside a TableRow. A top row holds a menu button and the saved record,
 * above a ViewFlipper that switches between the current score and a line about the player's world
 * position. initScoreHeader creates every view and fetches the activity, so it must run before
 * initScore or updateScore. lastPos keeps the last position from GlobalPositionServiceOptimal, and
 * updateScore flips to the position text when that changes. The position view's animation callback
 * flips back after 1.5 seconds, and tapping the score flips the same way.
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
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.R;
import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.ui.AutoResizeTextViewNew;

public class ScoreRecordField {

	public final static int TEXT_SIZE = 36;

	private ViewFlipper flipper;
	private AutoResizeTextViewNew worldPosition;
	private AutoResizeTextViewNew scoreView;
	private TextView recordView;

	public int width;

	public int height;
	public int scoreColor = Color.WHITE;
	public int recordColor = Color.YELLOW;
	public int posColor = Color.GREEN;
	/**
	 * Last world position shown. 0 means none is known and is displayed as "-".
	 */
	int lastPos = 0;

	/**
	 * Handler bound to the thread that constructs this object, used to delay the flip back from
	 * the position text.
	 */
	private final Handler mHandler = new Handler();

	private ObbevelActivity activity;

	DataProvider provider = DataProvider.getInstance();

	public ScoreRecordField(int height, int width) {
		super();
		this.width = width;
		this.height = height;
	}
	
	/**
	 * One color string sets both the score and the position text. parseColor throws
	 * IllegalArgumentException for a string it cannot parse.
	 */
	public ScoreRecordField(int height, int width, String color) {
		super();
		this.width = width;
		this.height = height;
		scoreColor = Color.parseColor(color);
		posColor = Color.parseColor(color);
	}

	private void updateWorld(boolean doUpdate) {
		// Positions above 100 use the worlds_top format and the rest use worlds_no; e.g. 250 and
		// 42 go to different strings, and 0 becomes "-".
		if (lastPos > 100) {
			worldPosition.setText(String.format(provider.getCommonHandler().getContext().getResources()
					.getString(R.string.worlds_top), lastPos) + " ");
		} else {
			worldPosition.setText(String.format(provider.getCommonHandler().getContext().getResources()
					.getString(R.string.worlds_no), (lastPos == 0 ? "-" : lastPos)) + " ");
		}

		// With doUpdate the flipper advances one child to reveal the text, unless it is
		// auto-flipping. initScoreHeader passes false, so the text is set without moving.
		if (!flipper.isFlipping() && doUpdate)
			flipper.showNext();

	}
	
	public ViewFlipper getFlipper() {
		return flipper;
	}

	/**
	 * Call after initScoreHeader, which creates recordView and sets activity.
	 */
	public void initScore(SavesHandler h) {
		recordView.setText("" + h.getSavedScore());
		recordView.setTextSize(activity.getTextSize(recordView));

		scoreView.setText("0");

	}

	public void initScoreHeader(TableRow layout, int score) {

		GlobalPositionServiceOptimal.updateRecords(provider.getGameName());
		// The common handler must be a ObbevelActivity; otherwise this cast throws
		// ClassCastException.
		activity = (ObbevelActivity) provider.getCommonHandler();

		Context context = provider.getCommonHandler().getContext();
		scoreView = new AutoResizeTextViewNew(context);
		recordView = new TextView(context);
		recordView.setTextColor(recordColor);

		flipper = new ViewFlipper(context);

		worldPosition = new AutoResizeTextViewNew(context) {

			// Runs when an animation on this view ends. If the flipper is now showing this text
			// rather than the score layout, it schedules a flip back after 1500 ms. Once the score
			// is showing again it stops any auto-flipping, which ends the cycle.
			@Override
			protected void onAnimationEnd() {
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
		// With height 240 the flipper area is 160 − 10 = 150 pixels high and the top row 80 − 10 =
		// 70. Integer division rounds each part down.
		worldScore.addView(scoreView, width, height * 2 / 3 - height / 24);
		flipper.addView(worldScore, width, height * 2 / 3 - height / 24);
		flipper.addView(worldPosition, width, height * 2 / 3 - height / 24);

		recordView.setBackgroundDrawable(provider.getCommonHandler().getContext().getResources()
				.getDrawable(R.drawable.record));
		flipper.setBackgroundDrawable(provider.getCommonHandler().getContext().getResources()
				.getDrawable(R.drawable.score));

		final ImageView menuImg = new ImageView(context);
		menuImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.b_menu));
		menuImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The image stops taking clicks before the menu opens, so further taps do nothing
				// until it is made clickable again.
				menuImg.setClickable(false);
				activity.openOptionsMenu(menuImg);

			}
		});
		LinearLayout menuLayout = new LinearLayout(context);
		menuLayout.addView(menuImg, width / 3, height / 3 - height / 24);
		menuLayout.addView(recordView, width * 2 / 3, height / 3 - height / 24);
		container.addView(menuLayout, width, height / 3 - height / 24);

		container.addView(flipper, width, height * 2 / 3 - height / 24);

		
		scoreView.setTextColor(scoreColor);
		recordView.setGravity(Gravity.CENTER);
		scoreView.setGravity(Gravity.CENTER);
		worldPosition.setGravity(Gravity.CENTER);
		worldPosition.setTextColor(posColor);
		// Seeds lastPos from the starting score, so the first updateScore flips only when the
		// position really changes.
		lastPos = GlobalPositionServiceOptimal.getWorldPosition(score);
		updateWorld(false);

		scoreView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// A tap on the score shows the position text unless auto-flipping is on; the
				// animation callback then returns to the score.
				if (!flipper.isFlipping())
					flipper.showNext();
			}
		});

		recordView.setPadding(width / 4, 0, 0, 0);
		recordView.setTypeface(provider.getCommonHandler().getFont());
		scoreView.setTypeface(provider.getCommonHandler().getFont());
		worldPosition.setTypeface(provider.getCommonHandler().getFont());

		// Top padding is based on width and bottom padding on height: a 240 × 240 header gets 20
		// pixels at each end.
		container.setPadding(0, width / 12, 0, height / 12);
		layout.addView(container, width, height);

		scoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP , TEXT_SIZE);

	}

	public void updateScore(int score) {

		// A position of 0 or less leaves lastPos and the text as they were. A new positive value,
		// e.g. 42 after 57, updates the text and flips to show it.
		int pos = GlobalPositionServiceOptimal.getWorldPosition(score);
		scoreView.setText("" + score);
		if (pos > 0 && lastPos != pos) {
			lastPos = pos;
			updateWorld(true);
		}

	}

}
