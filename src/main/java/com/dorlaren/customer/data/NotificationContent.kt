/*
 * Models customer notification payloads as a sealed interface, so a when over NotificationContent
 * can be exhaustive without an else branch.
 */
package com.dorlaren.customer.data

/** Content of a customer notification. */
sealed interface NotificationContent {
    /**
     * reason may be null, so code reading an OrderUpdate must handle its absence.
     */
    data class OrderUpdate(
        val orderId: String,
        val orderNumber: Int,
        val moment: NotificationMoment,
        val pickup: Boolean,
        val reason: NotificationReason?,
    ) : NotificationContent

    data class StoreOpened(
        val storeId: String,
        val storeName: String,
    ) : NotificationContent
}
