package com.cytaria.callshow.omnipotent.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The ring search words, oldest first, kept in MMKV; a repeated word moves to the newest end.
 */
class SearchHiUtils {
    private val key = "search_history"

    fun getHistoryList(): MutableList<String> {
        val json = MmkvUtil.getString(key)
        if (json.isEmpty()) return ArrayList()
        // Stored as a JSON array of strings.
        return Gson().fromJson(json, object : TypeToken<ArrayList<String>>() {}.type)
    }

    fun insertHistory(word: String) {
        val list = getHistoryList()
        // Removing before adding keeps each word once and moves it to the newest end.
        list.remove(word)
        list.add(word)
        save(list)
    }

    /**
     * Removes the word and returns what is left newest first, the order the history is shown in.
     */
    fun deleteHistoryList(word: String): MutableList<String> {
        val list = getHistoryList()
        list.remove(word)
        save(list)
        // asReversed returns a reversed view over list, not a copy.
        return list.asReversed()
    }

    fun clearHistory() = save(ArrayList())

    private fun save(list: List<String>) = MmkvUtil.set(key, Gson().toJson(list))
}
