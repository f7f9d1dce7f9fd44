/*
 * Shows the contact screen. Tapping the qqfz view copies a fixed text to the clipboard and
 * confirms this with a toast. The top bar is padded below the status bar with dark status-bar
 * icons, and the back icon closes the screen.
 */
package com.cytaria.callshow.omnipotent.ui.me

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.cytaria.callshow.omnipotent.R
import com.cytaria.callshow.omnipotent.ui.base.BaseActivity
import com.cytaria.callshow.omnipotent.util.StatusBarUtil

import com.common.view.view.click.singleClick

class ContactActivity : BaseActivity() {

    override fun initData() {
        findViewById<TextView>(R.id.qqfz).singleClick {
            val cmb = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // Places the text as a plain-text clip labelled "Label", which replaces the current
            // primary clip.
            cmb.setPrimaryClip(ClipData.newPlainText("Label", "123456789"))
            // Uses the application context for the toast instead of the activity.
            Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(
            this,
            findViewById<RelativeLayout>(R.id.rl_contact_top)
        )
        StatusBarUtil.darkMode(this, true) // set dark icons for status bar
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_contact
    }
}
