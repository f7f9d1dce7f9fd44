/*
 * launch hands over a copy of the list, the start index, the category id and its last page;
 * initData restores them and show plays the item. Setting a call show runs as a chain: storage
 * permissions, then the default-dialer role, then the download, then a confirm dialog that stores
 * the file path under CallPhoneVideo, the key the call screen reads. Steps that need a system
 * answer resume from onRequestPermissionsResult or onActivityResult.
 */
package com.cytaria.callshow.omnipotent.callshow

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.telecom.TelecomManager
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.common.library.base.util.DownloadVideoHelper
import com.cytaria.callshow.omnipotent.R
import com.cytaria.callshow.omnipotent.app.WNApplication
import com.cytaria.callshow.omnipotent.dialog.PermissionWarningDialog
import com.cytaria.callshow.omnipotent.dialog.SettingCallshowDialog
import com.cytaria.callshow.omnipotent.model.MessageWrap
import com.cytaria.callshow.omnipotent.model.VideoListBean
import com.cytaria.callshow.omnipotent.net.CommonRetrofitClient
import com.cytaria.callshow.omnipotent.ui.base.BaseActivity
import com.cytaria.callshow.omnipotent.util.LogUtils
import com.cytaria.callshow.omnipotent.util.MmkvUtil
import com.cytaria.callshow.omnipotent.util.ShowResultUtils
import com.cytaria.callshow.omnipotent.util.StatusBarUtil
import com.cytaria.callshow.omnipotent.util.ToastUtils
import com.phonecall.helper.call.dialer.isDefaultDialer

import java.io.Serializable
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * Plays one video of a list full screen; previous/next walk the list (past the end the next page
 * of the category is loaded) and the set button makes the shown video the call show.
 */
class VideoListActivity : BaseActivity() {
    companion object {
        /**
         * A null subId keeps next from loading further pages, so the screen only walks the given
         * list.
         */
        fun launch(activity: Activity, list: MutableList<VideoListBean.DataDTO>, position: Int, subId: String? = null, from: Int = 0) {
            val intent = Intent(activity, VideoListActivity::class.java)
            // Copied into an ArrayList so it can go as a Serializable extra; DataDTO items are
            // Serializable too.
            intent.putExtra("list", ArrayList(list) as Serializable)
            intent.putExtra("position", position)
            intent.putExtra("subId", subId)
            intent.putExtra("from", from)
            activity.startActivity(intent)
        }
    }

    private var list: MutableList<VideoListBean.DataDTO> = ArrayList()
    private var position = 0
    private var subId: String? = null
    /** Page index of the last loaded page of subId. */
    private var from = 0
    /**
     * The running page request, if any; next uses it to refuse a second request and onDestroy
     * cancels it.
     */
    private var loadJob: Job? = null
    private lateinit var videoView: VideoView
    private val permissionCode = 0x65
    private val dialerCode = 0x66
    private val storagePermissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    override fun setLayoutId(): Int {
        return R.layout.activity_video_list
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        videoView = findViewById(R.id.vv_video)
        videoView.setOnPreparedListener { it.isLooping = true }
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        // At index 0, show(-1) returns, so previous just stays on the first item.
        findViewById<View>(R.id.iv_previous).setOnClickListener { show(position - 1) }
        findViewById<View>(R.id.iv_next).setOnClickListener { next() }
        findViewById<View>(R.id.tv_set_callshow).setOnClickListener { checkStoragePermission() }
    }

    @Suppress("UNCHECKED_CAST")
    override fun initData() {
        (intent.getSerializableExtra("list") as? ArrayList<VideoListBean.DataDTO>)?.let { list = it }
        subId = intent.getStringExtra("subId")
        from = intent.getIntExtra("from", 0)
        show(intent.getIntExtra("position", 0))
    }

    /** Shows the item at index; an index outside the list changes nothing. */
    private fun show(index: Int) {
        if (index < 0 || index >= list.size) {
            return
        }
        position = index
        val url = list[index].url
        findViewById<TextView>(R.id.tv_name).text = list[index].nm
        // When a proxy is available, its URL for the item is played; otherwise the raw url is.
        videoView.setVideoPath(WNApplication.ProxyHolder.getProxy(this)?.getProxyUrl(url) ?: url)
        videoView.start()
    }

