/*
 * Holds the parameters of one duel request and turns the move and figure lists into the compact
 * strings that ServerRequest puts into the query and the signature. The four-argument constructor
 * serves requests without a duel, and the five-argument one adds the duel id. Moves, figures and
 * score are set afterwards and otherwise stay null or zero.
 */
package com.obbevel.common.duel.service;

import com.obbevel.common.duel.DuelMove;

import java.util.Vector;

public class RequestInfo {

   ServiceAction action;

   String game, duelID, id, name;
   
   int score;
   
   Vector<DuelMove> moves;
   
   Vector<Integer> figures;

   public RequestInfo(ServiceAction action, String game, String id, String name) {
      this.action = action;
      this.game = game;
      this.id = id;
      this.name = name;
   }
   
   public RequestInfo(ServiceAction action, String game, String id,
         String name, String duelID) {
      this(action, game, id, name);
      this.duelID = duelID;
   }

   public ServiceAction getAction() {
      return action;
   }

   public String getDuelID() {
      return duelID;
   }

   public Vector<Integer> getFigures() {
      return figures;
   }
   
   /**
    * Joins with a trailing comma, e.g. [3, 5] gives "3,5,", and parseFiguresString drops the empty
    * tail. Needs setFigures to have been called.
    */
   public String getFiguresString() {
      String figs = "";
      for (Integer fig : figures) {
         figs += fig + ",";
      }
      return figs;
   }

   public String getGame() {
      return game;
   }

   public String getId() {
      return id;
   }

   public Vector<DuelMove> getMoves() {
      return moves;
   }
   
   public String getMovesString() {
      String moves = "";
      for (DuelMove move : this.moves) {
         moves += move.getFigure() + "." + move.getFigRotateIndex()
               + "." + move.getPlace().getRow() + "."
               + move.getPlace().getCol() + ":";
      }
      return moves;
   }

   public String getName() {
      return name;
   }

   public int getScore() {
      return score;
   }

   public void setFigures(Vector<Integer> figures) {
      this.figures = figures;
   }
   
   public void setMoves(Vector<DuelMove> moves) {
      this.moves = moves;
   }
   
   public void setScore(int score) {
      this.score = score;
   }
}
