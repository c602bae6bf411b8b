/*
 * Serializable response wrapping a list of product details under items.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class ProductListResponse(val items: List<ProductDetailResponse>)
