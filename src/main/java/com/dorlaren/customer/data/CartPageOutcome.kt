package com.dorlaren.customer.data

/** Result of looking up a cart page. */
sealed interface CartPageOutcome {
    data class Found(val cart: CartPageModel) : CartPageOutcome
    /**
     * No matching cart page, so there is no data to carry.
     */
    data object NotFound : CartPageOutcome
}
