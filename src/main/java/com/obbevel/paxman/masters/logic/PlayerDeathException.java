/*
 * Checked exception that checkPlayerDeath throws when Pacman touches a ghost that is not in
 * FRIGHTEND.
 */
package com.obbevel.paxman.masters.logic;

public class PlayerDeathException extends Exception {
	public PlayerDeathException(String string) {
		super(string);
	}
}
