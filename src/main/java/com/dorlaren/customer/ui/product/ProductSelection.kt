package com.dorlaren.customer.ui.product

import com.dorlaren.customer.data.ProductPageModel

/**
 * The customer's in-progress product choices: which variant, and how many (a unit
 * count or a weight amount by the seller's grams unit). Built from the product and
 * updated by plain copies.
 */
data class ProductSelection(
    val variantId: String?,
    val quantityOrWeight: Int,
    val multiOptionIds: Set<String> = emptySet(),
    val singleChoices: Map<String, String> = emptyMap(),
) {
    /**
     * Multi-select ids come first, then one id per single-choice field.
     */
    val selectedOptionIds: List<String>
        get() = multiOptionIds.toList() + singleChoices.values

    companion object {
        /**
         * The variant falls back to the first listed one and stays null when the product has none.
         * Weighted products start at their minimum grams, all others at one unit.
         */
        fun initial(product: ProductPageModel): ProductSelection {
            val startVariant = product.defaultVariantId
                ?: product.variants.firstOrNull()?.id
            val startQuantity = product.weight?.min_grams ?: 1
            return ProductSelection(startVariant, startQuantity)
        }
    }
}
