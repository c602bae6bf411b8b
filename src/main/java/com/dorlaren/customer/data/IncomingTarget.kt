/*
 * An incoming destination is either an order or a store, each identified by a string ID.
 */
package com.dorlaren.customer.data

sealed interface IncomingTarget {
    data class Order(val orderId: String) : IncomingTarget
    data class Store(val storeId: String) : IncomingTarget
}
