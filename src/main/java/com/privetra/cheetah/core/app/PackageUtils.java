/*
 * Static helpers built on one stored Context: version code and name lookups by package name, a
 * cached debuggable flag and the top activity from ActivityTracker. The lookups dereference the
 * stored context, so setContext must have run first, as CheetahCore.init does.
 */
package com.privetra.cheetah.core.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class PackageUtils {
    private static Context context;
    private static boolean debuggable;

    public static int getVersionCode(String packageName) {
        // A null or empty name returns -1 without touching the context; an unknown package also
        // yields -1 after printing the stack trace.
        if (TextUtils.isEmpty(packageName)) {
            return -1;
        } else {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
                return info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return -1;
            }
        }
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        // A null context is ignored, keeping the previous context and flag.
        if (context != null) {
            PackageUtils.context = context;
            debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
    }

    public static Activity getTopActivity() {
        return ActivityTracker.getInstance().getTopActivity();
    }

    public static String getVersionName(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            // Mirrors getVersionCode with the string "-1" as the failure value.
            return "-1";
        } else {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
                return info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return "-1";
            }
        }
    }

    public static boolean isDebuggable() {
        return debuggable;
    }
}
