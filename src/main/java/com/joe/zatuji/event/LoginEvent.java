package com.joe.zatuji.event;

/**
 * A user has logged in or registered. Holds nothing at all; its class is the whole message it sends.
 */
public final class LoginEvent {
}
