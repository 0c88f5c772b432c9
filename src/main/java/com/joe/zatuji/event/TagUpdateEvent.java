package com.joe.zatuji.event;

/**
 * A favorite tag's pictures changed. An empty type; receivers can only tell it apart by class.
 */
public final class TagUpdateEvent {
}
