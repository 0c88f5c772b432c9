package com.joe.zatuji.event;

/**
 * The own profile was edited. Has no fields; only its type tells receivers which event this is.
 */
public final class ProfileChangedEvent {
}
