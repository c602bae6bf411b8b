/*
 * One review tag pairing an id with its label; both must be present to decode.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class ReviewTagResponse(val id: String, val label: String)
