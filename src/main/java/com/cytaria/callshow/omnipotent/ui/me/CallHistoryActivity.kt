/*
 * Shows the stored call-show history in a two-column grid and lets the user select entries and
 * delete them. The edit button has two roles, tracked by canEdit: the first tap puts the adapter
 * into selection mode, and later taps open a confirm dialog that deletes every selected entry.
 * Each reload runs init and dealData, which rebuild mHistoryList from ShowResultUtils. When a
 * deleted entry matches the video stored under "CallPhoneVideo", that key is cleared and a
 * "setCallPhone" event is posted, which this activity also receives to refresh its adapter. The
 * EventBus registration made in initView is undone in onDestroy.
 */
package com.cytaria.callshow.omnipotent.ui.me

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cytaria.callshow.omnipotent.R
import com.cytaria.callshow.omnipotent.adapter.HistoryAdapter
import com.cytaria.callshow.omnipotent.callshow.VideoListActivity
import com.cytaria.callshow.omnipotent.dialog.ClearHistoryDialog
import com.cytaria.callshow.omnipotent.model.MessageWrap
import com.cytaria.callshow.omnipotent.model.VideoListBean
import com.cytaria.callshow.omnipotent.ui.base.BaseActivity
import com.cytaria.callshow.omnipotent.util.LogUtils
import com.cytaria.callshow.omnipotent.util.MmkvUtil
import com.cytaria.callshow.omnipotent.util.ShowResultUtils
import com.cytaria.callshow.omnipotent.util.StatusBarUtil

