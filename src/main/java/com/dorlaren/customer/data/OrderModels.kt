package com.dorlaren.customer.data

// ── Pure mapping ─────────────────────────────────────────────────────────

/** Map a core [AlternativeStore] to the shared [StoreCardModel]. */
fun AlternativeStore.toCardModel(): StoreCardModel = StoreCardModel(
    id = this.id,
    name = this.name.value,
    storeType = "",
    isOpen = true,
    hoursKnown = true,
    null,
    null,
    null,
    "",
    false,
    false,
    null,
    null,
    rating = StoreRating(average = this.rating_average, count = this.rating_count),
)

/** The resolved wall-clock of one instant in one zone — `DateText` (date) and
 *  `OpeningTime` (time) over the same instant and zone. */
fun wallTime(instantIso: String, timezone: String): WallTime = WallTime(
    date = DateText.format(instantIso, timezone),
    time = OpeningTime.format(instantIso, timezone),
)

/** A bare wall-clock time for one instant in one zone — same `OpeningTime`
 *  core as [wallTime], for the places that show a time without a date. */
fun timeText(instantIso: String, timezone: String): String =
    OpeningTime.format(instantIso, timezone)

/** Extract the opaque tracking token from a tracking URL — the path segment
 *  after `/track/`, with any trailing query or fragment stripped:
 *  `https://shop.example/track/abc123?sig=…` → `abc123`. Null when the URL
 *  carries no token. */
private const val TRACK_PATH_MARKER = "/track/"
fun trackingTokenFrom(url: String?): String? {
    // With no `/track/` marker this yields an empty string, which the final check turns into null,
    // as it does for a null URL.
    val raw = url?.substringAfter(TRACK_PATH_MARKER, "") ?: return null
    // Trimming slashes accepts a trailing slash, so `…/track/abc123/` still yields `abc123`.
    val token = raw.substringBefore('?').substringBefore('#').trim('/')
    // A slash left inside means extra path segments follow the token (`/track/abc/def`), so the
    // URL is rejected rather than guessing which part is the token.
    return token.takeIf { it.isNotEmpty() && '/' !in it }
}

private fun OrderItemResponse.toLine() = OrderLine(
    id = id,
    name = product_name.value,
    variant = variant_description,
    options = selected_options.map { it.label },
    quantity = quantity_or_weight,
    unitPriceMinor = unit_price_minor,
    lineTotalMinor = line_total_minor,
    note = note,
)

/** A store's weekly opening hours grouped by weekday 0…6, each day an
 *  ordered list of `opens` → `closes` ranges (empty = closed). */
fun List<StoreOpeningPeriod>.toOpeningDays(): List<OpeningDayModel> =
    (0..6).map { weekday ->
        OpeningDayModel(
            weekday = weekday,
            periods = filter { it.weekday == weekday }.map { it.opens_at to it.closes_at },
        )
    }

/** Address/place rows are fulfilment-dependent and identical in shape across
 *  the order-detail and tracking mappings: delivery → ship-to town + landmark;
 *  pickup → the chosen outlet (name + landmark + hours). A missing town renders
 *  the bare landmark instead of fabricating an "Unknown" place. */
private fun placeOf(
    isDelivery: Boolean,
    landmark: String?,
    town: OrderTown?,
    pickup: OrderPickupLocation?,
): OrderPlace = if (isDelivery) {
    // Delivery places never carry opening hours; only pickup outlets have them.
    OrderPlace(townName = town?.name?.value, landmark = landmark, openingDays = emptyList())
} else {
    // A pickup order without a pickup location yields a place with null name and landmark and no
    // opening days.
    OrderPlace(
        townName = pickup?.town?.name?.value,
        landmark = pickup?.landmark,
        openingDays = pickup?.opening_hours?.toOpeningDays() ?: emptyList(),
    )
}

/**
 * A missing order number maps to 0 and a missing total to 0L, so the card is always complete.
 */
fun OrderResponse.toCard(timezone: String): OrderCardModel {
    val status = OrderStatus.fromWire(this.status)
    return OrderCardModel(
        id = id,
        storeId = store?.id.orEmpty(),
        storeName = store?.name?.value.orEmpty(),
        storeOrderNumber = store_order_number ?: 0,
        status = status,
        createdAt = created_at?.let { wallTime(it, timezone) },
        totalMinor = total_minor ?: 0L,
        items = items.map { it.toLine() },
        canCancel = OrderStatus.fromWire(this.status).canCancel,
    )
}

/**
 * Each card lands in exactly one of the two lists, keeping the server's order within each.
 */
fun OrdersListResponse.toModel(currency: String, timezone: String): OrdersListModel {
    val all = items.map { it.toCard(timezone) }
    return OrdersListModel(
        active = all.filter { it.status.active },
        past = all.filter { !it.status.active },
        currency = currency,
    )
}

fun OrderResponse.toDetail(currency: String, timezone: String): OrderDetailModel {
    // Only the exact string "delivery" counts as delivery; any other value, including null, is
    // treated as pickup.
    val isDelivery = fulfilment_method == FULFILMENT_DELIVERY
    return OrderDetailModel(
        id = id,
        storeOrderNumber = store_order_number ?: 0,
        status = OrderStatus.fromWire(status),
        storeId = store?.id.orEmpty(),
        storeName = store?.name?.value.orEmpty(),
        storePhone = branch?.phone,
        createdAt = created_at?.let { wallTime(it, timezone) },
        isDelivery = isDelivery,
        items = items.map { it.toLine() },
        itemsTotalMinor = items_total_minor,
        deliveryFeeMinor = if (isDelivery) delivery_fee_minor else null,
        // Show the row only when a discount actually applied.
        discountMinor = discount_minor?.takeIf { it > 0 },
        totalMinor = total_minor ?: 0L,
        place = placeOf(isDelivery, delivery_landmark, delivery_town, pickup_location),
        note = note,
        canCancel = OrderStatus.fromWire(status).canCancel,
        cancellationReason = CancellationReason.fromWire(cancellation_reason_code),
        systemCancellationNotice = system_cancellation_notice,
        // Objection availability comes from the server's allowed transitions.
        canObject = allowed_transitions.contains("objection"),
        canWithdrawObjection = allowed_transitions.contains("withdraw_objection"),
        trackingLinkActive = tracking_link_active,
        currency = currency,
    )
}

fun TrackingResponse.toModel(currency: String, timezone: String): TrackingModel {
    val isDelivery = fulfilment_method == FULFILMENT_DELIVERY
    // One pass carries the wire status and its wall-clock together, so the
    // two lists can never desync.
    val history = status_history.map { OrderStatus.fromWire(it.status) to timeText(it.at, timezone) }
    // Unknown statuses are dropped from the history. When a status repeats, `toMap` keeps its
    // latest time but leaves it at the position where it first appeared.
    return TrackingModel(
        storeOrderNumber = store_order_number,
        status = OrderStatus.fromWire(status),
        storeName = store.name.value,
        storePhone = store.phone,
        isDelivery = isDelivery,
        items = items.map { it.toLine() },
        deliveryFeeMinor = if (isDelivery) delivery_fee_minor else null,
        totalMinor = total_minor,
        stepTimes = history.filter { it.first != OrderStatus.Unknown }.toMap(),
        cancellationReason = CancellationReason.fromWire(cancellation_reason_code),
        systemCancellationNotice = system_cancellation_notice,
        alternativeStores = alternative_stores,
        place = placeOf(isDelivery, delivery_landmark, delivery_town, pickup_location),
        currency = currency,
    )
}
