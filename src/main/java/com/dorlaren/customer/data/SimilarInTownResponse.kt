/*
 * Serializable wrapper carrying a response's list of product search results.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization generates this class's encoder and decoder at compile time.
 */
@Serializable
data class SimilarInTownResponse(val items: List<SearchProductResult>)
