/*
 * Generates a repeatable maze level from a level number and returns it as a string of digit rows
 * separated by semicolons. getLevel seeds the shared pseudo-random state and sizes the grid. It
 * then calls buildLabirinth repeatedly, which fills a bordered grid and carves passages through
 * the recursive genNextStep, until enough cells are carved. Afterwards it marks passage ends,
 * junctions and corners, places a value-4 cell, traps and coins, hardens fully enclosed walls and
 * serialises the grid. All methods share the static map, MAX_X, MAX_Y, nextInt and key, so calls
 * are not independent and every random draw advances one common sequence.
 */
package com.obbevel.paxman.masters.levels;

import java.util.Vector;

public class MazeGenerator {
    /**
     * Grid indexed as map.get(x).get(y), with one inner vector per column; each buildLabirinth
     * call replaces it wholesale.
     */
    static Vector<Vector<Integer>> map = new Vector<Vector<Integer>>();
    /**
     * Grid width and height are overwritten by buildLabirinth, and every bounds check in isExists
     * reads them.
     */
    public static int MAX_X;
    public static int MAX_Y;
    /**
     * Counter mixed into each draw; getLevel resets it to 0 so that a given level number always
     * yields the same sequence.
     */
    private static int nextInt = 0;
    /**
     * Seed for getNextPseudoRandInt; getLevel sets it to level + 1001 and main sets it to i +
     * 1000.
     */
    private static int key = 12346;

    static {
        MAX_X = 10;
        MAX_Y = 10;
    }

    /**
     * Writes only onto in-range cells still holding 3, because isExists reports out-of-range cells
     * as existing. This lets genNextStep write to x - 1 or y + 2 without bounds checks, and it
     * never overwrites a carved or walled cell.
     */
    private static void addTo(int x, int y, int value) {
        if (!isExists(x, y))
            map.get(x).set(y, value);
    }

    /**
     * Resets the grid to the given size with 2 on the border and 3 inside, then carves from a
     * random start. Example: x = 9 and y = 13 give 9 columns of 13 cells, with columns 0 and 8 and
     * rows 0 and 12 set to 2.
     */
    private static void buildLabirinth(int x, int y) {
        MAX_X = x;
        MAX_Y = y;

        map = new Vector<Vector<Integer>>(MAX_X);

        for (x = 0; x < MAX_X; x++) {
            map.add(new Vector<Integer>());
            for (y = 0; y < MAX_Y; y++) {
                if (x == 0 || x == MAX_X - 1 || y == 0 || y == MAX_Y - 1)
                    map.get(x).add(2);
                else
                    map.get(x).add(3);
            }
        }

        // Start coordinates are 1 to 9 on both axes whatever the grid size, since each draw is 0
        // to 999.
        x = getNextPseudoRandInt() % 9 + 1;
        y = getNextPseudoRandInt() % 9 + 1;

        addTo(x, y, 1);
        genNextStep(x, y);
    }

