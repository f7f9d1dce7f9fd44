/*
 * A settings screen that shows the cache size and app version and handles back, update checking,
 * cache clearing, a push toggle, a two-step account cancellation and an agreement withdrawal. Both
 * the cancellation and the withdrawal post mGoUnlockTask on a main-thread Handler with a 3 s
 * delay. That task resets stored flags, clears search and result history, deletes the callshow
 * folder on external storage except files named in saved selections, then pops all activities. The
 * update check goes out through mViewModel.requestUpdate, and its answer comes back through the
 * updateResult observer registered in startObserve, where it is parsed with Gson and may open
 * FxVersionDialog.
 */
package com.cytaria.callshow.omnipotent.ui.me

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.cytaria.callshow.omnipotent.R
import com.cytaria.callshow.omnipotent.dialog.ClearCacheDialog
import com.cytaria.callshow.omnipotent.dialog.ClearInfroDialog
import com.cytaria.callshow.omnipotent.dialog.FxVersionDialog
import com.cytaria.callshow.omnipotent.dialog.LogoutDialog
import com.cytaria.callshow.omnipotent.model.UpdateInfoBean
import com.cytaria.callshow.omnipotent.model.UpdateRequest
import com.cytaria.callshow.omnipotent.ui.base.BaseVMActivity
import com.cytaria.callshow.omnipotent.util.ActivityUtil
import com.cytaria.callshow.omnipotent.util.AppSettings
import com.cytaria.callshow.omnipotent.util.AppSizeUtils
import com.cytaria.callshow.omnipotent.util.AppUtils
import com.cytaria.callshow.omnipotent.util.ChannelUtil
import com.cytaria.callshow.omnipotent.util.MmkvUtil
import com.cytaria.callshow.omnipotent.util.RxUtils
import com.cytaria.callshow.omnipotent.util.SPUtils
import com.cytaria.callshow.omnipotent.util.SearchHiUtils
import com.cytaria.callshow.omnipotent.util.ShowResultUtils
import com.cytaria.callshow.omnipotent.util.StatusBarUtil
import com.cytaria.callshow.omnipotent.util.ToastUtils
import com.cytaria.callshow.omnipotent.vm.MainViewModel
import com.umeng.analytics.MobclickAgent
import java.io.File

class MineActivity : BaseVMActivity<MainViewModel>() {
    /**
     * Each update result that reports a newer version replaces this with a new dialog instance, so
     * it holds only the latest one.
     */
    private var versionDialog: FxVersionDialog? = null
    /**
     * These are the first and second confirmation steps of account cancellation, built with modes
     * 0 and 1; each is created once and reused on later clicks.
     */
    private var unRegistAccountDialog: LogoutDialog? = null
    private var unRegistAccountDialogTwo: LogoutDialog? = null
    private var deleteUserDialog: ClearInfroDialog? = null
    /**
     * It is bound to the main looper so that mGoUnlockTask, and the file and preference work
     * inside it, runs on the UI thread.
     */
    var mHandler = Handler(Looper.getMainLooper())
    /**
     * The wipe runs before the activities are popped, so this activity is still a usable Context
     * when deleteDir checks the storage permission.
     */
    private val mGoUnlockTask = Runnable {
        deleteAllLocalData()
        ActivityUtil.getInstance().popAllActivity() //退出所有已实例化的Activity
    }

    private fun deleteAllLocalData() {
        // Pending posts are dropped first. If both the cancellation and the withdrawal were
        // confirmed within 3 s, the second queued mGoUnlockTask is removed and the wipe runs only
        // once.
        mHandler.removeCallbacksAndMessages(null)
        // The stored "permission" long is reset to 0, the privacy agreement to false and the push
        // flag to false, whether or not the file deletion below happens.
        MmkvUtil.set("permission", 0L)
        AppSettings.setPrivacyAgreed(false)
        SPUtils.getInstance().put("push", false)
        SearchHiUtils().clearHistory()
        ShowResultUtils.clearHistory()
        // The target is the external storage root plus separator plus "callshow", for example
        // "/storage/emulated/0/callshow".
        deleteDir(Environment.getExternalStorageDirectory().path + File.separator + "callshow")
    }

