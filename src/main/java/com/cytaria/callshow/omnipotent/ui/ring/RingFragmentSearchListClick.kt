/*
 * Toggles playback when a search result row is tapped. Tapping the row that is playing pauses it
 * and clears every search item's flag. Any other tap plays that item's audio, flags the items
 * sharing its id and clears all column list flags, so only one list shows playing. Each adapter is
 * refreshed when present.
 */
package com.cytaria.callshow.omnipotent.ui.ring

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

class RingFragmentSearchListClick internal constructor(private val parent: RingFragmentGetSearchList) : OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        if (parent.fragment.isPlaying() && parent.fragment.mSearchPosition == i) {
            parent.fragment.pause()
            for (data in parent.fragment.searchList!!) {
                data.isPlaying = false
            }
            if (parent.fragment.searchAdapter != null)
                parent.fragment.searchAdapter!!.notifyDataSetChanged()
        } else {
            parent.fragment.type = 1
            parent.fragment.play(parent.fragment.searchList!![i].audiourl)
            for (data in parent.fragment.searchList!!) {
                data.isPlaying = data.id == parent.fragment.searchList!![i].id
            }
            if (parent.fragment.searchAdapter != null)
                parent.fragment.searchAdapter!!.notifyDataSetChanged()
            for (data in parent.fragment.columnList!!) {
                data.isPlaying = false
            }
            if (parent.fragment.columnListAdapter != null)
                parent.fragment.columnListAdapter!!.notifyDataSetChanged()
        }
        // Stored in both branches, so a second tap on the same row takes the pause branch.
        parent.fragment.mSearchPosition = i
    }

}
