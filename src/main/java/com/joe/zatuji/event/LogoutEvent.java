package com.joe.zatuji.event;

/**
 * The user has logged out or the session ended. Carries no data; subscribers match on the class itself.
 */
public final class LogoutEvent {
}
