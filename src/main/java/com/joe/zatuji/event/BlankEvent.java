package com.joe.zatuji.event;

/**
 * Carries no data; subscribers match on the class itself, nothing more.
 */
public final class BlankEvent {
}
