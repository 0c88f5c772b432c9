/*
 * Static gate over android.util.Log for debug and info; enabled starts true and is one flag for
 * the whole process.
 */
package com.privetra.cheetah.core.tools;

import android.util.Log;

/**
 * While disabled, nothing is logged.
 */
public class LogPrinter {

    private static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        LogPrinter.enabled = enabled;
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    /**
     * Prefixes the message with the simple class name of the object that logs it.
     */
    public static String buildMessage(Object receiver, String msg) {
        // This only formats; it does not log, and a null receiver throws. Called from a
        // SettingView, "x" becomes "SettingView: x".
        return receiver.getClass().getSimpleName() + ": " + msg;
    }
}
