/*
 * Cart summary holding an id, item count, total and currency; unlike the favorite types, it is not
 * serializable.
 */
package com.dorlaren.customer.data

data class FloatingCartModel(val cartId: String, val itemCount: Int, val totalMinor: Long, val currency: String)
