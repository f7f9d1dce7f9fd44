/*
 * Shows ring audio items in column lists, runs paged searches with a saved search history,
 * previews audio through one MediaPlayer, and sets the chosen item as the default ringtone once
 * system-settings write access is granted. Each mode switches which panels are visible (yc1 main,
 * yc2 search, yc3 history, refreshLayout2 results, ll_no_network). The status field records which
 * request the retry button repeats, and from and searchFrom are page indexes. The player exists
 * only between initView and onDestroyView, and type with mPosition or mSearchPosition tells
 * onCompletion which list item to mark as stopped. Network loads are coroutines on the main
 * dispatcher that call block methods of the same class.
 */
package com.cytaria.callshow.omnipotent.ui.ring

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.common.library.base.ext.doubleClick
import com.common.library.base.util.DownloadVideoHelper
import com.cytaria.callshow.omnipotent.R
import com.cytaria.callshow.omnipotent.adapter.ColumnListAdapter
import com.cytaria.callshow.omnipotent.adapter.ColumnSubAdapter
import com.cytaria.callshow.omnipotent.adapter.SearchAdapter
import com.cytaria.callshow.omnipotent.adapter.SearchHistoryAdapter
import com.cytaria.callshow.omnipotent.dialog.PermissionWarningDialog
import com.cytaria.callshow.omnipotent.dialog.SettingCallshowDialog
import com.cytaria.callshow.omnipotent.model.ColumnListBean
import com.cytaria.callshow.omnipotent.model.ColumnSutBean
import com.cytaria.callshow.omnipotent.ui.base.BaseFragment
import com.cytaria.callshow.omnipotent.util.LogUtils
import com.cytaria.callshow.omnipotent.util.MmkvUtil
import com.cytaria.callshow.omnipotent.util.RxUtils
import com.cytaria.callshow.omnipotent.util.SearchHiUtils
import com.cytaria.callshow.omnipotent.util.StatusBarUtil
import com.cytaria.callshow.omnipotent.util.isInternetAvailable
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.MobclickAgent
import java.io.IOException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RingFragment : BaseFragment(), MediaPlayer.OnCompletionListener {

    /**
     * The single preview player. It is null before initView and after onDestroyView, so every use
     * goes through ?. and does nothing in those windows.
     */
    private var mMideaPlayer: MediaPlayer? = null
    /**
     * True from prepareAsync in play until the prepared listener fires. pause() checks it because
     * MediaPlayer does not accept pause() while it is still preparing.
     */
    private var isPreparing: Boolean = false
    /**
     * Selects the list that onCompletion updates: 0 is columnList at mPosition, 1 is searchList at
     * mSearchPosition. toCancelSearch resets search items only when it is 1.
     */
    var type: Int = 0
    var searchHiUtils: SearchHiUtils? = null
    /**
     * The query that search requests use. It is set trimmed from the search key, set from a tapped
     * history entry, and reset to "" whenever the box becomes empty.
     */
    var searchContent: String? = null
    var searchHistoryAdapter: SearchHistoryAdapter? = null
    /**
     * Page index of search results. Refresh and every new query set it to 0, and load-more adds 1.
     */
    var searchFrom: Int = 0
    /**
     * Page index of the main list. Pull-to-refresh sets it to 0 and load-more adds 1, so refresh,
     * load-more, load-more ends at 2.
     */
    var from: Int = 0
    var cloumnSub: MutableList<ColumnSutBean.Data.Col>? = null
    /**
     * The item acted on by download, ring setting and the saved ring path. Its audiourl may be
     * null if no item has been chosen.
     */
    var mAudioBean: ColumnListBean.Data? = null
    /**
     * Both positions start at -1. onCompletion indexes its list with them, so each must hold a
     * valid index whenever that list's item can be playing.
     */
    var mPosition = -1
    var mSearchPosition = -1

    /**
     * The retry button maps "search", "flow", "history" and "editText" to the search request and
     * "ring" to the main load. Any other value makes retry do nothing.
     */
    var status = "ring"
    var columnSubAdapter: ColumnSubAdapter? = null
    var columnListAdapter: ColumnListAdapter? = null
    var searchAdapter: SearchAdapter? = null
    var subId: String? = null
    var searchList = mutableListOf<ColumnListBean.Data>()
    var columnList = mutableListOf<ColumnListBean.Data>()
    /**
     * Handles of the four loading coroutines. Only launch2 is cancelled before it is relaunched.
     */
    private var launch1: Job? = null
    private var launch2: Job? = null
    private var launch3: Job? = null
    private var launch4: Job? = null

    /**
     * play registers this listener. It clears the preparing flag before starting, so pause() works
     * as soon as playback begins.
     */
    private val mPreparedListener = MediaPlayer.OnPreparedListener { mp ->
        isPreparing = false
        mMideaPlayer?.start()
    }


    /**
     * Storage permissions gate the download of mAudioBean's audio. The result arrives
     * asynchronously, so mAudioBean is read when the grant comes back, not when this is called.
     */
    @SuppressLint("CheckResult")
    fun checkAndRequestPermission() {
        val rxPermissions = RxPermissions(this)
        // requestEach emits once per permission; the results are gathered so the download or the
        // warning dialog runs once for the pair.
        rxPermissions.requestEach(
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE
        )
            .toList()
            .subscribe { permissions ->
                if (permissions.all { it.granted }) {
                    downloadVideo()
                } else {
                    // activity!! throws if the fragment is no longer attached when the permission
                    // result arrives.
                    PermissionWarningDialog(activity!!).show()
                }
            }
    }

    /**
     * The callback is built on this fragment, so the download result is reported back here.
     */
    private fun downloadVideo() {
        //下载
        DownloadVideoHelper.download(
            mAudioBean?.audiourl,
            DownloadVideoCallback(this)
        )
    }

    /**
     * Each call opens a new main-thread scope that is never cancelled here, so repeated loads can
     * run side by side.
     */
    private fun getData() {
        launch1 = CoroutineScope(Dispatchers.Main).launch {
            getDataBlock()
        }
    }

    private fun getDataList() {
        // A request still running for another column or page is cancelled, so its late answer
        // can't replace this one's.
        launch2?.cancel()
        launch2 = CoroutineScope(Dispatchers.Main).launch {
            getDataListBlock()
        }
    }

    /**
     * Started together with getData by toGetData, so both main-page requests run at the same time.
     */
    private fun getRmssList() {
        launch4 = CoroutineScope(Dispatchers.Main).launch {
            getRmssListBlock()
        }
    }

    /**
     * Started by toRefreshSearchData, which has already shown the results panel and hidden the
     * empty-result text.
     */
    private fun getSearchList() {
        launch3 = CoroutineScope(Dispatchers.Main).launch {
            getSearchListBlock()
        }
    }

    /**
     * False when there is no player, so callers can test it before and after the player's
     * lifetime.
     */
    fun isPlaying(): Boolean {
        mMideaPlayer?.let {
            if (it.isPlaying) {
                return true
            }
        }
        return false
    }

    /**
     * 是否有未完成的播放资源的准备任务
     *
     * @return boolean
     */
    private fun isPreparing(): Boolean {
        return mMideaPlayer != null && isPreparing
    }


    /**
     * Pausing is skipped while preparing and while idle, so pause() is harmless to call in any
     * state the player is in.
     */
    fun pause() {
        if (isPreparing()) return
        if (!isPlaying()) return
        mMideaPlayer?.pause()
    }

    /**
     * reset() returns the player to idle, so a new source can be set whether the previous clip was
     * playing, paused or finished. prepareAsync returns at once and the prepared listener starts
     * playback later.
     */
    fun play(url: String) {
        try {
            // With no player (before initView or after onDestroyView), each call here is skipped
            // and nothing plays.
            mMideaPlayer?.reset()
            mMideaPlayer?.setDataSource(url)
            mMideaPlayer?.prepareAsync()
            isPreparing = true
            mMideaPlayer?.setOnPreparedListener(mPreparedListener)
            mMideaPlayer?.setOnCompletionListener(this)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Runs a search for a history entry. It fills the box, makes it the query on page 0,
     * re-inserts it into history, reloads the history list newest first, pauses playback and
     * requests results with status "history".
     */
    private fun ssls(searchText: String) {
        requireView().findViewById<EditText>(R.id.ring_r)
            .setText(Editable.Factory.getInstance().newEditable(searchText))
        searchContent = searchText
        searchFrom = 0
        searchHiUtils!!.insertHistory(searchText)//插入数据
        val historyList = searchHiUtils!!.getHistoryList()
        // Reversed for display, the same order initView shows with asReversed, so adapter
        // positions match the reversed list the item click builds.
        historyList.reverse()//反向给数据
        searchHistoryAdapter?.setNewInstance(historyList.toMutableList())
        searchHistoryAdapter?.notifyDataSetChanged()
        status = "history"
        if (isPlaying()) {
            pause()
        }
        toRefreshSearchData()
    }

    /**
     * Returns to the main panel. Clearing the box fires the text watcher, which resets searchFrom
     * to 0 and searchContent to "".
     */
    private fun toCancelSearch() {
        requireView().findViewById<LinearLayout>(R.id.yc1).visibility = View.VISIBLE//播放界面
        requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.GONE//搜索布局
        requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.GONE//历史
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.visibility = View.GONE
        requireView().findViewById<EditText>(R.id.ring_r).setText("")
        toHideSoft()
        // Search-item play flags are cleared only when a search item was playing (type 1) and is
        // still playing.
        if (type == 1) {
            if (isPlaying()) {
                pause()
                for (item in searchList) {
                    item.isPlaying = false
                }
                searchAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Only timeouts and TLS handshake failures switch to the no-network panel. Every other
     * exception leaves the views unchanged.
     */
    fun toException(e: Exception) {
        if (e is SocketTimeoutException || e is SSLHandshakeException) {
            requireView().findViewById<LinearLayout>(R.id.yc1).visibility = View.GONE//播放界面
            requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.GONE//搜索布局
            requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.GONE//历史
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
        }
    }

    /**
     * Connected, it shows the main panel and starts both main-page loads. Offline, it shows the
     * no-network panel and toasts only when isToast is true: retry passes true, initData passes
     * false.
     */
    private fun toGetData(isToast: Boolean = false) {
        if (isInternetAvailable()) {
            requireView().findViewById<LinearLayout>(R.id.yc1).visibility = View.VISIBLE//播放界面
            requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.GONE//搜索布局
            requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.GONE//历史
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            getData()
            getRmssList()
        } else {
            requireView().findViewById<LinearLayout>(R.id.yc1).visibility = View.GONE//播放界面
            requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.GONE//搜索布局
            requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.GONE//历史
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            if (isToast) {
                Toast.makeText(activity, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }
    }


    /**
     * Uses the decor view's window token, so the keyboard is hidden whichever view has focus.
     */
    fun toHideSoft() {
        val view = activity!!.window.peekDecorView()
        val inputmanger: InputMethodManager =
            activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputmanger.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Same panel handling as toGetData, but it reloads only the column list for the current page
     * in from. Both pull-to-refresh and load-more call it.
     */
    fun toRefreshGetData(isToast: Boolean = false) {
        if (isInternetAvailable()) {
            requireView().findViewById<LinearLayout>(R.id.yc1).visibility = View.VISIBLE//播放界面
            requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.GONE//搜索布局
            requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.GONE//历史
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            getDataList()
        } else {
            requireView().findViewById<LinearLayout>(R.id.yc1).visibility = View.GONE//播放界面
            requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.GONE//搜索布局
            requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.GONE//历史
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            if (isToast) {
                Toast.makeText(activity, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }

        }
    }

    /**
     * The results list is made visible and the empty-result text hidden before the request, so
     * stale state from an earlier search does not show.
     */
    fun toRefreshSearchData(isToast: Boolean = false) {
        if (isInternetAvailable()) {
            requireView().findViewById<LinearLayout>(R.id.yc1).visibility = View.GONE//播放界面
            requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.VISIBLE//搜索布局
            requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.GONE//历史
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.re_ring_sslb).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.wss).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            getSearchList()
        } else {
            requireView().findViewById<LinearLayout>(R.id.yc1).visibility = View.GONE//播放界面
            requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.GONE//搜索布局
            requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.GONE//历史
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE

            if (isToast) {
                Toast.makeText(activity, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * The same code is matched in onActivityResult to resume ring setting after the settings
     * screen.
     */
    private val REQUEST_CODE_GENERAL_SET_RING = 105
    /**
     * When write access is missing, it opens this app's write-settings page, and onActivityResult
     * continues the flow.
     */
    private fun toRequestRing() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断是否拥有系统设置权限
            if (Settings.System.canWrite(activity!!)) {
                toSetRing()
            } else {
                //申请系统设置权限
                val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                intent.data = Uri.parse("package:" + activity!!.packageName)
                startActivityForResult(intent, REQUEST_CODE_GENERAL_SET_RING)
            }
        }
    }


    fun toRing() {
        toRequestRing()
    }

    /**
     * 选择设置来电铃声
     */
    private fun toSetRing() {
        // Passes the current item's url, title and singer to RingSetUtil. Only success is handled
        // here, by showing the confirmation dialog.
        RingSetUtil.setDefaultRing(activity, mAudioBean?.audiourl, mAudioBean?.title, mAudioBean?.singer,
            object : RingSetUtil.Listener {
                override fun onSuccess() {
                    toSetSuccessDialog()
                }
            })
    }

    /**
     * 设置来电铃声成功提示
     */

    private fun toSetSuccessDialog() {
        val dialog = SettingCallshowDialog(activity!!)
        dialog.setSureListener(object : SettingCallshowDialog.Linstener {
            override fun onClick() {
                // The downloaded file path for the item's url is stored under "CallShowRing" only
                // when the user confirms the dialog, not when the ring is set.
                MmkvUtil.set("CallShowRing", DownloadVideoHelper.getFilePath(mAudioBean?.audiourl))
            }
        })
        dialog.show()
    }


    /**
     * 没有设置系统权限
     */

    private fun toShowPermissionFail() {

        // Uses 1 as the second argument and an empty confirm action, so confirming only closes the
        // notice.
        val dialog = SettingCallshowDialog(activity!!, 1)
        dialog.setSureListener(object : SettingCallshowDialog.Linstener {
            override fun onClick() {
            }
        })
        dialog.show()
    }


    /**
     * Runs without a toast, so a first load while offline shows only the no-network panel.
     */
    override fun initData() {
        //获取数据
        toGetData()
    }


    override fun initView() {
        // The player is created first, so play and pause work for any listener set up below.
        mMideaPlayer = MediaPlayer()
        requireView().findViewById<RecyclerView>(R.id.rcv_sub_ring).layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        columnSubAdapter = ColumnSubAdapter()
        requireView().findViewById<RecyclerView>(R.id.rcv_sub_ring).adapter = columnSubAdapter

        requireView().findViewById<RecyclerView>(R.id.rcv_video_ring).layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        columnListAdapter = ColumnListAdapter()
        requireView().findViewById<RecyclerView>(R.id.rcv_video_ring).adapter = columnListAdapter
        //搜索结果
        requireView().findViewById<RecyclerView>(R.id.re_ring_sslb)?.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        searchAdapter = SearchAdapter()
        requireView().findViewById<RecyclerView>(R.id.re_ring_sslb)?.adapter = searchAdapter
        //重试

        RxUtils.doubleClick(requireView().findViewById<TextView>(R.id.tv_try_again), object : RxUtils.OnEvent {
            override fun onEventClick() {
                when (status) {
                    "search", "flow", "history", "editText" -> {

                        toRefreshSearchData(true)
                    }
                    "ring" -> {

                        toGetData(true)
                    }
                }
            }
        })


        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Refresh restarts paging at 0 and stops the preview, while load-more below keeps
                // it playing.
                from = 0
                status = "ring"
                if (isPlaying()) {
                    pause()
                }
                toRefreshGetData()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {

                from ++
                status = "ring"
                toRefreshGetData()
            }
        })

        // Mirrors the main list's paging but on searchFrom, and it sets status so retry repeats
        // the search.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                searchFrom = 0
                status = "search"
                if (isPlaying()) {
                    pause()
                }
                toRefreshSearchData()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                searchFrom++
                status = "search"
                toRefreshSearchData()
            }
        })

        // Opens the search panel with history, hiding the results list until a query is run.
        RxUtils.doubleClick(requireView().findViewById<TextView>(R.id.rr_ring), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(activity, "ss")
                requireView().findViewById<LinearLayout>(R.id.yc1).visibility = View.GONE//播放界面
                requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.VISIBLE//搜索布局
                requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.VISIBLE//历史
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.visibility = View.GONE


            }
        })



        RxUtils.doubleClick(requireView().findViewById<TextView>(R.id.tv_cancel), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(activity, "qx")
                // Resetting status makes a later retry reload the main page instead of the search.
                status = "ring"
                toCancelSearch()
            }
        })


        StatusBarUtil.setPaddingSmart(requireActivity(),requireView().findViewById<RelativeLayout>(R.id.rl_ring))
        StatusBarUtil.setPaddingSmart(requireActivity(),requireView().findViewById<RelativeLayout>(R.id.rl_ring_t))

        searchHiUtils = SearchHiUtils()

        searchHistoryAdapter=SearchHistoryAdapter()
        // deleteHistoryList returns the remaining entries. ll_no_search_history is shown only
        // while history is non-empty, and the adapter is reloaded only in that case.
        searchHistoryAdapter!!.setDeleteListener(object : SearchHistoryAdapter.Linstener{
            override fun onClick(name: String) {

                LogUtils.e("delete name $name")

                val historyList = searchHiUtils!!.deleteHistoryList(name)

                if(historyList.size<=0){
                    requireView() .findViewById<LinearLayout>(R.id.ll_no_search_history).visibility=View.GONE
                }else{
                    requireView() .findViewById<LinearLayout>(R.id.ll_no_search_history).visibility=View.VISIBLE
                    searchHistoryAdapter?.setNewInstance(historyList.toMutableList())
                    searchHistoryAdapter?.notifyDataSetChanged()
                }
            }

        })
        //搜索历史
        try {
            requireView().findViewById<RecyclerView>(R.id.re_ring_ssls)?.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            val historyList = searchHiUtils!!.getHistoryList()
            if(historyList.size<=0){
                requireView() .findViewById<LinearLayout>(R.id.ll_no_search_history).visibility=View.GONE
            }else{
                requireView() .findViewById<LinearLayout>(R.id.ll_no_search_history).visibility=View.VISIBLE
            }

            requireView().findViewById<RecyclerView>(R.id.re_ring_ssls)?.adapter = searchHistoryAdapter
            // asReversed is a reversed view of the stored list, and toMutableList gives the
            // adapter its own copy.
            searchHistoryAdapter?.setNewInstance(historyList.asReversed().toMutableList())
            // History is re-read and reversed so positions match the display. Stored [a, b, c] is
            // shown as c, b, a, so tapping position 0 searches "c".
            searchHistoryAdapter?.setOnItemClickListener { adapter, view, position ->
                val historyList = searchHiUtils!!.getHistoryList()
                historyList.reverse()
                val s = historyList[position]
                ssls(s)
            }
        }catch (e:Exception){

        }



        // After clearing, the list read back is normally empty, so the history block is hidden.
        requireView().findViewById<LinearLayout>(R.id.ll_ring_qkls).doubleClick {

            //清空历史记录
            searchHiUtils!!.clearHistory()
            val historyList = searchHiUtils!!.getHistoryList()
            if(historyList.size<=0){
                requireView() .findViewById<LinearLayout>(R.id.ll_no_search_history).visibility=View.GONE
            }else{
                requireView() .findViewById<LinearLayout>(R.id.ll_no_search_history).visibility=View.VISIBLE
                searchHistoryAdapter?.setNewInstance(historyList.toMutableList())
                searchHistoryAdapter?.notifyDataSetChanged()
            }
        }

        requireView().findViewById<EditText>(R.id.ring_r).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // Reads the EditText itself rather than the callback's argument. An empty box only
                // resets the query and page, and it starts no request.
                val s = requireView().findViewById<EditText>(R.id.ring_r).text
                if (s.isEmpty()) {
                    searchFrom = 0
                    searchContent = ""


                }


            }

            override fun afterTextChanged(s: Editable?) {


            }
        })


        //设置输入框监听事件
        requireView().findViewById<EditText>(R.id.ring_r).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            // Only the search key is handled; every other action returns false so the default
            // handling still applies.
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    val s = requireView().findViewById<EditText>(R.id.ring_r).text
                    if (s.isNotEmpty()) {
                        toHideSoft()
                        // Trimming can leave an empty query. For "  ", searchContent becomes "",
                        // no history or request follows, and the action is still consumed.
                        searchContent = requireView().findViewById<EditText>(R.id.ring_r).text.toString().trim()
                        searchFrom = 0
                        requireView().findViewById<EditText>(R.id.ring_r).setSelection(requireView().findViewById<EditText>(R.id.ring_r).text.length)

                        if (!TextUtils.isEmpty(searchContent)) {

                            searchHiUtils!!.insertHistory(searchContent!!)
                            val historyList = searchHiUtils!!.getHistoryList()
                            if(historyList.size<=0){
                                requireView() .findViewById<LinearLayout>(R.id.ll_no_search_history).visibility=View.GONE
                            }else{
                                requireView() .findViewById<LinearLayout>(R.id.ll_no_search_history).visibility=View.VISIBLE
                                historyList.reverse()
                                searchHistoryAdapter?.setNewInstance(historyList.toMutableList())
                                searchHistoryAdapter?.notifyDataSetChanged()
                                // The adapter is set again so the history list shows even if the
                                // earlier binding in the try block did not complete.
                                requireView().findViewById<RecyclerView>(R.id.re_ring_ssls)?.adapter = searchHistoryAdapter

                            }

                            // Marks the search mode so retry repeats this query.
                            status = "editText"
                            if (isPlaying()) {
                                pause()
                            }

                            toRefreshSearchData()
                        }

                        return true
                    } else {
                        // An empty box toasts and falls through to return false.
                        Toast.makeText(activity!!, "搜索内容不能为空！", Toast.LENGTH_SHORT).show()
                    }
                }
                return false
            }
        })
    }

    override fun setLayoutResId(): Int = 2131427403

    /**
     * resultCode is ignored. Write access is checked again directly, so both granting and denying
     * on the settings screen are handled.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_GENERAL_SET_RING) {
            if (Settings.System.canWrite(activity!!)) {
                toSetRing()
            } else {
                toShowPermissionFail()
            }
        }
    }

    /**
     * Also called by hand from onPause and onHiddenChanged after pausing, to clear the item's play
     * flag. With any type other than 0 or 1, nothing is updated.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        LogUtils.e("MediaPlayer onCompletion")

        when (type) {
            0 -> {
                columnList[mPosition].isPlaying = false
                columnListAdapter?.notifyDataSetChanged()
            }
            1 -> {
                searchList[mSearchPosition].isPlaying = false
                searchAdapter?.notifyDataSetChanged()
            }
        }
    }


    /**
     * The player made for this view is released, whether it was playing, idle or still preparing.
     */
    override fun onDestroyView() {
        if (isPlaying()) {
            pause()
        }
        // Released after pausing and then nulled, so later isPlaying, pause and play calls become
        // no-ops.
        mMideaPlayer?.release()
        mMideaPlayer = null
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtils.e("ringFragment onHiddenChanged $hidden")
        // Only hiding acts: it stops the preview, clears the item flag and leaves search mode.
        // Showing the fragment again does nothing here.
        if (hidden) {
            if (isPlaying()) {
                pause()
                onCompletion(mMideaPlayer)
            }
            toCancelSearch()
        }

    }

    override fun onPause() {
        super.onPause()
        LogUtils.e("ringFragment onPause")

        // Stops the preview and clears its item's flag but keeps the current panel, unlike
        // onHiddenChanged.
        if (isPlaying()) {
            pause()
            onCompletion(mMideaPlayer)
        }
    }

}
