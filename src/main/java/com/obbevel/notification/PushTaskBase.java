/*
 * Empty abstract class with no members or behaviour of its own.
 */
package com.obbevel.notification;

public abstract class PushTaskBase {}
