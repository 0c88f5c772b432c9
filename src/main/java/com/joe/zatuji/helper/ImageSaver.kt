/*
 * Downloads an image through Glide as a file, tries to copy it to savePath and asks the media
 * scanner to index the result. The call blocks until the load finishes, and it returns null if the
 * wait is interrupted or the load fails.
 */
package com.joe.zatuji.helper

import android.content.Intent
import android.net.Uri
import com.bumptech.glide.request.FutureTarget
import com.privetra.cheetah.core.app.PackageUtils
import com.privetra.cheetah.core.media.image.ImageLoader
import com.privetra.cheetah.core.storage.StorageUtils
import java.io.File
import java.util.concurrent.ExecutionException

object ImageSaver {

    fun downloadImage(url: String, savePath: String): File? {
        val target: FutureTarget<File> = ImageLoader.with(PackageUtils.getContext())
                .asFile()
                .load(url)
                .submit()
        try {
            // get() blocks the calling thread until Glide finishes loading.
            var file = target.get()!!
            // 复制失败时仍使用 Glide 缓存中的文件
            if (StorageUtils.copyFile(file.absolutePath, savePath)) {
                file = File(savePath)
            }
            // The scan targets whichever file is returned, either the copy or Glide's file.
            PackageUtils.getContext().sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://${file.path}")))
            return file
        } catch (e: InterruptedException) {
            e.printStackTrace()
            return null
        } catch (e: ExecutionException) {
            e.printStackTrace()
            return null
        }
    }
}
