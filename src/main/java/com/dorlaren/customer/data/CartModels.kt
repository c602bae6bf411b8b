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
    "delivery_paused",
    "cart_empty",
    "product_unavailable",
    "product_not_orderable",
)
