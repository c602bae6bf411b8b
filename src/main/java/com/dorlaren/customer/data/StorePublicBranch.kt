/*
 * Holds optional location and contact details for a store branch.
 */
package com.dorlaren.customer.data

import com.dorlaren.core.map.Coordinates
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so absent keys still decode.
 */
@Serializable
data class StorePublicBranch(
    /** Map coordinates for this store branch. */
    final val coordinates: Coordinates? = null,
    val point_source: String? = null,
    val landmark: String? = null,
    val phone: String? = null,
)
