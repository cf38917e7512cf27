/*
 * Lists the Pacman and ghost movement modes, turns saved names back into modes and derives
 * per-mode speeds.
 */
package com.obbevel.paxman.masters.logic;

public enum MovementMode {
	CHASE, FRIGHTEND, SCATTER, ARROWS, SWIPE;

	/**
	 * Names other than CHASE and FRIGHTEND fall back to SCATTER, and a null name throws.
	 */
	public static MovementMode getGhostModeByName(String name) {
		if (name.equals(CHASE.name())) {
			return CHASE;
		} else if (name.equals(FRIGHTEND.name())) {
			return FRIGHTEND;
		}
		return SCATTER;
	}
	
	public static MovementMode getPacmanModeByName(String name) {
		if (name.equals(ARROWS.name())) {
			return ARROWS;
		}
		return SWIPE;
	}
	
	
	
	/**
	 * ARROWS halves its base of 28 to 14. SWIPE takes a further quarter off, 14 minus 3.5 rounding
	 * to 11. All other modes keep their full base.
	 */
	public float getGhostSpeed()
	{
		float speed = Math.round(getGhostSpeedWithArrows()-getGhostSpeedWithArrows()*0.5f);
		switch (this) {
		case ARROWS:
			
			return speed;

		case SWIPE:
			return Math.round(speed - speed*0.25f);
		

		default:
			return getGhostSpeedWithArrows();
		
		}
		
	}
	
	public float getGhostSpeedWithArrows()
	{
		if(this==CHASE)
			return 25;
		else if (this==FRIGHTEND)
			return 36;
		else 
		return 28;
		
	}
	
	public float getPacmanSpeed()
	{
		
		// 24.5 rounds to 25, and SWIPE gives 25 minus 6.25, which rounds to 19.
		float speed = Math.round(24.5f);
		switch (this) {
		case SWIPE:
			return Math.round(speed - speed*0.25f);
		

		default:
			return speed;
		
		}
		
	}
	
}
