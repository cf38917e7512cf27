/*
 * Empty abstract base type with no members; subclasses supply all behaviour.
 */
package com.obbevel.notification;

public abstract class NotificationBase {
}
