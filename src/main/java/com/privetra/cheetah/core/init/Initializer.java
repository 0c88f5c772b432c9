/*
 * Subclasses add tasks in registerTasks, which init calls; start then sorts and runs them. The
 * list, the cursor next and the running flag are shared by start, pause and stop.
 */
package com.privetra.cheetah.core.init;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * init registers the tasks; start runs them by priority, in registration order within a priority.
 */
public abstract class Initializer {

    private final List<InitTask> tasks = new ArrayList<>();
    private int next;
    private boolean running;

    public void init() {
        registerTasks();
    }

    public abstract void registerTasks();

    protected void addTask(InitTask task) {
        tasks.add(task);
    }

    /**
     * After a pause, the run goes on with the next task that has not run.
     */
    public void start() {
        // The sort is stable, so tasks of one priority keep their registration order.
        Collections.sort(tasks, (a, b) -> a.getPriority().compareTo(b.getPriority()));
        running = true;
        while (running && next < tasks.size()) {
            // next moves before execute, so a task that calls pause during its run is not run
            // again by the next start.
            tasks.get(next++).execute();
        }
        running = false;
    }

    /**
     * Called from a task, no further task runs until start is called again.
     */
    public void pause() {
        running = false;
    }

    /**
     * Ends the run: the tasks that have not run are dropped.
     */
    public void stop() {
        running = false;
        tasks.clear();
        // With the list empty and next at zero, start runs nothing until tasks are added again.
        next = 0;
    }
}
