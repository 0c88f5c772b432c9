// Stand-in for the JPush SDK (cn.jpush.android): base of the app's receiver for JPush's own events; does nothing.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    /**
     * Ignores every broadcast, unlike JPush's, which dispatches them to callbacks.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
