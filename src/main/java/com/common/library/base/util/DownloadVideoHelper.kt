/*
 * download resolves the target with getFilePath and reports an existing file at once. Otherwise it
 * streams the URL into a .tmp sibling on a new thread and then renames it. Callbacks always go
 * through a main-looper Handler, including on the early returns.
 */
package com.common.library.base.util

import android.os.Environment
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads a file once to <external storage>/callshow/<last path segment of the url>; the result is
 * reported on the main thread.
 */
object DownloadVideoHelper {

    interface DownloadCallback {
        fun onSuccess(path: String)
        fun onFail(e: Exception)
    }

    /**
     * Drops the query and keeps the last path segment: a url ending in /v/a.mp4?t=1 gives
     * callshow/a.mp4.
     */
    @JvmStatic
    fun getFilePath(url: String?): String =
        File(Environment.getExternalStorageDirectory(), "callshow/" + (url ?: "").substringBefore('?').substringAfterLast('/')).absolutePath

    @JvmStatic
    fun download(url: String?, callback: DownloadCallback) {
        val main = Handler(Looper.getMainLooper())
        if (url.isNullOrEmpty()) {
            main.post { callback.onFail(IOException("empty url")) }
            return
        }
        val file = File(getFilePath(url))
        if (file.exists()) {
            main.post { callback.onSuccess(file.absolutePath) }
            return
        }
        Thread {
            try {
                file.parentFile?.mkdirs()
                // Only a finished copy is renamed to the final name, so the exists check never
                // picks up a half-written file.
                val tmp = File(file.path + ".tmp")
                val conn = URL(url).openConnection() as HttpURLConnection
                try {
                    conn.inputStream.use { input -> tmp.outputStream().use { input.copyTo(it) } }
                } finally {
                    conn.disconnect()
                }
                if (!tmp.renameTo(file)) throw IOException("cannot rename $tmp")
                main.post { callback.onSuccess(file.absolutePath) }
            } catch (e: Exception) {
                main.post { callback.onFail(e) }
            }
        }.start()
    }
}
