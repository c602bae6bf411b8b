// Stand-in for the customer API server: orders placed from carts (Idempotency-Key), their status
// and the merchant's moves, tracking tokens and links, cancel, objections, reviews and complaints
// (JSON or multipart with photos), messages, reopen and withdraw.
package com.dorlaren.stubs.api

import com.dorlaren.customer.data.AlternativeStore
import com.dorlaren.customer.data.ComplaintCreateRequest
import com.dorlaren.customer.data.ComplaintMessageRequest
import com.dorlaren.customer.data.ComplaintMessageResponse
import com.dorlaren.customer.data.ComplaintResponse
import com.dorlaren.customer.data.ComplaintsListResponse
import com.dorlaren.customer.data.ImageRendition
import com.dorlaren.customer.data.ImageSummary
import com.dorlaren.customer.data.OrderBranch
import com.dorlaren.customer.data.OrderCreateRequest
import com.dorlaren.customer.data.OrderItemResponse
import com.dorlaren.customer.data.OrderObjectionRequest
import com.dorlaren.customer.data.OrderPickupLocation
import com.dorlaren.customer.data.OrderResponse
import com.dorlaren.customer.data.OrderSelectedOption
import com.dorlaren.customer.data.OrderTown
import com.dorlaren.customer.data.OrderTrackingLinkResponse
import com.dorlaren.customer.data.OrdersListResponse
import com.dorlaren.customer.data.OrdersPageInfo
import com.dorlaren.customer.data.ProductStoreBrief
import com.dorlaren.customer.data.ReviewInvitation
import com.dorlaren.customer.data.ReviewInvitationsResponse
import com.dorlaren.customer.data.ReviewReplyResponse
import com.dorlaren.customer.data.ReviewResponse
import com.dorlaren.customer.data.ReviewTagResponse
import com.dorlaren.customer.data.ReviewWriteRequest
import com.dorlaren.customer.data.TrackingResponse
import com.dorlaren.customer.data.TrackingStatusChange
import com.dorlaren.customer.data.TrackingStore
import java.security.SecureRandom
import java.time.Duration
import java.time.Instant
import java.util.Base64

internal class OrderLineRecord(
    val id: String,
    val productId: String,
    val name: L,
    val variant: List<L>,
    val options: List<SeedOption>,
    val unit: Long,
    val quantity: Int,
    val total: Long,
)

internal class Order(
    val id: String,
    val userId: String,
    val storeId: String,
    val number: Int,
    val fulfilment: String,
    val lines: List<OrderLineRecord>,
    val itemsTotal: Long,
    val discount: Long,
    val fee: Long,
    val total: Long,
    val landmark: String?,
    val townId: String?,
    val note: String?,
    val createdAt: Instant,
    val idempotencyKey: String,
    val request: OrderCreateRequest,
) {
    var status = "pending_merchant"
    val history = mutableListOf(status to createdAt)
    var deliveredAt: Instant? = null
    var closedAt: Instant? = null
    var endedAt: Instant? = null
    var cancelReason: String? = null
    var objection: OrderObjectionRequest? = null
    var linkToken: String? = null
}

internal class TrackingLink(val token: String, val orderId: String, var revoked: Boolean = false)

internal class Review(
    val id: String,
    val storeId: String,
    val orderId: String?,
    val userId: String?,
    var stars: Int,
    var text: String?,
    var tagIds: List<String>,
    val author: String,
    val createdAt: Instant,
    var reply: String? = null,
)

internal class Photo(val id: String, val type: String, val bytes: ByteArray)

internal class ComplaintMessage(val id: String, val text: String, val at: Instant)

internal class Complaint(
    val id: String,
    val orderId: String,
    val userId: String,
    val category: String,
    val text: String,
    val createdAt: Instant,
    val photos: List<Photo>,
) {
    var status = "open"
    var outcome: String? = null
    var summary: String? = null
    var reopenDeadline: Instant? = null
    val messages = mutableListOf<ComplaintMessage>()
    val isOpen: Boolean get() = status in OPEN_COMPLAINT
}