    /**
     * Carves outward from a carved cell. A direction is allowed only when its neighbour still
     * holds 3 and the cell two steps away is inside the grid and holds 3 or 1. Each allowed
     * direction is taken on its own coin flip.
     */
    private static void genNextStep(int x, int y) {
        Vector<Integer> canMove = new Vector<Integer>();
        if (y + 1 < MAX_Y && !isExists(x, y + 1) && !isExists(x, y + 2, true)) {
            canMove.add(1);
        }
        if (y - 1 >= 0 && !isExists(x, y - 1) && !isExists(x, y - 2, true)) {
            canMove.add(2);
        }
        if (x + 1 < MAX_X && !isExists(x + 1, y) && !isExists(x + 2, y, true)) {
            canMove.add(3);
        }
        if (x - 1 >= 0 && !isExists(x - 1, y) && !isExists(x - 2, y, true)) {
            canMove.add(4);
        }

        boolean canGoUp = nextPseudoRandom() && canMove.contains(1);
        boolean canGoDown = nextPseudoRandom() && canMove.contains(2);
        boolean canGoRight = nextPseudoRandom() && canMove.contains(3);
        boolean canGoLeft = nextPseudoRandom() && canMove.contains(4);

        // If every flip failed but some move is allowed, one allowed move is forced so the walk
        // continues. Example: canMove = [1, 3] and a draw of 501 give index 501 % 2 = 1, so value
        // 3 (right) is taken.
        if (!canGoUp && !canGoDown && !canGoLeft && !canGoRight
                && canMove.size() > 0) {
            int val = canMove.get(getNextPseudoRandInt() % canMove.size());
            if (val == 1) {
                canGoUp = true;
            }
            if (val == 2) {
                canGoDown = true;
            }
            if (val == 3) {
                canGoRight = true;
            }
            if (val == 4) {
                canGoLeft = true;
            }
        }

        Vector<MazeCell> nextPoints = new Vector<MazeCell>();

        // A taken direction carves the neighbour as 1 and walls its two side cells with 2. The
        // cell two steps on is carved and queued only if it still holds 3, so joining an existing
        // passage adds no new branch. An untaken direction walls the neighbour and both diagonals
        // instead.
        if (canGoUp) {
            addTo(x, y + 1, 1);

            addTo(x - 1, y + 1, 2);
            addTo(x + 1, y + 1, 2);

            if (!isExists(x, y + 2)) {
                addTo(x, y + 2, 1);
                nextPoints.add(new MazeCell(x, y + 2));
            }
        } else {
            addTo(x, y + 1, 2);

            addTo(x - 1, y + 1, 2);
            addTo(x + 1, y + 1, 2);
        }

        if (canGoDown) {
            addTo(x, y - 1, 1);
            addTo(x - 1, y - 1, 2);
            addTo(x + 1, y - 1, 2);
            if (!isExists(x, y - 2)) {
                addTo(x, y - 2, 1);
                nextPoints.add(new MazeCell(x, y - 2));
            }
        } else {
            addTo(x, y - 1, 2);
            addTo(x - 1, y - 1, 2);
            addTo(x + 1, y - 1, 2);
        }

        if (canGoRight) {
            addTo(x + 1, y, 1);
            addTo(x + 1, y + 1, 2);
            addTo(x + 1, y - 1, 2);

            if (!isExists(x + 2, y)) {
                addTo(x + 2, y, 1);
                nextPoints.add(new MazeCell(x + 2, y));
            }
        } else {
            addTo(x + 1, y, 2);
            addTo(x + 1, y - 1, 2);
            addTo(x + 1, y + 1, 2);
        }

        if (canGoLeft) {
            addTo(x - 1, y, 1);
            addTo(x - 1, y + 1, 2);
            addTo(x - 1, y - 1, 2);

            if (!isExists(x - 2, y)) {
                addTo(x - 2, y, 1);
                nextPoints.add(new MazeCell(x - 2, y));
            }
        } else {
            addTo(x - 1, y, 2);
            addTo(x - 1, y - 1, 2);
            addTo(x - 1, y + 1, 2);
        }

        // Queued cells are expanded in order by recursion, so carving is depth-first and call
        // depth grows with passage length.
        while (nextPoints.size() > 0) {
            MazeCell val = nextPoints.remove(0);
            genNextStep(val.column, val.row);
        }
    }

    /**
     * Width is 9 plus a draw modulo level / 10 + 1, capped at 30. Example: level 25 gives a
     * modulus of 3, so widths 9 to 11; levels below 10 always give 9.
     */
    private static int getDimensionX(int level) {
        int i = getNextPseudoRandInt() % (level / 10 + 1) + 9;
        if (i > 30)
            return 30;
        return i;
    }

    /**
     * Height uses the same scheme with base 13 and cap 40, so levels below 10 always give height
     * 13.
     */
    private static int getDimensionY(int level) {
        int i = getNextPseudoRandInt() % (level / 10 + 1) + 13;
        if (i > 40)
            return 40;
        return i;
    }

