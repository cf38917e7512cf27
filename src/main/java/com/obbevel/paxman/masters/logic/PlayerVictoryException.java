/*
 * Checked exception holding only a message string.
 */
package com.obbevel.paxman.masters.logic;

public class PlayerVictoryException extends Exception {
	public PlayerVictoryException(String string) {
		super(string);
	}
}
