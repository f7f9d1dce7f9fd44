/*
 * Robolectric tests of the call-show flow. They cover app start and consent, and choosing a local
 * video from a media table backed by in-memory SQLite, including its duration filter.
 * PhoneCallService is driven the way Telecom drives it: the telecom property binds the service and
 * hands it ParcelableCalls, and an adapter proxy records in told which Telecom methods the app
 * calls. Screens the app starts are rebuilt from the recorded intents. Started-service intents are
 * passed to onStartCommand by hand, since Robolectric only records them.
 */
package com.cytaria.callshow.omnipotent

import android.app.Activity
import android.app.NotificationManager
import android.content.*
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.net.Uri
import android.os.Binder
import android.provider.MediaStore.Video.Media
import android.telecom.*
import android.telecom.ParcelableCall.ParcelableCallBuilder
import android.telephony.SmsManager
import android.view.*
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.*
import com.android.internal.telecom.*
import com.android.internal.telephony.ISms
import com.cytaria.callshow.omnipotent.callshow.*
import com.cytaria.callshow.omnipotent.dialog.*
import com.cytaria.callshow.omnipotent.model.MessageWrap
import com.cytaria.callshow.omnipotent.repository.datasource.RemoteDataSource
import com.cytaria.callshow.omnipotent.ui.MainActivity
import com.cytaria.callshow.omnipotent.ui.me.UsageDialogActivity
import com.cytaria.callshow.omnipotent.util.*
import com.tencent.mmkv.MMKV
import java.lang.reflect.Proxy
import org.greenrobot.eventbus.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class CallShowTest : AppTestSupport() {
    // Notifications the app has posted, read back from Robolectric's NotificationManager.
    private val notes get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
    // Collects MessageWrap texts, but only in tests that register this instance with EventBus.
    private val events = mutableListOf<String>()
    @Subscribe fun onEvent(e: MessageWrap) { events += e.message }
    // Runs after every test, including the ones that never registered.
    @After fun quiet() = EventBus.getDefault().unregister(this)

    private fun dialog() = ShadowDialog.getLatestDialog()
    private fun tap(a: Activity, id: Int) = a.findViewById<View>(id).performClick()
    // Builds a dynamic proxy of interface c that answers every method with f(method) and ignores
    // the arguments.
    private fun <T : Any> proxy(c: Class<T>, f: (java.lang.reflect.Method) -> Any?) = c.cast(Proxy.newProxyInstance(c.classLoader, arrayOf(c)) { _, m, _ -> f(m) })
    // Idles first so the adapter's rows are laid out. The non-null assertion holds only while
    // every row has a view holder, that is, while all rows fit.
    private fun rows(a: Activity, id: Int): List<View> { idle(); val rv = a.findViewById<RecyclerView>(id); return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView } }

    /** The media store's video table: the caller's selection runs as SQL. */
    class Videos : ContentProvider() {
        private val db = SQLiteDatabase.create(null).apply { execSQL("create table v(_id integer primary key, duration integer)") }
        override fun onCreate() = true
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = db.query("v", p, s, a, null, null, o)
        /**
         * Row ids count up from 1, so the second video inserted is .../media/2.
         */
        override fun insert(u: Uri, v: ContentValues?) = ContentUris.withAppendedId(u, db.insert("v", null, v))
        override fun getType(u: Uri) = null
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }
    // Inserts one row per duration in milliseconds, then opens the list. The stub bitmap serves as
    // every video's thumbnail.
    private fun localVideos(vararg ms: Int): LocalVideoListActivity {
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        Robolectric.setupContentProvider(Videos::class.java, "media")
        ms.forEach { app.contentResolver.insert(Media.EXTERNAL_CONTENT_URI, ContentValues().apply { put("duration", it) }) }
        return Robolectric.buildActivity(LocalVideoListActivity::class.java).setup().get()
    }

    // Telecom's side of PhoneCallService: binds it, hands it calls, records what the app asks of them
    private val told = mutableListOf<String>()
    // Lazy, so each test gets one service, created the first time it is used.
    private val service by lazy { Robolectric.buildService(PhoneCallService::class.java).create().get() }
    private val telecom by lazy {
        // Binds with the InCallService action and installs an adapter proxy that records each
        // method the app calls, such as answerCall.
        IInCallService.Stub.asInterface(service.onBind(Intent(InCallService.SERVICE_INTERFACE))).apply { setInCallAdapter(proxy(IInCallAdapter::class.java) { told += it.name }) }
    }
    // The id is appended to the handle, so id "1" becomes the number 13800138001.
    private fun call(state: Int, id: String = "1") = ParcelableCallBuilder().setId(id).setState(state).setHandle(Uri.parse("tel:1380013800$id"))
        .setChildCallIds(emptyList()).setConferenceableCallIds(emptyList()).createParcelableCall()
    private fun screen(state: Int, id: String = "1"): PhoneCallActivity? {
        telecom.addCall(call(state, id)); idle()
        // Returns null when adding the call started no activity.
        return shadowOf(app).nextStartedActivity?.let { Robolectric.buildActivity(PhoneCallActivity::class.java, it).setup().get() }
    }
    // Tapping starts the service with an intent; that intent is delivered here with startId 1.
    private fun ask(a: Activity, id: Int) { tap(a, id); service.onStartCommand(shadowOf(app).nextStartedService, 0, 1); idle() }

    @Test
    fun appStart() {
        assertNotNull(GlobalContext.get().get<RemoteDataSource>())
        assertEquals("official", MmkvUtil.getString("dst_chl"))
        assertEquals("来电秀已开启", notes.single().extras.getString("android.text"))
        ActivityUtil.getInstance().popAllActivity() // those of earlier tests in this JVM
        AppSettings.setPrivacyAgreed(true)
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertSame(a, ActivityUtil.getInstance().getActivity(MainActivity::class.java))
        // Collects the visible fragments after each tab tap, so the order follows the taps: ring,
        // mine, home.
        val tabs = listOf(R.id.tv_tab_ring, R.id.tv_tab_mine, R.id.tv_tab_home).flatMap { tap(a, it); a.supportFragmentManager.fragments.filter { f -> f.isVisible } }
        assertEquals(listOf("RingFragment", "MineFragment", "HomeFragment"), tabs.map { it.javaClass.simpleName })
        AppSettings.setPrivacyAgreed(false)
        val b = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Without consent no fragment is added. Refusing in the dialog finishes the activity and
        // keeps consent unset.
        assertTrue(b.supportFragmentManager.fragments.isEmpty())
        (dialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); idle()
        assertTrue(b.isFinishing && !AppSettings.isPrivacyAgreed())
    }

    @Test
    fun localVideoCallShow() {
        EventBus.getDefault().register(this)
        val dialer = ComponentName("com.android.server.telecom", "ChangeDefaultDialer") // the phone's role prompt
        // Makes an activity resolve ACTION_CHANGE_DEFAULT_DIALER, so the app's request can start.
        shadowOf(app.packageManager).addActivityIfNotPresent(dialer)
        shadowOf(app.packageManager).addIntentFilterForActivity(dialer, IntentFilter(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        // Both durations fall inside the filter, so the list has two rows, and row 1 holds media
        // id 2.
        val l = localVideos(20000, 25000)
        assertEquals(2, (l.findViewById<RecyclerView>(R.id.rcv_local_video).layoutManager as GridLayoutManager).spanCount)
        val s = shadowOf(l)
        for (ok in listOf(false, true)) { // refused first: the hint, nothing set
            rows(l, R.id.rcv_local_video)[1].performClick()
            val asked = s.nextStartedActivityForResult
            assertEquals(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER, asked.intent.action)
            // Setting the app as default dialer before the result arrives makes the second pass
            // take the accepted branch, type 0.
            if (ok) shadowOf(app.getSystemService(TelecomManager::class.java)).setDefaultDialerPackage(app.packageName)
            s.receiveResult(asked.intent, if (ok) Activity.RESULT_OK else Activity.RESULT_CANCELED, null)
            assertEquals(if (ok) 0 else 1, (dialog() as SettingCallshowDialog).type)
        }
        // Neither dialog saves anything until it is confirmed.
        assertEquals("", MmkvUtil.getString("CallPhoneVideo"))
        dialog().findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("content://media/external/video/media/2", MmkvUtil.getString("CallPhoneVideo"))
        // Confirming posts a single setCallPhone event and finishes the list.
        assertEquals(listOf("setCallPhone") to true, events to l.isFinishing)
        val again = Robolectric.buildActivity(LocalVideoListActivity::class.java).setup().get()
        // Reopening the list shows the in-use mark only on the chosen row.
        assertEquals(listOf(false, true), rows(again, R.id.rcv_local_video).map { shown(it, R.id.tv_use) })
    }

    @Test
    fun durationFilterAndText() {
        val none = localVideos(14999, 30001) // outside 15 to 30 s
        assertTrue(shown(none.window.decorView, R.id.ll_no_video) && !shown(none.window.decorView, R.id.rcv_local_video))
        // Both bounds are kept, and seconds are truncated: 15999 ms shows 00:15.
        val l = localVideos(15000, 15999, 30000)
        assertEquals(listOf("00:15", "00:15", "00:30"), rows(l, R.id.rcv_local_video).map { it.findViewById<TextView>(R.id.tv_val).text })
        assertFalse(shown(l.window.decorView, R.id.ll_no_video))
    }

    @Test
    fun incomingCall() {
        EventBus.getDefault().register(this)
        MmkvUtil.set("CallPhoneVideo", "content://media/external/video/media/2")
        // A ringing call with id "1" opens the call screen, showing the caller's number and the
        // chosen video.
        val p = screen(Call.STATE_RINGING)!!
        assertEquals(listOf("13800138001", "来电"), listOf(text(p, R.id.tv_phone), text(p, R.id.tv_call_state)))
        assertEquals("content://media/external/video/media/2", shadowOf(p.findViewById<VideoView>(R.id.vv_call)).videoURIString)
        // Set while the call is shown; it is checked again after the disconnect.
        assertTrue(MMKV.defaultMMKV().decodeBool("PhoneCalling", false))
        ask(p, R.id.tv_pick_up)
        assertEquals(listOf("answerCall"), told)
        telecom.updateCall(call(Call.STATE_ACTIVE)); idle()
        // Once the call is active, the state text changes and the pick-up button hides.
        assertEquals("通话中" to false, text(p, R.id.tv_call_state) to shown(p.window.decorView, R.id.tv_pick_up))
        ask(p, R.id.tv_hang_up)
        assertEquals(listOf("answerCall", "disconnectCall"), told)
        service.onStartCommand(null, 0, 2) // restarted by the system with no intent: nothing asked
        assertEquals(listOf("answerCall", "disconnectCall"), told)
        // After this clear, the single notification counted below must come from the disconnect
        // handling.
        app.getSystemService(NotificationManager::class.java).cancelAll()
        telecom.updateCall(call(Call.STATE_DISCONNECTED)); idle()
        assertTrue(p.isFinishing)
        assertEquals(1, notes.size)
        // Answering and hanging up each also posted an EventBus message.
        assertEquals(listOf("pickUp", "hangUp"), events)
        assertFalse(MMKV.defaultMMKV().decodeBool("PhoneCalling", true))
    }

    @Test
    fun callStateMapping() {
        val path = getLocalVideoPath("318630-2.mp4")
        MmkvUtil.set("CallPhoneVideo", path)
        val out = screen(Call.STATE_CONNECTING, "2")!!
        assertEquals(listOf("13800138002", "正在呼叫"), listOf(text(out, R.id.tv_phone), text(out, R.id.tv_call_state)))
        assertFalse(shown(out.window.decorView, R.id.tv_pick_up))
        assertEquals(Uri.fromFile(java.io.File(path)).toString(), shadowOf(out.findViewById<VideoView>(R.id.vv_call)).videoURIString)
        // New calls in these states start no call screen. Each uses its own id so it counts as a
        // fresh call.
        for (state in listOf(Call.STATE_DIALING, Call.STATE_ACTIVE, Call.STATE_HOLDING)) assertNull(screen(state, "1$state"))
        assertEquals("来电", text(screen(Call.STATE_RINGING, "3")!!, R.id.tv_call_state))
    }

    @Test
    fun smsReply() {
        // the phone's SMS service, which Robolectric lacks; SmsManager's sending itself is shadowed
        ShadowServiceManager.addBinderService("isms", ISms::class.java, proxy(ISms::class.java) { mapOf("android.os.IBinder" to Binder(), "int" to 1, "boolean" to false)[it.returnType.name] })
        val p = screen(Call.STATE_RINGING, "4")!!
        tap(p, R.id.tv_sms); idle()
        val sms = dialog() as SmsDialog
        val list = sms.findViewById<RecyclerView>(R.id.rv_sms_top)
        val texts = (0..3).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_sms_txt).text.toString() }
        assertEquals(listOf("稍后给您回电话", "抱歉，现在不方便接电话", "正在开会，稍后联系。", "稍等，马上到"), texts)
        // Tapping the third canned reply sends it to the caller's number and closes the dialog.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val sent = shadowOf(SmsManager.getDefault()).lastSentTextMessageParams
        assertEquals(listOf("13800138004", texts[2]), listOf(sent.destinationAddress, sent.text))
        assertFalse(sms.isShowing)
    }

    @Test
    fun usagePanelAndWallPager() {
        val u = Robolectric.buildActivity(UsageDialogActivity::class.java).setup().get()
        val w = u.window.attributes
        // The usage panel sits at the bottom at full width, and its drawable animation is running.
        assertEquals(listOf(Gravity.BOTTOM, WindowManager.LayoutParams.MATCH_PARENT), listOf(w.gravity, w.width))
        assertTrue(u.drawable!!.isRunning)
        // Both the cancel icon and the top text dismiss the dialog.
        for (id in listOf(R.id.iv_cancle, R.id.tv_top)) {
            val d = WallPagerDialog(u).apply { show() }
            assertTrue(d.isShowing)
            d.findViewById<View>(id).performClick()
            assertFalse(d.isShowing)
        }
    }
}
