package com.cytaria.callshow.omnipotent.util

import android.content.Context
import java.io.File
import java.util.Locale

object AppSizeUtils {

    /**
     * The size of the internal and external cache folders, e.g. "0.00B", "1.50KB", "2.00MB".
     */
    @JvmStatic
    fun getCacheSize(context: Context): String {
        val bytes = cacheDirs(context).sumOf { sizeOf(it) }.toDouble()
        val units = arrayOf("B", "KB", "MB", "GB")
        var size = bytes
        var unit = 0
        // Example: 1572864 bytes divides to 1536, then 1.5, giving "1.50MB". GB is the last unit,
        // so 2048 GB prints "2048.00GB".
        while (size >= 1024 && unit < units.size - 1) {
            size /= 1024
            unit++
        }
        return String.format(Locale.US, "%.2f%s", size, units[unit])
    }

    @JvmStatic
    fun clearCache(context: Context) {
        // Deletes the folders' contents and keeps the folders themselves.
        cacheDirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    /**
     * True when the server's version is newer than the local one, compared part by part as
     * numbers; a missing part counts as 0, so "1.0" and "1.0.0" are equal.
     */
    @JvmStatic
    fun isUpdata(localVersion: String, serverVersion: String): Boolean {
        val local = localVersion.split(".")
        val server = serverVersion.split(".")
        for (i in 0 until maxOf(local.size, server.size)) {
            // A part that is not a number also counts as 0. Example: "1.2.10" is newer than
            // "1.2.9", unlike a string compare.
            val l = local.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            val s = server.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            // The first part that differs decides.
            if (s != l) return s > l
        }
        return false
    }

    /**
     * externalCacheDir is null when external storage is unavailable; listOfNotNull drops it.
     */
    private fun cacheDirs(context: Context): List<File> = listOfNotNull(context.cacheDir, context.externalCacheDir)

    private fun sizeOf(file: File): Long =
        if (file.isDirectory) file.listFiles()?.sumOf { sizeOf(it) } ?: 0 else file.length()
}
