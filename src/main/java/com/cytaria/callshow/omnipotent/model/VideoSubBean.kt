package com.cytaria.callshow.omnipotent.model

/**
 * The video categories; a category may hold sub-categories in cols.
 */
class VideoSubBean {
    var data: DataDTO? = null

    class DataDTO {
        var cols: List<ColsDTO>? = null

        class ColsDTO {
            var id: String? = null
            var name: String? = null
            var simg: String? = null
            /**
             * The same type nested, so categories can go to any depth; null where a category has
             * no children in the reply.
             */
            var cols: List<ColsDTO>? = null
            var selected: Boolean = false
            /**
             * Read-only mirror of selected for callers that use isSelected.
             */
            val isSelected: Boolean get() = selected
        }
    }
}
