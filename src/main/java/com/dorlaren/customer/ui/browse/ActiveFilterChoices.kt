/*
 * Records which browse filters are active in a given filter context. By default every flag is off
 * and no minimum rating is set.
 */
package com.dorlaren.customer.ui.browse

data class ActiveFilterChoices(
    val context: FilterContext,
    val openNow: Boolean = false,
    val deliversToMyTown: Boolean = false,
    val acceptsPickup: Boolean = false,
    val hasDiscount: Boolean = false,
    val availableOnly: Boolean = false,
    val minRating: Int? = null,
    val categorySelected: Boolean = false,
    val priceSet: Boolean = false,
    val sortApplied: Boolean = false,
)
