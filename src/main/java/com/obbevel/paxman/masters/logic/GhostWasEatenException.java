package com.obbevel.paxman.masters.logic;

/**
 * Exception which represents the event of a ghost being eaten.
 */
public class GhostWasEatenException extends Exception
{
    /**
     * Builds the exception from the given message.
     */
    public GhostWasEatenException (String message)
    {
        super(message);
    }
}
