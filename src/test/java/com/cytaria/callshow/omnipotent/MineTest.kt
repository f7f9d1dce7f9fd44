/*
 * Robolectric tests of the Mine tab and its settings screen. They cover the row targets, refusing
 * storage permission, agreement pages served by StandInServer, cache clearing, and the update
 * check through to the install intent. They also cover logging out or revoking consent, the file
 * wipe that keeps the chosen video and ring, feedback posting, and the version rule. The helpers
 * idle the main looper around clicks, and screens the app starts are rebuilt from their recorded
 * intents, so each step sees the work of the one before it.
 */
package com.cytaria.callshow.omnipotent

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.*
import androidx.appcompat.app.AlertDialog
import com.cytaria.callshow.omnipotent.callshow.LocalVideoListActivity
import com.cytaria.callshow.omnipotent.dialog.*
import com.cytaria.callshow.omnipotent.model.VideoListBean
import com.cytaria.callshow.omnipotent.server.StandInServer
import com.cytaria.callshow.omnipotent.ui.MainActivity
import com.cytaria.callshow.omnipotent.ui.me.*
import com.cytaria.callshow.omnipotent.ui.web.WebActivity
import com.cytaria.callshow.omnipotent.util.*
import com.google.gson.*
import com.tencent.mmkv.MMKV
import java.io.File
import java.net.URL
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class MineTest : AppTestSupport() {
    private val dir = File(Environment.getExternalStorageDirectory(), "callshow")

    private fun click(a: Activity, id: Int) { idle(); a.findViewById<View>(id).performClick(); idle() }
    // Fails unless the next started activity is of class c, then builds c from that same intent.
    private fun <T : Activity> open(from: Activity, row: Int, c: Class<T>): T {
        click(from, row)
        val i = shadowOf(from).nextStartedActivity
        assertEquals(c.name, i.component!!.className)
        return Robolectric.buildActivity(c, i).setup().get()
    }
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun dialog() = ShadowDialog.getLatestDialog()
    private fun tap(id: Int) { dialog().findViewById<View>(id).performClick(); idle() }
    private fun clip() = app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text
    // Accepts consent first; otherwise MainActivity would show only the consent dialog.
    private fun mine(): MainActivity {
        AppSettings.setPrivacyAgreed(true)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { click(it, R.id.tv_tab_mine) }
    }
    private fun settings(a: Activity = mine()) = open(a, R.id.rl_setting, MineActivity::class.java)

    @Test
    fun mineRows() {
        val a = mine()
        open(a, R.id.rl_call_show, CallHistoryActivity::class.java)
        click(a, R.id.rl_set_local) // refused: the warning, whose button opens the app's settings page
        val ask = shadowOf(a).lastRequestedPermission
        // Answers -1, which means denied, for each of the two requested permissions.
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, IntArray(2) { -1 })
        shadowOf(a).clearNextStartedActivities() // the system's permission screen
        assertTrue(dialog() is PermissionWarningDialog)
        tap(R.id.tv_setting)
        val s = shadowOf(a).nextStartedActivity
        // The warning's button opens the system details page for this app's package.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS to Uri.parse("package:" + app.packageName), s.action to s.data)
        shadowOf(app).grantPermissions(*ask.requestedPermissions) // granted there
        open(a, R.id.rl_set_local, LocalVideoListActivity::class.java)
        assertNull(shadowOf(a).nextStartedActivity) // once for the pair
        // Each agreement row loads a page from StandInServer, and that page's heading matches the
        // screen title.
        for ((row, page, title) in listOf(Triple(R.id.rl_xy, "user_agreement", "用户协议"), Triple(R.id.rl_ys, "privacy_agreement", "隐私协议"))) {
            val w = open(a, row, WebActivity::class.java)
            val url = shadowOf(w.findViewById<WebView>(R.id.wv_web)).lastLoadedUrl
            assertEquals(title to "${StandInServer.BASE}/app/pages/$page.html", text(w, R.id.tv_title) to url)
            assertTrue(URL(url).readText().contains("<h3>$title</h3>"))
        }
        val about = open(a, R.id.rl_gywm, AboutUsActivity::class.java)
        assertEquals("关于我们" to "V1.0.0", text(about, R.id.tv_title) to text(about, R.id.tv_version))
        click(open(a, R.id.rl_lxkf_mine, ContactActivity::class.java), R.id.qqfz)
        // Copying the contact number puts it on the clipboard and shows a toast.
        assertEquals("123456789" to "复制成功", clip() to toast())
        open(a, R.id.rl_yjfk_mine, FeedbackActivity::class.java)
    }

    @Test
    fun settingsScreen() {
        // A 1536-byte cache file makes the shown size something other than 0.00B.
        File(app.cacheDir, "img").writeBytes(ByteArray(1536))
        val m = settings()
        val size = text(m, R.id.iv_sz_qchc)
        assertEquals(AppSizeUtils.getCacheSize(m) to "V 1.0.0", size to text(m, R.id.iv_update_right))
        assertTrue(size != "0.00B")
        click(m, R.id.rl_sz_qchc)
        assertTrue(dialog() is ClearCacheDialog)
        tap(R.id.tv_sure)
        // After clearing is confirmed the size reads 0.00B, and a second tap only shows the
        // clean-app toast.
        assertEquals("0.00B", text(m, R.id.iv_sz_qchc))
        click(m, R.id.rl_sz_qchc)
        assertEquals("您的应用已经很干净了！", toast())
        m.findViewById<CheckBox>(R.id.cb_push).apply { assertFalse(isChecked); performClick() }
        // The push checkbox starts unchecked, and checking it persists into a newly opened
        // settings screen.
        assertTrue(settings().findViewById<CheckBox>(R.id.cb_push).isChecked)
    }

    @Test
    fun checkForUpdate() {
        // Sets the external storage state to mounted before the download runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val m = settings()
        click(m, R.id.rl_update)
        waitUntil { dialog() is FxVersionDialog }
        assertEquals("1. 新增来电视频\n2. 修复已知问题", dialog().findViewById<TextView>(R.id.bbjs_vrtsions).text)
        tap(R.id.bt_update)
        assertEquals("开始下载", toast())
        waitUntil { shadowOf(m).peekNextStartedActivity() != null }
        val install = shadowOf(m).nextStartedActivity
        // The install intent carries the APK MIME type, and the dialog's progress has reached 100.
        assertEquals("application/vnd.android.package-archive" to 100, install.type to dialog().findViewById<ProgressBar>(R.id.number_progress).progress)
        // The content URI's path, read under filesDir, holds the bytes of the served app.apk.
        assertEquals(File("stubs/server/files/app.apk").readText(), File(m.filesDir, install.data!!.path!!).readText())
        // an equal version, then a status other than 1
        val data = StandInServer::class.java.getDeclaredField("data").apply { isAccessible = true }.get(StandInServer.start())
        val config = (data as JsonObject).getAsJsonObject("configs").getAsJsonObject("version_message_info")
        try {
            for (status in listOf(1, 0)) {
                // Installed version 9.9.9 with status 1, then 1.0.0 with status 0. Both must end
                // in the latest-version toast.
                shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = if (status == 1) "9.9.9" else "1.0.0"
                config.addProperty("status", status)
                // Clearing toasts first means the wait can only end on a toast from this check.
                ShadowToast.reset()
                click(m, R.id.rl_update)
                waitUntil { toast() == "您已是最新版本" }
            }
        } finally {
            // Status goes back to 1 even when an assertion fails.
            config.addProperty("status", 1)
        }
    }

    @Test
    fun logOutAndRevoke() {
        for (revoke in listOf(false, true)) {
            val a = mine()
            val m = settings(a)
            MmkvUtil.set("permission", 7L)
            SPUtils.getInstance().put("push", true)
            SearchHiUtils().insertHistory("春天")
            ShowResultUtils.insertHistory(VideoListBean.DataDTO().apply { id = "1" })
            // Plain logout needs a confirmation before the LogoutDialog, which then reports step
            // 1. Revoking opens no LogoutDialog.
            if (revoke) click(m, R.id.rl_delete_user) else { click(m, R.id.rl_delete); tap(R.id.tv_sure) }
            assertEquals(if (revoke) null else 1, (dialog() as? LogoutDialog)?.step)
            tap(R.id.tv_sure)
            assertEquals(if (revoke) "已撤销协议，3s后将自动退出应用" else "已注销，3s后将自动退出应用", toast())
            // Right after confirming, nothing is cleared yet and no activity is finishing.
            assertTrue(AppSettings.isPrivacyAgreed() && !a.isFinishing)
            idle(); idle()
            // After the looper has idled twice, the stored permission, consent, push setting and
            // both histories are cleared, and both screens finish.
            assertEquals(0L, MMKV.defaultMMKV().decodeLong("permission", -1))
            assertFalse(AppSettings.isPrivacyAgreed() || SPUtils.getInstance().getBoolean("push", true))
            assertTrue(SearchHiUtils().getHistoryList().isEmpty() && ShowResultUtils.getHistoryList().isEmpty())
            assertTrue(a.isFinishing && m.isFinishing)
            Robolectric.buildActivity(MainActivity::class.java).setup().get().finish()
            // With consent gone, a new MainActivity shows the consent dialog again.
            assertTrue(dialog() is AlertDialog && dialog().isShowing)
        }
    }

    @Test
    fun wipeKeepsTheChosenFiles() {
        val m = settings()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Seven files, one of them in a subfolder, so the wipe is checked recursively.
        listOf("1.mp4", "2.mp4", "3.mp4", "r1.mp3", "r2.mp3", "r3.mp3", "sub/4.mp4").forEach { File(dir, it).apply { parentFile!!.mkdirs() }.writeText(it) }
        MmkvUtil.set("CallPhoneVideo", File(dir, "2.mp4").path)
        MmkvUtil.set("CallShowRing", File(dir, "r2.mp3").path)
        click(m, R.id.rl_delete_user)
        tap(R.id.tv_sure)
        idle(); idle()
        // Only the chosen video and the chosen ring survive; sub/4.mp4 is removed too.
        assertEquals(listOf("2.mp4", "r2.mp3"), dir.walk().filter { it.isFile }.map { it.name }.sorted().toList())
    }

    @Test
    fun feedback() {
        val server = StandInServer.start()
        // Counts earlier feedback first, so only this test's posts are checked.
        val sent = server.feedback().size
        val a = mine()
        // Each radio button maps to the feedbackType sent: 2, 3, 99 and 1.
        for ((rb, type) in listOf(R.id.rb_ts to 2, R.id.rb_gz to 3, R.id.rb_qt to 99, R.id.rb_jy to 1)) {
            val f = open(a, R.id.rl_yjfk_mine, FeedbackActivity::class.java)
            val (phone, idea) = listOf(R.id.et_phone, R.id.et_idea).map { f.findViewById<EditText>(it) }
            f.findViewById<View>(rb).performClick()
            // A 10-digit phone number is refused, and so is blank feedback text.
            if (type == 2) for ((p, i, refused) in listOf(Triple("1380013800", "内容", "请输入正确的手机号码"), Triple("13800138000", "  ", "反馈内容或者联系人不能为空"))) {
                phone.setText(p); idea.setText(i)
                click(f, R.id.tv_commit)
                assertEquals(refused, toast())
            }
            // The surrounding spaces are trimmed, so the stored content is "内容 2" and so on.
            phone.setText("13800138000"); idea.setText(" 内容 $type ")
            click(f, R.id.tv_commit)
            waitUntil { f.isFinishing }
            assertEquals("反馈成功", toast())
        }
        val stored = server.feedback().drop(sent).map { Gson().fromJson(it, JsonObject::class.java) }
        assertEquals(listOf(2, 3, 99, 1).map { listOf("内容 $it", "13800138000", "$it") }, stored.map { b -> listOf("content", "contactInformation", "feedbackType").map { b.get(it).asString } })
        click(open(a, R.id.rl_yjfk_mine, FeedbackActivity::class.java), R.id.tv_lxkf)
        tap(R.id.tv_copy)
        // The contact dialog copies its number and shows the success toast.
        assertEquals("1234567890" to "复制成功", clip() to toast())
    }

    @Test
    fun versionRule() {
        assertTrue(AppSizeUtils.isUpdata("1.0", "1.0.0.1")) // longer server version
        assertFalse(AppSizeUtils.isUpdata("1.0.0.1", "1.0")) // shorter server version
        assertTrue(AppSizeUtils.isUpdata("1.9", "1.10")) // compared as numbers
        assertFalse(AppSizeUtils.isUpdata("1.0", "1.0.0")) // equal
    }

    @Test
    fun emptyCacheText() {
        AppSizeUtils.clearCache(app)
        assertEquals("0.00B", AppSizeUtils.getCacheSize(app)) // the text MineActivity takes for a clean app
    }
}
