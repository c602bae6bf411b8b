package com.dorlaren.customer.data

/**
 * States of a complaint as used by the complaint UI; [open] tells whether the
 * complaint is still active.
 */
internal enum class ComplaintState(val open: Boolean) {
    Open(open = true),
    InProgress(open = true),
    AwaitingParty(open = true),
    /**
     * Closed and Withdrawn are the only states where open is false.
     */
    Closed(open = false),
    Withdrawn(open = false),
    ;
}
