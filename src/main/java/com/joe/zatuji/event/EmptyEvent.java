package com.joe.zatuji.event;

/**
 * Has no fields; only its type tells receivers which event this is.
 */
public final class EmptyEvent {
}
