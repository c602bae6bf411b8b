// Stand-in for the customer API server: region, towns, categories, stores, products, search,
// store reviews, illustrations and the app manifest, computed from the seed and the live state.
package com.dorlaren.stubs.api

import com.dorlaren.core.geo.GovernorateSummary
import com.dorlaren.core.geo.TranslatedText
import com.dorlaren.core.map.Coordinates
import com.dorlaren.customer.data.CategoriesResponse
import com.dorlaren.customer.data.CategoryItem
import com.dorlaren.customer.data.CustomerAppManifestResponse
import com.dorlaren.customer.data.CustomerRegionResponse
import com.dorlaren.customer.data.DeliveryForSelectedTown
import com.dorlaren.customer.data.EffectiveImage
import com.dorlaren.customer.data.EffectiveImageSource
import com.dorlaren.customer.data.IllustrationItem
import com.dorlaren.customer.data.IllustrationKind
import com.dorlaren.customer.data.IllustrationsResponse
import com.dorlaren.customer.data.ImageRendition
import com.dorlaren.customer.data.ImageSummary
import com.dorlaren.customer.data.ListPageInfo
import com.dorlaren.customer.data.OffersNearbyResponse
import com.dorlaren.customer.data.PauseNotice
import com.dorlaren.customer.data.PopularNearbyResponse
import com.dorlaren.customer.data.ProductAvailability
import com.dorlaren.customer.data.ProductDetailResponse
import com.dorlaren.customer.data.ProductExtraSpec
import com.dorlaren.customer.data.ProductListResponse
import com.dorlaren.customer.data.ProductOptionGroup
import com.dorlaren.customer.data.ProductOptionItem
import com.dorlaren.customer.data.ProductPrice
import com.dorlaren.customer.data.ProductStore
import com.dorlaren.customer.data.ProductStoreBrief
import com.dorlaren.customer.data.ProductVariant
import com.dorlaren.customer.data.ProductWeight
import com.dorlaren.customer.data.ResolveTownRequest
import com.dorlaren.customer.data.ResolveTownResponse
import com.dorlaren.customer.data.ReviewTagChoicesResponse
import com.dorlaren.customer.data.ReviewTagResponse
import com.dorlaren.customer.data.ReviewsListResponse
import com.dorlaren.customer.data.SearchProductResult
import com.dorlaren.customer.data.SearchProductsResponse
import com.dorlaren.customer.data.SectorWithCategories
import com.dorlaren.customer.data.ServiceTownListResponse
import com.dorlaren.customer.data.ServiceTownResponse
import com.dorlaren.customer.data.SimilarInTownResponse
import com.dorlaren.customer.data.StoreCardResult
import com.dorlaren.customer.data.StoreDetailResponse
import com.dorlaren.customer.data.StoreListResponse
import com.dorlaren.customer.data.StoreOpeningPeriod
import com.dorlaren.customer.data.StorePublicBranch
import com.dorlaren.customer.data.StoreReviewTagCount
import com.dorlaren.customer.data.StoreReviewTagCountsResponse
import com.dorlaren.customer.data.StoreSectionListResponse
import com.dorlaren.customer.data.StoreSectionResponse
import com.dorlaren.customer.data.StoreTypeSummary
import com.dorlaren.customer.data.TownResponse
import com.dorlaren.customer.data.TownsListResponse
import com.dorlaren.customer.data.VariantAvailability
import com.dorlaren.customer.data.VariantCombinationValue
import com.dorlaren.customer.data.ZeroResult
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

// ── Lookups ─────────────────────────────────────────────────────────────────────

internal fun CustomerApiServer.town(id: String?): SeedTown? = seed.towns.firstOrNull { it.id == id }
internal fun CustomerApiServer.store(id: String?): SeedStore? = seed.stores.firstOrNull { it.id == id }
internal fun CustomerApiServer.product(id: String?): SeedProduct? = seed.products.firstOrNull { it.id == id }
internal fun CustomerApiServer.categories(): List<SeedCategory> = seed.sectors.flatMap { it.categories }

