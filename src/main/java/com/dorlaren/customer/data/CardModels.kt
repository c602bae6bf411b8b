package com.dorlaren.customer.data

// Mapping from the discovery wire models to the card models the lists render.

/** The picked rendition for a purpose string or null. */
private fun rendition(imageSummary: ImageSummary?, purpose: String): CardImage? {
    if (imageSummary == null) return null
    // Null renditions or no rendition with this purpose give null; if several share the purpose,
    // the first wins.
    val picked = imageSummary.renditions?.firstOrNull { it.purpose == purpose } ?: return null
    return CardImage(
        url = picked.url,
        fallbackUrl = picked.fallback_url,
        dominantColor = imageSummary.dominant_color,
        width = picked.width,
        height = picked.height,
    )
}

private const val CARD_PURPOSE = "card"
private const val DETAIL_PURPOSE = "detail"

/** The picked card rendition, or null. */
fun ImageSummary?.toCardImage(): CardImage? = rendition(this, CARD_PURPOSE)

/** The picked detail rendition, or null. */
fun ImageSummary?.toDetailImage(): CardImage? = rendition(this, DETAIL_PURPOSE)

/**
 * The town's minimum order overrides the store-wide one, while the fee stays null when the
 * selected town isn't served.
 */
fun StoreCardResult.toModel(timezone: String): StoreCardModel = StoreCardModel(
    id,
    name.value,
    store_type_name,
    is_open_now,
    has_opening_hours,
    next_opens_at?.let { OpeningTime.format(it, timezone) },
    delivery_for_selected_town?.delivery_fee_minor,
    delivery_for_selected_town?.minimum_order_minor ?: minimum_order_minor,
    currency,
    // Not delivering to the selected town, unless deliveries are paused altogether.
    !delivery_paused && delivery_for_selected_town == null,
    delivery_paused,
    logo.toCardImage(),
    cover.toCardImage(),
    StoreRating(rating_average, rating_count),
    store_town_name,
    distance_m,
)

/**
 * Price-on-request products carry no prices at all. A store without opening hours counts as open.
 */
fun SearchProductResult.toModel(): ProductCardModel = ProductCardModel(
    id,
    name.value,
    if (price_on_request) null else price.toListingPrice()?.currentMinor,
    if (price_on_request) null else price.toListingPrice()?.originalMinor,
    if (price_on_request) null else price.toListingPrice()?.percentOff,
    price.currency,
    image.toCardImage(),
    is_available,
    store.id,
    store.name.value,
    store_is_open_now || !store_has_opening_hours,
    badges.contains(BADGE_STORE_PAUSED),
    store_accepts_orders,
    distance_m,
)

/**
 * Resolve the category-icon url256/url128 from an [IllustrationSizes] — the fixed pair of PNG URLs.
 */
fun IllustrationSizes.toIllustrationImage(): IllustrationImage =
    IllustrationImage(url_256, url_128)

/**
 * Map one category to a tile, or null when its store count is missing or zero.
 */
fun CategoryItem.toTile(): CategoryTileModel? {
    val count = store_count ?: return null
    // Zero or negative counts are dropped too, so nonEmptyCategories and nonEmptySectors never
    // show an empty category.
    if (count <= 0) return null
    val effectiveImage = effective_image
    // An operator source yields only the card image, a default source only the illustration; any
    // other source yields neither.
    return CategoryTileModel(
        id,
        name,
        if (effectiveImage?.source == EffectiveImageSource.OPERATOR) this.image.toCardImage() else null,
        if (effectiveImage?.source == EffectiveImageSource.DEFAULT) {
            effectiveImage.toIllustrationImage()
        } else {
            null
        },
        count,
    )
}

/** A page's flattened tile list, keeping only categories with stores. */
fun CategoriesResponse.nonEmptyCategories(): List<CategoryTileModel> =
    items.flatMap { it.categories }.mapNotNull { it.toTile() }

/** Grouped by sector for the all-tiles layout; empty sectors are dropped. */
fun CategoriesResponse.nonEmptySectors(): List<SectorModel> =
    items.map { sector ->
        SectorModel(sector.id, sector.name, sector.categories.mapNotNull { it.toTile() })
    }.filter { it.categories.isNotEmpty() }
