// Stand-in for CheckVersionLib v2: a see-through activity that holds the update dialog when the mission
// was started from a non-activity context; it finishes when the dialog closes.
package com.allenliu.versionchecklib.v2.ui;

import android.app.Activity;
import android.os.Bundle;

import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;

public class UpdateDialogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DownloadBuilder mission = DownloadBuilder.pending;
        DownloadBuilder.pending = null;
        if (mission == null) finish(); else mission.showDialog(this);
    }
}
