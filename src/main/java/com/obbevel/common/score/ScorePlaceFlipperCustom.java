/*
 * Shows the score alone in a one-page ViewFlipper added to a table row, with no world rank lookup.
 * initScoreHeader creates the views and must run before updateScore, which only replaces the
 * number. Text sizes grow by half on widths above 500.
 */
package com.obbevel.common.score;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obbevel.common.R;
import com.obbevel.common.activity.DataProvider;

public class ScorePlaceFlipperCustom {
	public static final int posColor = Color.BLACK;
	public static final int scoreColor = Color.WHITE;
	
	private TextView scoreView;
	private TextView scoreViewText;
	
	int lastPos = 0;
	
	DataProvider provider = DataProvider.getInstance();
	
	/**
	 * For example, width 600 sets extraWidth to 1.5, so the points text becomes 28 × 1.5 = 42 dip.
	 */
	public ScorePlaceFlipperCustom(int width)
	{
		if (width > 500)
		{
			extraWidth = 1.5;
		}
	}

	double extraWidth = 1;
	
	public ViewFlipper getFlipper()
	{
		return flipper;
	}

	private ViewFlipper flipper;
	public static final int TEXT_SIZE = 18;
	public static final int POINTS_SIZE = 28;
	public static final int TEXT_SIZE_SMALL = 14;
	public static final int POINTS_SIZE_SMALL = 22;
	
	public int textSize = TEXT_SIZE;
	public int pointsSize = POINTS_SIZE;
	
	/**
	 * Scaled label size, e.g. 18 × 1.5 = 27 for wide screens, truncated to an int.
	 */
	public int getTextSize ()
	{
		return (int)(extraWidth * TEXT_SIZE);
	}
		

	public ScorePlaceFlipperCustom(int width, int textSize, int pointsSize) {
		this (width);
		this.textSize = textSize;
		this.pointsSize = pointsSize; 
	}

	public void initScoreHeader(TableRow tr, int points)
	{
		// Passing -1 for width and height makes the flipper go into the row with default layout
		// parameters.
		initScoreHeader (tr, points, -1, -1);
	}
	
	public void updateScore (int points)
	{
		scoreView.setText (points + "");
	}
	
	public void initScoreHeader(TableRow tr, int points, int width, int height)
	{		
		Context context = provider.getCommonHandler().getContext();
		scoreViewText = new TextView(context);
		scoreView = new TextView(context);

		String scoreTextS = provider.getCommonHandler().getContext().getResources().getString(R.string.score2);
		
		flipper = new ViewFlipper(context);
		flipper.setForegroundGravity(Gravity.CENTER);
		flipper.setInAnimation(AnimationUtils.loadAnimation(provider.getCommonHandler().getContext(), R.anim.push_up_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(provider.getCommonHandler().getContext(), R.anim.push_up_out));
	
		LinearLayout Llin1 = new LinearLayout(context);
		Llin1.setOrientation(LinearLayout.VERTICAL);
		Llin1.setGravity(Gravity.CENTER);
		Llin1.addView(scoreView);
		
		flipper.addView(Llin1);
				
		scoreViewText.setGravity(Gravity.CENTER);
		// Sizes here come from the TEXT_SIZE and POINTS_SIZE constants times extraWidth, not from
		// the textSize and pointsSize fields.
		scoreViewText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float)(TEXT_SIZE * extraWidth));
		scoreViewText.setTextColor(scoreColor);
		scoreViewText.setTypeface(provider.getCommonHandler().getFont());
		
		scoreView.setGravity(Gravity.CENTER);
		scoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float)(POINTS_SIZE * extraWidth));
		scoreView.setTextColor(scoreColor);		
		scoreView.setTypeface(provider.getCommonHandler().getFont());

		// update
		scoreViewText.setText(scoreTextS);
		scoreView.setText(points + "");
		
		// A negative width means no explicit size; otherwise width and height are both applied.
		if (width < 0)
		{
			tr.addView(flipper);
		}
		else
		{
			tr.addView(flipper, width, height);
		}
	}
}
