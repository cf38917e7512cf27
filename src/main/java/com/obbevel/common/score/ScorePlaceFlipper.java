/*
 * Builds a two-page ViewFlipper in a table row: the first page holds the score, the second holds
 * the player's world rank text. initScoreHeader creates every view, so it must run before
 * updateScore or getFlipper. The rank comes from GlobalPositionServiceOptimal for the current
 * points. A new rank, or a tap on the score, flips to the rank page, and that page's
 * onAnimationEnd flips back after 1500 ms.
 */
package com.obbevel.common.score;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obbevel.common.R;
import com.obbevel.common.activity.DataProvider;

public class ScorePlaceFlipper {
	
	private TextView scoreView;
	private TextView worldPosition;
	
	/**
	 * World rank last shown; 0 means unknown and is shown as "-".
	 */
	int lastPos = 0;
	
	/**
	 * Made with the no-argument Handler constructor, so it posts to the Looper of the thread that
	 * builds this object.
	 */
	private final Handler mHandler = new Handler();
	
	DataProvider provider = DataProvider.getInstance();
	
	public int scoreColor = Color.YELLOW;
	public int posColor = Color.GREEN;

	/**
	 * Ranks above 100 use the worlds_top string, others worlds_no: 250 formats worlds_top with
	 * 250, and 0 formats worlds_no with "-". It flips only when asked and no automatic flipping is
	 * running.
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
	
	public ScorePlaceFlipper()
	{
		
	}
	
	/**
	 * Color.parseColor throws IllegalArgumentException for text it cannot parse; both score and
	 * rank use the one color.
	 */
	public ScorePlaceFlipper(String color)
	{
		scoreColor = Color.parseColor (color);
		posColor = Color.parseColor (color);
	}
	
	public ViewFlipper getFlipper()
	{
		return flipper;
	}

	private ViewFlipper flipper;
	public static final int TEXT_SIZE = 24;
	public void initScoreHeader(TableRow tr, int points)
	{
		// Asks for the game's records to be refreshed before the rank lookup at initScoreHeader's
		// end.
		GlobalPositionServiceOptimal.updateRecords(provider.getGameName());
		
		Context context = provider.getCommonHandler().getContext();

		scoreView = new TextView(context);
		flipper = new ViewFlipper(context);
		// onAnimationEnd runs when the rank page slides in and when it slides out. Sliding in
		// leaves it current, so a return to the score is posted 1500 ms later; sliding out leaves
		// the score layout current, so flipping is stopped.
		worldPosition = new TextView(context) {
	        @Override
	        protected void onAnimationEnd ()
	        { 
	        	super.onAnimationEnd ();
        		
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
	    worldPosition.setTypeface(provider.getCommonHandler().getFont());

		
		flipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_up_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_up_out));
	
		LinearLayout Llin1 = new LinearLayout(context);
		Llin1.setOrientation(LinearLayout.VERTICAL);
		Llin1.addView(scoreView);
		flipper.addView(Llin1);
		flipper.addView(worldPosition);

		scoreView.setGravity(Gravity.CENTER_HORIZONTAL);
		scoreView.setTextColor (scoreColor);
		scoreView.setTypeface(provider.getCommonHandler().getFont());
		
		worldPosition.setGravity(Gravity.CENTER);
		worldPosition.setTextColor (posColor);
		
		lastPos = GlobalPositionServiceOptimal.getWorldPosition(points);
		updateWorld (false);
		
		scoreView.setText(points + "");
		
		// A tap on the score shows the rank page, which then returns by itself.
		View.OnClickListener caller = new View.OnClickListener() {
	    	public void onClick (View v)
	    	{				
				if (!flipper.isFlipping())
				{
					flipper.showNext();
				}
	    	}
	    };
	    
	    scoreView.setOnClickListener(caller);
		scoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE);
		worldPosition.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		tr.addView (flipper);
	}

	public void updateScore (int points)
	{
		int newPos = GlobalPositionServiceOptimal.getWorldPosition(points);
		
		scoreView.setText(points + "");
		
		// A rank of 0 is ignored, and an unchanged rank does not flip, so only a real change to a
		// known rank is shown.
		if (newPos > 0 && lastPos != newPos)
		{
			lastPos = newPos;
			updateWorld(true);
		}
	}
}
