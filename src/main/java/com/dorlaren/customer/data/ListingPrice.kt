package com.dorlaren.customer.data

/**
 * What to show for a product on a listing surface: the current price plus the ORIGINAL price and
 * integer discount % when discounted.
 *
 * [currentMinor] is the price to charge. [originalMinor] is non-null ONLY when the item is
 * genuinely cheaper than a higher reference price; null means render a single plain price.
 * [percentOff] is the floored integer discount, or null when it would be below 1%.
 */
data class ListingPrice(
    val currentMinor: Long,
    val originalMinor: Long?,
    val percentOff: Int?,
)

/**
 * @param amountMinor     the listing price (required).
 * @param compareAtMinor  the merchant's optional "compare-at" original price, if set.
 * @param discountedMinor the sale price for this listing, if active.
 */
fun listingPrice(amountMinor: Long?, compareAtMinor: Long?, discountedMinor: Long?): ListingPrice? {
    if (amountMinor == null) return null
    val current = discountedMinor ?: amountMinor
    // A discount is "real" iff a reference price (listing price or the compare-at original) sits
    // above the item's current price. Only then do we reveal the original + a % off.
    var reference = compareAtMinor ?: 0L
    /**
     * The listing price becomes the reference only when the sale price undercuts it; otherwise
     * only the compare-at price counts.
     */
    if (discountedMinor != null && discountedMinor < amountMinor) reference = maxOf(reference, amountMinor)
    /**
     * With no compare-at price and no sale, reference stays 0, so a non-negative price renders
     * plain.
     */
    if (reference <= current) return ListingPrice(current, null, null)
    /**
     * Floors the result, e.g. reference 1999 and current 1499 give 50000 / 1999 = 25, so 25% off.
     */
    val pct = (((reference - current) * 100) / reference).toInt() // floor
    return ListingPrice(current, reference, if (pct >= 1) pct else null)
}

/** A [ProductPrice] as a listing price (drives the discount decoration). */
fun ProductPrice.toListingPrice(): ListingPrice? =
    listingPrice(amount_minor, compare_at_minor, discounted_amount_minor)
