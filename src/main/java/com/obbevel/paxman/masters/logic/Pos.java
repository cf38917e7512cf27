/*
 * Represents a grid cell as an AStar node. It stores its row and column, the stops reachable from
 * it in a straight unblocked line, and per-node search state: a checked flag and the shortest
 * known path length to it, starting at 1e7. Equality and hashing use only row and column.
 */
package com.obbevel.paxman.masters.logic;

import java.util.ArrayList;
import java.util.LinkedList;

public class Pos {

	private LinkedList<Pos>	edges			= new LinkedList<Pos>();
	private float			smallestDistToPoint	= (float) 1e7;	
	private boolean			checked			= false;
	int						row;
	int						col;

	public Pos(int row, int col) {
		this.row = row;
		this.col = col;
	}

	/**
	 * Links this node to each stop that shares exactly one coordinate with it, when every cell
	 * strictly between them is nonzero. Links are added only on this node's side. Example: a node
	 * at (3, 2) adds a stop at (3, 7) unless row 3 has a 0 in columns 3 to 6.
	 */
	public void addEdges(ArrayList<Pos> stops, short[][] map) {

		boolean readyToAdd;
		for (int i = 0; i < stops.size(); i++)
			if (!edges.contains(stops.get(i))) {

				// Exclusive or rules out this node itself and any stop on neither its row nor its
				// column.
				if ((stops.get(i).getRow() == getRow()) ^ (stops.get(i).getCol() == getCol())) {
					readyToAdd = true;
					if (stops.get(i).getRow() == getRow()) {

						for (float j = Math.min(stops.get(i).getCol(), getCol()) + 1; j < Math
								.max(stops.get(i).getCol(), getCol()); j++)
							if (map[getRow()][(int) j] == 0) {
								readyToAdd = false;
								break;
							}
						if (readyToAdd)
							edges.add(stops.get(i));
					} else if (stops.get(i).getCol() == getCol()) {
						for (float j = Math.min(stops.get(i).getRow(), getRow()) + 1; j < Math
								.max(stops.get(i).getRow(), getRow()); j++)
							if (map[(int) j][getCol()] == 0) {
								readyToAdd = false;
								break;
							}
						if (readyToAdd)
							edges.add(stops.get(i));
					}

				}
			}

	}

	@Override
	public boolean equals(Object aThat) {
		if (aThat == null)
			return false;
		if (this == aThat)
			return true;
		if (!(aThat instanceof Pos))
			return false;
		// cast is now safe
		Pos that = (Pos) aThat;
		return (this.row == that.row && this.col == that.col);
	}

	public int getCol() {
		return col;
	}

	public LinkedList<Pos> getEdges() {
		return edges;
	}

	public int getRow() {
		return row;
	}

	public float getSmallestDistToPoint() {
		return smallestDistToPoint;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields that equals compares, so equal positions hash alike.
		return (col * 3) + (row * 11);
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setEdges(LinkedList<Pos> edges) {
		this.edges = edges;
	}

	public void setSmallestDistToPoint(float smallestDistToPoint) {
		this.smallestDistToPoint = smallestDistToPoint;
	}

	@Override
	public String toString() {
		return "[" + row + "," + col + "]";
	}

}
