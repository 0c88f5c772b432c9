/*
 * EMERGENCY-priority init task that initialises MediaHelper with the context taken from
 * PackageUtils; AppInitializer registers it after the repository task.
 */
package com.joe.zatuji.init2;

import com.privetra.cheetah.core.init.InitTask;
import com.privetra.cheetah.core.media.MediaHelper;
import com.privetra.cheetah.core.app.PackageUtils;

public final class MediaInitTask extends InitTask {

    @Override public Priority getPriority() {
        return Priority.EMERGENCY;
    }

    @Override protected void execute() {
        MediaHelper.init(PackageUtils.getContext());
    }
}
