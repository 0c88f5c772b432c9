/*
 * Contract for posting events and subscribing consumers by event class.
 */
package com.privetra.cheetah.core.async;

import io.reactivex.functions.Consumer;

public interface EventBus {

    <T> void subscribe(Class<T> tClass, Consumer<T> consumer);

    <T> void post(T event);

}
