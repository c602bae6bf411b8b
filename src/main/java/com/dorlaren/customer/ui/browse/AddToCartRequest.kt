/*
 * Carries one cart addition for a variant of a store's product, with the selected option ids empty
 * by default.
 */
package com.dorlaren.customer.ui.browse

data class AddToCartRequest(
    val storeId: String,
    val productId: String,
    val variantId: String,
    val quantityOrWeight: Int,
    val selectedOptionIds: List<String> = emptyList(),
)
