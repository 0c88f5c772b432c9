/*
 * Emits a local file for an image URL, downloading it into a folder under the public Pictures
 * directory only when no copy exists yet. The file name is the MD5 of the URL plus .gif or .jpg,
 * so one URL with one isGif value always maps to the same path.
 */
package com.joe.zatuji.repo

import android.os.Environment
import com.joe.zatuji.exception.ApiResponseException
import com.joe.zatuji.helper.ImageSaver
import com.privetra.cheetah.core.utils.Md5Util
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import java.io.File

class ImageDownloader(private val url: String, private val isGif: Boolean) : SingleOnSubscribe<File> {

    override fun subscribe(emitter: SingleEmitter<File>) {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/" + "杂图集"
        if (!File(dir).exists()) {
            File(dir).mkdirs()
        }
        val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/" + "杂图集" + "/" + Md5Util.toMd5(url) + if (isGif) ".gif" else ".jpg"

        // reuse an image that was already downloaded
        if (File(path).exists()) {
            emitter.onSuccess(File(path))
        } else {
            // A null result from ImageSaver.downloadImage becomes a thrown ApiResponseException
            // with code 20001, which Single.create delivers to the subscriber as an error.
            ImageSaver.downloadImage(url, path)
                    ?.let { emitter.onSuccess(it) }
                    ?: throw ApiResponseException(20001, "下载图片失败！")
        }
    }
}
