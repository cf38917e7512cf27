package com.obbevel.common;

/**
 * Abstract and empty, so a subclass gains only this type and no members.
 */
public abstract class ObbevelBaseMarker {

}
