/*
 * Reacts to calls reported by the telecom system. When a call is added, it sets the "PhoneCalling"
 * flag, registers the shared state callback and stores the call in CallActionHelper.currentCall.
 * For ringing or connecting calls it then opens PhoneCallActivity. The callback posts "pickUp"
 * when the call becomes active. On disconnect it clears the flag, finishes PhoneCallActivity,
 * shows a notification and posts "hangUp". onStartCommand lets other components answer or end the
 * call through the "callType" extra.
 */
package com.cytaria.callshow.omnipotent.callshow

import android.content.Intent
import android.os.Build
import android.telecom.Call
import android.telecom.InCallService
import android.util.Log

import androidx.annotation.RequiresApi

import com.cytaria.callshow.omnipotent.app.WNApplication
import com.cytaria.callshow.omnipotent.model.MessageWrap
import com.cytaria.callshow.omnipotent.service.FrontNotify
import com.cytaria.callshow.omnipotent.util.ActivityUtil
import com.cytaria.callshow.omnipotent.util.MmkvUtil
import com.phonecall.helper.call.dialer.CallActionHelper

import org.greenrobot.eventbus.EventBus

@RequiresApi(Build.VERSION_CODES.M)
class PhoneCallService : InCallService() {

    override fun onCallAdded(call: Call) {
        super.onCallAdded(call)
        Log.e("call show","call status "+call.state)
        MmkvUtil.set("PhoneCalling", true)
        call.registerCallback(callStateCallback)
        CallActionHelper.currentCall = call
        // Only a ringing call maps to CALL_IN and only a connecting call to CALL_OUT. Calls in any
        // other state when added open no call screen.
        val callType = when (call.state) {
            Call.STATE_RINGING -> CallType.CALL_IN
            Call.STATE_CONNECTING -> CallType.CALL_OUT
            else -> null
        }
        callType?.let {
            val handle = call.details.handle // 号码信息
            val number = handle.schemeSpecificPart
            PhoneCallActivity.start(this,number,it)
        }
    }

    override fun onCallRemoved(call: Call) {
        super.onCallRemoved(call)
        call.unregisterCallback(callStateCallback)
        // Cleared on every removal, so with overlapping calls the field is null after whichever
        // call is removed last.
        CallActionHelper.currentCall = null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A restart with a null intent, like values other than "pickUp" and "hangUp", triggers no
        // action.
        val callStatus = intent?.getStringExtra("callType")
        Log.e("call show", "call type $callStatus")
        when (callStatus) {
            "pickUp" -> CallActionHelper(this).pickUp()
            "hangUp" -> CallActionHelper(this).hangUp()
        }
        return super.onStartCommand(intent, flags, startId)
    }


    enum class CallType {
        CALL_IN, CALL_OUT, CALL_ACTIVE, CALL_MAKE
    }


    /**
     * A single callback instance is shared by all calls, which lets unregisterCallback in
     * onCallRemoved match the earlier registerCallback.
     */
    private val callStateCallback: Call.Callback = object : Call.Callback() {
        override fun onStateChanged(call: Call, state: Int) {
            super.onStateChanged(call, state)
            Log.e("call show","call status other "+state)
            when (state) {
                Call.STATE_ACTIVE -> {
                    EventBus.getDefault().post(MessageWrap.getInstance("pickUp"))
                }
                Call.STATE_DISCONNECTED ->{
                    Log.e("call show","miss call 000")
                    MmkvUtil.set("PhoneCalling", false)
                    try {
                        // The activity class is resolved by name from packageName. Any exception
                        // here is swallowed, and it also skips the notification and the "hangUp"
                        // event.
                        val activity = ActivityUtil.getInstance().getActivity(Class.forName(packageName + ".callshow.PhoneCallActivity"))
                        if (activity != null) {
                            ActivityUtil.getInstance().finishActivity(activity)
                        }
                        FrontNotify.showNotification(WNApplication.getAppConfig())
                        EventBus.getDefault().post(MessageWrap.getInstance("hangUp"))
                    }catch (e:Exception){

                    }
                }
            }
        }
    }
}
