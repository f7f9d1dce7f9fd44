/*
 * Handles a search item's ring action: stores the chosen bean on the fragment first, so it is
 * already set when checkAndRequestPermission runs.
 */
package com.cytaria.callshow.omnipotent.ui.ring

import com.cytaria.callshow.omnipotent.adapter.SearchAdapter
import com.cytaria.callshow.omnipotent.model.ColumnListBean

class RingFragmentSearchSetRingClick internal constructor(private val parent: RingFragmentGetSearchList) : SearchAdapter.Linstener {

    override fun onClick(bean: ColumnListBean.Data) {
        parent.fragment.mAudioBean = bean
        parent.fragment.checkAndRequestPermission()
    }
}
