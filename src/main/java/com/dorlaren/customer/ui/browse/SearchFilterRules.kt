package com.dorlaren.customer.ui.browse

/**
 * Pure predicates that decide whether a given filter chip is *counted* in the
 * badge and *shown* as an active tag, so the badge count and the tag row
 * agree on whether a filter is applied.
 */

private fun categoryApplied(choices: ActiveFilterChoices): Boolean =
    choices.context.categoryOffered && choices.categorySelected

/**
 * The price counts only where the list offers it, whichever end is set.
 */
private fun priceApplied(choices: ActiveFilterChoices): Boolean =
    choices.context.priceOffered && choices.priceSet

/**
 * Number of applied filters. Discount and availability only count for the product
 * list, minimum rating only for the other lists.
 */
fun activeFilterCount(choices: ActiveFilterChoices): Int {
    val products = choices.context.list == FilterList.Products
    val all = listOf(
        choices.openNow,
        choices.deliversToMyTown,
        choices.acceptsPickup,
        products && choices.hasDiscount,
        products && choices.availableOnly,
        !products && choices.minRating != null,
        categoryApplied(choices),
        priceApplied(choices),
        choices.sortApplied,
    )
    // Open-now, town delivery, pickup, discount, availability and rating add to the count but get
    // no tag, so the count can exceed the tag count.
    return all.count { it }
}

/**
 * Tags for the "active filters" row: sort, then category and price when applied.
 */
fun activeFilterTags(choices: ActiveFilterChoices): List<ActiveFilterTagId> = buildList {
    // The tag order is sort, category, then price.
    if (choices.sortApplied) add(ActiveFilterTagId.Sort)
    if (categoryApplied(choices)) add(ActiveFilterTagId.Category)
    if (priceApplied(choices)) add(ActiveFilterTagId.Price)
}
