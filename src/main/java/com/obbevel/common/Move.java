/*
 * Holds one move as a source cell, a target cell, a size and a new count, all read back through
 * getters.
 */
package com.obbevel.common;

import com.obbevel.common.ui.Cell;

public class Move {
	Cell from;
	Cell to;
	int size;
	int newCount;

	public Move(Cell from, Cell to, int size, int newCount){
		this.from = from;
		this.to = to;
		this.size = size;
		this.newCount = newCount;
	}

	public Cell getFrom() {
		return from;
	}

	public int getNewCount() {
		return newCount;
	}

	public int getSize() {
		return size;
	}

	public Cell getTo() {
		return to;
	}

	@Override
	public String toString() {
		// Prints the target cell before the source cell, with two spaces between them.
		return ""+to+"  "+from;
	}

}
