package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

/**
 * The customer's complaints, together with the photo limit and the accepted photo types.
 */
@Serializable
data class ComplaintsListResponse(
    val items: List<ComplaintResponse> = emptyList(),
    val photo_limit: Int = 0,
    val photo_accepted_types: List<String> = emptyList(),
)
