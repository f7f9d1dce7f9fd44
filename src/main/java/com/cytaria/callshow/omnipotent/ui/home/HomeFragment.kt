/*
 * Builds a screen that first fetches a list of video categories and then pages through videos of
 * the selected category in a two-column grid. getData loads the categories, selects the first one
 * and starts getDataList, which requests one page at a time for the current subId and page index
 * `from`. Pull-to-refresh, load-more and category taps all route through toRefreshGetData, which
 * checks connectivity and then calls getDataList. The two jobs are held so that a newer list
 * request can cancel an older one and so that onDestroyView can stop both.
 */
package com.cytaria.callshow.omnipotent.ui.home

import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytaria.callshow.omnipotent.adapter.VideoListAdapter
import com.cytaria.callshow.omnipotent.adapter.VideoSubAdapter
import com.cytaria.callshow.omnipotent.callshow.VideoListActivity
import com.cytaria.callshow.omnipotent.model.MessageWrap
import com.cytaria.callshow.omnipotent.model.VideoListBean
import com.cytaria.callshow.omnipotent.model.VideoSubBean
import com.cytaria.callshow.omnipotent.net.CommonRetrofitClient
import com.cytaria.callshow.omnipotent.ui.base.BaseFragment
import com.cytaria.callshow.omnipotent.util.LogUtils
import com.cytaria.callshow.omnipotent.util.RxUtils
import com.cytaria.callshow.omnipotent.util.StatusBarUtil
import com.cytaria.callshow.omnipotent.util.isInternetAvailable
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import java.util.UUID
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException
import kotlinx.android.synthetic.main.home_fragment.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment:BaseFragment() {

    /**
     * Category id sent with every list request; getDataList reads it with !!, so getData must have
     * set it first.
     */
    private var subId:String? = null

    private var launch1: Job? = null
    /**
     * Cancelled and replaced by each getDataList call, so at most one list request runs at a time.
     */
    private var launch2: Job? = null

    /**
     * Zero-based page index sent as "px": 0 on refresh or a category change, raised by one on each
     * load-more.
     */
    private var from = 0
    var videoSubAdapter:VideoSubAdapter? = null
    var videoSub = mutableListOf<VideoSubBean.DataDTO.ColsDTO>()

    var videoListAdapter:VideoListAdapter? = null
    /**
     * Backs the grid adapter; a first page replaces it and later pages are appended to it.
     */
    var videoList = mutableListOf<VideoListBean.DataDTO>()


    override fun setLayoutResId(): Int {
        return 2131427400
    }

    override fun initView() {
        // Paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this)
        StatusBarUtil.setPaddingSmart(requireActivity(),rl_home_top)
        StatusBarUtil.darkMode(requireActivity(),true)

        rcv_sub.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL,false)
        videoSubAdapter = VideoSubAdapter()
        rcv_sub.adapter = videoSubAdapter

        rcv_video.layoutManager = GridLayoutManager(requireContext(), 2,RecyclerView.VERTICAL,false)
        videoListAdapter = VideoListAdapter()
        rcv_video.adapter = videoListAdapter

        // Passes true so that, if the device is still offline, the retry also shows a toast.
        RxUtils.doubleClick(tv_try_again,object : RxUtils.OnEvent{
            override fun onEventClick() {
                toGetData(true)
            }
        })

        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Refresh always reloads the first page, as 0 in "px".
                from = 0
                toRefreshGetData()
            }
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                from ++
                toRefreshGetData()
            }
        })
    }

    private fun getData(){
        launch1 = CoroutineScope(Dispatchers.Main).launch {
            try {
                val map = HashMap<String,Any>()
                map["a"] = "YOUR_APP_KEY"
                map["id"] = "318633"
                map["px"] = 0
                map["ps"] = 20
                map["tc"] = UUID.randomUUID().toString().replace("-", "")
                val videoSubDTO = CommonRetrofitClient(2).service.getVideoSub(map)
                if (videoSubDTO.data?.cols != null) {
                    // the category 318629 is not shown itself; its sub-categories are appended after the others
                    val allList = videoSubDTO.data?.cols!!.filter {
                        it.id != "318629"
                    }
                    val manList = videoSubDTO.data?.cols!!.filter {
                        it.id == "318629"
                    }
                    // If no column carries that id, indexing here throws; the catch below then
                    // leaves the screen as it was unless the error is a timeout or handshake
                    // failure.
                    var addList = manList[0].cols as List<VideoSubBean.DataDTO.ColsDTO>
                    // getData runs again on retry, so the list is refilled, not appended to
                    videoSub.clear()
                    videoSub.addAll(allList)
                    addList.forEach {
                        if(it.name == "美女"){
                            addList = addList + it
                        }
                    }
                    videoSub.addAll(addList)
                    // The first category is preselected. An empty list throws here and is
                    // swallowed by the same catch.
                    videoSub[0].selected = true
                    subId = videoSub[0].id

                    LogUtils.d("subid "+videoSub[0].id)
                    videoSubAdapter?.setNewInstance(videoSub)
                    getDataList()
                    // On a tap, only the tapped category is marked selected and its list restarts
                    // at page 0; finishLoadMore stops any load-more spinner still running.
                    videoSubAdapter?.setOnItemClickListener { adapter, view, position ->
                        subId = videoSub[position].id
                        videoSub.forEach {
                            it.selected = it.id == subId
                        }
                        LogUtils.d("subid click "+ subId)
                        from = 0
                        refreshLayout?.finishLoadMore()
                        toRefreshGetData()
                        videoSubAdapter?.notifyDataSetChanged()
                    }
                }
            } catch (e: Exception) {
                // Only timeouts and TLS handshake failures switch to the no-network panel; any
                // other error leaves the current view unchanged.
                if (e is SocketTimeoutException || e is SSLHandshakeException) {
                    refreshLayout?.visibility = View.GONE
                    ll_no_network.visibility = View.VISIBLE
                }
            }
        }
    }

    fun getDataList(){
        // A request still running for another category or page is cancelled, so its late answer
        // can't replace this one's.
        launch2?.cancel()
        launch2 = CoroutineScope(Dispatchers.Main).launch {
            try {
                val map = HashMap<String,Any>()
                map["a"] = "YOUR_APP_KEY"
                map["id"] = subId!!
                map["px"] = from
                map["ps"] = 10
                map["tc"] = UUID.randomUUID().toString().replace("-", "")
                val videoListDTO = CommonRetrofitClient(2).service.getVideoList(map)
                // This closes the indicator that started the request: the refresh one for page 0
                // and the load-more one otherwise.
                if(from == 0){
                    refreshLayout?.finishRefresh()
                }else{
                    refreshLayout?.finishLoadMore()
                }
                if (videoListDTO.data == null) {
                    return@launch
                }
                // Pages hold up to 10 items, so a short page is the last one. For example, 7 items
                // disables load-more, and 10 items keeps it on.
                if(videoListDTO.data!!.size < 10){
                    refreshLayout?.setEnableLoadMore(false)
                }else{
                    refreshLayout?.setEnableLoadMore(true)
                }
                if(from == 0){
                    // The response list itself becomes videoList, so the appends on later pages go
                    // into the same object the adapter was given.
                    videoList = videoListDTO.data as MutableList<VideoListBean.DataDTO>
                    videoListAdapter?.setNewInstance(videoList)
                    rcv_video.scrollToPosition(0)
                }else{
                    videoList.addAll(videoListDTO.data as MutableList<VideoListBean.DataDTO>)
                    videoListAdapter?.setList(videoList)
                }

                // Reassigned after every page, so a tap passes the list, subId and page index as
                // they are at that moment.
                videoListAdapter!!.setOnItemClickListener { adapter, view, position ->
                    VideoListActivity.launch(activity!!,videoList,position,subId,from)
                }
            } catch (e: Exception) {
                if(from == 0){
                    refreshLayout?.finishRefresh()
                }else{
                    refreshLayout?.finishLoadMore()
                    // the page that failed is asked for again by the next load-more
                    from--
                }
                // As in getData, only these two exception types bring up the no-network panel.
                if (e is SocketTimeoutException || e is SSLHandshakeException) {
                    refreshLayout?.visibility = View.GONE
                    ll_no_network.visibility = View.VISIBLE
                }
            }
        }
    }


    /**
     * Defaults to false, so the first load from initData never shows the toast.
     */
    private fun toGetData(showToast: Boolean? = false){
        if(isInternetAvailable()){
            refreshLayout?.visibility = View.VISIBLE
            ll_no_network.visibility = View.GONE
            getData()
        }else{
            refreshLayout?.visibility = View.GONE
            ll_no_network.visibility = View.VISIBLE
            // The toast shows only for the retry button, which passes true.
            if(showToast!!){
                Toast.makeText(activity, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Unlike toGetData, this reloads only the video list, keeps the current categories and shows
     * no toast.
     */
    fun toRefreshGetData(){
        if(isInternetAvailable()){
            refreshLayout?.visibility = View.VISIBLE
            ll_no_network.visibility = View.GONE
            getDataList()
        }else{
            refreshLayout?.visibility = View.GONE
            ll_no_network.visibility = View.VISIBLE
        }
    }

    override fun initData() {
        toGetData()
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        // Cancelling both jobs here stops them from touching views after the view is gone.
        launch1?.cancel()
        launch2?.cancel()
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageWrap) {
        // Other messages are ignored. This one redraws the visible rows without fetching anything.
        if (event.message == "setCallPhone") {
            LogUtils.d("update list "+event.message)
            videoListAdapter?.notifyDataSetChanged()
        }
    }

}
