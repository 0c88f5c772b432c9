/*
 * EMERGENCY-priority init task, registered first in AppInitializer, that turns LogPrinter output
 * off by passing false.
 */
package com.joe.zatuji.init2;

import com.privetra.cheetah.core.init.InitTask;
import com.privetra.cheetah.core.tools.LogPrinter;

public final class CoreInitTask extends InitTask {

    @Override public Priority getPriority() {
        return Priority.EMERGENCY;
    }

    @Override protected void execute() {
        LogPrinter.setEnabled(false);
    }
}
