package com.cytaria.callshow.omnipotent.ui.web

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.cytaria.callshow.omnipotent.net.CommonRetrofitClient

/**
 * Opens WebActivity: showWeb with a full url and a tag, showWeb1 with a page of the app server and
 * its title. A null context opens nothing.
 */
object WebviewHelper {
    fun showWeb(ctx: Context?, url: String, tag: String) {
        // No title is passed, so WebActivity takes it from the tag.
        open(ctx, Intent().putExtra("url", url).putExtra("tag", tag))
    }

    fun showWeb1(ctx: Context?, page: String, title: String) {
        // Example: page "about" opens baseUrl(1) + "pages/about.html".
        open(ctx, Intent().putExtra("url", CommonRetrofitClient.baseUrl(1) + "pages/" + page + ".html").putExtra("title", title))
    }

    private fun open(ctx: Context?, intent: Intent) {
        if (ctx == null) {
            return
        }
        intent.setClass(ctx, WebActivity::class.java)
        // Starting from a non-activity context needs a new task, or startActivity throws.
        if (ctx !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        ctx.startActivity(intent)
    }
}
