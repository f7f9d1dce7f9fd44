/*
 * The three tab fragments are created with the activity and switched by adding each one on its
 * first visit, then hiding and showing it, so a fragment is not rebuilt when its tab is tapped
 * again. Tabs are first shown from initData, either straight away or from the dialog's agree
 * button.
 */
package com.cytaria.callshow.omnipotent.ui

import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.cytaria.callshow.omnipotent.R
import com.cytaria.callshow.omnipotent.ui.base.BaseActivity
import com.cytaria.callshow.omnipotent.ui.home.HomeFragment
import com.cytaria.callshow.omnipotent.ui.me.MineFragment
import com.cytaria.callshow.omnipotent.ui.ring.RingFragment
import com.cytaria.callshow.omnipotent.util.AppSettings

/**
 * The launcher screen: the Home, Ring and Mine tabs, shown and hidden. Until the user agrees to
 * the agreements, only the consent dialog shows; refusing closes the app.
 */
class MainActivity : BaseActivity() {
    /**
     * Index i here matches tabs[i] and the index passed to showTab, so the order must stay Home,
     * Ring, Mine.
     */
    private val fragments = arrayOf<Fragment>(HomeFragment(), RingFragment(), MineFragment())
    /**
     * Lazy because findViewById only works after BaseActivity.onCreate has set the layout;
     * initView is the first to read it.
     */
    private val tabs by lazy { arrayOf<TextView>(findViewById(R.id.tv_tab_home), findViewById(R.id.tv_tab_ring), findViewById(R.id.tv_tab_mine)) }

    override fun setLayoutId(): Int = R.layout.activity_main

    override fun initView(savedInstanceState: Bundle?) {
        tabs.forEachIndexed { index, tab -> tab.setOnClickListener { showTab(index) } }
    }

    override fun initData() {
        // Once agreement is stored, later launches skip the dialog and open tab 0.
        if (AppSettings.isPrivacyAgreed()) {
            showTab(0)
            return
        }
        // With setCancelable(false), back and outside taps do nothing, so only agree or refuse can
        // close the dialog.
        AlertDialog.Builder(this)
            .setTitle(R.string.privacy_title)
            .setMessage(R.string.privacy_message)
            .setCancelable(false)
            .setPositiveButton(R.string.privacy_agree) { _, _ ->
                AppSettings.setPrivacyAgreed(true)
                showTab(0)
            }
            .setNegativeButton(R.string.privacy_refuse) { _, _ -> finish() }
            .show()
    }

    private fun showTab(index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        fragments.forEachIndexed { i, fragment ->
            if (i == index) {
                // The first visit adds the fragment into fl_content, and later visits show the
                // instance that is already added.
                if (fragment.isAdded) transaction.show(fragment) else transaction.add(R.id.fl_content, fragment)
            } else if (fragment.isAdded) {
                transaction.hide(fragment)
            }
        }
        // commitNow runs the transaction at once, so isAdded already holds true by the next
        // showTab call.
        transaction.commitNow()
        // The selected tab's text turns #53CBF4 and the other tabs' text turns #666666.
        tabs.forEachIndexed { i, tab -> tab.setTextColor(if (i == index) Color.parseColor("#53CBF4") else Color.parseColor("#666666")) }
    }
}
