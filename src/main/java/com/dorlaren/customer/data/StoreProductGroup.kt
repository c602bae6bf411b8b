/*
 * Holds one named group of a store's products; the name may be null.
 */
package com.dorlaren.customer.data

data class StoreProductGroup(
    val id: String,
    val name: String?,
    val products: List<StoreProductModel>,
)
