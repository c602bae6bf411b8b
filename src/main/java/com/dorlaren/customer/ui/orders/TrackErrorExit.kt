package com.dorlaren.customer.ui.orders

/**
 * How an error state recovers: a retry action, or a way home.
 */
internal sealed interface TrackErrorExit {
    /**
     * Plain classes, so equality is by identity, as with the lambdas they hold.
     */
    class Retry(val onRetry: () -> Unit) : TrackErrorExit
    class Home(val onHome: () -> Unit) : TrackErrorExit
}
