package com.cytaria.callshow.omnipotent.util

import android.os.SystemClock
import android.view.View

/**
 * A click that is taken once per interval: taps that follow within it are dropped.
 */
object RxUtils {
    private const val INTERVAL = 800L

    interface OnEvent {
        fun onEventClick()
    }

    @JvmStatic
    fun doubleClick(view: View, event: OnEvent) {
        // Each doubleClick call keeps its own last time, so views are throttled separately.
        var last = 0L
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            // Example: taps at 1000, 1500 and 1900 ms: the first and third count, since 500 < 800
            // and 900 ≥ 800.
            if (last == 0L || now - last >= INTERVAL) {
                last = now
                event.onEventClick()
            }
        }
    }
}
