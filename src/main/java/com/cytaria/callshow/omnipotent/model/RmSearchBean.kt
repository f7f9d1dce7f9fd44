package com.cytaria.callshow.omnipotent.model

/**
 * The hot search words.
 */
class RmSearchBean {
    /**
     * Null when the reply has no data, as well as possibly empty.
     */
    var data: List<String>? = null
}
