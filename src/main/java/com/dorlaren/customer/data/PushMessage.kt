package com.dorlaren.customer.data

/**
 * Field keys of a push message. They are private, so only this file reads them.
 */
private const val KEY_KIND = "kind"

private const val KEY_STORE_ID = "store_id"

private const val KEY_ORDER_ID = "order_id"

private const val KEY_TITLE = "title"

/**
 * The kind field holds one of the PUSH_KIND values below.
 */
private const val KEY_BODY = "body"

/** A store opened. */
const val PUSH_KIND_STORE_OPENED: String = "store_opened"

/** An order was accepted. */
const val PUSH_KIND_ORDER_ACCEPTED: String = "order_accepted"

/** An order is out for delivery or ready. */
const val PUSH_KIND_ORDER_OUT_OR_READY: String = "order_out_or_ready"

/** An order was cancelled. */
const val PUSH_KIND_ORDER_CANCELLED: String = "order_cancelled"

/** An order was delivered. */
const val PUSH_KIND_ORDER_DELIVERED: String = "order_delivered"

/** The push kinds that concern an order. */
@JvmField
internal val ORDER_PUSH_KINDS: Set<String> =
    setOf(
        PUSH_KIND_ORDER_ACCEPTED,
        PUSH_KIND_ORDER_OUT_OR_READY,
        PUSH_KIND_ORDER_CANCELLED,
        PUSH_KIND_ORDER_DELIVERED,
    )
