/*
 * start puts the number and CallType into the intent, and initData reads them back to set the
 * labels and the looping background video. The pick-up and hang-up taps only start
 * PhoneCallService with the action name. The screen changes when a matching MessageWrap arrives on
 * EventBus: pickUp shows the answered state and hangUp closes the activity.
 */
package com.cytaria.callshow.omnipotent.callshow

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.VideoView

import com.cytaria.callshow.omnipotent.R
import com.cytaria.callshow.omnipotent.dialog.SmsDialog
import com.cytaria.callshow.omnipotent.model.MessageWrap
import com.cytaria.callshow.omnipotent.ui.base.BaseActivity
import com.cytaria.callshow.omnipotent.util.MmkvUtil

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The call screen, shown over the lock screen: the number, the call state and the chosen call show
 * video looping behind them; answer and hang up go through PhoneCallService.
 */
class PhoneCallActivity : BaseActivity() {
    companion object {
        fun start(context: Context, number: String, type: PhoneCallService.CallType) {
            val intent = Intent(context, PhoneCallActivity::class.java)
            // NEW_TASK lets a non-activity context, such as a service, start this screen; the enum
            // type travels as a Serializable extra.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("number", number)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    /**
     * Read in initData and passed to SmsDialog; empty when the intent has no number.
     */
    private var number = ""

    override fun setLayoutId(): Int {
        return R.layout.activity_phone_call
    }

    override fun initView(savedInstanceState: Bundle?) {
        // API 27 added activity methods for showing over the lock screen and turning the screen
        // on; older versions need the window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        }
        // Matched by the unregister in onDestroy; without registration onEvent receives nothing.
        EventBus.getDefault().register(this)
        findViewById<View>(R.id.tv_pick_up).setOnClickListener { callAction("pickUp") }
        findViewById<View>(R.id.tv_hang_up).setOnClickListener { callAction("hangUp") }
        findViewById<View>(R.id.tv_sms).setOnClickListener { SmsDialog(this, number).show() }
    }

    override fun initData() {
        number = intent.getStringExtra("number") ?: ""
        findViewById<TextView>(R.id.tv_phone).text = number
        // The as? cast makes a missing or foreign extra null, which lands in the else branch and
        // shows the call as already answered.
        when (intent.getSerializableExtra("type") as? PhoneCallService.CallType) {
            PhoneCallService.CallType.CALL_IN -> findViewById<TextView>(R.id.tv_call_state).text = "来电"
            PhoneCallService.CallType.CALL_OUT -> {
                findViewById<View>(R.id.tv_pick_up).visibility = View.GONE
                findViewById<TextView>(R.id.tv_call_state).text = "正在呼叫"
            }
            else -> showAnswered()
        }
        // The stored video is a downloaded file path or, for a local video, a content Uri string.
        val video = MmkvUtil.getString("CallPhoneVideo")
        val videoView = findViewById<VideoView>(R.id.vv_call)
        if (TextUtils.isEmpty(video)) {
            videoView.visibility = View.GONE
        } else {
            videoView.setOnPreparedListener { it.isLooping = true }
            // A missing or broken file just leaves the background; no error dialog over the call.
            videoView.setOnErrorListener { _, _, _ -> true }
            // A value like /sdcard/callshow/a.mp4 becomes a file Uri, while one starting with
            // content: is parsed as it stands.
            videoView.setVideoURI(if (video.startsWith("content:")) Uri.parse(video) else Uri.fromFile(File(video)))
            videoView.start()
        }
    }

    private fun callAction(type: String) {
        startService(Intent(this, PhoneCallService::class.java).putExtra("callType", type))
    }

    private fun showAnswered() {
        findViewById<View>(R.id.tv_pick_up).visibility = View.GONE
        findViewById<TextView>(R.id.tv_call_state).text = "通话中"
    }

    /**
     * MAIN delivery is needed because both cases touch the UI; other messages, such as
     * setCallPhone, are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageWrap) {
        when (event.message) {
            "pickUp" -> showAnswered()
            "hangUp" -> finish()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
