/*
 * Starts either the system camera or the gallery picker, depending on the "type" extra, and hands
 * the result to PhotoResultDispatcher under the "subject_key" extra before finishing. For the
 * camera, createMediaUri picks a timestamped file in the dispatcher's media directory and records
 * it in mediaFile before the capture intent goes out. onSaveInstanceState and onCreate carry that
 * path across recreation, so the result handler can still report the file the camera wrote.
 */
package com.privetra.cheetah.core.media.photo

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.support.v7.app.AppCompatActivity
import com.privetra.cheetah.core.ResourceIds
import com.privetra.cheetah.core.res.ResGetter
import com.privetra.cheetah.core.storage.ensureDirectory
import com.privetra.cheetah.core.util.createJumper
import com.privetra.cheetah.core.util.jumpForResult
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class PhotoGetActivity: AppCompatActivity() {

    companion object

    /**
     * Set only by createMediaUri and cleared at the start of launchCamera; a non-null value at
     * result time means the camera was given this file to write into.
     */
    private var mediaFile: File? = null
    // 1: camera, 2: gallery
    private var type = 1
    private var subjectKey: String = ""

    private fun launchCamera() {
        // Cleared so that a path from an earlier launch is never reported; createMediaUri sets it
        // again while the EXTRA_OUTPUT value is built.
        mediaFile = null
        createJumper(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, createMediaUri())
                .startForResult(1)
    }

    /**
     * The camera writes into the EXTRA_OUTPUT file, so success reports mediaFile's path and
     * ignores the result intent; a cancelled capture or a missing file becomes
     * PhotoTakeFailException.
     */
    private fun handleCameraResult(resultCode: Int) {
        if (resultCode == RESULT_OK && mediaFile != null) {
            PhotoResultDispatcher.onSuccess(subjectKey, mediaFile!!.path)
        } else {
            PhotoResultDispatcher.onFailure(subjectKey, PhotoTakeFailException())
        }
    }

    /**
     * Turns the picked content Uri into a file path by querying MediaStore's DATA column. Any
     * exception from the query or the cursor is passed to onFailure as it is.
     */
    private fun handlePickResult(resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK && data != null && data.data != null) {
            try {
                val selectImage = data.data
                val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
                val cursor = contentResolver.query(selectImage, filePathColumn, null, null, null)
                val picturePath = cursor.use {
                    // Only the first row is read, since the pick returns a single image Uri.
                    cursor.moveToFirst()
                    val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                    cursor.getString(columnIndex)
                }
                PhotoResultDispatcher.onSuccess(subjectKey, picturePath)
            } catch (e: Exception) {
                PhotoResultDispatcher.onFailure(subjectKey, e)
            }
        } else {
            PhotoResultDispatcher.onFailure(subjectKey, PhotoTakeFailException())
        }
    }

    private fun launchGallery() {
        // Request code 2 routes the result to handlePickResult.
        jumpForResult(Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2)
    }

    /**
     * Builds the capture target and stores it in mediaFile as a side effect. The name has
     * one-second resolution, so two captures within the same second share a file name.
     */
    private fun createMediaUri(): Uri {
        val mediaDir = PhotoResultDispatcher.getMediaDirectory()

        // The directory must exist before the camera app tries to write into it.
        ensureDirectory(mediaDir)

        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = ("photo_" + timeStamp + ".jpg")
        val file = File(mediaDir.path + "/" + imageFileName)

        mediaFile = file

        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(this,
                    ResGetter.string(ResourceIds.StringIds.photo_file_provider),
                    file)
        }
        return Uri.fromFile(file)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request codes 1 and 2 match launchCamera and launchGallery; any other code reports
        // nothing. finish runs after every branch.
        when (requestCode) {
            1 -> {
                handleCameraResult(resultCode)
            }
            2 -> {
                handlePickResult(resultCode, data)
            }
        }

        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Key under which the caller registered its Subject with PhotoResultDispatcher. A missing
        // "type" extra means camera.
        subjectKey = intent.getStringExtra("subject_key")
        type = intent.getIntExtra("type", 1)
        // Recreated while the camera or gallery is open: wait for its result with the prepared file.
        if (savedInstanceState != null) {
            mediaFile = savedInstanceState.getString("media_file")?.let { File(it) }
            return
        }

        when (type) {
            1 -> launchCamera()
            2 -> launchGallery()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Null when the gallery was used, so a restored activity then has no mediaFile.
        outState.putString("media_file", mediaFile?.path)
    }
}
