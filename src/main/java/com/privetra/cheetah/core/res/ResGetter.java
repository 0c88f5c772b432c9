/*
 * Static lookups that need no Context from the caller; they work only once PackageUtils holds a
 * context. stringFormat fills the string's format placeholders from args.
 */
package com.privetra.cheetah.core.res;

import android.content.res.Resources;
import android.support.annotation.StringRes;

import com.privetra.cheetah.core.app.PackageUtils;

/**
 * Reads resources through the context stored in PackageUtils.
 */
public class ResGetter {

    public static String string(@StringRes int id) {
        return resources().getString(id);
    }

    public static String stringFormat(@StringRes int id, Object... args) {
        return resources().getString(id, args);
    }

    public static Resources resources() {
        return PackageUtils.getContext().getResources();
    }
}
