/*
 * A single lifecycle callback whose list end is the top: create and resume move an activity to the
 * end, destroy removes it, and the other callbacks change nothing. It sees only activities created
 * after it is registered with the Application. Activities stay referenced until their
 * onActivityDestroyed.
 */
package com.privetra.cheetah.core.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the living activities, the last resumed (or else the last created) on top.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private static final ActivityTracker instance = new ActivityTracker();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityTracker getInstance() {
        return instance;
    }

    /**
     * Null when no activity is alive.
     */
    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    private void moveToTop(Activity activity) {
        // Remove then add keeps each activity in the list once; remove is a no-op for one not yet
        // listed. Resuming A after B was created turns [A, B] into [B, A].
        activities.remove(activity);
        activities.add(activity);
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        moveToTop(activity);
    }

    @Override public void onActivityStarted(Activity activity) {
    }

    @Override public void onActivityResumed(Activity activity) {
        moveToTop(activity);
    }

    @Override public void onActivityPaused(Activity activity) {
    }

    @Override public void onActivityStopped(Activity activity) {
    }

    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
