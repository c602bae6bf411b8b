package com.dorlaren.customer.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Loads everything a store page needs in one pass: the region, the products, the
 * categories, the sections, the reviews, the review-tag counts, the store's service towns
 * and all towns. All requests are started at once and awaited afterwards.
 */
internal class StorePageLoader(
    private val repository: CustomerRepository,
    private val store: StoreDetailResponse,
    private val timezone: String,
    private val townId: String,
    private val storeId: String,
) {
    /**
     * Every async is started before the first await, so all eight requests overlap. If a required
     * page is missing, the throw leaves the other requests running in scope.
     */
    suspend fun load(scope: CoroutineScope): StorePageOutcome.Found = with(repository) {
        val region = scope.async { loadRegion() }
        val products = scope.async { loadStoreProducts(storeId) }
        val categories = scope.async { loadCategories() }
        val sections = scope.async { loadStoreSections(storeId) }
        val reviews = scope.async { loadStoreReviews(storeId) }
        val tagCounts = scope.async { loadStoreReviewTagCounts(storeId) }
        val serviceTowns = scope.async { loadStoreServiceTowns(storeId) }
        val allTowns = scope.async { loadStoreTowns() }

        val regionResponse = region.await()
        // Products and categories are required; without them the page is unavailable.
        val productPage = products.await() ?: throw PageUnavailableException()
        val categoryPage = categories.await() ?: throw PageUnavailableException()

        // Missing service towns or all-towns fall back to empty lists instead of failing the page.
        val serviceTownList = serviceTowns.await()?.items ?: emptyList()
        val otherDeliveryTowns = otherDeliveryTowns(
            serviceTowns = serviceTownList,
            towns = allTowns.await() ?: emptyList(),
            ownTownId = townId,
            regionDeliveryPaused = regionResponse.delivery_paused,
            sourceLanguage = regionResponse.source_language,
        )
        // The towns must be awaited before this, and the model's productContext is needed for
        // grouping.
        val loaded = store.toModel(timezone, otherDeliveryTowns)
        val groupedProducts = groupStoreProducts(
            products = productPage.items,
            sections = sections.await()?.items ?: emptyList(),
            categoriesInOrder = categoryPage.categoriesInOrder(),
            store = loaded.productContext(),
        )
        // Missing reviews or tag counts become empty lists.
        StorePageOutcome.Found(
            store = loaded,
            groups = groupedProducts,
            reviews = reviews.await()?.items.orEmpty().map { it.toModel() },
            // Only tags that were actually used are shown.
            tagCounts = tagCounts.await()?.items.orEmpty().filter { it.count > 0 },
        )
    }
}