internal fun Call.storeOr404(id: String): SeedStore = server.store(id) ?: throw ApiError(404, "store_not_found")
internal fun Call.townOr404(id: String?): SeedTown =
    server.town(id ?: throw ApiError(422, "town_required")) ?: throw ApiError(404, "town_not_found")

internal fun Call.regionOr404(id: String?) {
    if (id != server.seed.region.id) throw ApiError(404, "region_not_found")
}

// ── Texts and images ────────────────────────────────────────────────────────────

internal fun Call.text(value: L): TranslatedText {
    val source = server.seed.region.source_language
    val (text, language) = value.pick(language, source)
    return TranslatedText(value = text, machine_translated = false, language = language, source_language = source)
}

internal fun Call.str(value: L): String = value.pick(language, server.seed.region.source_language).first

/** An image at this server: a card and a detail rendition, both answered with the placeholder PNG. */
internal fun Call.image(kind: String, id: String, color: String): ImageSummary {
    val base = "${server.baseUrl}/images/$kind/$id"
    val fallback = "${server.baseUrl}/images/fallback"
    return ImageSummary(
        renditions = listOf(
            ImageRendition("card", "$base/card.png", "$fallback/card.png", 256, 256),
            ImageRendition("detail", "$base/detail.png", "$fallback/detail.png", 1024, 768),
        ),
        dominant_color = color,
        is_primary = true,
    )
}

internal fun Call.illustrationUrl(key: String, size: Int) = "${server.baseUrl}/images/illustration/$key/$size.png"

// ── Opening hours, distance, delivery ───────────────────────────────────────────

internal fun CustomerApiServer.zone(): ZoneId = ZoneId.of(seed.region.timezone)

private fun closing(text: String): LocalTime = if (text == "24:00") LocalTime.MAX else LocalTime.parse(text)

internal fun CustomerApiServer.withinHours(store: SeedStore, at: Instant): Boolean {
    val local = at.atZone(zone())
    val weekday = local.dayOfWeek.value % 7
    val time = local.toLocalTime()
    return store.hours.any { weekday in it.days && !time.isBefore(LocalTime.parse(it.opens)) && time.isBefore(closing(it.closes)) }
}

/** The merchant's open/closed switch wins; without it the hours decide, and no hours means open. */
internal fun CustomerApiServer.isOpen(store: SeedStore): Boolean =
    store.open_override ?: (store.hours.isEmpty() || withinHours(store, now()))

/** The next start of an opening window after now, for a store that is closed now. */
internal fun CustomerApiServer.nextOpensAt(store: SeedStore): Instant? {
    if (isOpen(store) || store.hours.isEmpty()) return null
    val now = now()
    val today = now.atZone(zone()).toLocalDate()
    for (day in 0L..7L) {
        val date = today.plusDays(day)
        val weekday = date.dayOfWeek.value % 7
        val starts = store.hours.filter { weekday in it.days }
            .map { date.atTime(LocalTime.parse(it.opens)).atZone(zone()).toInstant() }
            .sorted()
        starts.firstOrNull { it.isAfter(now) }?.let { return it }
    }
    return null
}

internal fun distanceKm(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    val dLat = Math.toRadians(lat2 - lat1)
    val dLon = Math.toRadians(lon2 - lon1)
    val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2).pow(2)
    return 2 * 6371.0 * asin(sqrt(a))
}

internal fun CustomerApiServer.distanceM(store: SeedStore, townId: String?): Int? =
    town(townId)?.let { (distanceKm(it.lat, it.lon, store.lat, store.lon) * 1000).roundToInt() }

internal fun SeedStore.deliveryRow(townId: String?): SeedDeliveryTown? =
    if (delivery) delivery_towns.firstOrNull { it.town == townId && it.active } else null

/** in_town, delivers or pickup_only; null when the store does not serve the town at all. */
internal fun CustomerApiServer.relation(store: SeedStore, townId: String?): String? {
    val town = town(townId) ?: return null
    return when {
        store.town == town.id -> "in_town"
        store.deliveryRow(town.id) != null -> "delivers"
        store.pickup && distanceKm(town.lat, town.lon, store.lat, store.lon) <= seed.rules.pickup_radius_km -> "pickup_only"
        else -> null
    }
}