import java.util.Collections

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CallHistoryActivity : BaseActivity() {
    /**
     * Created on the first non-empty load and kept afterwards, so later loads only notify it.
     */
    var adapter: HistoryAdapter? = null
    /**
     * Starts true; the first edit tap sets it false, and nothing in this class sets it back.
     */
    private var canEdit = true
    /**
     * Backing list shared with the adapter, cleared and refilled in place so the adapter keeps
     * seeing the same list object.
     */
    var mHistoryList = ArrayList<VideoListBean.DataDTO>()

    override fun initData() {
        init()
    }

    override fun initView(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        StatusBarUtil.setPaddingSmart(
            this,
            findViewById<RelativeLayout>(R.id.rl_call_history_top)
        )
        StatusBarUtil.darkMode(this, true) // set dark icons for status bar
        findViewById<RecyclerView>(R.id.rcv_call_history).layoutManager = GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_edit).setOnClickListener {
            // The first tap enters selection mode; every tap after that asks to delete.
            if (canEdit) {
                canEdit = false
                getEdit()
            } else {
                getDelete()
            }
        }
    }

    private fun init() {
        // The edit button is hidden whenever no history is stored, including after the last entry
        // is deleted.
        if (ShowResultUtils.getHistoryList().size <= 0) {
            findViewById<TextView>(R.id.tv_edit).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_edit).visibility = View.VISIBLE
        }
        dealData()
    }

    private fun dealData() {
        // Cleared first, so an empty store leaves nothing from an earlier load.
        mHistoryList.clear()
        val mList = ShowResultUtils.getHistoryList()
        if (mList.size > 0) {
            // Reverses the fetched list, so the last stored entry is shown first.
            Collections.reverse(mList)
            mHistoryList.addAll(mList)
            if (adapter == null) {
                adapter = HistoryAdapter(this, mHistoryList)
                findViewById<RecyclerView>(R.id.rcv_call_history).adapter = adapter
            } else {
                adapter?.notifyDataSetChanged()
            }

            if (null != adapter) {
                // Listeners are attached again on every load, replacing the earlier ones.
                adapter?.setOnCheckBoxClickListener(object :
                    HistoryAdapter.OnCheckBoxClickListener {
                    @SuppressLint("SetTextI18n")
                    override fun onItemClick(id: String, mCheckBox: CheckBox?) {
                        //开始拼凑id
                        var historyIds = ""
                        Log.e("historyIds", "" + id)
                        // Becomes true if any item in the list is selected, whichever item was
                        // just clicked.
                        var isCheckedSelected = false
                        for (dto in mHistoryList) {
                            if (dto.isSelected()!!) {
                                isCheckedSelected = true
                                if (TextUtils.isEmpty(historyIds)) {
                                    historyIds = historyIds + id
                                    Log.e("historyIds111", historyIds)
                                } else {
                                    historyIds = "$historyIds,$id"
                                    Log.e("goodsIds222", historyIds)
                                }
                            }
                        }
                        // Delete stays enabled only while at least one item is selected; for
                        // example, unchecking the only selected item disables it.
                        findViewById<TextView>(R.id.tv_edit).isEnabled = isCheckedSelected
                    }
                })

                adapter?.setOnItemClickListener(object : HistoryAdapter.OnItemClickListener {
                    override fun onItemClick(view: View?, position: Int) {
                        // Opens the player with the whole displayed list and the tapped position,
                        // so the position matches the reversed order.
                        VideoListActivity.launch(
                            this@CallHistoryActivity,
                            mHistoryList,
                            position
                        )
                    }
                })
            }
        } else {
            // Empty history hides the grid and shows the empty placeholder instead.
            findViewById<RecyclerView>(R.id.rcv_call_history).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_no_video).visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageWrap) {
        // Only "setCallPhone" causes a redraw; any other message is ignored.
        if (event.message == "setCallPhone") {
            LogUtils.d("update list " + event.message)
            adapter?.notifyDataSetChanged()
        }
    }

    private fun deleteHistory() {
        // Builds a comma-terminated id string from the selected items; for example, selecting ids
        // 3 and 7 gives "3,7,".
        if (mHistoryList.size > 0) {
            var mHistoryIds = ""
            for (mListDto in mHistoryList) {
                if (mListDto.isSelected()!!) {
                    mHistoryIds = mHistoryIds + mListDto.id + ","
                }
            }
            toDelete(mHistoryIds)
        }
    }

    private fun toDelete(mHistoryIds: String) {
        if (!TextUtils.isEmpty(mHistoryIds)) {
            // The trailing comma leaves an empty last piece, so "3,7," splits into "3", "7" and
            // "", and the check below skips the empty one.
            val ids = mHistoryIds.split(",")
            for (id in ids) {
                if (!TextUtils.isEmpty(id)) {
                    findViewById<TextView>(R.id.tv_edit).isEnabled = false
                    // Deleting the entry that matches the stored CallPhoneVideo URL also clears
                    // that setting and posts the event.
                    if (id == ShowResultUtils.findIdByUrl(MmkvUtil.getString("CallPhoneVideo"))) {
                        MmkvUtil.set("CallPhoneVideo", "")
                        EventBus.getDefault().post(MessageWrap.getInstance("setCallPhone"))
                    }
                    ShowResultUtils.deleteHistory(
                        ShowResultUtils.findHistoryById(id)!!
                    )
                }
            }
            // Reloads the list and rechecks whether the edit button should still be shown.
            init()
        }
    }

    private fun getEdit() {
        // The button starts disabled in delete mode until the checkbox listener sees a selection.
        findViewById<TextView>(R.id.tv_edit).isEnabled = false
        findViewById<TextView>(R.id.tv_edit).text = "删除";

        // canEdit was already set false before this call, so the adapter receives false here.
        setCanEdit(canEdit)
        getNotifi()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun getNotifi() {
        if (null != adapter) {
            // Redraws every row so each one picks up the adapter's new mode.
            adapter?.notifyItemRangeChanged(0, mHistoryList.size)
        }
    }

    fun setCanEdit(canEdit: Boolean) {
        if (null != adapter) {
            adapter?.setCanEdit(canEdit)
        }
    }

    private fun getDelete() {
        // Deletion runs only from the dialog's sure callback.
        val mClearHistoryDialog = ClearHistoryDialog(this)
        mClearHistoryDialog.setOnSelectButtonListener(object  : ClearHistoryDialog.OnSelectButtonListener{
            override fun sure() {
                deleteHistory()
            }

        })
        mClearHistoryDialog.show()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_call_history
    }
}
