/*
 * EMERGENCY-priority init task that initialises SharedPrefHelper with the name "config"; it is
 * registered second, right after the core task.
 */
package com.joe.zatuji.init2;

import com.privetra.cheetah.core.init.InitTask;
import com.privetra.cheetah.core.storage.SharedPrefHelper;

public final class PrefInitTask extends InitTask {

    @Override public Priority getPriority() {
        return Priority.EMERGENCY;
    }

    @Override protected void execute() {
        SharedPrefHelper.init("config");
    }
}
