/*
 * Binds ColumnSutBean.Data.Col entries into item_column_sub rows, showing each name and repeating
 * it in a second view only for the selected entry.
 */
package com.cytaria.callshow.omnipotent.adapter

import android.text.TextUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.callshow.omnipotent.R
import com.cytaria.callshow.omnipotent.model.ColumnSutBean

class ColumnSubAdapter :
    BaseQuickAdapter<ColumnSutBean.Data.Col, BaseViewHolder>(R.layout.item_column_sub) {

    override fun convert(helper: BaseViewHolder, item: ColumnSutBean.Data.Col) {
        // With an empty name neither view is touched, so both keep their earlier text.
        if (!TextUtils.isEmpty(item.name)) {
            helper.setText(R.id.tv_set_name, item.name)
            if (item.isSelected) {
                helper.setText(R.id.tv_column_dot, item.name)
            } else {
                helper.setText(R.id.tv_column_dot, "")
            }
        }
    }
}