    public static String getLevel(int level) {
        nextInt = 0;
        key = level + 1001;
        int X = getDimensionX(level), Y = getDimensionY(level);
        int sum = 0;
        int x, y;
        // Retries reuse the advancing sequence, so each attempt builds a different maze. The loop
        // ends once cells holding 1 reach a third of the area. Example: 9 by 13 has 117 cells, so
        // 39 are needed.
        do {
            buildLabirinth(X, Y);
            printMaze();
            sum = 0;
            // убираем тупики
            for (x = 0; x < MAX_X; x++) {
                for (y = 0; y < MAX_Y; y++) {
                    if (map.get(x).get(y) == 1)
                        sum++;
                    // sum is counted before the reset, so marked cells still count. Because
                    // isTupik treats 0 as open, marking a tip does not expose the cell behind it
                    // as a new tip, and only passage tips become 0.
                    if (isTupik(x, y))
                        map.get(x).set(y, 0);
                }
            }
        } while (sum < X * Y * 0.33);

        printMaze();

        // непройденные клетки превращаем в стены
        for (x = 1; x < map.size() - 1; x++) {
            for (y = 1; y < map.get(x).size(); y++) {
                if (map.get(x).get(y) == 3)
                    map.get(x).set(y, 2);
            }
        }

        // For each cell holding 1 or 3, counts orthogonal neighbours holding 1 or 3; 0 cells do
        // not count. Three or more neighbours make the cell 3. Exactly two, one horizontal and one
        // vertical, make it 3 on a coin flip. A straight run stays 1.
        for (x = 1; x < map.size() - 1; x++) {
            for (y = 1; y < map.get(x).size(); y++) {
                if (map.get(x).get(y) == 1 || map.get(x).get(y) == 3) {
                    int col = 0;
                    boolean isCol1 = false;
                    boolean isCol2 = false;
                    if (map.get(x + 1).get(y) == 1 || map.get(x + 1).get(y) == 3) {
                        isCol1 = true;
                        col++;
                    }

                    if (map.get(x - 1).get(y) == 1 || map.get(x - 1).get(y) == 3) {
                        isCol1 = true;
                        col++;
                    }

                    if (map.get(x).get(y + 1) == 1 || map.get(x).get(y + 1) == 3) {
                        isCol2 = true;
                        col++;
                    }

                    if (map.get(x).get(y - 1) == 1 || map.get(x).get(y - 1) == 3) {
                        isCol2 = true;
                        col++;
                    }

                    if (col == 2 && isCol1 && isCol2 && nextPseudoRandom()) {
                        map.get(x).set(y, 3);
                    }

                    if (col >= 3) {
                        map.get(x).set(y, 3);
                    }
                }
            }
        }

        printMaze();

        Vector<MazeCell> roads = new Vector<MazeCell>();
        Vector<MazeCell> empties = new Vector<MazeCell>();

        // места, куда можно класть обьекты
        int count = 0;
        // Scans the top row first and left to right, matching the output order. empties collects 0
        // cells and roads collects 1 cells; cells now holding 3 go into neither.
        for (y = MAX_Y - 1; y >= 0; y--) {
            for (x = 0; x < MAX_X; x++) {
                if (map.get(x).get(y) == 0) {
                    count++;
                    empties.add(new MazeCell(x, y));
                }
                if (map.get(x).get(y) == 1) {
                    roads.add(new MazeCell(x, y));
                }

            }
        }

        // One trap per 35 road cells plus one, at most four. Example: 100 road cells give 100 / 35
        // + 1 = 3.
        int traps = (roads.size() / 35) + 1;
        if (traps > 4)
            traps = 4;

        // двери
        boolean t = count == 0;
        // The 4 goes on a 0 cell when any exists; otherwise a road cell is removed from roads, so
        // no later item lands on it.
        if (!t) {
            MazeCell cord = empties.get(getNextPseudoRandInt()
                    % empties.size());
            map.get(cord.column).set(cord.row, 4);
            empties.remove(cord);
        } else {
            MazeCell cord = roads.remove(getNextPseudoRandInt()
                    % roads.size());
            map.get(cord.column).set(cord.row, 4);
        }

        printMaze();

        // Trap values run 5 up to at most 8, since traps never exceeds 4, so they stay distinct
        // from the coin value 9. Like the 4, each trap prefers a 0 cell over a road cell.
        int trapType = 5;
        // трапы
        for (int i = 0; i < traps; i++) {
            if (empties.size() > 0) {
                MazeCell cord = empties.get(getNextPseudoRandInt()
                        % empties.size());
                map.get(cord.column).set(cord.row, trapType);
                empties.remove(cord);
            } else {
                MazeCell cord = roads.remove(getNextPseudoRandInt()
                        % roads.size());
                map.get(cord.column).set(cord.row, trapType);
            }

            trapType++;
        }

        // One coin per 50 remaining road cells plus one, taken only from roads; removing each cell
        // keeps two coins off one cell. Example: 120 roads give 3.
        int coins = roads.size() / 50 + 1;
        for (int i = 0; i < coins; i++) {
            MazeCell cord = roads.remove(getNextPseudoRandInt()
                    % roads.size());
            map.get(cord.column).set(cord.row, 9);
        }

        printMaze();

        // делаем твердые части
        for (x = 0; x < map.size(); x++) {
            for (y = 0; y < map.get(x).size(); y++) {
                int col = 0;
                if (map.get(x).get(y) == 2) {

                    if (x + 1 < map.size()) {
                        if (map.get(x + 1).get(y) == 2 || map.get(x + 1).get(y) == -2) {
                            col++;
                        }
                    } else
                        col++;

                    if (x != 0) {
                        if (map.get(x - 1).get(y) == 2 || map.get(x - 1).get(y) == -2) {
                            col++;
                        }
                    } else
                        col++;

                    if (y + 1 < map.get(x).size()) {
                        if (map.get(x).get(y + 1) == 2 || map.get(x).get(y + 1) == -2) {
                            col++;
                        }
                    } else
                        col++;

                    if (y != 0) {
                        if (map.get(x).get(y - 1) == 2 || map.get(x).get(y - 1) == -2) {
                            col++;
                        }
                    } else
                        col++;

                    if (y != 0 && x != 0) {
                        if (map.get(x - 1).get(y - 1) == 2 || map.get(x - 1).get(y - 1) == -2) {
                            col++;
                        }
                    } else
                        col++;

                    if (y != 0 && x + 1 < map.size()) {
                        if (map.get(x + 1).get(y - 1) == 2 || map.get(x + 1).get(y - 1) == -2) {
                            col++;
                        }
                    } else
                        col++;

                    if (x != 0) {
                        if (y + 1 < map.get(x - 1).size() && map.get(x - 1).get(y + 1) != 2 && map.get(x - 1).get(y + 1) != -2) {

                        } else
                            col++;
                    } else
                        col++;

                    if (x + 1 < map.size() && y + 1 < map.get(x + 1).size()) {
                        if (map.get(x + 1).get(y + 1) != 2 && map.get(x + 1).get(y + 1) != -2) {

                        } else
                            col++;
                    } else
                        col++;
                }
                // col stays 0 for every cell not holding 2, so only 2 cells can reach 8.
                if (col == 8)
                    map.get(x).set(y, -2);
            }
        }

        printMaze();

        // Encodes 2 as 0, -2 as '.', both 0 and 1 as 2, 3 as 3, and 4 to 9 as their own digit.
        // Rows go top first, each giving MAX_X characters followed by ';'.
        String toReturn = "";
        for (y = MAX_Y - 1; y >= 0; y--) {
            for (x = 0; x < MAX_X; x++) {
                if (map.get(x).get(y) == 2)
                    toReturn += "0";
                else if (map.get(x).get(y) == -2)
                    toReturn += ".";
                else if (map.get(x).get(y) == 0)
                    toReturn += 2;
                else if (map.get(x).get(y) == 1)
                    toReturn += 2;
                else if (map.get(x).get(y) == 3)
                    toReturn += "3";
                else {
                    toReturn += map.get(x).get(y);
                }
            }
            toReturn += ";";
        }
        // Drops the ';' added after the last row.
        return toReturn.substring(0, toReturn.length() - 1);
    }

