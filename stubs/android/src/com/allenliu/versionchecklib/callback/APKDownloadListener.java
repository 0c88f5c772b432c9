// Stand-in for CheckVersionLib v2: hears how the download of the new version goes.
package com.allenliu.versionchecklib.callback;

import java.io.File;

public interface APKDownloadListener {
    /** Percent done, 0 to 100. */
    void onDownloading(int progress);

    void onDownloadSuccess(File file);

    void onDownloadFail();
}
