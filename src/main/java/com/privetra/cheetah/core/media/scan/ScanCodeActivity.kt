/*
 * Starts a barcode scan through IntentIntegrator, using the capture activity class held by
 * ScanResultDispatcher, and reports the scanned text or a failure under the "Scan_Result" key.
 * After reporting it finishes, so each instance handles exactly one scan.
 */
package com.privetra.cheetah.core.media.scan

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.google.zxing.integration.android.IntentIntegrator

class ScanCodeActivity: AppCompatActivity() {

    private var resultKey: String = ""

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Returns null when the request code is not the integrator's own, which is reported as
        // ScanCodeFailedException.
        val scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (scanResult != null) {
            val content = scanResult.contents
            if (content != null) {
                // the scanned code's content
                ScanResultDispatcher.onSuccess(resultKey, content)
            } else {
                // A parsed result with null contents means the scanner closed without a code, for
                // example when the user backs out.
                ScanResultDispatcher.onFailure(resultKey, ScanCodeCancelException())
            }
        } else {
            ScanResultDispatcher.onFailure(resultKey, ScanCodeFailedException())
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Key under which the caller registered its Subject with ScanResultDispatcher.
        resultKey = intent.getStringExtra("Scan_Result")
        // Recreated while the scanner is open: its result comes back here, so no second scan.
        if (savedInstanceState != null) return

        val integrator = IntentIntegrator(this)
        integrator.setCaptureActivity(ScanResultDispatcher.getCaptureActivity())
        integrator.initiateScan()
    }
}
