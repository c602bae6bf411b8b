package com.dorlaren.customer.ui.favorites

/** A typed favorite row, so cards receive their real model. */
data class FavoriteItem<T>(
    val favoriteId: String,
    val card: T,
)
