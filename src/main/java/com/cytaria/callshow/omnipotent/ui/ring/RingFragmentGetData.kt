package com.cytaria.callshow.omnipotent.ui.ring

import com.cytaria.callshow.omnipotent.net.CommonRetrofitClient
import java.util.UUID

/**
 * Loads the ring columns, selects the first one and loads its list. Tapping a column selects it and
 * reloads page 0 of its list.
 */
suspend fun RingFragment.getDataBlock() {
    try {
        val map = HashMap<String, Any>()
        map["a"] = "YOUR_APP_KEY"
        // tc is a fresh 32-hex-character value for every request.
        map["tc"] = UUID.randomUUID().toString().replace("-", "")
        val columnSutBean = CommonRetrofitClient(2).getService().getColumnSub(map)
        cloumnSub = columnSutBean.data?.cols?.toMutableList()
        val cols = cloumnSub
        // With no columns nothing is selected and no list is loaded.
        if (cols.isNullOrEmpty()) return
        cols.forEachIndexed { index, col -> col.isSelected = index == 0 }
        subId = cols[0].id
        // from = 0 restarts paging for the selected column.
        from = 0
        columnSubAdapter?.setNewInstance(cols)
        // The listener captures this cols; the next load sets a new listener over its own list.
        columnSubAdapter?.setOnItemClickListener { _, _, position ->
            cols.forEachIndexed { index, col -> col.isSelected = index == position }
            columnSubAdapter?.notifyDataSetChanged()
            subId = cols[position].id
            from = 0
            toRefreshGetData()
        }
        getDataListBlock()
    } catch (e: Exception) {
        // Any exception from either request ends up here.
        toException(e)
    }
}