private val ACTIVE = setOf("pending_merchant", "accepted", "preparing", "out_for_delivery", "ready_for_pickup")
private val COMPLAINABLE = setOf("delivered", "objected", "disputed", "closed")
private val OPEN_COMPLAINT = setOf("open", "in_progress", "awaiting_party")
private val COMPLAINT_CATEGORIES = setOf("did_not_arrive", "missing_items", "quality_issue", "unexpected_fee", "behavior", "other")
private val OBJECTION_CATEGORIES = setOf("did_not_arrive", "missing_items", "wrong_item")
private const val PHOTO_MAX_BYTES = 10L * 1024 * 1024
private val random = SecureRandom()

internal fun CustomerApiServer.seedReviews() {
    val start = Instant.now()
    seed.reviews.forEach {
        reviews += Review(newId(), it.store, null, null, it.stars, it.text, it.tags, it.author, start.minus(Duration.ofDays(it.days_ago)), it.reply)
    }
}

// ── Status rules ────────────────────────────────────────────────────────────────

internal fun CustomerApiServer.objectionDeadline(order: Order): Instant? =
    order.deliveredAt?.plus(Duration.ofHours(seed.rules.objection_window_hours))

internal fun CustomerApiServer.reviewWindowEnd(order: Order): Instant? =
    order.closedAt?.plus(Duration.ofDays(seed.rules.review_window_days))

private fun CustomerApiServer.canObject(order: Order) =
    order.status == "delivered" && objectionDeadline(order)?.let { now().isBefore(it) } == true

private fun CustomerApiServer.canComplain(order: Order) =
    order.status in COMPLAINABLE && complaints.values.none { it.orderId == order.id && it.isOpen }

private fun CustomerApiServer.canReview(order: Order) =
    order.status == "closed" && reviews.none { it.orderId == order.id } &&
        reviewWindowEnd(order)?.let { now().isBefore(it) } == true

private fun CustomerApiServer.allowedTransitions(order: Order): List<String> = buildList {
    if (order.status == "pending_merchant") add("cancel")
    if (canObject(order)) add("objection")
    if (order.status == "objected") add("withdraw_objection")
    if (canComplain(order)) add("complaint")
    if (canReview(order)) add("review")
}

/** Moves [order] to [to] at [at], and tells the customer about the moves they care about. */
internal fun CustomerApiServer.moveOrder(order: Order, to: String, at: Instant, reason: String? = null) {
    order.status = to
    order.history += to to at
    when (to) {
        "delivered" -> order.deliveredAt = at
        "closed" -> { order.closedAt = at; order.endedAt = at }
        "cancelled_by_customer", "cancelled_by_merchant", "expired_no_response" -> { order.endedAt = at; order.cancelReason = reason }
    }
    val moment = when (to) {
        "accepted" -> "accepted"
        "out_for_delivery", "ready_for_pickup" -> "out_or_ready"
        "delivered" -> "delivered"
        "cancelled_by_merchant", "expired_no_response" -> "cancelled"
        else -> null
    }
    if (moment != null) notify(order.userId, order.storeId, order.id, moment, if (to == "expired_no_response") "expired_no_response" else reason)
}

/** A merchant-side move; "out" means out for delivery or ready for pickup by the fulfilment. */
internal fun CustomerApiServer.merchantMove(orderId: String, target: String, reason: String? = null) {
    settle()
    val order = checkNotNull(orders[orderId]) { "no order $orderId" }
    val from = order.status
    val to = if (target == "out") (if (order.fulfilment == "delivery") "out_for_delivery" else "ready_for_pickup") else target
    val allowed = when (to) {
        "accepted" -> from == "pending_merchant"
        "preparing" -> from == "accepted"
        "out_for_delivery", "ready_for_pickup" -> from == "accepted" || from == "preparing"
        "delivered" -> from == "out_for_delivery" || from == "ready_for_pickup"
        "closed" -> from == "delivered" || from == "objected" || from == "disputed"
        "cancelled_by_merchant" -> from in ACTIVE
        "expired_no_response" -> from == "pending_merchant"
        "disputed" -> from == "objected"
        else -> false
    }
    check(allowed) { "order $orderId cannot go from $from to $to" }
    moveOrder(order, to, now(), if (to == "cancelled_by_merchant") reason else null)
}

/** Time-driven changes: unanswered orders expire, objection windows close, store-open alerts fire. */
internal fun CustomerApiServer.settle() {
    val now = now()
    for (order in orders.values) {
        val answerBy = order.createdAt.plus(Duration.ofMinutes(seed.rules.merchant_response_minutes))
        if (order.status == "pending_merchant" && !now.isBefore(answerBy)) moveOrder(order, "expired_no_response", answerBy)
        val deadline = objectionDeadline(order)
        if (order.status == "delivered" && deadline != null && !now.isBefore(deadline)) moveOrder(order, "closed", deadline)
    }
    fireStoreAlerts()
}

