/*
 * Application entry point: it publishes the application context globally, gives each secondary
 * process its own WebView data directory, and runs the rest of its setup only in the process whose
 * name equals basePackage. That setup starts Koin, MMKV, the stored channel value, optional
 * analytics and a notification, and then registers itself for activity lifecycle callbacks. From
 * then on, resumed activities go to ActivityUtil's addActivity and destroyed ones to its
 * finishActivity. ProxyHolder builds the video cache proxy on first request and stores it in the
 * application instance.
 */
package com.cytaria.callshow.omnipotent.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebView
import androidx.multidex.MultiDex
import com.appbase.common.core.config.AnalyticsSwitch
import com.appbase.common.core.di.AppModules
import com.danikula.videocache.HttpProxyCacheServer
import com.cytaria.callshow.omnipotent.service.FrontNotify
import com.cytaria.callshow.omnipotent.util.ChannelUtil
import com.cytaria.callshow.omnipotent.util.MmkvUtil
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import kotlin.properties.Delegates
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level

class WNApplication : Application(), Application.ActivityLifecycleCallbacks {

    companion object {
        /**
         * Reading this before onCreate assigns it throws IllegalStateException.
         */
        var CONTEXT: Context by Delegates.notNull()

        fun getAppConfig(): Context = CONTEXT
    }

    private var proxyServer: HttpProxyCacheServer? = null
    private val basePackage: String = "com.cytaria.callshow.omnipotent"

    object ProxyHolder {
        /**
         * The cast throws ClassCastException if the application is not WNApplication. Later calls
         * return the instance stored on the first call.
         */
        fun getProxy(context: Context): HttpProxyCacheServer? {
            val application = context.applicationContext as WNApplication
            return if (application.proxyServer == null) {
                application.newProxyServer().also { application.proxyServer = it }
            } else {
                application.proxyServer
            }
        }
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // MultiDex is installed as soon as the base context exists, before onCreate touches any
        // other classes.
        MultiDex.install(base)
    }

    override fun onActivityDestroyed(activity: Activity) {
        com.cytaria.callshow.omnipotent.util.ActivityUtil.getInstance().finishActivity(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        com.cytaria.callshow.omnipotent.util.ActivityUtil.getInstance().addActivity(activity)
    }

    override fun onCreate() {
        super.onCreate()
        CONTEXT = applicationContext
        // From API 28, WebView refuses to share one data directory between processes, so non-main
        // processes get a suffix. If the process name could not be read, the !! throws
        // NullPointerException here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = getProcessName(this@WNApplication)
            if (packageName != processName) {
                WebView.setDataDirectorySuffix(processName!!)
            }
        }
        // 仅在主进程中继续初始化
        if (!TextUtils.equals(basePackage, getProcessName(this@WNApplication))) {
            return
        }

        // 启动Koin依赖注入
        startKoin {
            androidLogger(Level.INFO)
            androidContext(this@WNApplication)
            modules(AppModules.get())
        }
        // 注册MMKV
        MMKV.initialize(this)
        //存储渠道
        MmkvUtil.set("dst_chl", ChannelUtil.getChannel(this))
        // When the switch is off, no analytics setup runs at all. When it is on, preInit runs
        // before init.
        if (AnalyticsSwitch.enabled()) {
            /*友盟初始化*/
            UMConfigure.preInit(
                this,
                "YOUR_UMENG_APPKEY",
                ChannelUtil.getChannel(this)
            )
            UMConfigure.init(
                this,
                "YOUR_UMENG_APPKEY", ChannelUtil.getChannel(this),
                UMConfigure.DEVICE_TYPE_PHONE,
                ""
            )
            //设置页面采集为自动模式
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
            //设置子进程事件自动合并到主进程
            UMConfigure.setProcessEvent(true)
        }

        FrontNotify.showNotification(this)
        // Registration happens last and only in the main process, so no lifecycle callbacks fire
        // in any other process.
        registerActivityLifecycleCallbacks(this)

    }

    private fun getProcessName(context: Context?): String? {
        return try {
            val reader = BufferedReader(FileReader(File("/proc/self/cmdline")))
            reader.use { it.readLine().trim { c -> c <= ' ' } }
        } catch (exception: Exception) {
            exception.printStackTrace()
            null
        }
    }

    private fun newProxyServer(): HttpProxyCacheServer {
        return HttpProxyCacheServer.Builder(this)
            .maxCacheSize(1024L * 1024 * 1024)
            .maxCacheFilesCount(100)
            .build()
    }

    /**
     * These empty overrides exist only to satisfy the ActivityLifecycleCallbacks interface.
     */
    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }
}
