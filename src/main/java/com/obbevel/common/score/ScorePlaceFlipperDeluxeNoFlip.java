/*
 * Builds a centered score display: a vertical LinearLayout holding one auto-resizing text view for
 * the points, which is added to a caller's ViewGroup. The constructors set a 1.5 scale for widths
 * over 500 and can also set the text sizes or the shared color. initScoreHeader must run before
 * updateScore, since it creates the view that updateScore rewrites and resizes.
 */
package com.obbevel.common.score;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obbevel.common.R;
import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.ui.AutoResizeTextView;

public class ScorePlaceFlipperDeluxeNoFlip {
	DataProvider provider = DataProvider.getInstance();

	public final static int TEXT_SIZE = 14;
	public final static int TEXT_SIZE_SMALL = 10;
	public final static int POINTS_SIZE = 23;
	public final static int POINTS_SIZE_SMALL = 18;

	public final static int posColor = Color.BLACK;

	private AutoResizeTextView scoreView;
	private AutoResizeTextView scoreViewText;

	
	/**
	 * Scale factor: 1.0 by default, 1.5 once a constructor sees a width above 500. It is applied
	 * to the label size and to getTextSize, but not to pointsSize.
	 */
	double extraWidth = 1.;

	/**
	 * Static, so every instance shares one color. A constructor or setScoreColor call changes it
	 * for all views built afterwards.
	 */
	public static int	scoreColor = Color.WHITE;

	public int textSize = TEXT_SIZE;
	public int pointsSize = 69;

	boolean applyFont = true;
	
	/**
	 * Scales the fixed TEXT_SIZE rather than the textSize field, giving 14 at normal width and 21
	 * (14 × 1.5) when the width exceeds 500.
	 */
	public int getTextSize() {
		return (int) (extraWidth * TEXT_SIZE);
	}

	public ScorePlaceFlipperDeluxeNoFlip(int width, int textSize, int pointsSize) {
		// Runs the width check first, then replaces the default text and points sizes.
		this (width);
		this.textSize = textSize;
		this.pointsSize = pointsSize;
	}

	public ScorePlaceFlipperDeluxeNoFlip(int width, int scoreColor) {
		if (width > 500) {
			extraWidth = 1.5;
		}
		ScorePlaceFlipperDeluxeNoFlip.scoreColor = scoreColor;
	}
	
	public ScorePlaceFlipperDeluxeNoFlip(int width) {
		if (width > 500) {
			extraWidth = 1.5;
		}
	}
	public void initScoreHeader(ViewGroup layout, int score) {
		// Passing -1 for both sizes gives the points view -1 × -1 params, which Android reads as
		// MATCH_PARENT. It also sends the wrapper through the addView branch that sets no explicit
		// size.
		initScoreHeader(layout, score, -1, -1);
	}
	public void setApplyFont(boolean applyFont) {
		this.applyFont = applyFont;
	}

	public void setScoreColor(int scoreColor) {
		ScorePlaceFlipperDeluxeNoFlip.scoreColor = scoreColor;
		
	}

	public void updateScore(int score) {

		// Throws NullPointerException if initScoreHeader has not yet created scoreView. resizeText
		// refits the new digits to the view.
		scoreView.setText(""+score);
		scoreView.resizeText();

	}

	public void initScoreHeader(ViewGroup layout, int score, int width, int height) {
		initScoreHeader(layout, score, width, height, 0, 0);

	}
	

	public void initScoreHeader(ViewGroup layout, int score, int width, int height, int padx, int pady) {
		
		GlobalPositionServiceOptimal.updateRecords(provider.getGameName());
		
		Context context = provider.getCommonHandler().getContext();
		scoreViewText = new AutoResizeTextView(context);
		
		scoreView = new AutoResizeTextView(context);
		String scoreText = provider.getCommonHandler().getContext().getResources().getString(
				R.string.score2);

		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);

		ll.setGravity(Gravity.CENTER);

		
		scoreViewText.setGravity(Gravity.CENTER);
		// The label size is scaled by extraWidth, while the points size below is used as given.
		scoreViewText.setTextSize(TypedValue.COMPLEX_UNIT_DIP , (float) (textSize*extraWidth));
		scoreViewText.setTextColor(scoreColor);
		if (applyFont)
		scoreViewText.setTypeface(provider.getCommonHandler().getFont());
		

		scoreView.setGravity(Gravity.CENTER);
		scoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP , pointsSize);
		scoreView.setTextColor(scoreColor);
		if (applyFont)
		scoreView.setTypeface(provider.getCommonHandler().getFont());

		scoreViewText.setText(scoreText);
		scoreView.setText(""+score);
		
		// The points view fills the given box minus padding on both sides: width 300 with padx 10
		// gives 280. With width -1 and no padding the result stays -1, which is MATCH_PARENT.
		ll.addView(scoreView, width-2*padx, height-2*pady);
		ll.setPadding(padx, pady, padx, pady);
		// A negative width means the caller gave no size, so the wrapper keeps default layout
		// params.
		if (width < 0) {
			layout.addView(ll);
		}
		else {
			layout.addView(ll, width, height);
		}
		// Called once the view has its layout params and text.
		scoreView.resizeText();

	}
	

}
