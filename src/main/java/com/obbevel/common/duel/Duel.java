/*
 * Holds the record of one duel: the player's figure sequence, moves and final points, plus the
 * opponent's figures, moves, final points, name, ID and three cup values. Scores and cups start at
 * -1, which means "not set yet". DuelManager.canMove relies on a negative final score meaning the
 * duel is still open. Getters hand out the live vectors rather than copies, so callers that append
 * to them change this duel directly.
 */
package com.obbevel.common.duel;

import java.util.Vector;

public class Duel {
	
	String opponentID, opponentName;
	
	/**
	 * finalPoints stays -1 until setScore is called, so any negative value reads as "not
	 * finished".
	 */
	int finalPoints = -1, moves = 0;
	Vector<Integer> figuresArray = new Vector<Integer>();
	Vector<DuelMove> movesArray = new Vector<DuelMove>();
	
	int opponentFinalPoints = -1;
	Vector<Integer> opponentFiguresArray = new Vector<Integer>();
	Vector<DuelMove> opponentMovesArray = new Vector<DuelMove>();
	
	/**
	 * All three cup values stay -1 until DuelManager.setOpponentResult fills them in.
	 */
	int cupsDuel = -1, cupsYou = -1, cupsOpp = -1;
	
	
	public Duel() {
		initDuel();
	}
	
	/**
	 * Resets only the player's own score, move counter and lists; the opponent fields and cups
	 * keep whatever they hold.
	 */
	private void initDuel() {
		finalPoints = -1;
		moves = 0;
		figuresArray = new Vector<Integer>();
		movesArray = new Vector<DuelMove>();
	}

	public void addFigure(final int fig) {
		figuresArray.add(fig);		
	}

	public void addMove(DuelMove move) {
		movesArray.add(move);
	}

	public void addPoints(final int pints) {

	}

	public int getCupsDuel() {
		return cupsDuel;
	}

	public int getCupsOpp() {
		return cupsOpp;
	}

	public int getCupsYou() {
		return cupsYou;
	}

	/**
	 * Returns the stored vector itself, so registerFigure calls show up here at once.
	 */
	public Vector<Integer> getFiguresArray() {
		return figuresArray;
	}

	public int getFinalScore() {
		return finalPoints;
	}

	public Vector<DuelMove> getMovesArray() {
		return movesArray;
	}

	public String getOppID() {
		return opponentID;
	}

	public String getOppName() {
		return opponentName;
	}

	public Vector<Integer> getOpponentFiguresArray() {
		return opponentFiguresArray;
	}

	public int getOpponentFinalPoints() {
		return opponentFinalPoints;
	}

	public Vector<DuelMove> getOpponentMovesArray() {
		return opponentMovesArray;
	}

	public void setCupsDuel(int cupsDuel) {
		this.cupsDuel = cupsDuel;
	}

	public void setCupsOpp(int cupsOpp) {
		this.cupsOpp = cupsOpp;
	}

	public void setCupsYou(int cupsYou) {
		this.cupsYou = cupsYou;
	}

	public void setOppID(String opponentID) {
		this.opponentID = opponentID;
	}

	public void setOppName(String opponentName) {
		this.opponentName = opponentName;
	}

	/**
	 * Keeps the caller's vector by reference, so later changes the caller makes to it are visible
	 * here.
	 */
	public void setOpponentFiguresArray(Vector<Integer> opponentFiguresArray) {
		this.opponentFiguresArray = opponentFiguresArray;
	}

	public void setOpponentFinalPoints(int opponentFinalPoints) {
		this.opponentFinalPoints = opponentFinalPoints;
	}

	public void setOpponentMovesArray(Vector<DuelMove> opponentMovesArray) {
		this.opponentMovesArray = opponentMovesArray;
	}

	public void setScore(int finalScore) {
		this.finalPoints = finalScore;
	}
	
}
