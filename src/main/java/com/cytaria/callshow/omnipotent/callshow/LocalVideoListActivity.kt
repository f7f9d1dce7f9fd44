/*
 * Lets the user pick a short local video from MediaStore as the call-screen video. initData runs
 * loadLocalVideos, which fills videoList with 15–30 second videos that have a thumbnail and shows
 * either the grid or the empty view. Tapping a video records its content URI and calls
 * requestDefaultDialer. If the app is already the default dialer, the confirm dialog opens at
 * once. Otherwise the system default-dialer screen is launched, and onActivityResult sends
 * RESULT_OK to the confirm dialog and any other result to the hint dialog. Confirming stores the
 * URI, posts "setCallPhone" on EventBus and finishes with RESULT_OK.
 */
package com.cytaria.callshow.omnipotent.callshow

import android.content.ContentUris
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.telecom.TelecomManager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.cytaria.callshow.omnipotent.R
import com.cytaria.callshow.omnipotent.adapter.VideoLocalListAdapter
import com.cytaria.callshow.omnipotent.dialog.SettingCallshowDialog
import com.cytaria.callshow.omnipotent.model.MessageWrap
import com.cytaria.callshow.omnipotent.model.VideoInfo
import com.cytaria.callshow.omnipotent.ui.base.BaseActivity
import com.cytaria.callshow.omnipotent.util.LogUtils
import com.cytaria.callshow.omnipotent.util.MmkvUtil
import com.cytaria.callshow.omnipotent.util.StatusBarUtil
import com.phonecall.helper.call.dialer.isDefaultDialer

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

/**
 * 本地视频选择页面
 */
class LocalVideoListActivity : BaseActivity() {
    /**
     * Created lazily on the first non-empty load, when it is bound to the RecyclerView; later
     * non-empty loads only call notifyDataSetChanged on it.
     */
    private var videoAdapter: VideoLocalListAdapter? = null
    override fun setLayoutId(): Int {
        return R.layout.activity_local_video_callshow_layout
    }

