/*
 * Builds a two-page ViewFlipper in any ViewGroup: a padded score page and a world rank page, using
 * self-resizing text views. initScoreHeader refreshes the game's records, reads the rank for the
 * current points, sizes both pages to pointsWidth × pointsHeight, and must run before updateScore.
 * A changed rank, or a tap on the score, flips to the rank page, and that page's onAnimationEnd
 * flips back after 1500 ms. Colors and font use come from the fields and setters.
 */
package com.obbevel.common.score;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.obbevel.common.R;
import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.ui.AutoResizeTextViewNew;

public class ScorePlaceFlipperDeluxe {
	/**
	 * Both colors are static, so a value set through a constructor or setter of any instance is
	 * seen by every instance.
	 */
	public static int posColor = Color.BLACK;
	public static int scoreColor = Color.WHITE;
	
	private AutoResizeTextViewNew scoreView;
	private AutoResizeTextViewNew scoreViewText;
	private AutoResizeTextViewNew worldPosition;
	
	int lastPos = 0;
	
	DataProvider provider = DataProvider.getInstance();
	
	public ScorePlaceFlipperDeluxe(int width, int scoreColor)
	{
		if (width > 500)
		{
			extraWidth = 1.5;
		}
		
		this.scoreColor = scoreColor;
	}
	
	public ScorePlaceFlipperDeluxe(int width)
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
	public static final int TEXT_SIZE = 14;
	public static final int POINTS_SIZE = 23;
	public static final int TEXT_SIZE_SMALL = 10;
	public static final int POINTS_SIZE_SMALL = 18;
	
	public int textSize = TEXT_SIZE;
	/**
	 * Points size in dip, applied as is; unlike the label and rank sizes it is not multiplied by
	 * extraWidth.
	 */
	public int pointsSize = 69;
	
	public int getTextSize ()
	{
		return (int)(extraWidth * TEXT_SIZE);
	}
		

	public ScorePlaceFlipperDeluxe(int width, int textSize, int pointsSize) {
		this (width);
		this.textSize = textSize;
		this.pointsSize = pointsSize; 
	}
	
	/**
	 * When false, the common handler's font is not applied to any of the three text views; it must
	 * be set before initScoreHeader.
	 */
	boolean applyFont = true;

	public void initScoreHeader(ViewGroup tr, int points, int pointsWidth, int pointsHeight) {
		// Zero paddings mean "derive from size" in the six-argument form.
		initScoreHeader (tr, points, pointsWidth, pointsHeight, 0, 0);	
	}

	public void setApplyFont(boolean applyFont) {
		this.applyFont  = applyFont;
	}

	public void setPositionColor(int posColor) {
		this.posColor = posColor;
	}

	public void setScoreColor(int scoreColor) {
		this.scoreColor = scoreColor;		
	}


	public void initScoreHeader(ViewGroup tr, int points, int pointsWidth, int pointsHeight, int paddingWidth, int paddingHeight)
	{
		// Default padding is a fifth of each side, e.g. 200 × 100 gives 40 × 20, which leaves a
		// 120 × 60 score view.
		if (paddingWidth == 0)
		{
			paddingWidth = pointsWidth / 5;
		}
		
		if (paddingHeight == 0)
		{
			paddingHeight = pointsHeight / 5;
		}
		
		GlobalPositionServiceOptimal.updateRecords(provider.getGameName());
		
		Context context = provider.getCommonHandler().getContext();
		scoreViewText = new AutoResizeTextViewNew(context);
		scoreView = new AutoResizeTextViewNew(context);
		// Same return logic as ScorePlaceFlipper: when the rank page slides in it is current, so a
		// flip back is posted in 1500 ms; when it slides out, flipping is stopped.
		worldPosition = new AutoResizeTextViewNew(context) {
	        @Override
	        protected void onAnimationEnd ()
	        { 
	        	if (!(flipper.getCurrentView() instanceof LinearLayout))
        		{
        			mHandler.postDelayed(new Runnable() {
        		        public void run() {
        		        		flipper.showNext ();
        		        	}
        		        }, 1500);
        			
        		}
        		else
        		{
        			flipper.stopFlipping();
        		}
	        	
	        }
	    };

		String scoreTextS = provider.getCommonHandler().getContext().getResources().getString(R.string.score2);
		
		flipper = new ViewFlipper(context);
		flipper.setForegroundGravity(Gravity.CENTER);
		if (applyFont) worldPosition.setTypeface(provider.getCommonHandler().getFont());
		
		flipper.setInAnimation(AnimationUtils.loadAnimation(provider.getCommonHandler().getContext(), R.anim.push_up_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(provider.getCommonHandler().getContext(), R.anim.push_up_out));
	
		LinearLayout Llin1 = new LinearLayout(context);
		Llin1.setOrientation(LinearLayout.VERTICAL);
		Llin1.setGravity(Gravity.CENTER);		
						
		scoreViewText.setGravity(Gravity.CENTER);
		scoreViewText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float)(textSize * extraWidth));
		scoreViewText.setTextColor(scoreColor);
		if (applyFont) scoreViewText.setTypeface(provider.getCommonHandler().getFont());
		
