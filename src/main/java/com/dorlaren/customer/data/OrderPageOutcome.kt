/*
 * Outcome of an order page lookup: a found page, or NotFound.
 */
package com.dorlaren.customer.data

sealed interface OrderPageOutcome {
    data class Found(val page: OrderPageModel) : OrderPageOutcome

    data object NotFound : OrderPageOutcome
}
