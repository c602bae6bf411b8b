/*
 * Serializable wrapper holding the decoded illustration entries in its items list.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class IllustrationsResponse(
    val items: List<IllustrationItem>,
)
