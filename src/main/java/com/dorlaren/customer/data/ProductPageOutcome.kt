package com.dorlaren.customer.data

/**
 * Result of a product-page load: either the product was found, or its id is no longer in the
 * catalog.
 */
sealed interface ProductPageOutcome {
    data class Found(val product: ProductPageModel) : ProductPageOutcome
    /**
     * Singleton with no payload, so every NotFound compares equal.
     */
    data object NotFound : ProductPageOutcome
}
