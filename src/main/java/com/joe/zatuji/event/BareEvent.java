package com.joe.zatuji.event;

/**
 * Holds nothing at all; its class is the whole message it sends.
 */
public final class BareEvent {
}
