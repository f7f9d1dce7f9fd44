/*
 * Body of the feedback POST; feedbackType starts at 1 and every other field at null.
 */
package com.cytaria.callshow.omnipotent.model

class FeedbackBean {
    var appSource: String? = null
    var appVersion: String? = null
    var deviceId: String? = null
    var content: String? = null
    var contactInformation: String? = null
    var feedbackType: Int = 1
}
