package com.cytaria.callshow.omnipotent.model

/**
 * configValue holds an UpdateInfoBean as JSON; status 1 means the config is switched on.
 */
class UpdateBean {
    var configValue: String? = null
    /**
     * Stays 0 when the reply omits it, which reads as switched off.
     */
    var status: Int = 0
}
