/*
 * Runs the game logic shared by Pacman and the ghosts: it owns the tile map, hands moves to the
 * characters while passing itself in, detects collisions, records eaten pellets and offers two
 * path searches. AStar searches a graph of Pos nodes joined by edges, while findShortestPath runs
 * a breadth-first search over the tile grid and returns only the first step. Pacman and the ghost
 * list must be set before moves, collision checks or mode changes, because those read the fields.
 * An eaten pellet raises a flag that needMapRefresh reports until updateMap clears it.
 */
package com.obbevel.paxman.masters.logic;

import com.obbevel.common.sound.SoundManager;
import com.obbevel.paxman.masters.charaters.Ghost;
import com.obbevel.paxman.masters.charaters.Pacman;
import com.obbevel.paxman.masters.charaters.Path;
import com.obbevel.paxman.masters.util.GameData;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

public class Movement {

	/**
	 * Breadth-first search entry holding a grid cell and the direction of the first step taken
	 * from the start to reach it, which is what findShortestPath returns.
	 */
	private static class SearchNode {
		final int		col;
		final Direction	firstDirection;
		final int		row;

		public SearchNode(int col, int row, Direction firstDirection) {
			this.col = col;
			this.row = row;
			this.firstDirection = firstDirection;
		}
	}

	/**
	 * Reused by findShortestPath and cleared at the start of each search.
	 */
	Queue<SearchNode>						queue				= new ArrayDeque<SearchNode>();
	private short[][]						currentMap;

	private Pacman							pacman;
	/**
	 * Visited grid for findShortestPath, sized from the constructor's map and indexed row first.
	 */
	private boolean[][]						discovered;
	private MovementMode					movementMode		= MovementMode.SWIPE;
	private int								blockSize;
	private boolean							pelletEaten;
	private Set<Pos>						intersectionPositions	= new LinkedHashSet<Pos>();
	private ArrayList<Ghost>				ghosts;

	LinkedHashMap<Integer, Intersection>	directions			= new LinkedHashMap<Integer, Intersection>();
	/**
	 * Open list for AStar, kept ordered so its head has the lowest distance plus distance to
	 * finish.
	 */
	private LinkedList<Path>				big					= new LinkedList<Path>();
	/**
	 * Scratch paths for AStar, each cleared at the start of every call.
	 */
	Path									extend				= new Path();
	Path									winningPath			= new Path();
	Path									extended			= new Path();

	LinkedList<Path>						sorting				= new LinkedList<Path>();

	/**
	 * The map must have at least one row, since the visited grid takes its width from map[0].
	 */
	public Movement(short[][] map, int blockSize, MovementMode mode) {
		this.currentMap = map;
		this.discovered = new boolean[map.length][map[0].length];
		this.blockSize = blockSize;
		this.pelletEaten = false;
		directions.clear();
		intersectionPositions.clear();
		this.movementMode = mode;
	}

	public static float dist(float x1, float y1, float x2, float y2) {
		x2 -= x1;
		y2 -= y1;
		return (float) Math.sqrt((x2 * x2) + (y2 * y2));
	}