		scoreView.setGravity(Gravity.CENTER);
		scoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, pointsSize);
		scoreView.setTextColor(scoreColor);		
		if (applyFont) scoreView.setTypeface(provider.getCommonHandler().getFont());
		
		worldPosition.setGravity(Gravity.CENTER);
		worldPosition.setTextColor (posColor);
		
		lastPos = GlobalPositionServiceOptimal.getWorldPosition(points);
		
		scoreViewText.setText(scoreTextS);
		scoreView.setText(points + "");

		
		// The score view gets the page size minus padding on both sides, so the padded layout
		// below fills exactly pointsWidth × pointsHeight.
		Llin1.addView(scoreView, pointsWidth - (paddingWidth * 2), pointsHeight - (paddingHeight * 2));
		Llin1.setPadding(paddingWidth, paddingHeight, paddingWidth, paddingHeight);
		
		flipper.addView(Llin1, pointsWidth, pointsHeight);
		flipper.addView(worldPosition, pointsWidth, pointsHeight);

		
	    
		// Fills the rank text without flipping, since the score page should show first.
		updateWorld (false);
		
		// Only the score page reacts to taps; the rank page returns by itself.
		Llin1.setOnClickListener(
				new View.OnClickListener() {
			    	public void onClick (View v)
			    	{				
						if (!flipper.isFlipping())
						{
							flipper.showNext();
						}
			    	}
			    }
		);
		
		worldPosition.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (textSize * extraWidth));
		
		// A negative width adds the flipper with default layout parameters; otherwise the page
		// size is used.
		if (pointsWidth < 0)
		{
			tr.addView (flipper);
		}
		else
		{
			tr.addView(flipper, pointsWidth, pointsHeight);
		}
	}

	/**
	 * Created during construction, so it posts to the Looper of the thread that builds this
	 * object.
	 */
	private final Handler mHandler = new Handler();
	
	/**
	 * Above 100 uses worlds_top, otherwise worlds_no; 0 is shown as "-". bFlip asks to show the
	 * rank page unless automatic flipping is running.
	 */
	private void updateWorld(boolean bFlip)
	{
	    if (lastPos > 100)
	    {
	    	worldPosition.setText(String.format(
    	    			provider.getCommonHandler().getContext().getResources().getString(R.string.worlds_top),
    	    			lastPos) 
	    				+ " "
	    				);
	    }
	    else
	    {
	    	worldPosition.setText(
	    			String.format(
	    	    			provider.getCommonHandler().getContext().getResources().getString(R.string.worlds_no),
	    	    			lastPos == 0 ? "-" : lastPos) + " ");
	    }
	    
	    if (!flipper.isFlipping() && bFlip)
	    {
	    	flipper.showNext();
	    }
	}
	
	public void updateScore (int points)
	{
		int newPos = GlobalPositionServiceOptimal.getWorldPosition(points);
		
		scoreView.setText(points + "");
		
		// Ranks of 0 and unchanged ranks leave the rank page as it is; only a new known rank
		// updates it and flips.
		if (newPos > 0 && lastPos != newPos)
		{
			lastPos = newPos;
			updateWorld(true);
		}
	}
}