    /** Past the last item, the next page of subId is loaded and appended; an empty page ends the list. */
    private fun next() {
        // With 10 items and position 9, 10 is not below 10, so the next page is fetched instead.
        if (position + 1 < list.size) {
            show(position + 1)
            return
        }
        // No category means no more pages, and an active job means a request is already on its
        // way, so taps during loading are dropped.
        if (subId == null || loadJob?.isActive == true) {
            return
        }
        loadJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val map = HashMap<String, Any>()
                map["a"] = "YOUR_APP_KEY"
                map["id"] = subId!!
                // Requests the page after the last loaded one: with from at 0, px is 1, and ps is
                // fixed at 10.
                map["px"] = from + 1
                map["ps"] = 10
                // A fresh 32-character hex string for each request: the UUID without its dashes.
                map["tc"] = UUID.randomUUID().toString().replace("-", "")
                val data = CommonRetrofitClient(2).service.getVideoList(map).data
                if (!data.isNullOrEmpty()) {
                    // from advances only on a non-empty page, so after a failure or an empty reply
                    // the next tap asks for the same px.
                    from++
                    list.addAll(data)
                    show(position + 1)
                }
            } catch (e: Exception) {
                // Any network or parse failure is only logged; the list and position stay as they
                // were.
                LogUtils.e("load next page " + e.message)
            }
        }
    }

    private fun checkStoragePermission() {
        // Both storage permissions must already be granted to go straight on.
        if (storagePermissions.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) {
            requestDefaultDialer()
        } else {
            ActivityCompat.requestPermissions(this, storagePermissions, permissionCode)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionCode) {
            // An empty result array, as when the request is interrupted, counts as denied.
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                requestDefaultDialer()
            } else {
                PermissionWarningDialog(this).show()
            }
        }
    }

    /** The call show needs the app to be the default dialer; without it the system is asked first. */
    private fun requestDefaultDialer() {
        if (isDefaultDialer(this)) {
            downloadVideo()
        } else {
            // Asks the system to make this package the default dialer; the answer comes back in
            // onActivityResult under dialerCode.
            val intent = Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
            intent.putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, packageName)
            try {
                startActivityForResult(intent, dialerCode)
            } catch (e: ActivityNotFoundException) {
                ToastUtils.showShort("该手机暂不支持设置默认电话应用！")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == dialerCode) {
            if (resultCode == RESULT_OK) {
                downloadVideo()
            } else {
                // Type 1 shows the permission-failure message; with the empty listener, sure just
                // closes the dialog, as cancel does.
                val dialog = SettingCallshowDialog(this, 1)
                dialog.sureListener = object : SettingCallshowDialog.Linstener {
                    override fun onClick() {}
                }
                dialog.show()
            }
        }
    }

    private fun downloadVideo() {
        // The item is fixed here, so browsing on during the download doesn't change what gets
        // saved.
        val item = list[position]
        DownloadVideoHelper.download(item.url, object : DownloadVideoHelper.DownloadCallback {
            override fun onSuccess(path: String) {
                // No dialog is shown for an activity that is already going away.
                if (!isFinishing) {
                    confirm(item, path)
                }
            }

            override fun onFail(e: Exception) {
                ToastUtils.showShort("视频下载失败，请稍后重试")
            }
        })
    }

    /** Nothing is saved unless the user confirms in the dialog. */
    private fun confirm(item: VideoListBean.DataDTO, path: String) {
        val dialog = SettingCallshowDialog(this)
        dialog.sureListener = object : SettingCallshowDialog.Linstener {
            override fun onClick() {
                // PhoneCallActivity reads this key for its background video.
                MmkvUtil.set("CallPhoneVideo", path)
                ShowResultUtils.insertHistory(item)
                EventBus.getDefault().post(MessageWrap.getInstance("setCallPhone"))
                ToastUtils.showShort("来电秀设置成功")
            }
        }
        dialog.show()
    }

    override fun onDestroy() {
        // Cancelling stops a late page from touching the views of a destroyed activity.
        loadJob?.cancel()
        videoView.stopPlayback()
        super.onDestroy()
    }
}
