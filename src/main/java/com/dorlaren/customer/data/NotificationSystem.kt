package com.dorlaren.customer.data

/**
 * Access to the platform's notification permission state.
 */
interface NotificationSystem {
    val asksPermission: Boolean

    /**
     * The interface only reads state and opens settings; no member here requests the permission
     * itself.
     */
    fun areEnabled(): Boolean

    fun canAskAgain(): Boolean

    fun openSettings()
}
