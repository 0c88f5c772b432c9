/*
 * EMERGENCY-priority init task that sets up NetworkApi; AppInitializer registers it after the push
 * and helper tasks.
 */
package com.joe.zatuji.init2;

import com.joe.zatuji.api.NetworkApi;
import com.privetra.cheetah.core.init.InitTask;

public final class ApiInitTask extends InitTask {

    @Override public Priority getPriority() {
        return Priority.EMERGENCY;
    }

    @Override protected void execute() {
        NetworkApi.INSTANCE.init();
    }
}
