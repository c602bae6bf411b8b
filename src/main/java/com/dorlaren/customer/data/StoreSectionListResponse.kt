/*
 * Serializable wrapper that holds a list of StoreSectionResponse entries under one "items" field.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class StoreSectionListResponse(val items: List<StoreSectionResponse>)
