package com.dorlaren.customer.ui.favorites

/**
 * [favoriteId] is null when the item is not a favorite. Failures keep the
 * last known selection so the toggle stays in a coherent, tappable state.
 */
data class FavoriteUiState(
    val favoriteId: String?,
    val busy: Boolean = false,
    val failed: Boolean = false,
) {
    /**
     * Derived rather than stored, so it can never disagree with favoriteId.
     */
    val selected: Boolean
        get() = favoriteId != null
}
