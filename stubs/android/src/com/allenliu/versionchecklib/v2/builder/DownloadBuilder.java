// Stand-in for CheckVersionLib v2: shows the update dialog; confirming downloads the file at the
// download URL into <cache>/versionchecklib/ and reports to the APKDownloadListener on the main thread.
package com.allenliu.versionchecklib.v2.builder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.allenliu.versionchecklib.callback.APKDownloadListener;
import com.allenliu.versionchecklib.v2.callback.ForceUpdateListener;
import com.allenliu.versionchecklib.v2.ui.UpdateDialogActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadBuilder {
    /** The mission an UpdateDialogActivity shows (one at a time). */
    public static DownloadBuilder pending;

    private final UIData data;
    private ForceUpdateListener forceUpdateListener;
    private APKDownloadListener apkDownloadListener;
    private final Handler main = new Handler(Looper.getMainLooper());

    public DownloadBuilder(UIData data) {
        this.data = data;
    }

    public DownloadBuilder setForceUpdateListener(ForceUpdateListener listener) {
        forceUpdateListener = listener;
        return this;
    }

    public DownloadBuilder setApkDownloadListener(APKDownloadListener listener) {
        apkDownloadListener = listener;
        return this;
    }

    /**
     * Shows the dialog: in the given activity, or else (a dialog needs one) in an
     * UpdateDialogActivity started for it, which the manifest must declare.
     */
    public void executeMission(Context context) {
        if (context instanceof Activity) {
            showDialog((Activity) context);
            return;
        }
        pending = this;
        context.startActivity(new Intent(context, UpdateDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The dialog in the given activity (an UpdateDialogActivity finishes when it closes). */
    public AlertDialog showDialog(final Activity activity) {
        final Context app = activity.getApplicationContext();
        final boolean force = forceUpdateListener != null;
        AlertDialog.Builder b = new AlertDialog.Builder(activity)
                .setTitle(data.getTitle())
                .setMessage(data.getContent())
                .setCancelable(!force)
                .setPositiveButton(android.R.string.ok, (d, w) -> download(app))
                .setNegativeButton(android.R.string.cancel, (d, w) -> {
                    if (force) forceUpdateListener.onShouldForceUpdate();
                });
        if (activity instanceof UpdateDialogActivity) b.setOnDismissListener(d -> activity.finish());
        return b.show();
    }

    /**
     * Unlike CheckVersionLib, which downloads in its own service with a notification and then
     * opens the installer, this stub downloads on a plain thread and stops at onDownloadSuccess,
     * and any failure, a non-2xx status included, gives only onDownloadFail.
     */
    private void download(Context context) {
        final File dir = new File(context.getCacheDir(), "versionchecklib");
        new Thread(() -> {
            HttpURLConnection c = null;
            try {
                c = (HttpURLConnection) new URL(data.getDownloadUrl()).openConnection();
                if (c.getResponseCode() / 100 != 2) throw new java.io.IOException("HTTP " + c.getResponseCode());
                String name = Uri.parse(data.getDownloadUrl()).getLastPathSegment();
                if (!dir.isDirectory() && !dir.mkdirs()) throw new java.io.IOException("no folder " + dir);
                File file = new File(dir, name == null || name.isEmpty() ? "update.apk" : name);
                long total = c.getContentLengthLong();
                long done = 0;
                int last = -1;
                try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        done += n;
                        final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        if (progress != last) {
                            last = progress;
                            post(l -> l.onDownloading(progress));
                        }
                    }
                }
                post(l -> l.onDownloadSuccess(file));
            } catch (Exception e) {
                post(APKDownloadListener::onDownloadFail);
            } finally {
                if (c != null) c.disconnect();
            }
        }, "versionchecklib-download").start();
    }

    private interface Call {
        void on(APKDownloadListener listener);
    }

    private void post(Call call) {
        main.post(() -> {
            if (apkDownloadListener != null) call.on(apkDownloadListener);
        });
    }
}
