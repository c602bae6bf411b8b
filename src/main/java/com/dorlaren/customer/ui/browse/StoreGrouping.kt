/*
 * Sorts store results into sections by their relation to the town, converting each one with the
 * timezone.
 */
@file:JvmName("HomeViewModelKt")

package com.dorlaren.customer.ui.browse

import com.dorlaren.customer.data.StoreCardResult
import com.dorlaren.customer.data.TownRelation
import com.dorlaren.customer.data.toModel

/** Splits the stores into in-town, delivering and pickup-only sections. */
internal fun List<StoreCardResult>.toGroups(timezone: String): StoreGroups {
    // Each section keeps input order, and a store whose relation is none of the three listed
    // appears nowhere.
    fun inRelation(relation: TownRelation) = this.filter { it.relation == relation }.map { it.toModel(timezone) }

    return StoreGroups(inRelation(TownRelation.IN_TOWN), inRelation(TownRelation.DELIVERS), inRelation(TownRelation.PICKUP_ONLY))
}
