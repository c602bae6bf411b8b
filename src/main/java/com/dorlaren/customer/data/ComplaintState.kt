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

/** Complaint statuses on the wire in which the complaint is still being handled. */
private val OPEN_COMPLAINT_STATUSES = setOf("open", "in_progress", "awaiting_party")

/** True while [complaint] is still being handled: not withdrawn and in an open status. */
fun isOpen(complaint: ComplaintResponse): Boolean =
    !complaint.withdrawn && complaint.status in OPEN_COMPLAINT_STATUSES

/** True when [complaint] was decided in the customer's favour. */
fun isResolved(complaint: ComplaintResponse): Boolean = complaint.outcome == "resolved"
