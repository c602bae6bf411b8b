package com.dorlaren.customer.ui.browse

/**
 * A remote section's load state: still loading, loaded with a value, or failed.
 */
sealed interface LoadState<out T> {
    /**
     * Loading and Failed are LoadState<Nothing>, so the out variance lets them stand for any
     * LoadState<T>.
     */
    data object Loading : LoadState<Nothing>

    data class Loaded<T>(val value: T) : LoadState<T>

    /**
     * The section failed to load. [weakConnection] tells whether the failure was judged an offline one;
     * [requestId] identifies the failed request, when the error carried one.
     */
    data class Failed(val weakConnection: Boolean, val requestId: String? = null) : LoadState<Nothing>
}
