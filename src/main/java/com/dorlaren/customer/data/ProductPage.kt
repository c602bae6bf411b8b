/*
 * Turns the product detail response, its store and the related listings into the page model for
 * the product screen, then derives the buy bar, the live total and the add-to-cart check from that
 * model. toPageModel calls galleryPictures, labelParts and toProductStore, and gives the related
 * cards a StoreProductContext built from the finished store model. The three helpers at the end
 * read only ProductPageModel plus the current selection, matching variants and options by the ids
 * carried over from the response.
 */
package com.dorlaren.customer.data

import java.time.Instant

// Prefer `images` (primary first), else the single fallback_image. `isStandIn` is true only
// when the shown picture is that fallback.
fun ProductDetailResponse.galleryPictures(): ProductPictures {
    // Detail-size picture, else the card-size one.
    fun shown(summary: ImageSummary): CardImage? =
        summary.toDetailImage() ?: summary.toCardImage()

    // Primary images come first and the rest follow, each group in its original order. Images that
    // yield neither a detail nor a card picture are dropped.
    val shownImages = (images.filter { it.is_primary } + images.filter { !it.is_primary })
        .mapNotNull { shown(it) }
    return if (shownImages.isNotEmpty()) ProductPictures(images = shownImages, isStandIn = false)
    else {
        // Reached only when no image yields a picture. If the fallback yields none either, the
        // gallery is empty and isStandIn stays false.
        val fallback = listOfNotNull(fallback_image?.let { shown(it) })
        ProductPictures(
            images = fallback,
            isStandIn = fallback.isNotEmpty(),
        )
    }
}

// The variant's per-axis combination values, in order.
fun ProductVariant.labelParts(): List<String> = combination.map { it.value }

/**
 * Extra specs get positional keys, such as "extra-0" and "extra-1", in their order in extra_specs.
 */
private const val EXTRA_SPEC_KEY_PREFIX = "extra-"

// Builds the product page from the detail response, its store and the related listings.
fun ProductDetailResponse.toPageModel(
    store: StoreDetailResponse,
    storeProducts: List<ProductDetailResponse>,
    similarInTown: List<SearchProductResult>,
    timezone: String,
): ProductPageModel {
    val selected = defaultVariant()
    // With price_on_request set, the page-level price, original price and discount are all null.
    // Each variant below still gets its own price.
    val listing = if (price_on_request) null else selected?.price?.toListingPrice()
    val storeModel = store.toProductStore(timezone)
    val pictures = galleryPictures()
    // isOpenNow comes from the store model's looksClosed, not straight from the response's
    // is_open_now.
    val context = StoreProductContext(
        storeId = store.id,
        currency = store.currency,
        isOpenNow = !storeModel.looksClosed,
        isPaused = storeModel.isPaused,
        acceptsOrders = store.accepts_orders,
    )
    return ProductPageModel(
        id = id,
        name = name.value,
        nameAutoTranslated = name.machine_translated,
        description = description?.value?.takeUnless { it.isEmpty() },
        descriptionAutoTranslated = description?.machine_translated ?: false,
        images = pictures.images,
        imagesAreStandIn = pictures.isStandIn,
        priceMinor = listing?.currentMinor,
        originalPriceMinor = listing?.originalMinor,
        discountPercent = listing?.percentOff,
        currency = selected?.price?.currency ?: store.currency,
        isAvailable = availability.is_available,
        isByWeight = selling_mode == SELLING_MODE_BY_WEIGHT,
        weight = weight,
        defaultVariantId = selected?.id,
        variants = variants.map { variant ->
            val variantListing = variant.price.toListingPrice()
            // Variant prices are converted even when the product is price-on-request, so
            // liveTotalMinor can still price a selection.
            ProductVariantModel(
                id = variant.id,
                labelParts = variant.labelParts(),
                priceMinor = variantListing?.currentMinor,
                originalPriceMinor = variantListing?.originalMinor,
                isAvailable = variant.availability.is_available,
            )
        },
        optionGroups = option_groups.map { group ->
            ProductOptionGroupModel(
                fieldKey = group.field_key,
                label = group.label,
                required = group.required,
                // A group capped at one pick is single-choice.
                singleChoice = group.max == 1,
                options = group.options.map { option ->
                    ProductOptionModel(
                        id = option.id,
                        label = option.label,
                        extraMinor = option.extra_amount_minor.takeIf { amount -> amount > 0 },
                        isAvailable = option.is_available,
                    )
                },
            )
        },
        specs = template_values.map { value ->
            ProductSpecModel(
                fieldKey = value.field_key,
                label = value.label,
                text = value.option?.label ?: value.value_text ?: "",
            )
        }.filter { spec -> spec.text.isNotEmpty() } + extra_specs.mapIndexed { index, spec ->
            ProductSpecModel(fieldKey = "$EXTRA_SPEC_KEY_PREFIX$index", label = spec.name, text = spec.value)
        },
        store = storeModel,
        related = storeProducts
            .filter { other -> other.id != id }
            .take(RELATED_PRODUCTS_LIMIT)
            .map { related -> related.toStoreProduct(context).card },
        similarInTown = similarInTown.map { it.toModel() },
    )
}

