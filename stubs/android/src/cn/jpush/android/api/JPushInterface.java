// Stand-in for the JPush SDK (cn.jpush.android): keeps what it is given and connects to nothing. A push
// message reaches the app as JPush delivers it: the broadcast cn.jpush.android.intent.MESSAGE_RECEIVED with the
// extra cn.jpush.android.MESSAGE.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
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
}
