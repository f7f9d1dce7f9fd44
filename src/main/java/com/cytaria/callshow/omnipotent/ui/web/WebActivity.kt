package com.cytaria.callshow.omnipotent.ui.web

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import android.widget.TextView

import com.cytaria.callshow.omnipotent.R
import com.cytaria.callshow.omnipotent.ui.base.BaseActivity
import com.cytaria.callshow.omnipotent.util.StatusBarUtil

/**
 * Shows the page of the "url" extra under a title bar; the title is the "title" extra or, for the
 * "szcl" tag, "设彩铃". Back steps back through the page history before closing.
 */
class WebActivity : BaseActivity() {
    private lateinit var webView: WebView

    override fun setLayoutId(): Int {
        return R.layout.activity_web
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarUtil.darkMode(this, true)
        // The back arrow takes the same path as system back, so it walks the page history first.
        findViewById<View>(R.id.iv_back).setOnClickListener { onBackPressed() }
        webView = findViewById(R.id.wv_web)
        webView.settings.javaScriptEnabled = true
        // Links open inside this page rather than in a browser.
        webView.webViewClient = WebViewClient()
    }

    override fun initData() {
        var title = intent.getStringExtra("title")
        // An explicit title wins over the tag.
        if (title == null && intent.getStringExtra("tag") == "szcl") {
            title = "设彩铃"
        }
        findViewById<TextView>(R.id.tv_title).text = title ?: ""
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }

    /**
     * On the first page back closes the activity.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
