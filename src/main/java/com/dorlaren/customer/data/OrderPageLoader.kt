package com.dorlaren.customer.data

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/** Fetches the review state and the complaint list in parallel for a found order page. */
internal suspend fun OrdersRepository.loadOrderFound(
    dto: OrderResponse,
    currency: String,
    timezone: String,
    orderId: String,
): OrderPageOutcome.Found = coroutineScope {
    // Both requests start before either is awaited, so they run concurrently. If one throws, the
    // other is cancelled.
    val review = async { reviewStateOf(dto) }
    val complaints = async { api.listComplaints(orderId) }
    OrderPageOutcome.Found(
        OrderPageModel(
            order = dto.toDetail(currency, timezone),
            review = review.await(),
            // A fetch failure fails the page, never hides it.
            hasOpenComplaint = complaints.await().items.any(::isOpen),
        ),
    )
}
