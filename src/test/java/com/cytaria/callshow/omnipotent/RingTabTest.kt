/*
 * Drives the ring tab of MainActivity under Robolectric through its RingFragment, checking
 * columns, paged ring lists, preview playback, search with its history, and the two "set" actions
 * by reading the fragment's RecyclerView adapters and views. The helpers share the lateinit
 * controller c and fragment f that ring() assigns, so ring() has to run before any helper that
 * reads v. Calling ring() a second time rebuilds both, and the tests use that to check what
 * survives a restart. Network loss is made by clearing the shadowed ConnectivityManager's active
 * network, and a failing server by stopping the StandInServer.
 */
package com.cytaria.callshow.omnipotent

import android.app.Activity
import android.app.AppOpsManager
import android.media.RingtoneManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Process
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.common.library.base.util.DownloadVideoHelper
import com.cytaria.callshow.omnipotent.dialog.SettingCallshowDialog
import com.cytaria.callshow.omnipotent.model.*
import com.cytaria.callshow.omnipotent.server.StandInServer
import com.cytaria.callshow.omnipotent.ui.MainActivity
import com.cytaria.callshow.omnipotent.ui.ring.*
import com.cytaria.callshow.omnipotent.ui.web.WebActivity
import com.cytaria.callshow.omnipotent.util.*
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.io.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class RingTabTest : AppTestSupport() {
    // net and online are read when the test object is created, so offline(false) puts back the
    // same NetworkInfo that offline(true) removed.
    private val net = app.getSystemService(ConnectivityManager::class.java)
    private val online = net.activeNetworkInfo
    private lateinit var c: ActivityController<MainActivity>
    private lateinit var f: RingFragment
    // v goes through f on every read, so once ring() replaces f it reaches the new fragment's
    // view; requireView throws if the fragment has no view yet.
    private val v get() = f.requireView()

    private fun offline(off: Boolean) = shadowOf(net).setActiveNetworkInfo(if (off) null else online)
    // The cast to BaseQuickAdapter<T, *> is unchecked, so a wrong T for a list id fails only when
    // an element's field is read, not here.
    @Suppress("UNCHECKED_CAST")
    private fun <T> data(id: Int) = (rv(id).adapter as BaseQuickAdapter<T, *>).data
    private fun cols() = data<ColumnSutBean.Data.Col>(R.id.rcv_sub_ring)
    private fun rings() = data<ColumnListBean.Data>(R.id.rcv_video_ring)
    private fun found() = data<ColumnListBean.Data>(R.id.re_ring_sslb)
    private fun history() = data<String>(R.id.re_ring_ssls)
    private fun rv(id: Int) = v.findViewById<RecyclerView>(id)
    // idle() runs first because findViewHolderForAdapterPosition finds only rows that are laid
    // out; the !! fails the test if row i has no holder, for example when it is off screen.
    private fun row(id: Int, i: Int): View { idle(); return rv(id).findViewHolderForAdapterPosition(i)!!.itemView }
    // Pairs the rank label's text with its colour so that one equality checks both: rows 0 to 2
    // get three distinct colours, and row 24 gets 0xFF666666.
    private fun rank(i: Int) = row(R.id.rcv_video_ring, i).findViewById<TextView>(R.id.tv_list_num).let { it.text to it.currentTextColor }
    private fun click(id: Int) { idle(); v.findViewById<View>(id).performClick(); idle() }
    private fun shown(id: Int) = v.findViewById<View>(id).visibility == View.VISIBLE
    // Sends ACTION_DOWN (action 0) at y 50, then ACTION_MOVE (1 * 2 = 2) at y 350: a 300-pixel
    // downward drag with no ACTION_UP, which the tests use as a pull to refresh.
    private fun pull(id: Int) = listOf(0f, 300f).forEachIndexed { i, y -> v.findViewById<View>(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, i * 2, 50f, 50f + y, 0)) }
    // Scrolls far past any list length so the last row comes into view; the tests use this to
    // start a load-more.
    private fun end(id: Int) = rv(id).scrollBy(0, 100000)
    private val box get() = v.findViewById<EditText>(R.id.ring_r)
    // onEditorAction with IME_ACTION_SEARCH reaches the box's editor action listener as the
    // keyboard's search key would, so an empty word also goes through the same path.
    private fun search(word: String) { idle(); box.setText(word); box.onEditorAction(EditorInfo.IME_ACTION_SEARCH); idle() }
    // True when yc1 is visible and yc2 is not; the tests use it to tell that the ring list, not
    // the search results, is in front.
    private fun listed() = shown(R.id.yc1) && !shown(R.id.yc2)
    // Only the first three rows' isPlaying flags, enough for the preview taps on rows 0 to 2.
    private fun marks(list: List<ColumnListBean.Data>) = list.take(3).map { it.isPlaying }
    // Casts the last dialog shown, so a tap that opened some other dialog fails here with
    // ClassCastException.
    private fun dialog() = ShadowDialog.getLatestDialog() as SettingCallshowDialog
    // Privacy is agreed before the build so MainActivity starts without asking. Every MediaPlayer
    // source is given a 600000 ms duration and no prepare delay so that previews can start.
    // Passing wait = false skips the wait for a first page of 20 rings, for a start with no
    // network.
    private fun ring(wait: Boolean = true): MainActivity {
        AppSettings.setPrivacyAgreed(true)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600000, 0) }
        c = Robolectric.buildActivity(MainActivity::class.java).setup()
        val a = c.get().apply { findViewById<View>(R.id.tv_tab_ring).performClick() }
        // first throws NoSuchElementException if no RingFragment was added, so a tab click that
        // attaches no fragment fails here.
        f = a.supportFragmentManager.fragments.first { it is RingFragment } as RingFragment
        if (wait) waitUntil { rings().size == 20 }
        return a
    }

    @Test
    fun columnsAndList() {
        // Going offline before the activity exists makes the first load fail, which is why
        // ring(false) does not wait for rings.
        offline(true)
        ring(false)
        assertTrue(shown(R.id.ll_no_network))
        offline(false)
        // With the network back, retry loads the columns and the first page of 20.
        click(R.id.tv_try_again)
        waitUntil { rings().size == 20 }
        assertFalse(shown(R.id.ll_no_network))
        // Only the first column is selected after the first load.
        assertEquals(listOf("流行" to true, "经典" to false, "搞笑" to false), cols().map { it.name to it.isSelected })
        val colours = listOf(0xFFE12F2F, 0xFFEB5F00, 0xFFFFD445).map { it.toInt() }
        // (0..2).map { rank(it) } must give labels "1" to "3", each with its own colour.
        assertEquals(listOf("1", "2", "3").zip(colours), (0..2).map { rank(it) })
        // Reaching the end loads page 1 of column 1001, which has 5 rings: 20 + 5 = 25.
        end(R.id.rcv_video_ring)
        waitUntil { rings().size == 25 }
        end(R.id.rcv_video_ring)
        // end is called again first because rows appended by the load-more can sit below the
        // screen, and row needs row 24 laid out.
        assertEquals("25" to 0xFF666666.toInt(), rank(24))
        assertFalse(v.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()) // 5 < 20: the last page
        // Selecting column 1 replaces the list with that column's page 0; ids are column id, dash,
        // 1-based number, so the first is "1002-1".
        row(R.id.rcv_sub_ring, 1).performClick()
        waitUntil { rings().size == 20 && rings()[0].id == "1002-1" }
        assertEquals(listOf(false, true, false), cols().map { it.isSelected })
        end(R.id.rcv_video_ring)
        // Column 1002's second page adds 10 rows to the first 20.
        waitUntil { rings().size == 30 }
        // a column left before its page is shown: that page, back late, isn't shown
        leaveBeforeShown({ row(R.id.rcv_sub_ring, 2).performClick() },
            { rv(R.id.rcv_sub_ring).findViewHolderForAdapterPosition(0)!!.itemView.performClick() },
            { assertEquals("1002-1", rings()[0].id) })
        // Back on column 0 the list restarts at page 0 ("1001-1") and drops the 30 rows of column
        // 1002.
        waitUntil { rings().size == 20 && rings()[0].id == "1001-1" }
        StandInServer.start().stop() // a failed pull leaves the list pullable again
        // The list is scrolled to the top so the drag is read as a pull rather than a scroll.
        rv(R.id.rcv_video_ring).scrollToPosition(0)
        idle(); pull(R.id.refreshLayout)
        // Five idle passes 100 ms apart give the failed request time to end while the server is
        // down.
        repeat(5) { idle(); Thread.sleep(100) }
        StandInServer.start()
        // The lambda pulls before checking, so every evaluation sends a new pull until one reloads
        // the 20 rings.
        waitUntil { pull(R.id.refreshLayout); rings().size == 20 }
    }

    @Test
    fun preview() {
        val a = ring()
        // off is the expected pair when nothing plays: isPlaying false and no mark on rows 0 to 2.
        val off = false to listOf(false, false, false)
        // tap clicks row i, idles so that playback can start, and returns the fragment's state
        // paired with the marks.
        fun tap(i: Int) = row(R.id.rcv_video_ring, i).performClick().let { idle(); f.isPlaying() to marks(rings()) }
        // Tapping the playing row 0 again stops it, and tapping row 2 moves the single mark there.
        assertEquals(true to listOf(true, false, false), tap(0))
        assertEquals(off, tap(0))
        assertEquals(true to listOf(false, false, true), tap(2))
        // Switching to the home tab stops the preview and clears the marks.
        a.findViewById<View>(R.id.tv_tab_home).performClick(); idle()
        assertEquals(off, f.isPlaying() to marks(rings()))
        a.findViewById<View>(R.id.tv_tab_ring).performClick()
        assertEquals(true to listOf(false, true, false), tap(1))
        // Pausing the activity also stops playback and clears the mark set by the tap on row 1.
        c.pause()
        assertEquals(off, f.isPlaying() to marks(rings()))
        // Reads the fragment's private mMideaPlayer by reflection so its shadow can be checked
        // after destroy; renaming that field breaks this line with NoSuchFieldException.
        val player = RingFragment::class.java.getDeclaredField("mMideaPlayer").apply { isAccessible = true }.get(f) as android.media.MediaPlayer
        c.stop().destroy() // the paused player goes with the view
        // END is the MediaPlayer state after release(), so this checks that the player was
        // released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
    }

    @Test
    fun hotSearchTags() {
        ring()
        val tags = v.findViewById<FlowLayout>(R.id.fl_jishenyiqu)
        // One label per child of the flow layout, in layout order.
        val words = (0 until tags.childCount).map { tags.getChildAt(it).findViewById<TextView>(R.id.tvlablel_flowlayout) }
        assertEquals(listOf("春天", "星空", "小林", "海浪", "摇滚"), words.map { it.text })
        click(R.id.rr_ring)
        words[1].performClick()
        // A tag tap searches its word: the box shows it, it is the only history entry, and each of
        // the 12 result titles contains it.
        waitUntil { found().size == 12 }
        assertEquals("星空" to listOf("星空"), box.text.toString() to history())
        assertTrue(found().all { it.title!!.contains("星空") })
    }

    @Test
    fun search() {
        ring()
        click(R.id.rr_ring)
        // An empty word gives the toast, and the result list is not used.
        search("")
        assertEquals("搜索内容不能为空！", ShadowToast.getTextOfLatestToast())
        search("小林") // 21 rings: a page of 20, then one more
        waitUntil { found().size == 20 && found().all { it.singer == "小林" } }
        end(R.id.re_ring_sslb)
        waitUntil { found().size == 21 }
        // A pull from the top reloads page 0, so the list drops from 21 back to 20 instead of
        // growing.
        rv(R.id.re_ring_sslb).scrollToPosition(0); idle()
        pull(R.id.refreshLayout2)
        waitUntil { found().size == 20 }
        // Load-more after that refresh asks for page 1 again and brings back the 21st result.
        end(R.id.re_ring_sslb)
        waitUntil { found().size == 21 }
        search("春天") // a new word starts at page 0 again
        waitUntil { found().size == 12 }
        click(R.id.rr_ring)
        // Newest first, with no duplicate: 春天 was searched after 小林.
        assertEquals(listOf("春天", "小林"), history())
        row(R.id.re_ring_ssls, 1).performClick() // searches 小林 again
        waitUntil { found().size == 20 && found()[1].singer == "小林" }
        search("星空")
        waitUntil { found().size == 12 }
        click(R.id.rr_ring)
        // The history tap moved 小林 ahead of 春天, and then 星空 went in front: 星空, 小林, 春天.
        assertEquals(listOf("星空", "小林", "春天"), history())
        // iv_delete on row 1 removes 小林 and leaves the other two in place.
        row(R.id.re_ring_ssls, 1).findViewById<View>(R.id.iv_delete).performClick()
        assertEquals(listOf("星空", "春天"), history()) // still newest first, as a tap reads it
        row(R.id.re_ring_ssls, 1).performClick()
        waitUntil { found().all { it.title!!.contains("春天") } }
        // The rebuilt activity reads the stored history, where the tap on 春天 moved it ahead of 星空.
        ring()
        assertEquals(listOf("春天", "星空"), history())
        click(R.id.rr_ring)
        // ll_ring_qkls clears the stored history, as the empty list after the next ring() shows.
        click(R.id.ll_ring_qkls)
        assertFalse(shown(R.id.ll_no_search_history))
        ring()
        assertEquals(emptyList<String>(), history())
        // cancel stops a search preview and returns to the ring list
        click(R.id.rr_ring)
        search("小林")
        waitUntil { found().size == 20 }
        // Playing a search result sets the same isPlaying flag in the results adapter that the
        // ring list uses.
        row(R.id.re_ring_sslb, 0).performClick(); idle()
        assertEquals(true to listOf(true, false, false), f.isPlaying() to marks(found()))
        click(R.id.tv_cancel)
        assertEquals(false to listOf(false, false, false), f.isPlaying() to marks(found()))
        assertTrue(listed())
    }

    @Test
    fun setAsRingtone() {
        val a = ring()
        val sa = shadowOf(a)
        val store = shadowOf(a.contentResolver)
        val uri = "content://media/external/audio/media/1" // the media store's first row
        // Bytes the app writes to that URI go into written, so the copied file can be compared
        // below.
        val written = ByteArrayOutputStream().also { store.registerOutputStream(Uri.parse(uri), it) }
        // Sets the app-op mode that decides whether this uid and package may write system
        // settings.
        fun writeSettings(mode: Int) = shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName, mode)
        val bean = rings()[1]
        // The first pass grants storage and write-settings access and confirms the dialog. The
        // second pass, with storage already granted, refuses write settings.
        for (granted in listOf(true, false)) {
            // Each pass starts with write settings denied, so the app has to send the user to the
            // settings screen.
            writeSettings(AppOpsManager.MODE_ERRORED)
            row(R.id.rcv_video_ring, 1).findViewById<View>(R.id.tv_set_ls).performClick(); idle()
            if (granted) {
                // The storage request is answered by hand: the permissions are granted on the
                // shadow app, and IntArray(2) passes two zeros, PERMISSION_GRANTED for two
                // permissions.
                val storage = sa.lastRequestedPermission
                sa.clearNextStartedActivities() // the system's permission screen
                shadowOf(app).grantPermissions(*storage.requestedPermissions)
                a.onRequestPermissionsResult(storage.requestCode, storage.requestedPermissions, IntArray(2))
            }
            waitUntil { sa.peekNextStartedActivityForResult() != null }
            val ask = sa.nextStartedActivityForResult
            // The request is ACTION_MANAGE_WRITE_SETTINGS, with this app's package as its data.
            assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS to "package:" + app.packageName, ask.intent.action to ask.intent.dataString)
            // Access is granted before the result arrives, so the app finds it when it handles
            // RESULT_OK.
            if (granted) writeSettings(AppOpsManager.MODE_ALLOWED)
            sa.receiveResult(ask.intent, Activity.RESULT_OK, null)
            idle()
            assertNull(sa.nextStartedActivityForResult) // asked once, not once per storage permission
            // Dialog type 0 follows granted access and type 1 follows a refusal.
            assertEquals(if (granted) 0 else 1, dialog().type)
            // Nothing is stored under CallShowRing until tv_sure is clicked.
            if (granted) assertEquals("", MmkvUtil.getString("CallShowRing"))
            if (granted) dialog().findViewById<View>(R.id.tv_sure).performClick()
        }
        // Confirming downloads the ring to the path DownloadVideoHelper gives for its audiourl and
        // stores that path. It then copies the bytes into the one media-store row inserted with
        // the ring's title and makes that row the default ringtone.
        val path = DownloadVideoHelper.getFilePath(bean.audiourl)
        assertEquals(path, MmkvUtil.getString("CallShowRing"))
        assertArrayEquals(File(path).readBytes(), written.toByteArray())
        assertEquals(listOf(bean.title), store.insertStatements.map { it.contentValues.getAsString("title") })
        assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_RINGTONE).toString())
    }

    @Test
    fun setColourRing() {
        val a = ring()
        row(R.id.rcv_video_ring, 1).findViewById<View>(R.id.tv_set_cl).performClick()
        // WebActivity is built from the intent the tap started, as the system would start it.
        val w = Robolectric.buildActivity(WebActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        assertEquals("设彩铃", w.findViewById<TextView>(R.id.tv_title).text)
        // The page URL ends in wno= followed by row 1's id, "1001-2".
        assertEquals("https://iring.diyring.cc/friend/YOUR_APP_ID?wno=1001-2", shadowOf(w.findViewById<WebView>(R.id.wv_web)).lastLoadedUrl)
    }

    @Test
    fun historyKeepsOneCopyOfARepeatedWordAtTheNewestEnd() {
        val h = SearchHiUtils()
        // Written straight through SearchHiUtils, before any activity exists.
        listOf("春天", "小林", "春天").forEach(h::insertHistory)
        ring() // after a restart: one 春天, the newest first
        assertEquals(listOf("春天", "小林"), history())
    }

    @Test
    fun retryReloadsWhatTheStatusSays() {
        ring()
        click(R.id.rr_ring)
        offline(true)
        search("小林")
        // An offline search shows the no-network view in place of results.
        assertTrue(shown(R.id.ll_no_network))
        offline(false)
        click(R.id.tv_try_again) // status "editText": the search again, not the ring list
        waitUntil { found().size == 20 }
        // Retrying keeps the search panel in front.
        assertFalse(listed())
        click(R.id.tv_cancel) // status "ring"
        offline(true)
        // An offline pull from the ring list shows the same view, and retry then reloads the ring
        // list.
        pull(R.id.refreshLayout)
        assertTrue(shown(R.id.ll_no_network))
        offline(false)
        click(R.id.tv_try_again)
        assertTrue(listed())
    }

    @Test
    fun searchThatFindsNothing() {
        ring()
        // 海浪 gives no results: wss is shown and the result list is hidden and empty.
        search("海浪")
        waitUntil { shown(R.id.wss) }
        assertEquals(false to 0, shown(R.id.re_ring_sslb) to found().size)
        // A later search that has results hides wss and shows the list again.
        search("春天")
        waitUntil { found().size == 12 }
        assertEquals(false to true, shown(R.id.wss) to shown(R.id.re_ring_sslb))
    }
}
