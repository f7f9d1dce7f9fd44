package com.cytaria.callshow.omnipotent.util

/**
 * Whether the user has agreed to the user agreement and privacy policy.
 */
object AppSettings {
    private const val PRIVACY_AGREED = "privacy_agreed"

    /**
     * Kept in SharedPreferences through SPUtils; an unset flag reads false, so the dialog shows on
     * first start.
     */
    @JvmStatic
    fun setPrivacyAgreed(agreed: Boolean) = SPUtils.getInstance().put(PRIVACY_AGREED, agreed)

    @JvmStatic
    fun isPrivacyAgreed(): Boolean = SPUtils.getInstance().getBoolean(PRIVACY_AGREED, false)
}
