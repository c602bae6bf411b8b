/*
 * Serializable reply whose town_id defaults to null, so input without that key still decodes.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class ResolveTownResponse(val town_id: String? = null)
