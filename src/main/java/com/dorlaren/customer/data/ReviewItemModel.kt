/*
 * Holds one line item's fields, with a nullable unitPriceMinor and isUnavailable false unless set.
 */
package com.dorlaren.customer.data

data class ReviewItemModel(
    val id: String,
    val name: String,
    val optionsParts: List<String>,
    val quantityOrWeight: Int,
    val unitPriceMinor: Long?,
    val isUnavailable: Boolean = false,
)
