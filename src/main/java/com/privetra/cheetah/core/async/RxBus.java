/*
 * Process-wide event bus that keeps one serialized PublishSubject per event class, created by
 * observe and fed by post; subscribers see only events posted after they subscribe.
 */
package com.privetra.cheetah.core.async;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.concurrent.ConcurrentHashMap;

public class RxBus {

    private static RxBus instance;

    public static synchronized RxBus getInstance() {
        if (instance == null) {
            instance = new RxBus();
        }

        return instance;
    }

    @SuppressWarnings("rawtypes")
    private ConcurrentHashMap<Class, Subject> subjectsByType = new ConcurrentHashMap<>();

    private RxBus() {

    }

    @SuppressWarnings("unchecked")
    public <T> Flowable<T> observe(Class<T> eventClass) {
        Subject<T> subject;
        if (subjectsByType.containsKey(eventClass)) {
            subject = subjectsByType.get(eventClass);
        } else {
            // toSerialized lets post run from several threads without overlapping onNext calls.
            subject = PublishSubject.<T>create().toSerialized();
            subjectsByType.put(eventClass, subject);
        }
        // BUFFER holds undelivered events for slow subscribers, and ofType casts each item to the
        // requested class.
        return subject.toFlowable(BackpressureStrategy.BUFFER).ofType(eventClass);
    }

    /**
     * Delivers the event only if its exact class has been observed before.
     */
    public <T> void post(T event) {
        if (event == null) {
            return;
        }
        // Lookup uses the exact runtime class: posting an ArrayList reaches nothing if only
        // List.class was observed.
        if (subjectsByType.containsKey(event.getClass())) {
            subjectsByType.get(event.getClass()).onNext(event);
        }
    }

}
