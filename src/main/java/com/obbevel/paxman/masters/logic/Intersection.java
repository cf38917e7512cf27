/*
 * Models a maze junction that chooses which way a character leaves it. The wall mask holds one bit
 * per blocked exit (1 left, 2 up, 4 right, 8 down, as getRandomDirection and getTurnDirection read
 * it). The stored direction is advanced by getNextDirClokwise at arrow junctions, picked as a turn
 * from the incoming direction, or replaced by a random open exit. Both constructors seed it
 * through getPossibleDirection, which reads walls and hasArrow.
 */
package com.obbevel.paxman.masters.logic;

import java.util.ArrayList;
import java.util.Random;

public class Intersection {

	/**
	 * Exit currently chosen at this junction; it is null only until a constructor seeds it.
	 */
	private Direction				currentDirrection	= null;

	ArrayList<Direction>			possibleDirection	= new ArrayList<Direction>();
	private int						walls;
	private float					pos;

	private boolean					hasArrow;

	public Intersection(float pos, boolean withArrow) {
		this.pos = pos;
		walls = 0;
		hasArrow = withArrow;
		currentDirrection = getPossibleDirection();
	}

	/**
	 * Advances with getNextDirClokwise and recurses until it reaches a direction whose
	 * getDirection value is not a set bit in walls. Each call stores that first open exit in
	 * currentDirrection.
	 */
	private Direction getNextDirection() {
		currentDirrection = currentDirrection.getNextDirClokwise();
		switch (currentDirrection.getDirection()) {
		case 1:
			if ((walls & 1) == 0)
				break;
			getNextDirection();
			break;
		case 2:
			if ((walls & 2) == 0)
				break;
			getNextDirection();
			break;
		case 4:
			if ((walls & 4) == 0)
				break;
			getNextDirection();
			break;
		case 8:
			if ((walls & 8) == 0)
				break;
			getNextDirection();
			break;
		}

		return currentDirrection;
	}

	/**
	 * With no current direction, it returns the first open exit in the order left, up, right,
	 * down, or UP for a mask of 0 or 15. Otherwise an open junction with an arrow advances one
	 * step, one without resets to UP, and a walled one steps past blocked exits.
	 */
	private Direction getPossibleDirection() {
		if (currentDirrection == null) {
			if (walls == 0)
				return Direction.UP;
			if ((walls & 1) == 0)
				return Direction.LEFT;
			if ((walls & 2) == 0)
				return Direction.UP;
			if ((walls & 4) == 0)
				return Direction.RIGHT;
			if ((walls & 8) == 0)
				return Direction.DOWN;
			return Direction.UP;
		} else {

			if (walls == 0)
				if (hasArrow)
					return currentDirrection.getNextDirClokwise();
				else
					return Direction.UP;

			return getNextDirection();
		}

	}

	public Intersection(float pos, int walls,
			boolean hasArrow) {
		// walls is assigned before getPossibleDirection runs, because the seed direction depends
		// on the mask.
		this.walls = walls;
		this.pos = pos;
		this.hasArrow = hasArrow;
		currentDirrection = getPossibleDirection();
	}

	public Direction getCurrentDirrection() {
		return currentDirrection;
	}

	/**
	 * Arrow junctions keep their stored direction. Other open junctions let the character carry on
	 * in prevDir, and walled ones store and return a turn.
	 */
	public Direction getNextDirrection(Direction prevDir) {
		if (!hasArrow) {

			if (walls == 0)
				 return prevDir;

			currentDirrection = getTurnDirection(prevDir);

		}
		return currentDirrection;
	}

	public float getPos() {
		return pos;
	}

	/**
	 * Example: walls 5 leaves UP and DOWN, so arriving with prevDir UP drops it and returns DOWN.
	 * At least one bit must be clear, since nextInt rejects a bound of zero.
	 */
	public Direction getRandomDirection(Direction prevDir) {

		possibleDirection.clear();

		if (walls == 0) {

			possibleDirection.add(Direction.DOWN);
			possibleDirection.add(Direction.LEFT);
			possibleDirection.add(Direction.RIGHT);
			possibleDirection.add(Direction.UP);

		} else {
			if ((walls & 1) == 0)
				possibleDirection.add(Direction.LEFT);
			if ((walls & 2) == 0)
				possibleDirection.add(Direction.UP);
			if ((walls & 4) == 0)
				possibleDirection.add(Direction.RIGHT);
			if ((walls & 8) == 0)
				possibleDirection.add(Direction.DOWN);
		}

		Random rand = new Random();

		// ghost can go back to intersection only if it is last option
		if (possibleDirection.contains(prevDir) && possibleDirection.size() > 1)
			possibleDirection.remove(prevDir);

		return possibleDirection.get(rand.nextInt(possibleDirection.size()));

	}

	/**
	 * Travel along UP or DOWN prefers RIGHT, then LEFT, and travel along LEFT or RIGHT prefers UP,
	 * then DOWN. When both side exits are walled, or prevDir is null, the stored direction is
	 * returned unchanged.
	 */
	public Direction getTurnDirection(Direction prevDir) {
		if (prevDir == Direction.DOWN || prevDir == Direction.UP) {
			if ((walls & 4) == 0)
				return Direction.RIGHT;
			if ((walls & 1) == 0)
				return Direction.LEFT;

		} else if (prevDir == Direction.RIGHT || prevDir == Direction.LEFT) {
			if ((walls & 2) == 0)
				return Direction.UP;
			if ((walls & 8) == 0)
				return Direction.DOWN;

		}

		return currentDirrection;
	}

	public int getWalls() {
		return walls;
	}

	public void setCurrentDirrection() {
		this.currentDirrection = getPossibleDirection();

	}
}
