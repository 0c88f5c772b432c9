/*
 * Keeps one pending RxJava Subject per key so that a short-lived activity can deliver a photo path
 * or an error to whoever registered it. Each key is removed on its first delivery, so later
 * results under that key are dropped.
 */
package com.privetra.cheetah.core.media.photo

import android.os.Environment
import io.reactivex.subjects.Subject
import java.io.File
import java.util.HashMap

object PhotoResultDispatcher {

    private val pendingSubjects = HashMap<String, Subject<String>>()
    /**
     * A fixed subfolder of the public Pictures directory, where camera captures are written.
     */
    private var mediaDirectory: File = File(
            Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES), "Cheetah_Core")

    fun getMediaDirectory(): File = mediaDirectory

    fun register(key: String, subject: Subject<String>) {
        // Registering an existing key replaces the earlier Subject, which then never receives a
        // result.
        pendingSubjects[key] = subject
    }

    fun onFailure(key: String, e: Exception) {
        val subject = pendingSubjects[key]
        pendingSubjects.remove(key)
        // A Subject that has already completed is skipped.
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
