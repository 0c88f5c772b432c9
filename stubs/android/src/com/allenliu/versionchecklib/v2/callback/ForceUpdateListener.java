// Stand-in for CheckVersionLib v2: set for a forced update; called when the user turns the update down.
package com.allenliu.versionchecklib.v2.callback;

public interface ForceUpdateListener {
    void onShouldForceUpdate();
}
