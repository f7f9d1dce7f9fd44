/*
 * Shows each string in the list as the text of one item_sms row, with no click handling.
 */
package com.cytaria.callshow.omnipotent.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.callshow.omnipotent.R

class SmsAdapter :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_sms) {

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.tv_sms_txt,item)
    }
}
