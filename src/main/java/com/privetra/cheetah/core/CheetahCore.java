/*
 * Static entry point that holds one Initializer and forwards start, pause and stop to it. init
 * sets the PackageUtils context, stores the initializer and runs it at once, and registers
 * ActivityTracker for activity lifecycle callbacks when given an Application.
 */
package com.privetra.cheetah.core;

import android.app.Application;
import android.content.Context;

import com.privetra.cheetah.core.app.ActivityTracker;
import com.privetra.cheetah.core.app.PackageUtils;
import com.privetra.cheetah.core.init.Initializer;

public class CheetahCore {

    private static Initializer initializer;

    public static void init(Context context, Initializer initializer) {
        PackageUtils.setContext(context);
        CheetahCore.initializer = initializer;
        CheetahCore.initializer.init();
        // Any other Context, such as an Activity, skips the lifecycle registration.
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
        }
    }

    /**
     * Before init, start, pause and stop do nothing.
     */
    public static void start() {
        if (initializer != null) {
            initializer.start();
        }
    }

    public static void pause() {
        if (initializer != null) {
            initializer.pause();
        }
    }

    public static void stop() {
        if (initializer != null) {
            initializer.stop();
        }
    }
}
