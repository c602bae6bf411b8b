package com.dorlaren.customer.data

/** What the buy bar offers the customer: an "Add" press, a disabled "unavailable", a call
 *  action, or nothing. */
enum class BuyBarKind {
    Add,
    /**
     * Shown but disabled, unlike None, which shows no action.
     */
    Unavailable,
    Call,
    None,
}
