package com.obbevel.paxman.masters.logic;

/**
 * Положение соседней ячейки относительно текущей.
 */
enum Neighbor {
    /**
     * Indices run clockwise from top-left, 0 to 7, and index the eight-flag list in createView.
     */
    TOPLEFT(0),
    TOP(1),
    TOPRIGHT(2),
    RIGHT(3),
    BOTTOMRIGHT(4),
    BOTTOM(5),
    BOTTOMLEFT(6),
    LEFT(7);
    /**
     * Индекс соседа в списке соседей
     */
    private final int number;

    /**
     * Присваивает и запоминает индекс соседа
     *
     * @param number например 0 - сверху слева
     */
    Neighbor(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}
