package com.dorlaren.customer.data

/** Outcome of a tracking-link lookup. */
sealed interface TrackingOutcome {
    /** The order the link resolved to. */
    data class Found(val order: TrackingModel) : TrackingOutcome
    /** The link was revoked. */
    data object Revoked : TrackingOutcome
    /**
     * The link was invalid; like Revoked and Expired, it carries no message, unlike [Throttled].
     */
    data object Invalid : TrackingOutcome
    /** The link has expired. */
    data object Expired : TrackingOutcome
    /** The lookup was throttled; [message] may say why. */
    data class Throttled(val message: String?) : TrackingOutcome
}
