/*
 * Holds a nullable average beside a required integer count, with no serialization annotation.
 */
package com.dorlaren.customer.data

data class StoreRating(val average: Double?, val count: Int)
