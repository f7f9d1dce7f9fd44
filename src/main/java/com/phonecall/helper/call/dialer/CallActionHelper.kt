/*
 * currentCall lives in the companion object, so every instance acts on the same call. Both methods
 * do nothing while currentCall is null.
 */
package com.phonecall.helper.call.dialer

import android.content.Context
import android.telecom.VideoProfile

/**
 * Answers or ends the call that PhoneCallService holds.
 */
class CallActionHelper(@Suppress("UNUSED_PARAMETER") context: Context) {

    companion object {
        var currentCall: android.telecom.Call? = null
    }

    fun pickUp() {
        currentCall?.answer(VideoProfile.STATE_AUDIO_ONLY)
    }

    fun hangUp() {
        currentCall?.disconnect()
    }
}