    /**
     * Takes the square root of (sqrt(key + 2) + nextInt) times e, formats it as a decimal string
     * and parses the three digits after the point, giving 0 to 999. Every call advances nextInt,
     * so the order of draws matters.
     */
    private static int getNextPseudoRandInt() {
        nextInt++;
        String str = "" + Math.sqrt((Math.sqrt(key + 2) + nextInt) * Math.E);
        str = str.substring(str.indexOf(".") + 1, str.indexOf(".") + 4);
        return Integer.valueOf(str).intValue();
    }

    /**
     * Reports whether a cell is taken. Any cell outside the grid counts as taken; inside, only 3
     * is free, or 1 as well when typeOneIsEmpty is true.
     */
    private static boolean isExists(int x, int y, boolean typeOneIsEmpty) {
        if (x < 0 || y < 0 || x >= MAX_X || y >= MAX_Y)
            return true;
        return map.get(x).get(y) != 3
                && (!typeOneIsEmpty || map.get(x).get(y) != 1);
    }

    private static boolean isExists(int x, int y) {
        return isExists(x, y, false);
    }

    /**
     * True only for a cell holding 1 that has exactly one orthogonal neighbour holding 1 or 0.
     * Neighbours are read only for 1 cells, which the 2 border keeps off the edge, so no index
     * falls outside the grid.
     */
    private static boolean isTupik(int x, int y) {
        int count = 0;
        if (map.get(x).get(y) == 1) {
            if (map.get(x - 1).get(y) == 1 || map.get(x - 1).get(y) == 0)
                count++;
            if (map.get(x + 1).get(y) == 1 || map.get(x + 1).get(y) == 0)
                count++;
            if (map.get(x).get(y - 1) == 1 || map.get(x).get(y - 1) == 0)
                count++;
            if (map.get(x).get(y + 1) == 1 || map.get(x).get(y + 1) == 0)
                count++;
        }

        if (count == 1)
            return true;
        return false;
    }

