/*
 * Subclasses give a Priority and the work; execute is protected, so code in this package such as
 * Initializer can run it while outside callers cannot.
 */
package com.privetra.cheetah.core.init;

/**
 * One step of app start-up; Initializer runs it once, in the order of its priority.
 */
public abstract class InitTask {

    /**
     * Declared from the first to run to the last.
     */
    public enum Priority {
        EMERGENCY,
        URGENT
    }

    public abstract Priority getPriority();

    protected abstract void execute();
}