	/**
	 * Best-first search over Pos edges from start to goal, returning a clone of the shortest
	 * complete path found, or null if none. Checked flags and smallest distances live on the Pos
	 * nodes and are not reset here, so they carry over to later calls on the same graph.
	 */
	public Path AStar(Pos start, Pos goal) {
		big.clear();
		extend.clear();
		winningPath.clear();
		extended.clear();
		sorting.clear();

		extend.addToTail(start, goal);
		big.add(extend);

		boolean foundGoal = false;
		do {

			// take the best extend
			extend = big.pop();

			// check whether this extend reaches our goal
			if (extend.getPath().getLast().equals(goal)) {
				// The first path to reach the goal becomes the winner. Later arrivals replace it
				// only when strictly shorter.
				if (!foundGoal) {
					winningPath = extend.clone();
					foundGoal = true;
				} else {
					if (winningPath.getDistance() > extend.getDistance()) {
						winningPath = extend.clone();
					}
				}
				if (big.isEmpty()) {
					return winningPath.clone();
				}

				// take the next best extend
				extend = big.pop();
			}

			// only extend points not visited yet or reached by a path no longer than the best known one
			if (!extend.getPath().getLast().isChecked()
					|| extend.getDistance() <= extend.getPath().getLast()
							.getSmallestDistToPoint()) {

				// Once a winner exists, a path is extended only when its length plus the
				// straight-line distance to the goal still beats the winner. This prunes branches
				// that cannot improve the result.
				if (!foundGoal
						|| extend.getDistance()
								+ dist(extend.getPath().getLast().getCol(),
										extend.getPath().getLast().getRow(),
										goal.getCol(), goal.getRow()) < winningPath
									.getDistance()) {
					// this path is shorter then last one which got there
					extend.getPath().getLast()
							.setSmallestDistToPoint(extend.getDistance());

					// all possible paths
					sorting = (LinkedList<Path>) big.clone();

					// A fresh Pos is never the same object as an edge, so one-node paths skip no
					// neighbour. Longer paths skip the node they came from, compared by reference.
					Pos lastPost = new Pos(0, 0);

					if (extend.getPath().size() > 1)
						lastPost = extend.getPath().get(extend.getPath().size() - 2);

					// update all possible paths
					for (int i = 0; i < extend.getPath().getLast().getEdges()
							.size(); i++) {
						if (lastPost != extend.getPath().getLast().getEdges()
								.get(i)) {
							extended = extend.clone();
							extended.addToTail(extend.getPath().getLast()
									.getEdges().get(i), goal);
							sorting.add(extended.clone());

						}

					}

					// order from best choice to worst
					big.clear();
					// Selection sort: it repeatedly pulls the largest distance plus distance to
					// finish and pushes it on the front, so the list ends lowest first. Example:
					// scores 8, 3, 5 are pushed as 8, then 5, then 3, leaving [3, 5, 8].
					while (!sorting.isEmpty()) {
						int index = 0;
						float max = -1;
						for (int i = 0; i < sorting.size(); i++) {
							if (max < sorting.get(i).getDistance()
									+ sorting.get(i).getDistToFinish()) {
								max = sorting.get(i).getDistance()
										+ sorting.get(i).getDistToFinish();
								index = i;
							}
						}
						big.addFirst(sorting.remove(index).clone());
					}

				}

				extend.getPath().getLast().setChecked(true);

			}

		} while (!big.isEmpty());

		if (!foundGoal)
			return null;
		return winningPath.clone();

	}

	public void checkPlayerDeath(Ghost g) throws PlayerDeathException,
			GhostWasEatenException {

		// Box overlap test: the two touch unless one lies more than blockSize beyond the other on
		// either axis. Example: ghost x 100, Pacman x 130 and blockSize 32 overlap on x, since 100
		// is not above 162 and 132 is not below 130.
		if (!(g.getXPos() > pacman.getXPos() + blockSize
				|| g.getXPos() + blockSize < pacman.getXPos()
				|| g.getYPos() > pacman.getYPos() + blockSize || g.getYPos()
				+ blockSize < pacman.getYPos())) {
			// Both outcomes are reported by throwing after the sound plays, so the caller must
			// catch them to handle a death or an eaten ghost.
			if (g.getGhostMode() != MovementMode.FRIGHTEND) {
				SoundManager.getInstance().playSound(SoundManager.SOUND_EAT_CHARACTER);
				throw new PlayerDeathException("Pacman and Ghost collision");
			} else {
				SoundManager.getInstance().playSound(SoundManager.SOUND_EAT_CHARACTER);
				throw new GhostWasEatenException("Ghost Was Eaten");
			}
		}

	}

