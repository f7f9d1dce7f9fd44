/*
 * Handles a tap on a hot-search word. It puts the word in the search box, saves it to search
 * history and redraws the history list. It then stops any playback and starts a fresh search.
 */
package com.cytaria.callshow.omnipotent.ui.ring

import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.cytaria.callshow.omnipotent.R
import com.cytaria.callshow.omnipotent.model.RmSearchBean
import android.widget.TextView

/**
 * Click handler for one hot-search tag. i indexes the words in rmSearchBean.
 */
class RingFragmentRmssListClick(
    private val outer: RingFragment,
    private val rmSearchBean: RmSearchBean,
    private val i: Int
) :
    (TextView) -> Unit {
    override fun invoke(view: TextView) {
        outer.toHideSoft()
        outer.searchContent = rmSearchBean.data!![i]
        // `searchFrom` goes back to 0, so the new search starts at the first page.
        outer.searchFrom = 0
        outer.requireView().findViewById<EditText>(R.id.ring_r).setText(Editable.Factory.getInstance().newEditable(rmSearchBean.data!![i]))
        outer.searchHiUtils!!.insertHistory(rmSearchBean.data!![i])
        val historyList = outer.searchHiUtils!!.getHistoryList()
        // The history container stays hidden while history is empty. It is shown as soon as the
        // list has at least one entry.
        if (historyList.size<=0){
            outer.requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.GONE
        }else{
            outer.requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.VISIBLE
            // The list from `getHistoryList` is reversed before it is shown, so entries appear in
            // the opposite order to how it returns them.
            historyList.reverse()
            //设置数据
            outer.searchHistoryAdapter?.setNewInstance(historyList)
            outer.searchHistoryAdapter?.notifyDataSetChanged()
            outer.requireView().findViewById<RecyclerView>(R.id.re_ring_ssls).adapter = outer.searchHistoryAdapter
        }
        outer.status = "flow"
        //点击搜索停止播放
        if (outer.isPlaying()) {
            outer.pause()
        }
        outer.toRefreshSearchData()
    }

}
