/*
 * A Robolectric test that starts MainActivity with the privacy agreement already accepted. It
 * waits until the video list is filled from StandInServer, then checks the category row and the
 * first page of videos.
 */
package com.cytaria.callshow.omnipotent

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cytaria.callshow.omnipotent.model.VideoListBean
import com.cytaria.callshow.omnipotent.model.VideoSubBean
import com.cytaria.callshow.omnipotent.ui.MainActivity
import com.cytaria.callshow.omnipotent.util.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest : AppTestSupport() {

    @Test
    fun homeTabShowsServedCategoriesAndFirstPage() {
        // This must be set before the activity is built. When it is false, MainActivity adds no
        // fragments and shows the consent dialog instead.
        AppSettings.setPrivacyAgreed(true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val videos = activity.findViewById<RecyclerView>(R.id.rcv_video)
        // The list arrives over the network, so this polls the main looper until the list has
        // items, up to 200 times at 25 ms intervals.
        waitUntil { (videos.adapter?.itemCount ?: 0) > 0 }

        @Suppress("UNCHECKED_CAST")
        val subs = (activity.findViewById<RecyclerView>(R.id.rcv_sub).adapter as BaseQuickAdapter<VideoSubBean.DataDTO.ColsDTO, *>).data
        assertEquals(listOf("热门", "风景", "动物", "卡通", "城市", "花草"), subs.map { it.name })
        // The first category, 热门, starts out selected, and its first page fills the video list.
        assertEquals(true, subs[0].isSelected)
        @Suppress("UNCHECKED_CAST")
        val list = (videos.adapter as BaseQuickAdapter<VideoListBean.DataDTO, *>).data
        // The first page holds exactly ten items, named 热门 1 through 热门 10, in order.
        assertEquals((1..10).map { "热门 $it" }, list.map { it.nm })
    }
}
