/*
 * The update details that UpdateBean.configValue carries as JSON.
 */
package com.cytaria.callshow.omnipotent.model

class UpdateInfoBean {
    var versionId: String? = null
    var versionBody: String? = null
    var downloadUrl: String? = null
    var mustUpdate: String? = null
}