internal fun deliveryFor(store: SeedStore, townId: String?): DeliveryForSelectedTown? =
    store.deliveryRow(townId)?.let { DeliveryForSelectedTown(it.fee_minor, it.minimum_minor, it.free_above_minor) }

internal fun CustomerApiServer.deliveryPaused(store: SeedStore) = store.delivery_paused || seed.region.delivery_paused

internal fun CustomerApiServer.rating(storeId: String): Pair<Double?, Int> {
    val stars = reviews.filter { it.storeId == storeId }.map { it.stars }
    if (stars.isEmpty()) return null to 0
    return (Math.round(stars.average() * 10) / 10.0) to stars.size
}

private val RELATION_ORDER = listOf("in_town", "delivers", "pickup_only")

/** The stores that serve [townId], in town first, then delivering, then pickup; open ones first. */
internal fun CustomerApiServer.storesFor(townId: String): List<SeedStore> =
    seed.stores.filter { relation(it, townId) != null }.sortedWith(
        compareBy<SeedStore> { RELATION_ORDER.indexOf(relation(it, townId)) }
            .thenBy { if (isOpen(it)) 0 else 1 }
            .thenBy { distanceM(it, townId) ?: Int.MAX_VALUE },
    )

// ── Wire shapes ─────────────────────────────────────────────────────────────────

internal fun Call.townResponse(town: SeedTown): TownResponse {
    val governorate = server.seed.governorates.firstOrNull { it.id == town.governorate }
    return TownResponse(
        id = town.id,
        region_id = server.seed.region.id,
        name = text(town.name),
        governorate = governorate?.let { GovernorateSummary(it.id, text(it.name), it.sort_order) },
        is_active = town.active,
        center = Coordinates(town.lat, town.lon),
    )
}

internal fun Call.storeCard(store: SeedStore, townId: String?): StoreCardResult {
    val (average, count) = server.rating(store.id)
    return StoreCardResult(
        id = store.id,
        name = text(store.name),
        store_type_name = str(store.type),
        is_open_now = server.isOpen(store),
        next_opens_at = server.nextOpensAt(store)?.let(::iso),
        has_opening_hours = store.hours.isNotEmpty(),
        delivery_paused = server.deliveryPaused(store),
        delivery_for_selected_town = deliveryFor(store, townId),
        minimum_order_minor = store.minimum_order_minor,
        currency = server.seed.region.currency,
        distance_m = server.distanceM(store, townId),
        rating_average = average,
        rating_count = count,
        logo = image("store-logo", store.id, store.color),
        cover = image("store-cover", store.id, store.color),
        town_relation = server.relation(store, townId),
        store_town_name = server.town(store.town)?.let { str(it.name) },
    )
}

internal fun SeedStore.openingPeriods(): List<StoreOpeningPeriod> =
    hours.flatMap { window -> window.days.map { StoreOpeningPeriod(it, window.opens, window.closes) } }
        .sortedWith(compareBy({ it.weekday }, { it.opens_at }))

internal fun Call.storeDetail(store: SeedStore, townId: String?): StoreDetailResponse {
    val (average, count) = server.rating(store.id)
    return StoreDetailResponse(
        id = store.id,
        name = text(store.name),
        short_description = store.description?.let { text(it) },
        store_type = StoreTypeSummary(str(store.type)),
        status = if (store.paused) "paused" else "active",
        pause_notice = if (store.paused) PauseNotice(store.pause_reason, store.pause_until) else null,
        branch = StorePublicBranch(Coordinates(store.lat, store.lon), "map", store.landmark, store.phone),
        opening_hours = store.openingPeriods(),
        is_open_now = server.isOpen(store),
        next_opens_at = server.nextOpensAt(store)?.let(::iso),
        accepts_pickup = store.pickup,
        accepts_delivery = store.delivery,
        delivery_paused = server.deliveryPaused(store),
        minimum_order_minor = store.minimum_order_minor,
        currency = server.seed.region.currency,
        delivery_for_selected_town = deliveryFor(store, townId),
        logo = image("store-logo", store.id, store.color),
        cover = image("store-cover", store.id, store.color),
        rating_average = average,
        rating_count = count,
        accepts_orders = store.accepts_orders,
    )
}

