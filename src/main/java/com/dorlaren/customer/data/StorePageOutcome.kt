/*
 * Sealed result of loading a store page: either the full page data, or not found.
 */
package com.dorlaren.customer.data

sealed interface StorePageOutcome {
    data class Found(
        val store: StoreModel,
        val groups: List<StoreProductGroup>,
        val reviews: List<ReviewModel>,
        val tagCounts: List<StoreReviewTagCount>,
    ) : StorePageOutcome

    /**
     * Holds no data, so one shared instance stands for every missing store.
     */
    data object NotFound : StorePageOutcome
}
