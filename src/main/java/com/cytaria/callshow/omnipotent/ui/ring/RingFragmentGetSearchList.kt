/*
 * Loads ring search results: the extension function only hands the work to the class. The fragment
 * holds the query state (searchContent, searchFrom) and the results (searchList, searchAdapter).
 * On success and on failure alike, the refresh or load-more state of refreshLayout2 is ended. Each
 * request carries a fresh random tc value.
 */
package com.cytaria.callshow.omnipotent.ui.ring

import android.view.View
import com.cytaria.callshow.omnipotent.R
import com.cytaria.callshow.omnipotent.net.CommonRetrofitClient
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.util.UUID

suspend fun RingFragment.getSearchListBlock() {
    RingFragmentGetSearchList(this).invoke()
}

/**
 * Loads page searchFrom of the search results for searchContent. Page 0 replaces the list, later
 * pages append to it.
 */
class RingFragmentGetSearchList(val fragment: RingFragment) {

    suspend fun invoke() {
        // This runs before the try so the catch can end the loading state too. requireView throws
        // when the fragment has no view, and that exception is not caught here.
        val refreshLayout2 = fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)
        try {
            val map = HashMap<String, Any>()
            map["a"] = "YOUR_APP_KEY"
            // A null query is sent as an empty kw.
            map["kw"] = fragment.searchContent ?: ""
            map["px"] = fragment.searchFrom
            map["ps"] = 20
            map["tc"] = UUID.randomUUID().toString().replace("-", "")
            // Null data counts as an empty page, which ends loading and turns off load more.
            val data = CommonRetrofitClient(2).getService().getSearchList(map).data ?: emptyList()
            // A searchFrom of 0 ends the refresh state, and any other value ends the load-more
            // state.
            if (fragment.searchFrom == 0) refreshLayout2?.finishRefresh() else refreshLayout2?.finishLoadMore()
            // A page shorter than 20 items is the last one.
            refreshLayout2?.setEnableLoadMore(data.size >= 20)
            if (fragment.searchFrom == 0) {
                fragment.searchList = data.toMutableList()
                fragment.searchAdapter?.setNewInstance(fragment.searchList)
                // Only an empty first page swaps these two views. Later empty pages and non-empty
                // pages leave their visibility as it was.
                if (data.isEmpty()) {
                    fragment.requireView().findViewById<View>(R.id.wss).visibility = View.VISIBLE
                    fragment.requireView().findViewById<View>(R.id.re_ring_sslb).visibility = View.GONE
                }
            } else {
                // Later pages go onto the existing list, and setList hands the whole list back to
                // the adapter.
                fragment.searchList.addAll(data)
                fragment.searchAdapter?.setList(fragment.searchList)
            }
            // Each load sets both listeners again, with new objects that wrap this loader.
            fragment.searchAdapter?.setOnItemClickListener(RingFragmentSearchListClick(this))
            fragment.searchAdapter?.setSetListener(RingFragmentSearchSetRingClick(this))
        } catch (e: Exception) {
            // The loading state is ended before the error is passed on, so a failed request does
            // not leave the layout loading.
            if (fragment.searchFrom == 0) refreshLayout2?.finishRefresh() else refreshLayout2?.finishLoadMore()
            fragment.toException(e)
        }
    }
}
