// Stand-in for the JPush SDK (cn.jpush.android): keeps what it is given and connects to nothing. A push
// message reaches the app as JPush delivers it: the broadcast ACTION_MESSAGE_RECEIVED with EXTRA_MESSAGE.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private static boolean debugMode;
    private static Context context;
    private static String alias;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    public static void setAlias(Context c, int sequence, String a) {
        alias = a;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static boolean isInited() {
        return context != null;
    }

    public static String getAlias() {
        return alias;
    }
}
