/*
 * Keeps pending scan Subjects by key and the capture activity class used to run the scanner, which
 * defaults to the library's CaptureActivity.
 */
package com.privetra.cheetah.core.media.scan

import android.app.Activity
import com.journeyapps.barcodescanner.CaptureActivity
import io.reactivex.subjects.Subject
import java.util.HashMap

object ScanResultDispatcher {

    private var captureActivityClass: Class<out Activity> = CaptureActivity::class.java
    private val pendingSubjects = HashMap<String, Subject<String>>()

    fun getCaptureActivity(): Class<out Activity> = captureActivityClass

    /**
     * Registering an existing key replaces the earlier Subject, which then never gets a result.
     */
    fun register(key: String, subject: Subject<String>) {
        pendingSubjects[key] = subject
    }

    fun onFailure(key: String, e: Exception) {
        val subject = pendingSubjects[key]
        pendingSubjects.remove(key)
        // The key is already removed, so a second result under it finds nothing; completed
        // Subjects are skipped.
        if (subject != null && !subject.hasComplete()) {
            subject.onError(e)
        }
    }

    fun onSuccess(key: String, path: String) {
        val subject = pendingSubjects[key]
        pendingSubjects.remove(key)
        if (subject != null && !subject.hasComplete()) {
            subject.onNext(path)
            subject.onComplete()
        }
    }
}