internal fun Call.price(variant: SeedVariant?): ProductPrice = ProductPrice(
    amount_minor = variant?.amount_minor,
    compare_at_minor = variant?.compare_at_minor,
    discounted_amount_minor = variant?.discounted_minor,
    currency = server.seed.region.currency,
)

internal fun Call.variantResponse(variant: SeedVariant): ProductVariant = ProductVariant(
    id = variant.id,
    combination = variant.values.map { VariantCombinationValue(str(it)) },
    is_default = variant.default,
    price = price(variant),
    availability = VariantAvailability(variant.available),
)

internal fun Call.optionItem(option: SeedOption) = ProductOptionItem(option.id, str(option.label), option.extra_minor, option.available)

internal fun Call.productImages(product: SeedProduct): List<ImageSummary> =
    if (product.images) listOf(image("product", product.id, product.color)) else emptyList()

/** A product without its own picture shows its category's illustration instead. */
private fun Call.fallbackImage(product: SeedProduct): ImageSummary? {
    if (product.images) return null
    val key = server.categories().firstOrNull { it.id == product.category }?.illustration ?: "fallback"
    return ImageSummary(
        renditions = listOf(
            ImageRendition("card", illustrationUrl(key, 256), illustrationUrl("fallback", 256), 256, 256),
            ImageRendition("detail", illustrationUrl(key, 256), illustrationUrl("fallback", 256), 256, 256),
        ),
        dominant_color = product.color,
    )
}

internal fun Call.productDetail(product: SeedProduct): ProductDetailResponse {
    val store = server.store(product.store)!!
    return ProductDetailResponse(
        id = product.id,
        store = ProductStoreBrief(store.id, text(store.name)),
        category_id = product.category,
        section_id = product.section,
        name = text(product.name),
        description = product.description?.let { text(it) },
        selling_mode = product.selling_mode,
        weight = product.weight?.let { ProductWeight(it.unit, it.step_grams, it.min_grams) },
        extra_specs = product.specs.map { ProductExtraSpec(str(it.name), str(it.value)) },
        variants = product.variants.map { variantResponse(it) },
        price_on_request = product.price_on_request,
        option_groups = product.option_groups.map { group ->
            ProductOptionGroup(
                field_key = group.key,
                label = str(group.label),
                required = group.required,
                min = group.min,
                max = group.max,
                options = group.options.map { optionItem(it) },
            )
        },
        availability = ProductAvailability(product.available),
        images = productImages(product),
        fallback_image = fallbackImage(product),
    )
}

internal fun SeedVariant.discounted(): Boolean {
    val current = unitMinor ?: return false
    return (amount_minor ?: 0) > current || (compare_at_minor ?: 0) > current
}

internal fun Call.productResult(product: SeedProduct, townId: String?): SearchProductResult {
    val store = server.store(product.store)!!
    val variant = product.defaultVariant()
    return SearchProductResult(
        id = product.id,
        name = text(product.name),
        image = productImages(product).firstOrNull() ?: fallbackImage(product),
        store = ProductStore(store.id, text(store.name)),
        price = price(variant),
        price_on_request = product.price_on_request,
        is_available = product.available && variant?.available != false,
        store_is_open_now = server.isOpen(store),
        store_has_opening_hours = store.hours.isNotEmpty(),
        store_accepts_orders = store.accepts_orders,
        distance_m = server.distanceM(store, townId),
        badges = buildList {
            if (!product.price_on_request && variant?.discounted() == true) add("discount")
            if (store.paused) add("store_paused")
        },
    )
}

