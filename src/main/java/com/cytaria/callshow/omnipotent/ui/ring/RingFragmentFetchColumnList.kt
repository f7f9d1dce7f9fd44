/*
 * Loads one page of ring items from the column-list service for the fragment's current subId and
 * shows it in the fragment's list. The shared `from` value chooses between the first-page path and
 * the load-more path. On the first page the list is replaced; later pages are appended to it.
 * After each successful fetch the item-click and ringtone-set listeners are attached again. These
 * listeners work on the shared `columnList`, `mPosition`, `type` and `mAudioBean` fields.
 */
package com.cytaria.callshow.omnipotent.ui.ring

import com.cytaria.callshow.omnipotent.R
import com.cytaria.callshow.omnipotent.adapter.ColumnListAdapter
import com.cytaria.callshow.omnipotent.model.ColumnListBean
import com.cytaria.callshow.omnipotent.net.CommonRetrofitClient
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.util.UUID

suspend fun RingFragment.getDataListBlock() {
    try {
        var map = HashMap<String, Any>()
        map["a"] = "YOUR_APP_KEY"
        map["id"] = subId!!
        // `from` is sent as `px`, and `0` marks the first page for every branch below.
        map["px"] = from
        map["ps"] = 20
        map["tc"] = UUID.randomUUID().toString().replace("-", "")
        val service = CommonRetrofitClient(2).getService()
        val columnListBean = service.getColumnList(map)
        // The refresh or load-more indicator is finished before the data check, so it stops even
        // when `data` is null.
        if (from == 0) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
        }
        if (columnListBean.data != null) {
            // A page shorter than the 20 requested in `ps` means there is nothing more to load.
            // For example, 12 items turns load-more off.
            if (columnListBean.data!!.size < 20) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)
            }
            if (from == 0) {
                // On the first page, `columnList` becomes the response list itself. Later pages
                // are added onto it.
                columnList = columnListBean.data as MutableList<ColumnListBean.Data>
                columnListAdapter?.setNewInstance(columnList)
            } else {
                columnList.addAll(columnListBean.data as MutableList<ColumnListBean.Data>)
                columnListAdapter?.setList(columnList)
            }
            // `mPosition` holds the last tapped row. Tapping that row again while audio plays
            // pauses playback and clears every flag. Any other tap plays the item and flags each
            // item whose id matches it.
            columnListAdapter!!.setOnItemClickListener { adapter, view, position ->
                if (isPlaying() && mPosition == position) {
                    pause()
                    columnList.forEachIndexed { _, bean -> bean.isPlaying = false }
                    columnListAdapter?.notifyDataSetChanged()
                } else {
                    type = 0
                    play(columnList[position].audiourl)
                    columnList.forEachIndexed { _, bean ->
                        bean.isPlaying = bean.id == columnList[position].id
                    }
                    columnListAdapter?.notifyDataSetChanged()
                }
                mPosition =position
            }
            //设置铃声
            columnListAdapter!!.setSetListener(object : ColumnListAdapter.Linstener {
                override fun onClick(bean: ColumnListBean.Data) {
                    // The chosen item is stored before `checkAndRequestPermission` runs.
                    mAudioBean = bean
                    checkAndRequestPermission()
                }
            })
        }
    } catch (e: Exception) {
        // The indicator is finished on failure too, so it does not stay spinning.
        if (from == 0) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()

        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
        }
        toException(e)
    }
}
