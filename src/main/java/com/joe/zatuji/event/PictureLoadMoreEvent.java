/*
 * Immutable bus message. The same class travels both ways, so a receiver must check isRequest as
 * well as whether host is its own list.
 */
package com.joe.zatuji.event;

/**
 * A request for more pictures (isRequest true) or the reply once they are loaded, for one list host.
 */
public final class PictureLoadMoreEvent {
    private final Object host;
    private final boolean request;

    public PictureLoadMoreEvent(Object host, boolean isRequest) {
        this.host = host;
        this.request = isRequest;
    }

    public Object getHost() {
        return host;
    }

    public boolean isRequest() {
        return request;
    }
}
