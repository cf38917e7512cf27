/*
 * Records one placement in a duel: the figure number, its rotation index and the Point where it
 * was placed, all set once by the constructor.
 */
package com.obbevel.common.duel;

import com.obbevel.common.util.Point;

public class DuelMove {
	int figure, figRotateIndex;
	Point place;
	
	public DuelMove(final int fig, final int rot, final Point plc) {
		figure = fig;
		figRotateIndex = rot;
		place = plc;
	}
	
	public int getFigRotateIndex() {
		return figRotateIndex;
	}
	
	public  int getFigure() {
		return figure;
	}
	
	public Point getPlace() {
		return place;
	}
}
