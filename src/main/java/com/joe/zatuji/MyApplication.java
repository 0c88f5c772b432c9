/*
 * Hands CheetahCore the app's AppInitializer as soon as a base context exists, then brackets the
 * framework's onCreate between CheetahCore.start and CheetahCore.stop.
 */
package com.joe.zatuji;

import android.app.Application;
import android.content.Context;

import com.joe.zatuji.init.AppInitializer;
import com.privetra.cheetah.core.CheetahCore;

public final class MyApplication extends Application {

    @Override protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        CheetahCore.init(this, new AppInitializer());
    }

    @Override public void onCreate() {
        CheetahCore.start();
        super.onCreate();
        CheetahCore.stop();
    }
}
