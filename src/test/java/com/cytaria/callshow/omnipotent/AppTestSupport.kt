package com.cytaria.callshow.omnipotent

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.cytaria.callshow.omnipotent.server.StandInServer
import com.squareup.picasso.PicassoProvider
import org.junit.After
import org.junit.Before
import org.koin.core.context.stopKoin
import java.net.InetAddress
import java.net.Socket
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * What each test needs around the app: the stand-in server, Picasso's provider as a phone sets it
 * up, a bounded wait on the main looper for network results, and Koin stopped afterwards; and the
 * small looks at the screen that the tests share.
 */
abstract class AppTestSupport {
    val app = RuntimeEnvironment.getApplication()

    /**
     * Runs main-looper tasks due within the next second of looper time, without waiting in real
     * time.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    fun shown(v: View, id: Int) = v.findViewById<View>(id).visibility == View.VISIBLE

    @Before
    fun startHost() {
        StandInServer.start()
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.cytaria.callshow.omnipotent.com.squareup.picasso")
    }

    @After
    fun stopHost() {
        // Koin's global context must be stopped, or starting the app in the next test finds Koin
        // already started.
        stopKoin()
    }

    /**
     * Taps away to another list and lets its page come back without showing it, then taps next
     * while the stand-in server is held, so check sees what that late page did. A request half sent
     * holds the server (later requests wait) until the rest is sent.
     */
    fun leaveBeforeShown(away: () -> Unit, next: () -> Unit, check: () -> Unit) {
        // A request line with no blank line after it keeps the server busy; the sleep gives it
        // time to read that much.
        fun hold() = Socket(InetAddress.getLoopbackAddress(), StandInServer.PORT).apply { getOutputStream().write("GET / HTTP/1.1\r\n".toByteArray()); Thread.sleep(100) }
        fun Socket.release() = getOutputStream().write("\r\n".toByteArray())
        // use closes each socket even when a check inside fails.
        hold().use { first ->
            away(); idle()
            // The real-time sleep lets the first page reach the app before next is tapped.
            first.release(); Thread.sleep(300)
            hold().use { second -> next(); idle(); check(); second.release() }
        }
    }

    fun waitUntil(condition: () -> Boolean) {
        // At most 200 rounds with a 25 ms sleep each, so about five seconds of real time pass
        // before timing out.
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            // A real sleep, because replies arrive on other threads and advancing the looper clock
            // does not bring them sooner.
            Thread.sleep(25)
        }
        throw AssertionError("timed out")
    }
}
