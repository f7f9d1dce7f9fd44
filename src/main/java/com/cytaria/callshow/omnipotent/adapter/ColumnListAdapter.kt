/*
 * Binds ColumnListBean.Data items into item_list rows, showing a title, a subtitle and either a
 * playing icon or a one-based rank number. Each bind wires two row buttons. One opens a web page
 * for the item through WebviewHelper. The other hands the item to whatever Linstener was set last.
 */
package com.cytaria.callshow.omnipotent.adapter

import android.graphics.Color
import android.text.TextUtils
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.callshow.omnipotent.R
import com.cytaria.callshow.omnipotent.model.ColumnListBean
import com.cytaria.callshow.omnipotent.ui.web.WebviewHelper

class ColumnListAdapter :
    BaseQuickAdapter<ColumnListBean.Data, BaseViewHolder>(R.layout.item_list) {
    /**
     * This is read when the click happens, so a listener set after binding still receives clicks.
     */
    var mLinstener: ColumnListAdapter.Linstener? = null

    interface Linstener {
        fun onClick(item: ColumnListBean.Data)
    }

    fun setSetListener(mLinstener: ColumnListAdapter.Linstener?) {
        this.mLinstener = mLinstener
    }

    override fun convert(helper: BaseViewHolder, item: ColumnListBean.Data) {
        // An empty title or aword leaves the view's earlier text in place.
        if (!TextUtils.isEmpty(item.title)) {
            helper.setText(R.id.tv_song_name, item.title)
        }
        if (!TextUtils.isEmpty(item.aword)) {
            helper.setText(R.id.tv_song_sub, item.aword)
        }

        if (item.isPlaying) {
            helper.setGone(R.id.tv_list_num, true)
            helper.setVisible(R.id.iv_play, true)
            helper.setImageResource(R.id.iv_play, R.drawable.icon_playing)
        } else {
            // Positions 0, 1 and 2 each get their own rank colour, and every later row shares a
            // fourth.
            if (helper.position == 0) {
                helper.setTextColor(R.id.tv_list_num, Color.parseColor("#E12F2F"));
            } else if (helper.position == 1) {
                helper.setTextColor(R.id.tv_list_num, Color.parseColor("#EB5F00"));
            } else if (helper.position == 2) {
                helper.setTextColor(R.id.tv_list_num, Color.parseColor("#FFD445"));
            } else {
                helper.setTextColor(R.id.tv_list_num, Color.parseColor("#666666"));
            }
            helper.setGone(R.id.iv_play, true)
            helper.setVisible(R.id.tv_list_num, true)
            // The rank is one-based: position 0 displays 1 and position 9 displays 10.
            helper.setText(R.id.tv_list_num, (helper.position + 1).toString())

        }
        // Both handlers are set again on every bind, so a recycled row always acts on the item it
        // currently shows.
        helper.itemView.findViewById<TextView>(R.id.tv_set_cl)
            .setOnClick {
                WebviewHelper.showWeb(
                    context,
                    "https://iring.diyring.cc/friend/YOUR_APP_ID?" + "wno=" + item.id,
                    "szcl"
                )
            }
        helper.itemView.findViewById<TextView>(R.id.tv_set_ls)
            .setOnClick {
                if (mLinstener != null) {
                    mLinstener?.onClick(item)
                }
            }
    }
}