    /**
     * If WRITE_EXTERNAL_STORAGE is not granted, it returns silently and no files are removed.
     */
    private fun deleteDir(path: String) {
        val checkSelfPermission =
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val result = checkSelfPermission == PackageManager.PERMISSION_GRANTED
        if (!result) {
            return
        }
        deleteDirAndFile(File(path))
    }

    /**
     * Deletion is depth-first: children are handled before the directory itself is removed. A
     * null, missing or non-directory argument does nothing.
     */
    private fun deleteDirAndFile(file: File?) {
        if (file != null && file.exists() && file.isDirectory) {
            val files = file.listFiles()
            for (child in files) {
                if (child.isFile) {
                    // The check is a substring test on the stored string. A file is kept when its
                    // full path string appears anywhere inside the saved "CallPhoneVideo" value.
                    if (MmkvUtil.getString("CallPhoneVideo") != null && MmkvUtil.getString("CallPhoneVideo")
                            .contains(child.toString())
                    ) {
                        // A file path found in either saved selection is kept; the loop goes on
                        // with the remaining entries.
                        continue
                    }
                    // The same substring rule applies to the saved "CallShowRing" value.
                    if (MmkvUtil.getString("CallShowRing") != null && MmkvUtil.getString("CallShowRing")
                            .contains(child.toString())
                    ) {
                        continue
                    }
                    child.delete()
                } else if (child.isDirectory) {
                    // Recursion empties the subdirectory before this loop moves on, so the
                    // parent's own delete can succeed.
                    deleteDirAndFile(child)
                }
            }
            // File.delete removes a directory only if it is empty, so a directory that still holds
            // a kept ringtone or video file stays on disk without any error.
            file.delete()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        MobclickAgent.onEvent(this, "setting")
        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_top))
        StatusBarUtil.darkMode(this, true)
        // The formatted cache size is read once at start. It is read again only after a clear from
        // the dialog below.
        val cacheSize = AppSizeUtils.getCacheSize(this)
        findViewById<TextView>(R.id.iv_sz_qchc).text = cacheSize
        findViewById<TextView>(R.id.iv_update_right).text = "V " + AppUtils.getAppVersionName();
        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_back), object : RxUtils.OnEvent {
            override fun onEventClick() {
                finish()
            }

        })
        RxUtils.doubleClick(findViewById<RelativeLayout>(R.id.rl_update), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@MineActivity, "jcgx")
                // The request carries a fixed app source, the channel from ChannelUtil and the
                // fixed config key "version_message_info".
                val updateRequest = UpdateRequest()
                updateRequest.appSource = "wnldx"
                updateRequest.channelName = ChannelUtil.getChannel(this@MineActivity)
                updateRequest.configKey = "version_message_info"
                // Nothing is returned here. The outcome arrives later through updateResult in
                // startObserve.
                mViewModel.requestUpdate(updateRequest)
            }

        })
        RxUtils.doubleClick(
            findViewById<RelativeLayout>(R.id.rl_sz_qchc),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@MineActivity, "qchc")
                    val cacheSize = AppSizeUtils.getCacheSize(this@MineActivity)
                    // This is a string comparison, so only the exact formatted text "0.00B" counts
                    // as empty. Any other text opens the confirmation dialog.
                    if (cacheSize == "0.00B") {
                        Toast.makeText(this@MineActivity, "您的应用已经很干净了！", Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        val clearCacheDialog = ClearCacheDialog(this@MineActivity)
                        clearCacheDialog.setSuListen(object : ClearCacheDialog.Linsten {
                            override fun onClick() {
                                // The cache is cleared first and then measured again, so the label
                                // shows what is left rather than an assumed zero.
                                AppSizeUtils.clearCache(this@MineActivity)
                                val cacheSize = AppSizeUtils.getCacheSize(this@MineActivity)
                                findViewById<TextView>(R.id.iv_sz_qchc).text = cacheSize
                            }

                        })
                        clearCacheDialog.show()
                    }
                }

            })
        // The checked state is set before the listener is attached, so this initial assignment
        // does not write back to SPUtils.
        findViewById<CheckBox>(R.id.cb_push).isChecked =
            SPUtils.getInstance().getBoolean("push", false)
        findViewById<CheckBox>(R.id.cb_push).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                SPUtils.getInstance().put("push", isChecked)
            }
        })
        RxUtils.doubleClick(findViewById<RelativeLayout>(R.id.rl_delete), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // The dialog is created lazily and reused. setSurekListen runs on every click and
                // replaces the previous listener with an identical one.
                if (unRegistAccountDialog == null) {
                    unRegistAccountDialog = LogoutDialog(this@MineActivity, 0)
                }
                unRegistAccountDialog?.setSurekListen(object : LogoutDialog.OnClickListen {
                    override fun onClickAgree() {
                        // The second confirmation opens only after the first dialog is agreed to.
                        showUnRegistAccoutTwo()
                    }
                })
                unRegistAccountDialog?.show()
            }
        })
        RxUtils.doubleClick(
            findViewById<RelativeLayout>(R.id.rl_delete_user),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    if (deleteUserDialog == null) {
                        deleteUserDialog = ClearInfroDialog(this@MineActivity)
                    }
                    deleteUserDialog?.setSureListen(object : ClearInfroDialog.OnClickListen {
                        override fun onClickSure() {
                            Toast.makeText(this@MineActivity, "已撤销协议，3s后将自动退出应用", Toast.LENGTH_SHORT)
                                .show()
                            // The delay of 3000 ms matches the 3 s stated in the toast.
                            mHandler.postDelayed(mGoUnlockTask, 3000)
                        }

                    })
                    deleteUserDialog?.show()
                }

            })
    }

    fun showUnRegistAccoutTwo() {
        if (unRegistAccountDialogTwo == null) {
            // Mode 1 marks the second step. It is created once and then reused, like the
            // first-step dialog.
            unRegistAccountDialogTwo = LogoutDialog(this@MineActivity, 1)
        }
        unRegistAccountDialogTwo?.setSurekListen(object : LogoutDialog.OnClickListen {
            override fun onClickAgree() {
                Toast.makeText(this@MineActivity, "已注销，3s后将自动退出应用", Toast.LENGTH_SHORT)
                    .show()
                // This posts the same task as the agreement withdrawal, so both paths end in the
                // same wipe and exit.
                mHandler.postDelayed(mGoUnlockTask, 3000)
            }
        })
        unRegistAccountDialogTwo?.show()
    }


    override fun initData() {
    }

    override fun startObserve() {
        // run on the nullable view model registers nothing if mViewModel is null.
        mViewModel?.run {
            updateResult().observe(this@MineActivity, Observer {
                // configValue is parsed before status is checked, so parsing happens even for
                // responses that end in the up-to-date toast.
                val updatebean = Gson().fromJson(it.configValue, UpdateInfoBean::class.java)
                // Only status 1 leads to a version comparison. Any other status shows the
                // up-to-date toast.
                if (it.status == 1) {
                    updatebean?.also {
                        // When the parsed bean or its versionId is null, neither a dialog nor a
                        // toast appears.
                        it.versionId?.run {
                            // The installed version name is compared with versionId, for example
                            // "1.0.0" against "1.0.1". The dialog opens only when isUpdata returns
                            // true.
                            if (AppSizeUtils.isUpdata(AppUtils.getAppVersionName(), updatebean.versionId!!)) {
                                // The !! operators require versionBody, downloadUrl and mustUpdate
                                // to be non-null before the dialog is constructed.
                                versionDialog = FxVersionDialog(
                                    this@MineActivity,
                                    it.versionId!!,
                                    it.versionBody!!,
                                    it.downloadUrl!!,
                                    it.mustUpdate!!
                                )
                                versionDialog?.show()
                            } else {
                                ToastUtils.showShort("您已是最新版本")
                            }
                        }
                    }
                } else {
                    ToastUtils.showShort("您已是最新版本")
                }
            })
        }
    }

    /**
     * The view model instance comes from obtainViewModel for MainViewModel.
     */
    override fun initVM(): MainViewModel = obtainViewModel(MainViewModel::class)

    /**
     * The screen uses the activity_me layout, whose ids are looked up throughout initView.
     */
    override fun setLayoutId(): Int = R.layout.activity_me
}
