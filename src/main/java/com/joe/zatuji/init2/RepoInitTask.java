/*
 * EMERGENCY-priority init task that asks ConfigStore to fetch its config; it is registered after
 * the preference and API tasks.
 */
package com.joe.zatuji.init2;

import com.joe.zatuji.cache.ConfigStore;
import com.privetra.cheetah.core.init.InitTask;

public final class RepoInitTask extends InitTask {

    @Override public Priority getPriority() {
        return Priority.EMERGENCY;
    }

    @Override protected void execute() {
        ConfigStore.INSTANCE.fetchConfig();
    }
}