/**
 * The time and the weekday are both read from the same next_opens_at string. Instant.parse throws
 * when that string is not an ISO-8601 instant.
 */
fun StoreDetailResponse.toProductStore(timezone: String): ProductStoreModel = ProductStoreModel(
    id = id,
    name = name.value,
    isOpenNow = is_open_now,
    hoursKnown = opening_hours.isNotEmpty(),
    nextOpensAtTime = next_opens_at?.let { nextOpensAt ->
        OpeningTime.format(nextOpensAt, timezone)
    },
    nextOpensAtWeekday = next_opens_at?.let { nextOpensAt ->
        weekdayOf(Instant.parse(nextOpensAt), timezone)
    },
    isPaused = status == STORE_STATUS_PAUSED,
    deliversToTown = delivery_for_selected_town != null,
    acceptsDelivery = accepts_delivery,
    acceptsPickup = accepts_pickup,
    deliveryPaused = delivery_paused,
    deliveryFeeMinor = delivery_for_selected_town?.delivery_fee_minor,
    currency = currency,
    acceptsOrders = accepts_orders,
    // The call number is offered only when the store takes no orders.
    callPhone = branch.phone?.trim()?.takeUnless { value -> value.isEmpty() }?.takeUnless { accepts_orders },
    phone = branch.phone?.trim()?.takeUnless { value -> value.isEmpty() },
)

/**
 * The limit is applied after the current product is removed, so up to six other store products are
 * shown.
 */
const val RELATED_PRODUCTS_LIMIT = 6

private const val GRAMS_PER_KILOGRAM = 1000.0

// Live total for the current selection: variant price + the selected options' extras,
// × quantity (pieces) or × weight in grams / 1000, rounded (by-weight).
fun liveTotalMinor(
    product: ProductPageModel,
    variantId: String?,
    quantityOrWeight: Int,
    selectedOptionIds: Collection<String>,
): Long {
    // Returns 0 for an unknown or null variantId, and also for a variant with no price.
    val variant = product.variants.firstOrNull { it.id == variantId } ?: return 0L
    // Options are matched by id across all groups. An option without an extra adds 0, and a
    // repeated id in selectedOptionIds counts once.
    val optionDeltaMinor = product.optionGroups.flatMap { it.options }
        .filter { option -> option.id in selectedOptionIds }
        .sumOf { option -> option.extraMinor ?: 0L }
    val baseMinor = (variant.priceMinor ?: return 0L) + optionDeltaMinor
    return if (product.isByWeight) {
        // For example, a base of 1999 per kilogram at 333 g gives 1999 × 0.333 = 665.667, which
        // rounds to 666.
        Math.round(baseMinor * (quantityOrWeight / GRAMS_PER_KILOGRAM))
    } else {
        // For pieces, a base of 450 with a quantity of 3 gives 1350.
        baseMinor * quantityOrWeight
    }
}

// Needs a priced, available variant and a choice in every required single-choice group.
fun canAddToCart(
    product: ProductPageModel,
    variantId: String?,
    singleChoices: Map<String, String>,
): Boolean {
    val variant = product.variants.firstOrNull { it.id == variantId } ?: return false
    // Returns false when the variant id is unknown, the variant has no price or the variant is
    // unavailable.
    if (variant.priceMinor == null || !variant.isAvailable) return false
    // Only groups that are both required and single-choice are checked, and only for a key
    // matching fieldKey. The chosen value itself is not checked against the group's options.
    return product.optionGroups
        .filter { group -> group.required && group.singleChoice }
        .all { group -> singleChoices.containsKey(group.fieldKey) }
}

// Add when the product can be ordered; otherwise Unavailable, then Call when a call number
// exists, else None.
fun buyBarKind(product: ProductPageModel): BuyBarKind = when {
    // Order matters. An available product whose store takes no orders skips Add, and because it is
    // available it skips Unavailable too, so it shows Call when callPhone is set and None
    // otherwise.
    product.isAvailable && product.store.acceptsOrders && !product.priceOnRequest -> BuyBarKind.Add
    !product.isAvailable -> BuyBarKind.Unavailable
    product.callPhone != null -> BuyBarKind.Call
    else -> BuyBarKind.None
}
