package com.joe.zatuji.event;

/**
 * An empty type; receivers can only tell it apart by class.
 */
public final class PlainEvent {
}
