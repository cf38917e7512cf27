/*
 * Decodes a server reply in query-string form into a duel outcome and checks its signature before
 * using its data. parseResponse splits the reply into key/value pairs, rebuilds the signed text
 * from the fields, and compares HashUtil's hash of it with the hash field. A mismatch or any
 * exception during parsing turns the result into ERROR. Only win, loose and draw replies go on to
 * decode moves, figures, cups and score, so for other results those fields keep their defaults of
 * null lists and -1 numbers.
 */
package com.obbevel.common.duel.service;

import com.obbevel.common.duel.DuelMove;
import com.obbevel.common.util.HashUtil;
import com.obbevel.common.util.Point;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class ResponseInfo {

   String duelID, name;

   String oppID; 
   
   ServiceAction action;

   ResponseResult result = ResponseResult.NO_RESPONSE;

   Vector<DuelMove> moves;

   Vector<Integer> figs;
   
   /**
    * -1 marks a value that no finished-duel reply has supplied.
    */
   int cups = -1, cupsyou = -1, cupsopp = -1;

   int score = -1;

   public ResponseInfo(ServiceAction action, ResponseResult result) {
      this.action = action;
      this.result = result;
   }

   /**
    * Splits on & and then at the first =, URL-decoding both sides as UTF-8, e.g.
    * "result=win&duelid=7" gives {result=win, duelid=7} in that order. A repeated key keeps its
    * last value. A pair with no = makes substring throw, which parseResponse turns into ERROR.
    */
   public static Map<String, String> splitQuery(String query)
         throws UnsupportedEncodingException {
      Map<String, String> query_pairs = new LinkedHashMap<String, String>();
      String[] pairs = query.split("&");
      for (String pair : pairs) {
         int idx = pair.indexOf("=");
         query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"),
               URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
      }
      return query_pairs;
   }

   public ServiceAction getAction() {
      return action;
   }

   public int getCups() {
      return cups;
   }
   
   public int getCupsopp() {
      return cupsopp;
   }

   public int getCupsyou() {
      return cupsyou;
   }

   public String getDuelID() {
      return duelID;
   }

   public Vector<Integer> getFigures() {
      return figs;
   }
   
   public Vector<DuelMove> getMoves() {
      return moves;
   }

   public String getName() {
      return name;
   }
   
   public String getOppID() {
      return oppID;
   }
   
   public ResponseResult getResult() {
      return result;
   }

   public int getScore() {
      return score;
   }
   
   /**
    * Also stores the list in figs, starting a new one on each call. Null or empty input yields an
    * empty list and blank tokens are skipped, e.g. "3,5," gives [3, 5]; a non-numeric token throws
    * NumberFormatException.
    */
   public Vector<Integer> parseFiguresString(String strFigures) {
      figs = new Vector<Integer>();
      if (strFigures == null || "".equals(strFigures)) {
         return figs;
      }
      String[] fig = strFigures.split(",");
      for (String figure : fig) {
         if (!figure.trim().equals("")) {
            figs.add(Integer.parseInt(figure));
         }
      }
      return figs;
   }
   
   public Vector<DuelMove> parseMovesString(String strMoves) throws Exception {
      moves = new Vector<DuelMove>();
      if (strMoves == null || "".equals(strMoves)) {
         return moves;
      }
      String[] move = strMoves.split(":");
      for (String mov : move) {
         // The dot is escaped because split takes a regular expression.
         String[] moveData = mov.split("\\.");
         if (moveData.length == 4) {
            DuelMove dMov = new DuelMove(Integer
                  .parseInt(moveData[0]), Integer.parseInt(moveData[1]),
                  new Point(Integer.parseInt(moveData[2]),
                        Integer.parseInt(moveData[3])));
            moves.add(dMov);
         }
      }
      return moves;
   }

   public void parseResponse(String response) {
      String movesString = null, figsString = null, 
            cupsStr = null, cupsyouStr = null, cupsoppStr = null, 
            scoreStr = null, resultCode = null;
      try {
         Map<String, String> param = splitQuery(response);
         duelID = param.get("duelid");
         // Empty rather than null, so the signed text below has no "null" for a missing duel id.
         if (duelID == null) {
            duelID = "";
         }
         resultCode = param.get("result");
         movesString = param.get("moves");
         figsString = param.get("figs");
         cupsStr = param.get("cups");
         cupsyouStr = param.get("cupsyou");
         cupsoppStr = param.get("cupsopp");
         scoreStr = param.get("score");
         name = param.get("name");
         oppID = param.get("oppid");
         
         String hash = param.get("hash");
         result = ResponseResult.getResponseResultByName(resultCode);
         // ok and wait responses are signed over result and duel id only
         String code;
         if (ResponseResult.ok == result ||
               ResponseResult.wait == result) {
            code = resultCode + duelID; 
         } else {
            // Missing fields concatenate as the text "null", so the hash matches only if it was
            // computed over that same text.
            code = resultCode + duelID + movesString + figsString + cupsStr
               + cupsyouStr + cupsoppStr + scoreStr + name + oppID;
         }
         // A missing hash field leaves hash null, so this call throws and the catch turns the
         // reply into ERROR.
         if (hash.equals(HashUtil.getHash(code))) {
           if (result == ResponseResult.loose || 
               result == ResponseResult.win ||
               result == ResponseResult.draw) {
              parseMovesString(movesString);
              parseFiguresString(figsString);
              // Integer.parseInt throws on a missing or non-numeric value, making the whole reply
              // ERROR, while moves and figs decoded above stay set.
              cups = Integer.parseInt(cupsStr);
              cupsyou = Integer.parseInt(cupsyouStr);
              cupsopp = Integer.parseInt(cupsoppStr);
              score = Integer.parseInt(scoreStr); 
           }
         } else {
           result = ResponseResult.ERROR;
         }
      } catch (Exception e) {
         e.printStackTrace();
         result = ResponseResult.ERROR;
      }
   }
}