    /**
     * The same list instance is handed to the adapter through setNewInstance, so click positions
     * index straight into it.
     */
    private val videoList: MutableList<VideoInfo> = ArrayList()
    override fun initData() {
        loadLocalVideos()
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_local_history_top))
        StatusBarUtil.darkMode(this, true)
        findViewById<ImageView>(R.id.iv_back)
            .setOnClickListener { v: View? -> finish() }
        findViewById<RecyclerView>(R.id.rcv_local_video).layoutManager = GridLayoutManager(this, 2, RecyclerView.VERTICAL, false)
    }

    /**
     * Pairs the startActivityForResult call in requestDefaultDialer with the check in
     * onActivityResult.
     */
    private val requestCode = 0x66
    override fun onActivityResult(mRequestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(mRequestCode, resultCode, data)
        LogUtils.d("set default callback " + resultCode)
        // Results with other request codes are ignored. Any non-OK result, including a cancelled
        // system screen, shows the hint dialog.
        if (mRequestCode == requestCode) {
            if (resultCode == RESULT_OK) {
                confirmSelectedVideo()
            } else {
                showDefaultDialerHint()
            }
        }
    }

    /**
     * Set by the item click just before requestDefaultDialer and read when the confirm dialog's
     * sure listener fires; it stays null until a video is tapped.
     */
    private var selectedVideoUri: String? = null
    private fun confirmSelectedVideo() {
        val settingCallshowDialog = SettingCallshowDialog(this)
        settingCallshowDialog.sureListener = object : SettingCallshowDialog.Linstener {
            override fun onClick() {
                // Nothing is stored unless the sure listener runs, so the value saved earlier
                // stays until then.
                MmkvUtil.set("CallPhoneVideo", selectedVideoUri)
                EventBus.getDefault().post(MessageWrap.getInstance("setCallPhone"))
                setResult(RESULT_OK)
                finish()
            }
        }
        settingCallshowDialog.show()
    }

    private val projection = arrayOf(MediaStore.Video.Media._ID, MediaStore.Video.Media.DURATION)
    /**
     * BETWEEN is inclusive, so durations of exactly 15000 or 30000 ms are kept.
     */
    private val selection = MediaStore.Video.Media.DURATION + " between ? and ?"
    /**
     * Converts 15 s and 30 s into the strings "15000" and "30000", which fill the two placeholders
     * in selection.
     */
    private val selectionArgs = arrayOf<String>(
        java.lang.Long.toString(
            TimeUnit.MILLISECONDS.convert(
                15L, TimeUnit.SECONDS
            )
        ),
        java.lang.Long.toString(
            TimeUnit.MILLISECONDS.convert(
                30L, TimeUnit.SECONDS
            )
        )
    )

    /**
     * Runs a single MediaStore query; a null cursor skips everything, including the empty-view
     * switch. The use block closes the cursor even if a column lookup throws.
     */
    private fun loadLocalVideos() {
        contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null)
            ?.use { cursor ->
                val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
                val durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)
                while (cursor.moveToNext()) {
                    // Rows for which no mini thumbnail can be produced are skipped, so the list
                    // can be shorter than the cursor.
                    val thumbnail = MediaStore.Video.Thumbnails.getThumbnail(contentResolver, cursor.getLong(idColumn), MediaStore.Video.Thumbnails.MINI_KIND, null)
                    if (thumbnail != null) {
                        val videoInfo = VideoInfo()
                        val id = cursor.getLong(idColumn)
                        videoInfo.id = id
                        videoInfo.duration = cursor.getInt(durationColumn)
                        videoInfo.contentUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id)
                        LogUtils.e("local video $videoInfo")

                        videoList.add(videoInfo)
                    }
                }
                // Checked only after every row is read, so the empty view also appears when all
                // rows lacked a thumbnail.
                if (videoList.size <= 0) {
                    findViewById<RecyclerView>(R.id.rcv_local_video).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_no_video).visibility = View.VISIBLE
                } else {
                    findViewById<RecyclerView>(R.id.rcv_local_video).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_no_video).visibility = View.GONE
                    if (videoAdapter == null) {
                        videoAdapter = VideoLocalListAdapter()
                        findViewById<RecyclerView>(R.id.rcv_local_video).adapter = videoAdapter
                        videoAdapter?.setNewInstance(videoList)
                        // The position i is read directly from videoList, which holds the same
                        // items as the adapter.
                        videoAdapter!!.setOnItemClickListener(OnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View, i: Int ->
                            selectedVideoUri = videoList[i].contentUri.toString()
                            requestDefaultDialer()
                        })
                    } else {
                        videoAdapter?.notifyDataSetChanged()
                    }
                    Toast.makeText(this@LocalVideoListActivity, "已为您过滤掉比较大的本地视频！", Toast.LENGTH_SHORT).show()
                }
            }
    }

    /**
     * Mode 1 of the dialog is used when the default-dialer request did not return RESULT_OK; its
     * sure listener does nothing.
     */
    private fun showDefaultDialerHint() {
        val settingCallshowDialog = SettingCallshowDialog(this, 1)
        settingCallshowDialog.sureListener = object : SettingCallshowDialog.Linstener {
            override fun onClick() {}
        }
        settingCallshowDialog.show()
    }

    private fun requestDefaultDialer() {
        // ACTION_CHANGE_DEFAULT_DIALER requires API 23, so older systems only get a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isDefaultDialer(this)) {
                confirmSelectedVideo()
            } else {
                val intent = Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                intent.putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, packageName)
                // Without a matching activity, startActivityForResult would throw
                // ActivityNotFoundException, so the code shows a toast instead.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivityForResult(intent, requestCode)
                } else {
                    Toast.makeText(this, "该手机暂不支持设置默认电话应用！", Toast.LENGTH_LONG).show()
                }
            }
        } else {
            Toast.makeText(this, "Android 6.0 以上才支持修改默认电话应用！", Toast.LENGTH_LONG).show()
        }
    }
}
