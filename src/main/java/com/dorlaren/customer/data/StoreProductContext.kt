/*
 * Bundles a store's id, currency and open, paused and ordering flags into one value.
 */
package com.dorlaren.customer.data

data class StoreProductContext(
    val storeId: String,
    val currency: String,
    val isOpenNow: Boolean,
    val isPaused: Boolean,
    val acceptsOrders: Boolean,
)
