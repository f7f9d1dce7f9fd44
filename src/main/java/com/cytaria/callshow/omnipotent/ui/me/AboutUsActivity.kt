/*
 * Shows the about screen: the top bar is padded below the status bar, status-bar text is made
 * dark, and the title and app version are filled in before the back icon is wired to close the
 * screen.
 */
package com.cytaria.callshow.omnipotent.ui.me

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.cytaria.callshow.omnipotent.R
import com.cytaria.callshow.omnipotent.ui.base.BaseActivity
import com.cytaria.callshow.omnipotent.util.AppUtils
import com.cytaria.callshow.omnipotent.util.StatusBarUtil

class AboutUsActivity : BaseActivity() {

    override fun initData() {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarUtil.darkMode(this, true)//状态栏文字反色，设置为深色
        findViewById<TextView>(R.id.tv_title).text = "关于我们"
        // The version name gets a "V" prefix, so a version name of 1.2.0 is shown as V1.2.0.
        findViewById<TextView>(R.id.tv_version).text = "V" + AppUtils.getAppVersionName()
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_about_us
    }

}
