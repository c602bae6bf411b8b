package com.dorlaren.customer.data

// -- Submit wire codes ---------------------------------------------------
// The wire strings the cart endpoints exchange.

/** Header carrying the anonymous guest identity. */
const val GUEST_ID_HEADER = "X-Guest-Id"

/** Header carrying the submit's idempotency key. */
const val IDEMPOTENCY_KEY_HEADER = "Idempotency-Key"

/** Availability code for a bag line that still orders as added. */
const val AVAILABILITY_OK = "ok"

/** Availability code for a bag line whose current price has moved since it was added. */
const val AVAILABILITY_PRICE_CHANGED = "price_changed"

/** Availability code for a bag line whose product no longer sells. */
const val AVAILABILITY_UNAVAILABLE = "unavailable"

/** Availability code for a bag line whose product has been deleted. */
const val AVAILABILITY_DELETED = "deleted"

/** Availability code for a bag line whose product has been hidden from the range. */
const val AVAILABILITY_HIDDEN = "hidden"

/** True for the availability codes of a bag line that can no longer be ordered. */
fun isUnavailableFlag(flag: String): Boolean =
    flag == AVAILABILITY_UNAVAILABLE || flag == AVAILABILITY_DELETED || flag == AVAILABILITY_HIDDEN

/** Payment code for cash on delivery. */
const val PAYMENT_CASH_ON_DELIVERY = "cash_on_delivery"

/** Map-pin source sent with a picked location. */
const val POINT_SOURCE_MAP = "map"

/** Blocker code for a bag priced below the minimum order. */
const val BLOCKER_BELOW_MINIMUM_ORDER = "below_minimum_order"

/** Blocker code for a submit while delivery is paused. */
const val BLOCKER_DELIVERY_PAUSED = "delivery_paused"

/** Blocker code for a product whose price has moved since it was added. */
const val BLOCKER_PRICE_CHANGED_SINCE_ADDED = "price_changed_since_added"

/** Fulfilment code for a bag collected at the shop. */
const val FULFILMENT_PICKUP = "pickup"

/** Fulfilment code for a bag delivered to the chosen address. */
const val FULFILMENT_DELIVERY = "delivery"

/**
 * Blocker codes that stop the WHOLE bag at once.
 */
val WHOLE_CART_BLOCKER_CODES: Set<String> = setOf(
    "store_closed",
    "store_paused",
    "store_suspended",
    "store_not_published",
    "town_not_served",
    BLOCKER_DELIVERY_PAUSED,
    "cart_empty",
    "product_unavailable",
    "product_not_orderable",
)

/**
 * The route a cart is priced at before the customer chooses one: delivery when the store
 * delivers to the browsing town right now (or takes no pickups at all), else pickup.
 */
fun defaultFulfilmentMethod(store: StoreDetailResponse): String = defaultFulfilment(
    acceptsPickup = store.accepts_pickup,
    deliversNow = store.accepts_delivery && !store.delivery_paused && store.delivery_for_selected_town != null,
)

/** The same rule as [defaultFulfilmentMethod] for the store shown on a product page. */
fun ProductStoreModel.defaultFulfilmentMethod(): String = defaultFulfilment(
    acceptsPickup = acceptsPickup,
    deliversNow = acceptsDelivery && !deliveryPaused && deliversToTown,
)

/** The same rule for a store page's store. */
fun StoreModel.defaultFulfilmentMethod(): String = defaultFulfilment(
    acceptsPickup = acceptsPickup,
    deliversNow = acceptsDelivery && !deliveryPaused && deliversToTown,
)

private fun defaultFulfilment(acceptsPickup: Boolean, deliversNow: Boolean): String =
    if (deliversNow || !acceptsPickup) FULFILMENT_DELIVERY else FULFILMENT_PICKUP

/** A quote at [fulfilment] for [townId] (the delivery fee is the town's); no address yet. */
fun quoteRequestFor(fulfilment: String, townId: String?): CartQuoteRequest =
    CartQuoteRequest(fulfilment_method = fulfilment, town_id = townId)
