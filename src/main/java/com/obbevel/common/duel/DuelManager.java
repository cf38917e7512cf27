/*
 * Tracks the lifecycle of one duel around a Duel object and persists it through SavesHandler.
 * Status moves from STARTED (startDuel) to RESULT (finalizeDuel with the player's score) to READY
 * (setOpponentResult). Each of these steps calls saveState, which writes the status and ID and, in
 * RESULT, the score. populate rebuilds a manager after a restart only from a saved RESULT state.
 * Moves are limited to DUEL_MAX_MOVES.
 */
package com.obbevel.common.duel;

import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.util.Point;

import java.util.Vector;

public class DuelManager {

	public static final int DUEL_MAX_MOVES = 50;
	
	public static int STATUS_STARTED = 0, STATUS_READY = 1, STATUS_RESULT = 2;
	
	SavesHandler saves;
	Duel duel = new Duel();
	int status = STATUS_STARTED;
	
	String duelID = null;	
		
	public DuelManager(SavesHandler saves, String duelID) {
		this.saves = saves;
		startDuel(duelID);
	}	
	
	/**
	 * Returns null unless the saved state is RESULT. Construction saves STARTED with the stored
	 * ID, and finalizeDuel then saves RESULT again with the stored score, which defaults to 0.
	 */
	public static DuelManager populate(SavesHandler saves) {
		
		int savedState = saves.getIntParam("DUEL_STATE", -1);
		
		if(savedState == STATUS_RESULT) {
			DuelManager dm = new DuelManager(saves, saves.getStringParam("DUEL_ID", null));
			
			dm.finalizeDuel(saves.getIntParam("DUEL_LAST_SCORE", 0));
			
			return dm;
		}
		
		return null;
	}
	
	public boolean canMove() {
		// Open only while fewer than 50 moves are recorded and no score is set. With 49 moves and
		// a score of -1 it returns true; after finalizeDuel(0) it returns false.
		return (duel.getMovesArray().size() < DUEL_MAX_MOVES) && duel.getFinalScore() < 0;
	}
	
	public void finalizeDuel(final int finalPoints) {
		duel.setScore(finalPoints);
		status = STATUS_RESULT;	
		
		saveState();
	}
	
	public Duel getDuel() {
		return duel;
	}
	
	public String getDuelID() {
		return duelID;
	}
	
	public Vector<Integer> getFigures() {
		return duel.getFiguresArray();
	}
	
	public int getFinalScore() {
		return duel.getFinalScore();
	}
	
	public Vector<DuelMove> getMoves() {
		return duel.getMovesArray();
	}	

	public int getMovesLeft() {
		// For example, 12 recorded moves leave 50 - 12 = 38.
		return (DUEL_MAX_MOVES - duel.getMovesArray().size());
	}

	public boolean isOpponentResultReady() {
		return status == STATUS_READY;
	}
	
	public boolean isOpponentToLoad() {
		// True after finalizeDuel and before setOpponentResult switches the status to READY.
		return status == STATUS_RESULT;
	}
	
	public void registerFigure(final int fig) {
		duel.addFigure(fig);
	}
	
	public void registerMove(final int fig, final int rot, final Point place) {
		duel.addMove(new DuelMove(fig, rot, place));
	}

	public void saveState() {		
			
		saves.setIntParam("DUEL_STATE", status);
		saves.setStringParam("DUEL_ID", duelID);
		
		if(status == STATUS_RESULT) {
			// The last score is written only in RESULT, and populate reads it back only in that
			// state.
			saves.setIntParam("DUEL_LAST_SCORE", duel.getFinalScore());
		}		
	}
	
	public void setDuelID(final String duelId) {
		this.duelID = duelId;
	}
	
	public void setOpponentResult(Vector<DuelMove> moves, Vector<Integer> figures, int moveNum, int cupsDuel, int cupsYou, int cupsOpp, String oppName, String oppId) {
		duel.setOpponentMovesArray(moves);
		duel.setOpponentFiguresArray(figures);
		// The moveNum argument is stored as the opponent's final points.
		duel.setOpponentFinalPoints(moveNum);
		
		duel.setCupsDuel(cupsDuel);
		duel.setCupsYou(cupsYou);
		duel.setCupsOpp(cupsOpp);
		
		duel.setOppName(oppName);
		duel.setOppID(oppId);
		
		status = STATUS_READY;

		saveState();
	}
		
	public void startDuel(final String duelID) {
		this.duelID = duelID;
		duel = new Duel();
		status = STATUS_STARTED;
		
		saveState();
	}
}
