package com.cytaria.callshow.omnipotent.model

/**
 * The ring columns shown above the ring list.
 */
class ColumnSutBean {
    var data: Data? = null

    class Data {
        var cols: List<Col>? = null

        class Col {
            var id: String? = null
            var name: String? = null
            /**
             * Starts false for every parsed column unless the reply sets it.
             */
            var isSelected: Boolean = false
        }
    }
}
