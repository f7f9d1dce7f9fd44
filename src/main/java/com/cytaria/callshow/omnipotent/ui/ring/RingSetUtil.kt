/*
 * setDefaultRing takes the file that DownloadVideoHelper keeps for url, adds it to MediaStore's
 * external audio table marked as a ringtone, and points the default ringtone at the new entry. The
 * listener hears only of success, and any exception along the way shows a toast instead.
 */
package com.cytaria.callshow.omnipotent.ui.ring

import android.content.ContentValues
import android.content.Context
import android.media.RingtoneManager
import android.os.Build
import android.provider.MediaStore
import com.common.library.base.util.DownloadVideoHelper
import com.cytaria.callshow.omnipotent.util.ToastUtils
import java.io.File

/**
 * Makes a downloaded ring the phone's default ringtone.
 */
object RingSetUtil {

    interface Listener {
        fun onSuccess()
    }

    fun setDefaultRing(context: Context?, url: String?, title: String?, singer: String?, listener: Listener) {
        try {
            val file = File(DownloadVideoHelper.getFilePath(url))
            // A null context throws here, which ends in the failure toast.
            val resolver = context!!.contentResolver
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            values.put(MediaStore.MediaColumns.TITLE, title)
            values.put(MediaStore.Audio.AudioColumns.ARTIST, singer)
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg")
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true)
            // From Android 10 MediaStore ignores DATA on insert: the file's bytes are copied instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) values.put(MediaStore.MediaColumns.DATA, file.absolutePath)
            // If insert returns null, this throws and also ends in the toast.
            val uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)!!
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Q and later, the file's bytes are written into the new entry, and use closes
                // both streams.
                resolver.openOutputStream(uri)!!.use { out -> file.inputStream().use { it.copyTo(out) } }
            }
            // The default ringtone is set to the MediaStore uri, not to the file path.
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri)
            // This is reached only after every step before it has succeeded.
            listener.onSuccess()
        } catch (e: Exception) {
            ToastUtils.showShort("设置失败")
        }
    }
}
