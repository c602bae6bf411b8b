package com.dorlaren.customer.ui.orders

/**
 * The host-owned navigation callbacks the order screens need, collected into
 * one type instead of four separate lambdas.
 */
class OrderPageActions(
    val onOpenReview: (reference: String) -> Unit,
    val onOpenComplaint: (reference: String) -> Unit,
    val onOpenObjection: (reference: String) -> Unit,
    /** Opens the account screen. */
    val onOpenAccount: () -> Unit,
)
