package com.obbevel.common.duel.service;

/**
 * The outcome of a duel request. The lower-case names are the server's "result" codes.
 */
public enum ResponseResult {
   NO_RESPONSE, ERROR_CONNECTION, ERROR, ok, wait, win, loose, draw;

   /**
    * The result whose name is the server's code; ERROR for a missing or unknown code.
    */
   public static ResponseResult getResponseResultByName(String name) {
      for (ResponseResult result : values()) {
         if (result.name().equals(name)) {
            return result;
         }
      }
      return ERROR;
   }
}
