/*
 * Pairs a product card with its optional default variant and quick-add settings.
 */
package com.dorlaren.customer.data

data class StoreProductModel(
    val card: ProductCardModel,
    val defaultVariantId: String?,
    val hasRequiredChoice: Boolean,
    val quickAddQuantityOrWeight: Int,
)
