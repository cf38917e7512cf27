package com.obbevel.common.duel.service;

/**
 * Handed in by the game: gets every duel reply (or the connection error) from DuelService.
 */
public interface DuelResultListener {

   void duelResultToProcess(ResponseInfo info);
}