// ── Wire shapes ─────────────────────────────────────────────────────────────────

private fun Call.trackingUrl(token: String) = "${server.baseUrl}/track/$token"

private fun Call.orderTown(townId: String?): OrderTown? = server.town(townId)?.let { OrderTown(id = it.id, name = text(it.name)) }

private fun Call.items(order: Order): List<OrderItemResponse> = order.lines.map { line ->
    OrderItemResponse(
        id = line.id,
        product_name = text(line.name),
        variant_description = line.variant.joinToString(" · ") { str(it) },
        unit_price_minor = line.unit,
        quantity_or_weight = line.quantity,
        selected_options = line.options.map { OrderSelectedOption(it.id, str(it.label), it.extra_minor) },
        line_total_minor = line.total,
    )
}

private fun Call.pickupLocation(order: Order, store: SeedStore): OrderPickupLocation? =
    if (order.fulfilment == "pickup") OrderPickupLocation(store.landmark, orderTown(store.town), store.phone, store.openingPeriods()) else null

private fun Call.systemNotice(order: Order): String? =
    if (order.status == "expired_no_response") message("expired_no_response") else null

/** The order; the tracking URL is shown once, in the answer that placed the order. */
internal fun Call.orderResponse(order: Order, placed: Boolean = false): OrderResponse {
    val store = server.store(order.storeId)!!
    val delivery = order.fulfilment == "delivery"
    return OrderResponse(
        id = order.id,
        store_order_number = order.number,
        status = order.status,
        tracking_url = order.linkToken?.takeIf { placed }?.let { trackingUrl(it) },
        store = ProductStoreBrief(store.id, text(store.name)),
        branch = OrderBranch(store.id, store.phone),
        fulfilment_method = order.fulfilment,
        items = items(order),
        items_total_minor = order.itemsTotal,
        discount_minor = order.discount,
        delivery_fee_minor = if (delivery) order.fee else null,
        total_minor = order.total,
        delivery_landmark = order.landmark,
        delivery_town = if (delivery) orderTown(order.townId) else null,
        pickup_location = pickupLocation(order, store),
        note = order.note,
        created_at = iso(order.createdAt),
        objection_deadline_at = server.objectionDeadline(order)?.let(::iso),
        cancellation_reason_code = order.cancelReason,
        system_cancellation_notice = systemNotice(order),
        allowed_transitions = server.allowedTransitions(order),
        tracking_link_active = order.linkToken != null,
    )
}

private fun Call.trackingResponse(order: Order): TrackingResponse {
    val store = server.store(order.storeId)!!
    val alternatives = if (order.status == "cancelled_by_merchant" || order.status == "expired_no_response") {
        server.storesFor(order.townId ?: store.town)
            .filter { it.id != store.id && server.isOpen(it) && !it.paused && it.accepts_orders }
            .take(3)
            .map { other -> server.rating(other.id).let { (average, count) -> AlternativeStore(other.id, text(other.name), average, count) } }
    } else {
        emptyList()
    }
    return TrackingResponse(
        store_order_number = order.number,
        status = order.status,
        status_updated_at = iso(order.history.last().second),
        status_history = order.history.map { TrackingStatusChange(it.first, iso(it.second)) },
        cancellation_reason_code = order.cancelReason,
        system_cancellation_notice = systemNotice(order),
        alternative_stores = alternatives,
        fulfilment_method = order.fulfilment,
        delivery_landmark = order.landmark,
        delivery_town = if (order.fulfilment == "delivery") orderTown(order.townId) else null,
        pickup_location = pickupLocation(order, store),
        items = items(order),
        total_minor = order.total,
        delivery_fee_minor = order.fee,
        store = TrackingStore(store.id, text(store.name), store.phone),
        can_object = server.canObject(order),
        can_complain = server.canComplain(order),
    )
}

internal fun Call.reviewResponse(review: Review): ReviewResponse = ReviewResponse(
    id = review.id,
    order_id = review.orderId,
    stars = review.stars,
    text = review.text,
    author_display = review.author,
    reply = review.reply?.let { ReviewReplyResponse(it) },
    tags = review.tagIds.mapNotNull { id -> server.seed.review_tags.firstOrNull { it.id == id } }.map { ReviewTagResponse(it.id, str(it.label)) },
    created_at = iso(review.createdAt),
)

