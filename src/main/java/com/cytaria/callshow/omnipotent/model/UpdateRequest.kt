/*
 * Body of the config POST; every field starts null.
 */
package com.cytaria.callshow.omnipotent.model

class UpdateRequest {
    var appSource: String? = null
    var channelName: String? = null
    var configKey: String? = null
}