    /**
     * Prints the tip-marked maze for 200 seeds on a fixed 20 by 20 grid; nextInt is not reset, so
     * each seed continues the shared sequence.
     */
    public static void main(String args[]) {
        for (int i = 0; i < 200; i++) {
            key = i + 1000;
            int X = 20, Y = 20;
            int sum = 0;
            int x, y;
            do {
                buildLabirinth(X, Y);
                sum = 0;
                // убираем тупики
                for (x = 0; x < MAX_X; x++) {
                    for (y = 0; y < MAX_Y; y++) {
                        if (map.get(x).get(y) == 1)
                            sum++;
                        if (isTupik(x, y))
                            map.get(x).set(y, 0);
                    }
                }
            } while (sum < X * Y * 0.33);

            printMaze();
        }
    }

    /**
     * Coin flip on the parity of the next draw, which consumes one value.
     */
    private static boolean nextPseudoRandom() {
        return (getNextPseudoRandInt() % 2) > 0;
    }

    /**
     * Prints the top row first: 2 as a space, 1 as '#', 3 as '-', and any other value as '*'.
     */
    public static void printMaze() {
        for (int y = MAX_Y - 1; y >= 0; y--) {
            for (int x = 0; x < MAX_X; x++) {
                try {
                    if (isExists(x, y)) {
                        System.out.print(map.get(x).get(y) == 2 ? " " : (map
                                .get(x).get(y) == 1 ? "#" : "*"));
                    } else {
                        System.out.print("-");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            System.out.println();
        }
    }

    private static void setTo(int x, int y, int value) {
        if (isExists(y, y) && map.get(x).get(y) == 1)
            map.get(x).set(y, value);
    }

    /**
     * Coordinate pair in which column is the x index into map and row is the y index; toString
     * gives 'column.row'.
     */
    static class MazeCell {
        int column = 0;
        int row = 0;

        MazeCell(int x, int y) {
            column = x;
            row = y;
        }

        public String toString() {
            return column + "." + row;
        }
    }
}
