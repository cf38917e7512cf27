package com.obbevel.common.duel.service;

/**
 * The three calls of the duel server (see ServerRequest).
 */
public enum ServiceAction {
   START_DUEL, DUEL_REQUEST_INFO, DUEL_RESULT
}
