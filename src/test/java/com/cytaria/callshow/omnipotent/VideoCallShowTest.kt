/*
 * Drives the Home tab's video grid, the video player screen and the call-show history of
 * MainActivity under Robolectric, against the data of the StandInServer. All tests but the timeout
 * test start from loaded(), which agrees to privacy and waits for ten videos. They reach the other
 * screens by building each activity from the intent the previous one started. The screens share
 * values stored through MmkvUtil and ShowResultUtils and the default dialer set on the shadowed
 * TelecomManager. The tests check that a video becomes the call show only while the app is the
 * default dialer.
 */
package com.cytaria.callshow.omnipotent

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.telecom.TelecomManager
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cytaria.callshow.omnipotent.app.WNApplication
import com.cytaria.callshow.omnipotent.callshow.VideoListActivity
import com.cytaria.callshow.omnipotent.dialog.SettingCallshowDialog
import com.cytaria.callshow.omnipotent.model.VideoListBean.DataDTO
import com.cytaria.callshow.omnipotent.model.VideoSubBean.DataDTO.ColsDTO
import com.cytaria.callshow.omnipotent.server.StandInServer
import com.cytaria.callshow.omnipotent.ui.MainActivity
import com.cytaria.callshow.omnipotent.ui.home.HomeFragment
import com.cytaria.callshow.omnipotent.ui.ring.RingFragment
import com.cytaria.callshow.omnipotent.ui.me.CallHistoryActivity
import com.cytaria.callshow.omnipotent.util.AppSettings
import com.cytaria.callshow.omnipotent.util.MmkvUtil
import com.cytaria.callshow.omnipotent.util.ShowResultUtils
import com.cytaria.callshow.omnipotent.util.getLocalVideoPath
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VideoCallShowTest : AppTestSupport() {
    /**
     * A getter, so every use takes the shadow of the current app's TelecomManager.
     */
    private val telecom get() = shadowOf(app.getSystemService(TelecomManager::class.java))

    @Suppress("UNCHECKED_CAST")
    private fun <T> data(a: Activity, id: Int) = (a.findViewById<RecyclerView>(id).adapter as BaseQuickAdapter<T, *>).data
    private fun videos(a: Activity) = data<DataDTO>(a, R.id.rcv_video)
    private fun names(a: Activity) = videos(a).map { it.nm }
    private fun row(a: Activity, id: Int, i: Int): View { idle(); return a.findViewById<RecyclerView>(id).findViewHolderForAdapterPosition(i)!!.itemView }
    /**
     * nextStartedActivity removes the intent it returns from the shadow's queue, so two calls to
     * opened read two different intents.
     */
    private fun <T : Activity> opened(from: Activity, c: Class<T>): T = Robolectric.buildActivity(c, shadowOf(from).nextStartedActivity).setup().get()
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()
    /**
     * ACTION_DOWN (0) at y 50, then ACTION_MOVE (2) at y 350, the same pull gesture as the ring
     * tests.
     */
    private fun pull(v: View) = listOf(0f, 300f).forEachIndexed { i, y -> v.dispatchTouchEvent(MotionEvent.obtain(0, 0, i * 2, 50f, 50f + y, 0)) }
    private fun grid(a: Activity, i: Int) = row(a, R.id.rcv_video, i)
    private fun subs(a: Activity) = data<ColsDTO>(a, R.id.rcv_sub)
    /**
     * Both act on the last dialog shown; sure clicks its tv_sure button.
     */
    private fun type() = (ShadowDialog.getLatestDialog() as SettingCallshowDialog).type
    private fun sure() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
    private fun loaded(): MainActivity {
        AppSettings.setPrivacyAgreed(true)
        // setup() runs create through resume, and the wait is for the first page of 10 videos.
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { a -> waitUntil { names(a).size == 10 } }
    }

    @Test
    fun homeTab() {
        val a = loaded()
        val rv = a.findViewById<RecyclerView>(R.id.rcv_video)
        val refresh = a.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // 318629 itself is not shown; its sub-categories follow the others; the first is selected
        assertEquals(listOf("318630", "318631", "318632", "318634", "318635", "318636"), subs(a).map { it.id })
        assertEquals(listOf(true, false), subs(a).take(2).map { it.isSelected })
        // The grid has two columns.
        assertEquals(2, (rv.layoutManager as GridLayoutManager).spanCount)
        // Names are the category name, a space and a 1-based number, so grid row 1 holds number 2.
        assertEquals("热门 2", grid(a, 1).findViewById<TextView>(R.id.tv_val).text)
        // The image arrives asynchronously, so every check idles first until a BitmapDrawable is
        // set.
        waitUntil { idle(); grid(a, 1).findViewById<ImageView>(R.id.iv_image).drawable is BitmapDrawable }
        // load-more appends page 1; its short page (3 < 10) turns load-more off
        rv.scrollBy(0, 100000)
        // 10 + 3 = 13, numbered on from 1 to 13.
        waitUntil { names(a).size == 13 }
        assertEquals((1..13).map { "热门 $it" }, names(a))
        assertFalse(refresh.autoLoadMore())
        // A pull from the top reloads page 0, so 13 drops back to 10.
        rv.scrollToPosition(0); idle()
        pull(refresh)
        waitUntil { names(a).size == 10 }
        // Sub-category 1 has 4 videos, a single short page, so load-more stays off.
        row(a, R.id.rcv_sub, 1).performClick()
        waitUntil { names(a) == (1..4).map { "风景 $it" } }
        assertEquals(listOf(false, true), subs(a).take(2).map { it.isSelected })
        assertFalse(refresh.autoLoadMore())
        // a category left before its page is shown: that page, back late, doesn't replace the next
        leaveBeforeShown({ row(a, R.id.rcv_sub, 2).performClick() },
            { a.findViewById<RecyclerView>(R.id.rcv_sub).findViewHolderForAdapterPosition(0)!!.itemView.performClick() },
            { assertEquals((1..4).map { "风景 $it" }, names(a)) })
        // After returning to sub-category 0, the list is its first page of 10 again.
        waitUntil { names(a) == (1..10).map { "热门 $it" } }
    }

    @Test
    fun timeoutShowsNoNetworkView() {
        // Stops any running server so that its port is free for the socket below.
        StandInServer.start().stop()
        // Bound to the port and loopback address the server uses; with no accept() call,
        // connections wait in the backlog of 50 and get no reply.
        ServerSocket(StandInServer.PORT, 50, InetAddress.getLoopbackAddress()).use { // takes requests, never answers
            AppSettings.setPrivacyAgreed(true)
            val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            click(a, R.id.tv_tab_ring); idle()
            Thread.sleep(15500) // the read timeout
            // Both tab fragments must exist, and each must show ll_no_network once its request
            // times out.
            val tabs = a.supportFragmentManager.fragments.filter { it is HomeFragment || it is RingFragment }
            waitUntil { tabs.size == 2 && tabs.all { shown(it.requireView(), R.id.ll_no_network) } }
        }
    }

    @Test
    fun homeTabOfflineRetry() {
        val m = app.getSystemService(ConnectivityManager::class.java)
        val cm = shadowOf(m)
        // Kept so the same network info can be put back later.
        val online = m.activeNetworkInfo
        val a = loaded()
        val offline = { shown(a.window.decorView, R.id.ll_no_network) }
        row(a, R.id.rcv_sub, 1).performClick()
        waitUntil { names(a).size == 4 }
        cm.setActiveNetworkInfo(null)
        // A pull with no network shows the no-network view.
        pull(a.findViewById(R.id.refreshLayout))
        assertTrue(offline())
        // Retrying while still offline shows only the toast.
        click(a, R.id.tv_try_again)
        assertEquals("请检查网络是否连接!", ShadowToast.getTextOfLatestToast())
        cm.setActiveNetworkInfo(online); idle()
        click(a, R.id.tv_try_again)
        // The 10 names are the first sub-category's page, not sub-category 1's 4, so retry starts
        // the tab over.
        waitUntil { names(a).size == 10 }
        assertEquals(6, subs(a).size) // loaded again, not appended
        assertFalse(offline())
    }

    @Test
    fun videoScreen() {
        val a = loaded()
        val url = videos(a)[1].url
        // The proxy of the app's video cache; the !! fails if none is held for this context.
        val proxy = WNApplication.ProxyHolder.getProxy(a)!!
        // Waits until getProxyUrl gives a file: URL for this video, which means the cached copy is
        // used.
        waitUntil { proxy.getProxyUrl(url).startsWith("file:") }
        grid(a, 1).performClick()
        val v = opened(a, VideoListActivity::class.java)
        val video = shadowOf(v.findViewById<VideoView>(R.id.vv_video))
        assertEquals("热门 2", text(v, R.id.tv_name))
        // The VideoView is given the proxy's URL, not the server URL.
        assertEquals(proxy.getProxyUrl(url), video.videoPath)
        repeat(2) { click(v, R.id.iv_previous) } // the second is past the first video
        assertEquals("热门 1", text(v, R.id.tv_name))
        // From number 1, ten taps on next reach number 11, past the first page of 10; its path
        // ends in the id 318630-11.
        repeat(10) { click(v, R.id.iv_next) }
        waitUntil { text(v, R.id.tv_name) == "热门 11" }
        assertTrue(video.videoPath.endsWith("/318630-11.mp4"))
    }

    @Test
    fun setAsCallShow() {
        val a = loaded()
        grid(a, 1).performClick()
        val v = opened(a, VideoListActivity::class.java)
        val sv = shadowOf(v)
        click(v, R.id.tv_set_callshow)
        // Storage is granted once before the loop, with two zero results for two permissions.
        val storage = sv.lastRequestedPermission
        shadowOf(app).grantPermissions(*storage.requestedPermissions)
        v.onRequestPermissionsResult(storage.requestCode, storage.requestedPermissions, IntArray(2))
        for (ok in listOf(false, true)) { // refused first: the hint, nothing set
            if (ok) click(v, R.id.tv_set_callshow)
            // Each pass expects a request to become the default dialer.
            val ask = sv.nextStartedActivityForResult
            assertEquals(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER, ask.intent.action)
            // On the accepting pass, the app is made default dialer before the result arrives.
            if (ok) telecom.setDefaultDialerPackage(app.packageName)
            sv.receiveResult(ask.intent, if (ok) Activity.RESULT_OK else Activity.RESULT_CANCELED, null)
            if (!ok) assertEquals(1, type())
        }
        // Dialog type 0 follows acceptance, and nothing is stored under CallPhoneVideo before
        // sure().
        waitUntil { type() == 0 }
        assertEquals("", MmkvUtil.getString("CallPhoneVideo"))
        sure()
        // Confirming downloads the video to getLocalVideoPath of its url, stores that path and
        // adds the video's id to the history.
        val path = getLocalVideoPath(videos(a)[1].url)
        assertTrue(File(path).isFile)
        assertEquals(path, MmkvUtil.getString("CallPhoneVideo"))
        assertEquals(listOf("318630-2"), ShowResultUtils.getHistoryList().map { it.id })
        // Of rows 0 and 1, only row 1 shows tv_use.
        assertEquals(listOf(false, true), (0..1).map { shown(grid(a, it), R.id.tv_use) })
        // Once another package is the default dialer, a refresh clears the mark and the stored
        // path.
        telecom.setDefaultDialerPackage("com.android.dialer")
        pull(a.findViewById(R.id.refreshLayout))
        waitUntil { !shown(grid(a, 1), R.id.tv_use) }
        assertEquals("", MmkvUtil.getString("CallPhoneVideo"))
    }

    @Test
    fun callShowHistory() {
        // Set before launch: the app is default dialer and CallPhoneVideo holds 318630-2's local
        // path, so grid row 1 starts marked.
        telecom.setDefaultDialerPackage(app.packageName)
        MmkvUtil.set("CallPhoneVideo", getLocalVideoPath("318630-2.mp4"))
        val a = loaded()
        assertTrue(shown(grid(a, 1), R.id.tv_use))
        click(a, R.id.tv_tab_mine)
        click(a, R.id.rl_call_show)
        val e = opened(a, CallHistoryActivity::class.java).window.decorView
        // With no history, the empty view shows and the edit button is hidden.
        assertTrue(shown(e, R.id.ll_no_video))
        assertFalse(shown(e, R.id.tv_edit))
        // Added in the order 1, 2, 3; the list then shows them newest first.
        videos(a).take(3).forEach(ShowResultUtils::insertHistory)
        val path = getLocalVideoPath("318630-2.mp4") // the one downloaded: its first frame is shown
        // A one-byte file plus a frame registered for its path give row 1 a 9 x 16 thumbnail.
        File(path).apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(1))
        ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(9, 16, Bitmap.Config.ARGB_8888))
        idle()
        click(a, R.id.rl_call_show)
        val h = opened(a, CallHistoryActivity::class.java)
        val rows = (0..2).map { row(h, R.id.rcv_call_history, it) }
        h.findViewById<RecyclerView>(R.id.rcv_call_history).adapter!!.notifyDataSetChanged()
        assertEquals(9, (row(h, R.id.rcv_call_history, 1).findViewById<ImageView>(R.id.iv_image).drawable as BitmapDrawable).bitmap.width)
        assertEquals(0, shadowOf(h.contentResolver).insertStatements.size) // nothing put in the phone's gallery
        assertEquals(listOf("热门 3", "热门 2", "热门 1"), rows.map { it.findViewById<TextView>(R.id.tv_name).text })
        // Only 318630-2, the video at CallPhoneVideo, which is in row 1, carries the current-call
        // mark.
        assertEquals(listOf(false, true, false), rows.map { shown(it, R.id.iv_current_call) })
        // tv_edit shows a check box in each row and then serves as the delete button.
        click(h, R.id.tv_edit)
        val boxes = (0..2).map { row(h, R.id.rcv_call_history, it).findViewById<View>(R.id.cb_gouxuan_goods) }
        assertTrue(boxes.all { it.visibility == View.VISIBLE })
        val delete = h.findViewById<View>(R.id.tv_edit)
        // Checking row 0 twice leaves no box checked and delete disabled; checking rows 0 and 1
        // enables it.
        assertFalse(delete.isEnabled)
        boxes[0].performClick(); boxes[0].performClick()
        assertFalse(delete.isEnabled)
        boxes[0].performClick(); boxes[1].performClick()
        assertTrue(delete.isEnabled)
        // Deleting rows 0 and 1 (热门 3 and 热门 2) leaves 318630-1, and CallPhoneVideo is cleared
        // because 318630-2 was the call show.
        delete.performClick()
        sure()
        assertEquals(listOf("318630-1"), ShowResultUtils.getHistoryList().map { it.id })
        assertEquals("", MmkvUtil.getString("CallPhoneVideo"))
        click(a, R.id.tv_tab_home) // "setCallPhone" cleared the grid's mark
        assertFalse(shown(grid(a, 1), R.id.tv_use))
        // Tapping the remaining row opens the player on that video.
        row(h, R.id.rcv_call_history, 0).performClick()
        assertEquals("热门 1", text(opened(h, VideoListActivity::class.java), R.id.tv_name))
    }
}
