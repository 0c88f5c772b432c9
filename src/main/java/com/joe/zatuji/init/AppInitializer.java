package com.joe.zatuji.init;

import com.joe.zatuji.init2.ApiInitTask;
import com.joe.zatuji.init2.CoreInitTask;
import com.joe.zatuji.init2.HelperInitTask;
import com.joe.zatuji.init2.MediaInitTask;
import com.joe.zatuji.init2.PrefInitTask;
import com.joe.zatuji.init2.PushInitTask;
import com.joe.zatuji.init2.RepoInitTask;
import com.joe.zatuji.init2.UserInitTask;
import com.privetra.cheetah.core.init.Initializer;

/**
 * Registers the app's init tasks
 */
public final class AppInitializer extends Initializer {

    /**
     * Registration order; the EMERGENCY tasks run in this order, then the URGENT UserInitTask.
     */
    @Override public void registerTasks() {
        addTask(new CoreInitTask());
        addTask(new PrefInitTask());
        addTask(new PushInitTask());
        addTask(new HelperInitTask());
        addTask(new ApiInitTask());
        addTask(new RepoInitTask());
        addTask(new MediaInitTask());
        addTask(new UserInitTask());
    }
}
