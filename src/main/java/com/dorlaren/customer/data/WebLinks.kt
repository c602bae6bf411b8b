package com.dorlaren.customer.data

/**
 * Fixed public pages of the website. All derive from one origin, so changing
 * [webBaseUrl] moves every link at once. A blank base URL makes every link null.
 */
class WebLinks(
    webBaseUrl: String,
) {
    /**
     * Trailing slashes are cut because every path starts with one; a blank or whitespace-only base
     * becomes null.
     */
    private val origin = webBaseUrl.trim().trimEnd('/').ifEmpty { null }

    /**
     * These must stay below origin, since initializers run in order and an earlier link would see
     * null.
     */
    val terms: String? = urlOf(TERMS_PATH)
    val privacy: String? = urlOf(PRIVACY_PATH)
    val contact: String? = urlOf(CONTACT_PATH)
    val join: String? = urlOf(JOIN_PATH)
    val merchantApp: String? = urlOf(MERCHANT_APP_PATH)

    /** Lost-device recovery page. */
    val lostDevice: String? = urlOf(LOST_DEVICE_PATH)

    private fun urlOf(path: String): String? = origin?.let { it + path }

    companion object {
        const val TERMS_PATH = "/terms"
        const val PRIVACY_PATH = "/privacy"
        const val CONTACT_PATH = "/contact"
        const val JOIN_PATH = "/join"
        const val MERCHANT_APP_PATH = "/merchant-app"
        const val LOST_DEVICE_PATH = "/lost-device"
    }
}
