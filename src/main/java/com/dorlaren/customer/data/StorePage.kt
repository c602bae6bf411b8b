/*
 * Converts store, product and review API responses into the models a store page shows. A
 * StoreModel built by StoreDetailResponse.toModel yields a StoreProductContext through
 * productContext. That context is copied into every product card made by toStoreProduct, which
 * groupStoreProducts calls once per product while sorting them into section or category groups.
 * otherDeliveryTowns has to run before toModel, because its sorted rows are passed in and stored
 * unchanged.
 */
package com.dorlaren.customer.data

import com.dorlaren.core.map.openStreetMapPointUrl
import java.text.Collator
import java.time.Instant
import java.util.Locale

/**
 * Id of the trailing untitled group built only on the section path of groupStoreProducts.
 */
const val UNSECTIONED_GROUP_ID = "unsectioned"

/**
 * Prefers the variant flagged is_default, then the first variant; the result is null only when
 * variants is empty.
 */
fun ProductDetailResponse.defaultVariant(): ProductVariant? =
    variants.firstOrNull { it.is_default } ?: variants.firstOrNull()

// With several variants or any required option group, the user has to choose.
fun ProductDetailResponse.hasRequiredChoice(): Boolean =
    variants.size > 1 || option_groups.any { it.required }

/**
 * Falls back from the primary image to the first image, then to fallback_image; it is null only
 * when all three are absent.
 */
fun ProductDetailResponse.primaryImage(): ImageSummary? =
    images.firstOrNull { it.is_primary } ?: images.firstOrNull() ?: fallback_image

/**
 * Only these store fields reach each product card, so a card cannot show other store state.
 */
fun StoreModel.productContext(): StoreProductContext = StoreProductContext(
    storeId = id,
    currency = currency,
    // The open state is approximated from looksClosed.
    isOpenNow = !looksClosed,
    isPaused = isPaused,
    acceptsOrders = acceptsOrders,
)

/**
 * Turns a ProductDetailResponse into a card (ProductCardModel) with the store context.
 */
fun ProductDetailResponse.toStoreProduct(store: StoreProductContext): StoreProductModel {
    val variant = defaultVariant()
    // Price is null for price-on-request products, and also when there is no variant or the
    // variant has no price; then the three card price fields are all null.
    val price = if (!price_on_request) variant?.price?.toListingPrice() else null
    val card = ProductCardModel(
        id = id,
        name = name.value,
        priceMinor = price?.currentMinor,
        originalPriceMinor = price?.originalMinor,
        discountPercent = price?.percentOff,
        currency = variant?.price?.currency ?: store.currency,
        image = primaryImage().toCardImage(),
        inStock = availability.is_available,
        storeId = store.storeId,
        storeName = "",
        storeOpen = store.isOpenNow,
        storePaused = store.isPaused,
        storeAcceptsOrders = store.acceptsOrders,
    )
    // By-weight products quick-add their minimum grams, falling back to 1 when weight or min_grams
    // is missing; for example, min_grams 250 gives 250. Every other mode adds 1.
    return StoreProductModel(
        card = card,
        defaultVariantId = variant?.id,
        hasRequiredChoice = hasRequiredChoice(),
        quickAddQuantityOrWeight = if (selling_mode == SELLING_MODE_BY_WEIGHT) weight?.min_grams ?: 1 else 1,
    )
}

/**
 * Products in a known section are grouped by section; otherwise they are grouped in category order.
 */
fun groupStoreProducts(
    products: List<ProductDetailResponse>,
    sections: List<StoreSectionResponse>,
    categoriesInOrder: List<CategoryItem>,
    store: StoreProductContext,
): List<StoreProductGroup> {
    // A product whose section_id is null or not among the given sections counts as unsectioned.
    val sectionIds = sections.map { it.id }.toSet()
    val bySectionId = mutableMapOf<String, MutableList<ProductDetailResponse>>()
    val unsectioned = mutableListOf<ProductDetailResponse>()
    for (product in products) {
        val sectionId = product.section_id
        if (sectionId != null && sectionId in sectionIds) {
            bySectionId.getOrPut(sectionId) { mutableListOf() }.add(product)
        } else {
            unsectioned.add(product)
        }
    }
    // The section path is used as soon as one product matches a known section. Groups follow the
    // order of the sections list and skip empty sections, so sections A, B, C with products in A
    // and C plus one unsectioned give A, C and then the untitled group.
    if (bySectionId.isNotEmpty()) {
        val groups = sections
            .filter { it.id in bySectionId }
            .map { section ->
                StoreProductGroup(
                    id = section.id,
                    name = section.name.value,
                    products = bySectionId.getValue(section.id).map { it.toStoreProduct(store) },
                )
            }.toMutableList()
        // Products in no section go into one untitled group at the end.
        if (unsectioned.isNotEmpty()) {
            groups += StoreProductGroup(
                id = UNSECTIONED_GROUP_ID,
                name = null,
                products = unsectioned.map { it.toStoreProduct(store) },
            )
        }
        return groups
    }
    // With no section matches, products are grouped by category instead. Products whose category
    // is not in categoriesInOrder are dropped, unlike the section path, which keeps them.
    val byCategoryId = products.filter { it.category_id in categoriesInOrder.map { c -> c.id }.toSet() }
        .groupBy { it.category_id }
    // Group order follows categoriesInOrder, and categories with no products are skipped.
    return categoriesInOrder
        .filter { it.id in byCategoryId }
        .map { category ->
            StoreProductGroup(
                id = category.id,
                name = category.name,
                products = byCategoryId.getValue(category.id).map { it.toStoreProduct(store) },
            )
        }
}