	/**
	 * Breadth-first search from column sx, row sy to column ex, row ey, returning only the first
	 * direction to take. Each expansion jumps two cells along a direction when the cell in between
	 * holds a value above 0. The goal is matched before the map is read, so it is found one or two
	 * cells from a node. Example: with the goal four open cells away, the start jumps two cells
	 * and tags that node with the step's direction, and expanding that node reaches the goal and
	 * returns it.
	 */
	public Direction findShortestPath(short[][] map, int sx, int sy, int ex,
			int ey) {
		Direction firstDir = null;

		queue.clear();

		// The visited grid is shared between calls, so it is wiped first.
		for (int i = 0; i < discovered.length; i++)
			for (int j = 0; j < discovered[i].length; j++)
				discovered[i][j] = false;

		discovered[sy][sx] = true;
		queue.add(new SearchNode(sx, sy, null));

		while (!queue.isEmpty()) {
			SearchNode node = queue.poll();

			for (Direction dir : Direction.values()) {
				int nx = node.col + dir.getDx();
				int ny = node.row + dir.getDy();

				// Nodes from the start have no first direction yet, so the current step becomes it
				// and is inherited by every node queued behind it.
				firstDir = node.firstDirection;
				if (firstDir == null)
					firstDir = dir;

				if (nx == ex && ny == ey)
					return firstDir;
				if (map[ny][nx] > 0) {
					int nxx = nx + dir.getDx();
					int nyy = ny + dir.getDy();

					if (nxx == ex && nyy == ey)
						return firstDir;

					if (!discovered[nyy][nxx]) {
						discovered[nyy][nxx] = true;
						queue.add(new SearchNode(nxx, nyy, firstDir));
					}
				}
			}
		}

		// no path found
		throw new IllegalStateException("No path found");
	}

	public LinkedHashMap<Integer, Intersection> getDirections() {
		return directions;
	}

	public ArrayList<Ghost> getGhosts() {
		return ghosts;
	}

	public Set<Pos> getIntersectionPositions() {
		return intersectionPositions;
	}

	public MovementMode getMovementMode() {
		return movementMode;
	}

	public Pacman getPacman() {
		return pacman;
	}

	public void moveGhost(Ghost ghost) {
		ghost.move(currentMap, pacman, this);

	}

	public void movePacman(Pacman pacman) {
		pacman.movePacman(currentMap, this);
	}

	public boolean needMapRefresh() {
		return pelletEaten;
	}

	/**
	 * A cell holding 9 plays a different sound from ordinary dots. The cell then takes pelletType,
	 * the refresh flag is raised and the global pellet count is updated.
	 */
	public void pelletWasEaten(int row, int col, short pelletType) {
		if (currentMap[row][col] == 9) {
			SoundManager.getInstance().playSound(SoundManager.SOUND_EAT_ALL);
		} else {
			SoundManager.getInstance().playSound(SoundManager.SOUND_EAT_DOT);
		}
		currentMap[row][col] = pelletType;
		pelletEaten = true;
		GameData.getInstance().updateNumOfPellets();
	}

	public void setDirections(
			LinkedHashMap<Integer, Intersection> directions) {
		this.directions = directions;
	}

	/**
	 * Every ghost is switched to FRIGHTEND before its direction is flipped with
	 * getOppositeDirection.
	 */
	public void setGhostMode(MovementMode ghostMode) {
		for (Ghost ghost : ghosts) {
			ghost.setGhostMode(MovementMode.FRIGHTEND);
			// force Turnaround
			ghost.setDir(ghost.getDir().getOppositeDirection());
		}
	}

	public void setGhosts(ArrayList<Ghost> ghosts) {
		this.ghosts = ghosts;
	}

	public void setIntersectionPositions(Set<Pos> intersectionPositions) {
		this.intersectionPositions = intersectionPositions;
	}

	/**
	 * The mode name is saved under movementMode in the form getPacmanModeByName accepts.
	 */
	public void setMovementMode(MovementMode mode) {
		GameData.getInstance().getSaves().setStringParam("movementMode", mode.name());
		this.movementMode = mode;
	}

	public void setPacman(Pacman pacman) {
		this.pacman = pacman;
	}

	/**
	 * Returns the same array that pellet updates write into and clears the flag, so needMapRefresh
	 * reports false until the next pellet.
	 */
	public short[][] updateMap() {
		this.pelletEaten = false;
		return this.currentMap;

	}

}
