/*
 * Declares the writes the filter sheet makes: one setter per control, plus clearFilters.
 * setMinRating accepts null, matching the nullable minRating in FilterPanelState.
 */
package com.dorlaren.customer.ui.browse

import com.dorlaren.customer.data.SearchSort

/** The filter sheet's mutations, paired with [FilterPanelState]. */
interface FilterPanelActions {
    fun setSort(sort: SearchSort)

    fun setOpenNow(on: Boolean)

    fun setDeliversToMyTown(on: Boolean)

    fun setAcceptsPickup(on: Boolean)

    fun setMinRating(stars: Int?)

    fun setAvailableOnly(on: Boolean)

    fun setHasDiscount(on: Boolean)

    fun clearFilters()
}
