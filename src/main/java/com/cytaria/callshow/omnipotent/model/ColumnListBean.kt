package com.cytaria.callshow.omnipotent.model

/**
 * One page of rings of a column or of a search.
 */
class ColumnListBean {
    var data: List<Data>? = null

    class Data {
        var id: String? = null
        var title: String? = null
        var aword: String? = null
        var singer: String? = null
        /**
         * Starts as an empty string, so an item whose reply omits audiourl reads as empty.
         */
        var audiourl: String = ""
        /**
         * Starts false for every parsed ring unless the reply sets it.
         */
        var isPlaying: Boolean = false
    }
}
