/*
 * Static factory that returns a new Builder for any type T.
 */
package com.privetra.cheetah.core.async.builder;

public class BuilderFactory {

    public static <T> Builder<T> create() {
        return new Builder<>();
    }
}
