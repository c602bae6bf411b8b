/*
 * Serializable wrapper that holds a list of addresses under the key items.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class AddressListResponse(val items: List<AddressResponse>)
