package com.cytaria.callshow.omnipotent.util

import com.cytaria.callshow.omnipotent.model.VideoListBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The videos set as call show, oldest first, kept in MMKV; setting one again moves it to the
 * newest end.
 */
object ShowResultUtils {
    private const val KEY = "call_show_history"

    fun getHistoryList(): MutableList<VideoListBean.DataDTO> {
        val json = MmkvUtil.getString(KEY)
        if (json.isEmpty()) return ArrayList()
        return Gson().fromJson(json, object : TypeToken<ArrayList<VideoListBean.DataDTO>>() {}.type)
    }

    fun insertHistory(bean: VideoListBean.DataDTO) {
        val list = getHistoryList()
        // Matched by id, so an updated bean replaces the old entry.
        list.removeAll { it.id == bean.id }
        // Stored unselected, so a list read back shows no entry selected.
        bean.setSelected(false)
        list.add(bean)
        save(list)
    }

    fun findHistoryById(id: String?): VideoListBean.DataDTO? = getHistoryList().firstOrNull { it.id == id }

    /**
     * The id of the entry whose downloaded file is at path.
     */
    fun findIdByUrl(path: String?): String? = getHistoryList().firstOrNull { getLocalVideoPath(it.url) == path }?.id

    fun deleteHistory(bean: VideoListBean.DataDTO) {
        val list = getHistoryList()
        list.removeAll { it.id == bean.id }
        save(list)
    }

    fun clearHistory() = save(ArrayList())

    private fun save(list: List<VideoListBean.DataDTO>) = MmkvUtil.set(KEY, Gson().toJson(list))
}
