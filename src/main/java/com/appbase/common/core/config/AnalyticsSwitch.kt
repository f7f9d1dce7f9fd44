package com.appbase.common.core.config

import com.cytaria.callshow.omnipotent.R
import com.cytaria.callshow.omnipotent.app.WNApplication

/**
 * Whether analytics start, from the analytics_enabled setting.
 */
object AnalyticsSwitch {
    /**
     * Needs WNApplication.CONTEXT set first; the value is read anew on every call.
     */
    fun enabled(): Boolean = WNApplication.CONTEXT.resources.getBoolean(R.bool.analytics_enabled)
}
