/*
 * Shows past search strings in item_search_history rows, each with a delete icon whose click
 * passes that row's string to the Linstener set through setDeleteListener.
 */
package com.cytaria.callshow.omnipotent.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.callshow.omnipotent.R

class SearchHistoryAdapter :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_search_history) {
    var mLinstener: Linstener? = null

    interface Linstener {
        fun onClick(item: String)
    }

    fun setDeleteListener(mLinstener: Linstener?) {
        this.mLinstener = mLinstener
    }

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.tv_key_text, item)
        // The string is captured on each bind, so a recycled row reports the text it currently
        // shows.
        helper.itemView.findViewById<ImageView>(R.id.iv_delete)
            .throttleClick {
            if (mLinstener != null) {
                mLinstener?.onClick(item)
            }
        }
    }
}