/**
 * Keeps the order of items and of the categories inside each item, and that order becomes the
 * group order on the category path.
 */
fun CategoriesResponse.categoriesInOrder(): List<CategoryItem> = items.flatMap { it.categories }

/**
 * The store's active service towns other than its own; empty while the region's delivery is
 * paused. Names come from the town list (a row whose name is not found is dropped), sorted by
 * name with the sourceLanguage collator.
 */
fun otherDeliveryTowns(
    serviceTowns: List<ServiceTownResponse>,
    towns: List<TownResponse>,
    ownTownId: String,
    regionDeliveryPaused: Boolean,
    sourceLanguage: String,
): List<DeliveryTownRow> {
    if (regionDeliveryPaused) return emptyList()
    // If two towns share an id, associate keeps the last name.
    val townNameById = towns.associate { it.id to it.name.value }
    // The collator sorts names by the rules of that language rather than by code point.
    val townCollator = Collator.getInstance(Locale.forLanguageTag(sourceLanguage))
    return serviceTowns
        .filter { it.is_active && it.town_id != ownTownId }
        .mapNotNull { row ->
            townNameById[row.town_id]?.let { DeliveryTownRow(id = row.town_id, name = it, feeMinor = row.delivery_fee_minor) }
        }
        .sortedWith { a, b -> townCollator.compare(a.name, b.name) }
}

fun StoreDetailResponse.toModel(timezone: String, otherDeliveryTowns: List<DeliveryTownRow>): StoreModel {
    // The selected town's minimum applies; when there is no delivery entry for the town, or its
    // minimum is null, the store-wide minimum_order_minor is used.
    val deliveryMinimumMinor = delivery_for_selected_town?.minimum_order_minor ?: minimum_order_minor
    // The grouped hours fill a fixed 0..6 weekday list below, so days with no rows get empty
    // period lists.
    val byWeekday = opening_hours.groupBy { it.weekday }
    // A blank phone is treated as no phone. It also serves as callPhone when orders are not
    // accepted.
    val storePhone = branch.phone?.trim()?.takeIf { it.isNotEmpty() }
    // Instant.parse accepts only an ISO-8601 instant and throws on any other text.
    val nextOpen = next_opens_at?.let(Instant::parse)
    return StoreModel(
        id = id,
        name = name.value,
        shortDescription = short_description?.value,
        storeTypeName = store_type.name,
        logo = logo.toDetailImage(),
        cover = cover.toDetailImage(),
        isOpenNow = is_open_now,
        hoursKnown = opening_hours.isNotEmpty(),
        isPaused = status == STORE_STATUS_PAUSED,
        pauseReasonLabel = pause_notice?.reason_label,
        pauseExpectedReturnDate = pause_notice?.expected_return_at?.let { DateText.format(it, timezone) },
        nextOpensAtTime = next_opens_at?.let { OpeningTime.format(it, timezone) },
        nextOpensAtWeekday = nextOpen?.let { weekdayOf(it, timezone) },
        deliversToTown = delivery_for_selected_town != null,
        deliveryPaused = delivery_paused,
        deliveryFeeMinor = delivery_for_selected_town?.delivery_fee_minor,
        freeDeliveryAboveMinor = delivery_for_selected_town?.free_delivery_above_minor,
        minOrderMinor = deliveryMinimumMinor,
        acceptsPickup = accepts_pickup,
        acceptsDelivery = accepts_delivery,
        currency = currency,
        landmark = branch.landmark?.takeIf { it.isNotEmpty() },
        mapUrl = branch.coordinates?.takeIf { branch.point_source != POINT_SOURCE_TOWN_CENTER }?.let {
            // A map link is built only when there are coordinates and the point does not come from
            // the town centre.
            openStreetMapPointUrl(it)
        },
        openingDays = (0..6).map { weekday ->
            OpeningDayModel(
                weekday = weekday,
                periods = (byWeekday[weekday] ?: emptyList()).map { it.opens_at to it.closes_at },
            )
        },
        ratingAverage = rating_average,
        ratingCount = rating_count,
        otherDeliveryTowns = otherDeliveryTowns,
        acceptsOrders = accepts_orders,
        callPhone = if (!accepts_orders) storePhone else null,
        phone = storePhone,
    )
}

/**
 * Empty review text and an empty created_at are both mapped to null.
 */
fun ReviewResponse.toModel(): ReviewModel = ReviewModel(
    id = id,
    stars = stars,
    text = text?.takeIf { it.isNotEmpty() },
    tags = tags.map { it.label },
    author = author_display,
    reply = reply?.text,
    createdAt = created_at.takeIf { it.isNotEmpty() },
)
