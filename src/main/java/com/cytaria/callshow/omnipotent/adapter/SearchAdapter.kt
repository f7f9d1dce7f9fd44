/*
 * Binds ColumnListBean.Data search results into item_list rows, like the column list but without
 * rank colours. The song name always gets the same colour, and a row that is not playing clears
 * the play icon's image before hiding it. Each bind hooks up a web-page button, built from the
 * item id through WebviewHelper, and a button that hands the item to the current Linstener.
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

class SearchAdapter :
    BaseQuickAdapter<ColumnListBean.Data, BaseViewHolder>(R.layout.item_list) {
    var mLinstener: SearchAdapter.Linstener? = null

    interface Linstener {
        fun onClick(item: ColumnListBean.Data)
    }

    fun setSetListener(mLinstener: SearchAdapter.Linstener?) {
        this.mLinstener = mLinstener
    }

    override fun convert(helper: BaseViewHolder, item: ColumnListBean.Data) {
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
            helper.setTextColor(R.id.tv_song_name, Color.parseColor("#333333"))
        } else {
            helper.setTextColor(R.id.tv_song_name, Color.parseColor("#333333"))
            // Resource 0 removes the image, so a recycled row does not keep the playing icon.
            helper.setImageResource(R.id.iv_play, 0)
            helper.setGone(R.id.iv_play, true)
            helper.setVisible(R.id.tv_list_num, true)
            // Position 0 shows 1, so numbering starts at one.
            helper.setText(R.id.tv_list_num, (helper.position + 1).toString())

        }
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
                // The listener is read when the click happens; with none set, the click does
                // nothing.
                if (mLinstener != null) {
                    mLinstener?.onClick(item)
                }
            }
    }
}