private fun Call.complaintResponse(complaint: Complaint): ComplaintResponse = ComplaintResponse(
    id = complaint.id,
    order_id = complaint.orderId,
    category = complaint.category,
    text = complaint.text,
    status = complaint.status,
    outcome = complaint.outcome,
    decision_summary = complaint.summary,
    withdrawn = complaint.status == "withdrawn",
    created_at = iso(complaint.createdAt),
    reopen_deadline_at = complaint.reopenDeadline?.takeIf { complaint.status == "closed" && server.now().isBefore(it) }?.let(::iso),
    photos = complaint.photos.map { photo ->
        val url = "${server.baseUrl}/images/complaint/${complaint.id}/${photo.id}"
        ImageSummary(listOf(ImageRendition("card", url, url), ImageRendition("detail", url, url)), "#808080", is_primary = false)
    },
    messages = complaint.messages.map { ComplaintMessageResponse(it.id, it.text, iso(it.at)) },
)

// ── Helpers ─────────────────────────────────────────────────────────────────────

internal fun Call.ownOrder(orderId: String): Order {
    val user = user()
    return server.orders[orderId]?.takeIf { it.userId == user.id } ?: throw ApiError(404, "order_not_found")
}

private fun Call.ownComplaint(complaintId: String): Complaint {
    val user = user()
    return server.complaints[complaintId]?.takeIf { it.userId == user.id } ?: throw ApiError(404, "complaint_not_found")
}

/** A new tracking token for [order]; it replaces (revokes) the one before. */
private fun CustomerApiServer.issueLink(order: Order): String {
    order.linkToken?.let { trackingLinks.getValue(it).revoked = true }
    val bytes = ByteArray(18).also { random.nextBytes(it) }
    val token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    trackingLinks[token] = TrackingLink(token, order.id)
    order.linkToken = token
    return token
}

private fun digits(phone: String) = phone.count { it.isDigit() }

internal fun validPhone(phone: String) = digits(phone) in 7..15 && phone.all { it.isDigit() || it in " +-()" }

private class Part(val name: String, val filename: String?, val contentType: String?, val data: ByteArray)

