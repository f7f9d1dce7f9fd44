/*
 * Sets up a profile-style menu screen in which each row runs one action: it opens another
 * activity, logs an analytics event and then opens a web page, or asks for storage permission.
 * initView pads the top bar for the status bar and then registers every row through
 * RxUtils.doubleClick with an OnEvent callback. The local-video row is the only one that reaches
 * checkAndRequestPermission. That method opens LocalVideoListActivity or a PermissionWarningDialog
 * depending on the combined permission result. initData does nothing here.
 */
package com.cytaria.callshow.omnipotent.ui.me

import android.Manifest
import android.annotation.SuppressLint
import android.widget.RelativeLayout

import com.cytaria.callshow.omnipotent.R
import com.cytaria.callshow.omnipotent.callshow.LocalVideoListActivity
import com.cytaria.callshow.omnipotent.dialog.PermissionWarningDialog
import com.cytaria.callshow.omnipotent.ui.base.BaseFragment
import com.cytaria.callshow.omnipotent.ui.web.WebviewHelper
import com.cytaria.callshow.omnipotent.util.RxUtils
import com.cytaria.callshow.omnipotent.util.StatusBarUtil
import com.umeng.analytics.MobclickAgent

import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer
import org.jetbrains.anko.support.v4.startActivity

class MineFragment : BaseFragment() {
    override fun setLayoutResId(): Int {
        return 2131427401
    }

    override fun initView() {
        // The !! operators throw a NullPointerException if the fragment has no activity or view
        // yet, so initView must run only after the view has been created and attached.
        StatusBarUtil.setPaddingSmart(activity!!, view!!.findViewById<RelativeLayout>(R.id.rl_mine_top))
        RxUtils.doubleClick(view!!.findViewById<RelativeLayout>(R.id.rl_call_show), object : RxUtils.OnEvent {
            override fun onEventClick() {
                startActivity<CallHistoryActivity>()
            }
        })
        RxUtils.doubleClick(view!!.findViewById<RelativeLayout>(R.id.rl_set_local), object : RxUtils.OnEvent {
            override fun onEventClick() {
                checkAndRequestPermission()
            }
        })
        RxUtils.doubleClick(view!!.findViewById<RelativeLayout>(R.id.rl_setting), object : RxUtils.OnEvent {
            override fun onEventClick() {
                startActivity<MineActivity>()
            }
        })
        // The agreement and privacy rows log their event before opening the page. Each passes a
        // key and a title to WebviewHelper.showWeb1.
        RxUtils.doubleClick(view!!.findViewById<RelativeLayout>(R.id.rl_xy), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(context, "yhxy")
                WebviewHelper.showWeb1(context, "user_agreement", "用户协议")
            }
        })
        RxUtils.doubleClick(view!!.findViewById<RelativeLayout>(R.id.rl_ys), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(context, "ysxy")
                WebviewHelper.showWeb1(context, "privacy_agreement", "隐私协议")
            }
        })
        // The remaining rows pass getActivity() rather than context to MobclickAgent, then start
        // their own activity.
        RxUtils.doubleClick(view!!.findViewById<RelativeLayout>(R.id.rl_gywm), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(getActivity(), "gywm")
                startActivity<AboutUsActivity>()
            }
        })
        RxUtils.doubleClick(view!!.findViewById<RelativeLayout>(R.id.rl_lxkf_mine), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(getActivity(), "lxkf")
                startActivity<ContactActivity>()
            }
        })
        RxUtils.doubleClick(view!!.findViewById<RelativeLayout>(R.id.rl_yjfk_mine), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(getActivity(), "yjfk")
                startActivity<FeedbackActivity>()
            }
        })
    }

    override fun initData() {
    }

    /**
     * The suppression covers the discarded Disposable returned by subscribe. Nothing here keeps or
     * disposes that subscription.
     */
    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        // requestEach reports each of the two storage permissions as its own result; they are
        // collected so that accept runs once for the pair.
        RxPermissions(this)
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).toList().
                subscribe(object : Consumer<List<Permission>> {
                    // The list holds one Permission entry for each requested name, so two entries
                    // arrive after toList completes.
                    override fun accept(permissions: List<Permission>) {

                        // Both granted open the local video list; a refusal shows the warning dialog.
                        if (permissions.all { it.granted }) {
                            startActivity<LocalVideoListActivity>()
                        } else {
                            // activity!! throws if the result arrives after the fragment has been
                            // detached.
                            PermissionWarningDialog(activity!!).show()
                        }
                    }
                })
    }
}
