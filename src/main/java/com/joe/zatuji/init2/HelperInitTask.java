/*
 * EMERGENCY-priority init task that calls AnalyticsHelper's init; it is registered after the push
 * task and before the API task.
 */
package com.joe.zatuji.init2;

import com.joe.zatuji.helper.AnalyticsHelper;
import com.privetra.cheetah.core.init.InitTask;

public final class HelperInitTask extends InitTask {

    @Override public Priority getPriority() {
        return Priority.EMERGENCY;
    }

    @Override protected void execute() {
        AnalyticsHelper.INSTANCE.init();
    }
}