/** Splits a multipart/form-data body into its parts. */
private fun parseMultipart(body: ByteArray, contentType: String): List<Part> {
    val boundary = contentType.substringAfter("boundary=", "").substringBefore(';').trim('"', ' ')
    if (boundary.isEmpty()) throw ApiError(400, "bad_request", "multipart without boundary")
    val text = String(body, Charsets.ISO_8859_1)
    val delimiter = "--$boundary"
    val parts = mutableListOf<Part>()
    var at = text.indexOf(delimiter)
    while (at >= 0) {
        val start = at + delimiter.length
        if (text.startsWith("--", start)) break
        val next = text.indexOf("\r\n$delimiter", start)
        if (next < 0) break
        val chunk = text.substring(start, next).removePrefix("\r\n")
        val headerEnd = chunk.indexOf("\r\n\r\n")
        if (headerEnd >= 0) {
            val headers = chunk.substring(0, headerEnd).split("\r\n")
            val disposition = headers.firstOrNull { it.startsWith("Content-Disposition", ignoreCase = true) }.orEmpty()
            fun attribute(name: String) = Regex("$name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
            val type = headers.firstOrNull { it.startsWith("Content-Type", ignoreCase = true) }?.substringAfter(':')?.trim()
            val data = chunk.substring(headerEnd + 4).toByteArray(Charsets.ISO_8859_1)
            attribute("name")?.let { parts += Part(it, attribute("filename"), type, data) }
        }
        at = next + 2
    }
    return parts
}

/** Creates a complaint after the checks the service makes; photos come from a multipart body. */
private fun Call.createComplaint(order: Order, category: String, text: String, photos: List<Photo>): Complaint {
    if (order.status !in COMPLAINABLE) throw ApiError(409, "complaint_not_allowed")
    if (server.complaints.values.any { it.orderId == order.id && it.isOpen }) throw ApiError(409, "complaint_already_open")
    val fields = buildList {
        if (category !in COMPLAINT_CATEGORIES) add("category" to "field_required")
        if (text.isBlank()) add("text" to "field_required")
    }
    if (fields.isNotEmpty()) throw invalid(*fields.toTypedArray())
    val rules = server.seed.rules
    if (photos.size > rules.complaint_photo_limit) throw ApiError(422, "too_many_photos", extra = mapOf("photo_limit" to jsonOf(rules.complaint_photo_limit)))
    if (photos.any { photo -> rules.complaint_photo_types.none { it.equals(photo.type, ignoreCase = true) } }) throw ApiError(415, "photo_type_not_accepted")
    if (photos.any { it.bytes.size > PHOTO_MAX_BYTES }) throw ApiError(413, "photo_too_large")
    val complaint = Complaint(newId(), order.id, order.userId, category, text.trim(), server.now(), photos)
    server.complaints[complaint.id] = complaint
    return complaint
}

private fun CustomerApiServer.openComplaintOf(orderId: String): Complaint =
    checkNotNull(complaints.values.lastOrNull { it.orderId == orderId && it.isOpen }) { "no open complaint on order $orderId" }

internal fun CustomerApiServer.merchantComplaintReply(orderId: String, text: String) {
    val complaint = openComplaintOf(orderId)
    complaint.messages += ComplaintMessage(newId(), text, now())
    complaint.status = "awaiting_party"
}

internal fun CustomerApiServer.merchantCloseComplaint(orderId: String, resolved: Boolean, summary: String?) {
    val complaint = openComplaintOf(orderId)
    complaint.status = "closed"
    complaint.outcome = if (resolved) "resolved" else "unresolved"
    complaint.summary = summary
    complaint.reopenDeadline = now().plus(Duration.ofDays(seed.rules.complaint_reopen_days))
}

// ── Routes ──────────────────────────────────────────────────────────────────────

internal fun CustomerApiServer.orderRoutes() {
    route("POST", "v1/orders") {
        val user = user()
        val key = header("Idempotency-Key")?.trim()?.takeIf { it.isNotEmpty() } ?: throw ApiError(400, "idempotency_key_required")
        val request = read<OrderCreateRequest>()
        server.orders.values.firstOrNull { it.userId == user.id && it.idempotencyKey == key }?.let { earlier ->
            if (earlier.request != request) throw ApiError(409, "idempotency_key_reused")
            return@route ok(orderResponse(earlier, placed = true), 201)
        }
        val cart = ownCart(request.cart_id)
        val name = request.customer_name.trim()
        val phone = request.customer_phone.trim()
        val fields = buildList {
            if (name.isEmpty()) add("customer_name" to "field_required")
            if (!validPhone(phone)) add("customer_phone" to "field_invalid_phone")
            if (request.fulfilment != "delivery" && request.fulfilment != "pickup") add("fulfilment" to "validation_failed")
            if (request.fulfilment == "delivery" && request.address_id == null) add("address_id" to "field_required")
        }
        if (fields.isNotEmpty()) throw invalid(*fields.toTypedArray())
        val address = if (request.fulfilment == "delivery") ownAddress(request.address_id!!) else null
        val quote = quote(cart, request.fulfilment, address?.townId)
        if (quote.blockers.isNotEmpty()) throw ApiError(409, "cart_not_checkoutable", quote.blockers.joinToString("\n") { it.message })
        if (request.expected_total_minor != quote.total) {
            throw ApiError(409, "total_changed", extra = mapOf("total_minor" to jsonOf(quote.total)))
        }
        val store = server.store(cart.storeId)!!
        store.last_order_number += 1
        val order = Order(
            id = newId(),
            userId = user.id,
            storeId = store.id,
            number = store.last_order_number,
            fulfilment = request.fulfilment,
            lines = quote.lines.filter { it.flag != "unavailable" }.map { line ->
                OrderLineRecord(newId(), line.product.id, line.product.name, line.variant.values, line.options, line.baseUnit, line.item.quantity, line.baseTotal)
            },
            itemsTotal = quote.itemsTotal,
            discount = quote.discount + quote.couponDiscount,
            fee = quote.fee,
            total = quote.total,
            landmark = address?.landmark,
            townId = address?.townId,
            note = request.special_instructions?.trim()?.takeIf { it.isNotEmpty() },
            createdAt = server.now(),
            idempotencyKey = key,
            request = request,
        )
        server.orders[order.id] = order
        cart.orderedAt = order.createdAt
        if (user.name.isNullOrBlank()) user.name = name
        server.issueLink(order)
        ok(orderResponse(order, placed = true), 201)
    }

    route("GET", "v1/orders") {
        val user = user()
        val statuses = q("status")?.split(',')?.map { it.trim() }?.toSet()
        val mine = server.orders.values
            .filter { it.userId == user.id && (statuses == null || it.status in statuses) }
            .sortedWith(compareByDescending<Order> { it.createdAt }.thenByDescending { it.number })
        val page = page(mine)
        ok(OrdersListResponse(page.items.map { orderResponse(it) }, OrdersPageInfo(page.nextCursor, page.hasMore)))
    }

    route("GET", "v1/orders/{orderId}") { ok(orderResponse(ownOrder(p("orderId")))) }

    route("POST", "v1/orders/{orderId}/tracking-link") {
        val order = ownOrder(p("orderId"))
        ok(OrderTrackingLinkResponse(tracking_url = trackingUrl(server.issueLink(order))))
    }

    route("POST", "v1/orders/{orderId}/tracking-link/revoke") {
        val order = ownOrder(p("orderId"))
        val token = order.linkToken ?: throw ApiError(409, "tracking_link_not_active")
        server.trackingLinks.getValue(token).revoked = true
        order.linkToken = null
        ok(OrderTrackingLinkResponse(tracking_url = trackingUrl(token)))
    }

    route("GET", "v1/track/{token}") {
        val token = p("token")
        val link = server.trackingLinks[token] ?: throw ApiError(404, "tracking_link_not_found")
        val now = server.now()
        val reads = server.trackReads.getOrPut(token) { mutableListOf() }
        reads.removeIf { it.isBefore(now.minusSeconds(60)) }
        if (reads.size >= server.seed.rules.track_reads_per_minute) {
            throw ApiError(429, "rate_limited", extra = mapOf("retry_after_seconds" to jsonOf(60)))
        }
        reads += now
        if (link.revoked) throw ApiError(410, "tracking_link_revoked")
        val order = server.orders.getValue(link.orderId)
        val ended = order.endedAt
        if (ended != null && now.isAfter(ended.plus(Duration.ofDays(server.seed.rules.tracking_link_days_after_end)))) {
            throw ApiError(410, "tracking_link_expired")
        }
        ok(trackingResponse(order))
    }

    route("POST", "v1/orders/{orderId}/cancel") {
        val order = ownOrder(p("orderId"))
        if (order.status != "pending_merchant") throw ApiError(409, "order_not_cancellable")
        server.moveOrder(order, "cancelled_by_customer", server.now())
        ok(orderResponse(order))
    }

    route("POST", "v1/orders/{orderId}/objection") {
        val order = ownOrder(p("orderId"))
        val request = read<OrderObjectionRequest>()
        if (!server.canObject(order)) throw ApiError(409, "objection_not_allowed")
        if (request.category !in OBJECTION_CATEGORIES) throw invalid("category" to "field_required")
        order.objection = request
        server.moveOrder(order, "objected", server.now())
        ok(orderResponse(order))
    }

    route("DELETE", "v1/orders/{orderId}/objection") {
        val order = ownOrder(p("orderId"))
        if (order.status != "objected") throw ApiError(409, "objection_not_open")
        order.objection = null
        // Back to delivered without a new delivery time, so the objection window does not restart.
        order.status = "delivered"
        order.history += "delivered" to server.now()
        server.settle()
        ok(orderResponse(order))
    }

    route("POST", "v1/orders/{orderId}/review") {
        val user = user()
        val order = ownOrder(p("orderId"))
        if (server.reviews.any { it.orderId == order.id }) throw ApiError(409, "review_exists")
        if (!server.canReview(order)) throw ApiError(409, "review_not_allowed")
        val request = checkReview(read<ReviewWriteRequest>())
        val author = user.name?.takeIf { it.isNotBlank() }
            ?: user.email?.let { it.take(1) + "***" + it.substring(it.indexOf('@').coerceAtLeast(0)) }
            ?: "—"
        val review = Review(newId(), order.storeId, order.id, user.id, request.stars, request.text, request.tag_ids.orEmpty(), author, server.now())
        server.reviews += review
        ok(reviewResponse(review), 201)
    }

    route("PATCH", "v1/reviews/{reviewId}") {
        val user = user()
        val review = server.reviews.firstOrNull { it.id == p("reviewId") && it.userId == user.id } ?: throw ApiError(404, "review_not_found")
        val order = server.orders[review.orderId]
        if (order == null || server.reviewWindowEnd(order)?.let { server.now().isBefore(it) } != true) throw ApiError(409, "review_window_closed")
        val request = checkReview(read<ReviewWriteRequest>())
        review.stars = request.stars
        review.text = request.text
        review.tagIds = request.tag_ids.orEmpty()
        ok(reviewResponse(review))
    }

    route("GET", "v1/me/review-invitations") {
        val user = user()
        val open = server.orders.values.filter { it.userId == user.id && server.canReview(it) }
        ok(ReviewInvitationsResponse(open.map { ReviewInvitation(it.id, server.reviewWindowEnd(it)?.let(::iso)) }))
    }

    route("GET", "v1/complaints") {
        val order = ownOrder(q("order_id") ?: throw ApiError(422, "order_id_required"))
        val rules = server.seed.rules
        val mine = server.complaints.values.filter { it.orderId == order.id }.sortedByDescending { it.createdAt }
        ok(ComplaintsListResponse(mine.map { complaintResponse(it) }, rules.complaint_photo_limit, rules.complaint_photo_types))
    }

    route("POST", "v1/orders/{orderId}/complaints") {
        val order = ownOrder(p("orderId"))
        val contentType = header("Content-Type").orEmpty()
        val complaint = if (contentType.startsWith("multipart/", ignoreCase = true)) {
            val parts = parseMultipart(body, contentType)
            fun field(name: String) = parts.firstOrNull { it.name == name && it.filename == null }?.data?.decodeToString().orEmpty()
            val photos = parts.filter { it.name == "photos" || it.name == "photos[]" }.map {
                Photo(newId(), it.contentType?.substringBefore(';')?.trim().orEmpty(), it.data)
            }
            createComplaint(order, field("category"), field("text"), photos)
        } else {
            val request = read<ComplaintCreateRequest>()
            createComplaint(order, request.category, request.text, emptyList())
        }
        ok(complaintResponse(complaint), 201)
    }

    route("GET", "v1/complaints/{complaintId}") { ok(complaintResponse(ownComplaint(p("complaintId")))) }

    route("POST", "v1/complaints/{complaintId}/messages") {
        val complaint = ownComplaint(p("complaintId"))
        val text = read<ComplaintMessageRequest>().text.trim()
        if (!complaint.isOpen) throw ApiError(409, "complaint_closed")
        if (text.isEmpty()) throw invalid("text" to "field_required")
        val message = ComplaintMessage(newId(), text, server.now())
        complaint.messages += message
        complaint.status = "in_progress"
        ok(ComplaintMessageResponse(message.id, message.text, iso(message.at)), 201)
    }

    route("POST", "v1/complaints/{complaintId}/reopen") {
        val complaint = ownComplaint(p("complaintId"))
        val deadline = complaint.reopenDeadline
        if (complaint.status != "closed" || deadline == null || !server.now().isBefore(deadline)) throw ApiError(409, "complaint_not_reopenable")
        if (server.complaints.values.any { it.orderId == complaint.orderId && it.isOpen }) throw ApiError(409, "complaint_already_open")
        complaint.status = "open"
        complaint.outcome = null
        complaint.summary = null
        complaint.reopenDeadline = null
        ok(complaintResponse(complaint))
    }

    route("DELETE", "v1/complaints/{complaintId}") {
        val complaint = ownComplaint(p("complaintId"))
        if (!complaint.isOpen) throw ApiError(409, "complaint_not_open")
        complaint.status = "withdrawn"
        noContent()
    }
}

/** Stars 1..5, known tags within the per-review budget, text trimmed (blank means none). */
private fun Call.checkReview(request: ReviewWriteRequest): ReviewWriteRequest {
    val tags = request.tag_ids.orEmpty().distinct()
    val fields = buildList {
        if (request.stars !in 1..5) add("stars" to "validation_failed")
        if (tags.size > server.seed.max_tags_per_review || tags.any { id -> server.seed.review_tags.none { it.id == id } }) {
            add("tag_ids" to "validation_failed")
        }
        if ((request.text?.length ?: 0) > 2000) add("text" to "validation_failed")
    }
    if (fields.isNotEmpty()) throw invalid(*fields.toTypedArray())
    return ReviewWriteRequest(request.stars, request.text?.trim()?.takeIf { it.isNotEmpty() }, tags)
}
