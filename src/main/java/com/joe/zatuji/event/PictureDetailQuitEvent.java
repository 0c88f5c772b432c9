/*
 * Immutable bus message that pairs the owning list host with a picture index, so a receiver can
 * compare host and act only on its own list.
 */
package com.joe.zatuji.event;

/**
 * The detail page closed at position pos of the list host's pictures.
 */
public final class PictureDetailQuitEvent {
    private final Object host;
    private final int pos;

    public PictureDetailQuitEvent(Object host, int pos) {
        this.host = host;
        this.pos = pos;
    }

    public Object getHost() {
        return host;
    }

    public int getPos() {
        return pos;
    }
}
