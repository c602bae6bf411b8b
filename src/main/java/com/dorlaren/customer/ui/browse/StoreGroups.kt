package com.dorlaren.customer.ui.browse

import com.dorlaren.customer.data.StoreCardModel

/**
 * Stores in three buckets: stores in town, stores that deliver to the town, and stores to pick
 * up at elsewhere.
 */
data class StoreGroups(
    val inTown: List<StoreCardModel>,
    val delivers: List<StoreCardModel>,
    val pickupElsewhere: List<StoreCardModel>,
)
