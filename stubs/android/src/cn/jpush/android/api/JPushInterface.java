// Stand-in for the JPush SDK (cn.jpush.android): takes what it is given and connects to nothing. A push
// message reaches the app as JPush delivers it: the broadcast cn.jpush.android.intent.MESSAGE_RECEIVED with the
// extra cn.jpush.android.MESSAGE.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static void setDebugMode(boolean debug) {
    }

    /**
     * Empty in this stub, unlike JPush, which starts its push service.
     */
    public static void init(Context c) {
    }

    public static void setAlias(Context c, int sequence, String a) {
    }
}