/** How many units of each product were ordered, for "popular nearby". */
private fun CustomerApiServer.unitsOrdered(): Map<String, Int> =
    orders.values.flatMap { it.lines }.groupBy { it.productId }.mapValues { (_, lines) -> lines.size }

/** The products sold by stores that serve [townId]. */
internal fun CustomerApiServer.productsFor(townId: String): List<SeedProduct> {
    val stores = storesFor(townId).map { it.id }
    return seed.products.filter { it.store in stores }.sortedBy { stores.indexOf(it.store) }
}

private fun zeroResult(found: Boolean, withoutFilters: Boolean): ZeroResult? =
    if (found) null else ZeroResult(reason = if (withoutFilters) "filters_too_narrow" else "no_matches")

// ── Routes ──────────────────────────────────────────────────────────────────────

internal fun CustomerApiServer.catalogRoutes() {
    route("GET", "v1/customer-app/manifest") {
        val app = server.seed.app
        ok(
            CustomerAppManifestResponse(
                available = app.available,
                version_name = app.version_name,
                version_code = app.version_code,
                min_supported_version_code = app.min_supported_version_code,
                store_url = server.baseUrl + app.download_path,
            ),
        )
    }

    route("GET", "v1/regions/{regionId}") {
        regionOr404(p("regionId"))
        val region = server.seed.region
        ok(
            CustomerRegionResponse(
                name = text(region.name),
                languages = region.languages,
                source_language = region.source_language,
                currency = region.currency,
                timezone = region.timezone,
                delivery_paused = region.delivery_paused,
                logo = image("region", region.id, region.color),
            ),
        )
    }

    route("GET", "v1/towns") {
        regionOr404(q("region_id"))
        val order = server.seed.governorates.map { it.id }
        val all = server.seed.towns.sortedBy { order.indexOf(it.governorate) }
        val page = page(all)
        ok(TownsListResponse(page.items.map { townResponse(it) }, ListPageInfo(page.nextCursor, page.hasMore)))
    }

    route("GET", "v1/towns/{townId}") {
        ok(townResponse(server.town(p("townId")) ?: throw ApiError(404, "town_not_found")))
    }

    route("POST", "v1/geo/resolve-town") {
        val request = read<ResolveTownRequest>()
        regionOr404(request.region_id)
        val point = request.coordinates
        if (point.latitude !in -90.0..90.0 || point.longitude !in -180.0..180.0) throw invalid("coordinates" to "validation_failed")
        val nearest = server.seed.towns.filter { it.active }
            .map { it to distanceKm(point.latitude, point.longitude, it.lat, it.lon) }
            .minByOrNull { it.second }
        ok(ResolveTownResponse(nearest?.takeIf { it.second <= server.seed.rules.resolve_radius_km }?.first?.id))
    }

    route("GET", "v1/categories") {
        regionOr404(q("region_id"))
        val townId = q("town_id")?.also { townOr404(it) }
        val stores = if (townId != null) server.storesFor(townId) else server.seed.stores
        ok(
            CategoriesResponse(
                server.seed.sectors.map { sector ->
                    SectorWithCategories(
                        id = sector.id,
                        name = str(sector.name),
                        categories = sector.categories.map { category ->
                            CategoryItem(
                                id = category.id,
                                name = str(category.name),
                                store_count = stores.count { store ->
                                    server.seed.products.any { it.store == store.id && it.category == category.id }
                                },
                                default_illustration_key = category.illustration,
                                effective_image = EffectiveImage(
                                    EffectiveImageSource.DEFAULT,
                                    illustrationUrl(category.illustration, 128),
                                    illustrationUrl(category.illustration, 256),
                                ),
                            )
                        },
                    )
                },
            ),
        )
    }

    route("GET", "v1/illustrations") {
        val categories = server.categories().map {
            IllustrationItem(it.illustration, IllustrationKind.CATEGORY, illustrationUrl(it.illustration, 128), illustrationUrl(it.illustration, 256))
        }
        val states = server.seed.state_illustrations.map {
            IllustrationItem(it, IllustrationKind.STATE, illustrationUrl(it, 128), illustrationUrl(it, 256))
        }
        ok(IllustrationsResponse(categories + states))
    }

    route("GET", "v1/stores") {
        val town = townOr404(q("town_id"))
        val limit = intQ("limit") ?: server.seed.rules.page_size
        ok(StoreListResponse(server.storesFor(town.id).take(limit).map { storeCard(it, town.id) }))
    }

    route("GET", "v1/stores/{storeId}") {
        val store = storeOr404(p("storeId"))
        ok(storeDetail(store, q("town_id")))
    }

    route("GET", "v1/stores/{storeId}/products") {
        val store = storeOr404(p("storeId"))
        val limit = intQ("limit") ?: server.seed.rules.page_size
        ok(ProductListResponse(server.seed.products.filter { it.store == store.id }.take(limit).map { productDetail(it) }))
    }

    route("GET", "v1/stores/{storeId}/sections") {
        val store = storeOr404(p("storeId"))
        ok(StoreSectionListResponse(store.sections.map { StoreSectionResponse(it.id, text(it.name)) }))
    }

    route("GET", "v1/stores/{storeId}/service-towns") {
        val store = storeOr404(p("storeId"))
        val rows = if (store.delivery) store.delivery_towns else emptyList()
        ok(ServiceTownListResponse(rows.map { ServiceTownResponse(it.town, it.fee_minor, it.active && server.town(it.town)?.active == true) }))
    }

    route("GET", "v1/stores/{storeId}/reviews") {
        val store = storeOr404(p("storeId"))
        val orderId = q("order_id")
        val mine = server.reviews.filter { it.storeId == store.id && (orderId == null || it.orderId == orderId) }
        val sorted = when (q("sort")) {
            "highest" -> mine.sortedWith(compareByDescending<Review> { it.stars }.thenByDescending { it.createdAt })
            "lowest" -> mine.sortedWith(compareBy<Review> { it.stars }.thenByDescending { it.createdAt })
            else -> mine.sortedByDescending { it.createdAt }
        }
        ok(ReviewsListResponse(sorted.map { reviewResponse(it) }))
    }

    route("GET", "v1/stores/{storeId}/review-tags") {
        val store = storeOr404(p("storeId"))
        val mine = server.reviews.filter { it.storeId == store.id }
        ok(
            StoreReviewTagCountsResponse(
                server.seed.review_tags.map { tag -> StoreReviewTagCount(tag.id, str(tag.label), mine.count { tag.id in it.tagIds }) },
            ),
        )
    }

    route("GET", "v1/review-tags") {
        ok(ReviewTagChoicesResponse(server.seed.review_tags.map { ReviewTagResponse(it.id, str(it.label)) }, server.seed.max_tags_per_review))
    }

    route("GET", "v1/search/stores") {
        val town = townOr404(q("town_id"))
        val text = q("q")
        val category = q("category_id")
        val base = server.storesFor(town.id).filter { store ->
            (text == null || store.name.matches(text) || store.type.matches(text) || store.description?.matches(text) == true) &&
                (category == null || server.seed.products.any { it.store == store.id && it.category == category })
        }
        val minRating = intQ("min_rating")
        val filtered = base.filter { store ->
            (!flag("open_now") || server.isOpen(store)) &&
                (!flag("delivers_to_my_town") || store.deliveryRow(town.id) != null) &&
                (!flag("accepts_pickup") || store.pickup) &&
                (minRating == null || (server.rating(store.id).first ?: 0.0) >= minRating)
        }
        val sorted = when (q("sort")) {
            "nearest" -> filtered.sortedBy { server.distanceM(it, town.id) ?: Int.MAX_VALUE }
            "rating" -> filtered.sortedByDescending { server.rating(it.id).first ?: 0.0 }
            "newest" -> filtered.sortedByDescending { server.seed.stores.indexOf(it) }
            else -> filtered
        }
        val page = page(sorted)
        ok(
            StoreListResponse(
                items = page.items.map { storeCard(it, town.id) },
                page = ListPageInfo(page.nextCursor, page.hasMore),
                zero_result = zeroResult(sorted.isNotEmpty(), base.isNotEmpty()),
            ),
        )
    }

    route("GET", "v1/search/products") {
        val town = townOr404(q("town_id"))
        val text = q("q")
        val category = q("category_id")
        val base = server.productsFor(town.id).filter { product ->
            (text == null || product.name.matches(text) || product.description?.matches(text) == true) &&
                (category == null || product.category == category)
        }
        val min = longQ("price_min_minor")
        val max = longQ("price_max_minor")
        val filtered = base.filter { product ->
            val store = server.store(product.store)!!
            val variant = product.defaultVariant()
            val unit = if (product.price_on_request) null else variant?.unitMinor
            (min == null || (unit != null && unit >= min)) &&
                (max == null || (unit != null && unit <= max)) &&
                (!flag("has_discount") || (unit != null && variant?.discounted() == true)) &&
                (!flag("available_only") || (product.available && variant?.available != false)) &&
                (!flag("open_now") || server.isOpen(store)) &&
                (!flag("delivers_to_my_town") || store.deliveryRow(town.id) != null) &&
                (!flag("accepts_pickup") || store.pickup)
        }
        fun unit(product: SeedProduct) = if (product.price_on_request) null else product.defaultVariant()?.unitMinor
        val sorted = when (q("sort")) {
            "nearest" -> filtered.sortedBy { server.distanceM(server.store(it.store)!!, town.id) ?: Int.MAX_VALUE }
            "price_asc" -> filtered.sortedBy { unit(it) ?: Long.MAX_VALUE }
            "price_desc" -> filtered.sortedByDescending { unit(it) ?: Long.MIN_VALUE }
            "rating" -> filtered.sortedByDescending { server.rating(it.store).first ?: 0.0 }
            "newest" -> filtered.sortedByDescending { server.seed.products.indexOf(it) }
            else -> filtered
        }
        val page = page(sorted)
        ok(
            SearchProductsResponse(
                items = page.items.map { productResult(it, town.id) },
                page = ListPageInfo(page.nextCursor, page.hasMore),
                zero_result = zeroResult(sorted.isNotEmpty(), base.isNotEmpty()),
            ),
        )
    }

    route("GET", "v1/search/popular-nearby") {
        val town = townOr404(q("town_id"))
        val units = server.unitsOrdered()
        val popular = server.productsFor(town.id)
            .filter { it.available && !it.price_on_request }
            .sortedWith(
                compareByDescending<SeedProduct> { units[it.id] ?: 0 }
                    .thenByDescending { server.rating(it.store).first ?: 0.0 },
            )
            .take(10)
        ok(PopularNearbyResponse(popular.map { productResult(it, town.id) }))
    }

    route("GET", "v1/search/offers-nearby") {
        val town = townOr404(q("town_id"))
        val offers = server.productsFor(town.id)
            .filter { it.available && !it.price_on_request && it.defaultVariant()?.discounted() == true }
            .sortedByDescending { product ->
                val variant = product.defaultVariant()!!
                val reference = maxOf(variant.amount_minor ?: 0, variant.compare_at_minor ?: 0)
                if (reference == 0L) 0L else (reference - variant.unitMinor!!) * 100 / reference
            }
            .take(10)
        ok(OffersNearbyResponse(offers.map { productResult(it, town.id) }))
    }

    route("GET", "v1/products/{productId}") {
        ok(productDetail(server.product(p("productId")) ?: throw ApiError(404, "product_not_found")))
    }

    route("GET", "v1/products/{productId}/similar-in-town") {
        val product = server.product(p("productId")) ?: throw ApiError(404, "product_not_found")
        val townId = q("town_id")?.also { townOr404(it) }
        val candidates = if (townId != null) server.productsFor(townId) else server.seed.products
        val similar = candidates.filter {
            it.category == product.category && it.store != product.store && it.available && !it.price_on_request
        }.take(6)
        ok(SimilarInTownResponse(similar.map { productResult(it, townId) }))
    }
}
