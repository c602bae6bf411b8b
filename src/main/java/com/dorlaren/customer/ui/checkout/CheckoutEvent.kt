package com.dorlaren.customer.ui.checkout

/** Side effects raised by a checkout sub-flow ViewModel. */
public sealed interface CheckoutEvent {
    /** Advance to the given checkout step. */
    public data class Go(
        val step: CheckoutStep,
    ) : CheckoutEvent

    /** The order was placed; carries the optional tracking URL. */
    public class Placed(
        val trackingUrl: String?,
    ) : CheckoutEvent {
        /**
         * Printed form shows only whether a tracking URL exists, never the URL itself.
         */
        override fun toString(): String = "Placed(hasTrackingUrl=${trackingUrl != null})"
    }
}
