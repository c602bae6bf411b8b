package com.dorlaren.customer.data

import com.dorlaren.core.network.ApiErrorMessage
import com.dorlaren.core.network.requireSuccess
import java.util.concurrent.CancellationException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException

/// HTTP status codes: 410 (gone) and 429 (rate limited).
private const val HTTP_GONE = 410

/**
 * HttpURLConnection defines no constant for 429, so one is declared here.
 */
private const val HTTP_TOO_MANY_REQUESTS = 429

/** Customer-side order, tracking, review, complaint and objection calls; failures come back as [Result.failure]. */
class OrdersRepository(
    internal val api: DorlarenCustomerApi,
    // Used only for complaint photo uploads.
    private val uploadApi: DorlarenCustomerApi,
    private val photoReader: PhotoReader,
)
{
    suspend fun loadOrders(currency: String, timezone: String): Result<OrdersListModel> = try
    {
        Result.success(api.listOrders().toModel(currency = currency, timezone = timezone))
    }
    catch (e: CancellationException)
    {
        // Rethrown so that cancelling the coroutine stops the caller rather than turning into
        // Result.failure. The catch of Exception below would otherwise take it.
        throw e
    }
    catch (e: Exception)
    {
        Result.failure(e)
    }

    /**
     * Loads one order for the detail page: not found (malformed id, or a 404
     * from the API), a failure, or the order.
     */
    suspend fun loadOrderPage(orderId: String, currency: String, timezone: String): Result<OrderPageOutcome> = try
    {
        Result.success(
            if (!isEntityId(orderId)) OrderPageOutcome.NotFound
            else
            {
                val order = try
                {
                    api.getOrder(orderId)
                }
                catch (e: HttpException)
                {
                    // Only a 404 counts as not found. Every other HTTP error reaches the outer
                    // catch and becomes a failure.
                    if (e.code() == 404) null else throw e
                }
                if (order == null) OrderPageOutcome.NotFound
                else
                {
                    // The review state and the complaint list are fetched in
                    // parallel (OrderPageLoader).
                    loadOrderFound(order, currency, timezone, orderId)
                }
            }
        )
    }
    catch (e: CancellationException)
    {
        throw e
    }
    catch (e: Exception)
    {
        Result.failure(e)
    }

    // A closed order can be reviewed while an invitation for it is pending;
    // otherwise its existing review, if any, is looked up (a 404 means none).
    internal suspend fun reviewStateOf(order: OrderResponse): ReviewState
    {
        val storeId = order.store?.id
        val closed = OrderStatus.fromWire(order.status) == OrderStatus.Closed
        if (!closed || storeId == null) return ReviewState(false, null)
        // An invitation for this order makes it reviewable without looking up an existing review.
        val invitationPending = api.listReviewInvitations().items.any { it.order_id == order.id }
        if (invitationPending) return ReviewState(true, null)
        val reviews = try
        {
            api.listStoreReviewsOfOrder(storeId, sort = REVIEWS_SORT_NEWEST, orderId = order.id)
        }
        catch (e: HttpException)
        {
            // A 404 here means the order has no review, not that the lookup failed.
            if (e.code() == 404) null else throw e
        }
        // Only a review whose order_id matches is taken. Reviews of other orders on the same store
        // are ignored.
        val existing = reviews?.items?.firstOrNull { it.order_id == order.id }
        return ReviewState(false, existing)
    }

    /** The customer's own cancel of an order. */
    suspend fun cancelOrder(orderId: String): Result<Unit> = try
    {
        api.cancelOrder(orderId)
        Result.success(Unit)
    }
    catch (e: CancellationException)
    {
        throw e
    }
    catch (e: Exception)
    {
        Result.failure(e)
    }

    /** Invalidates the order's tracking link. */
    suspend fun revokeTrackingLink(orderId: String): Result<Unit> = try
    {
        api.revokeTrackingLink(orderId)
        Result.success(Unit)
    }
    catch (e: CancellationException)
    {
        throw e
    }
    catch (e: Exception)
    {
        Result.failure(e)
    }

    /** Issues a tracking link for the order and returns its URL. */
    suspend fun issueTrackingLink(orderId: String): Result<String> = try
    {
        Result.success(api.issueTrackingLink(orderId).tracking_url)
    }
    catch (e: CancellationException)
    {
        throw e
    }
    catch (e: Exception)
    {
        Result.failure(e)
    }

    /**
     * Loads the public tracking page for a tracking token.
     *
     * A blank token or a 404 → [TrackingOutcome.Invalid]; 410 with
     * `tracking_link_revoked` → [TrackingOutcome.Revoked]; any other 410 →
     * [TrackingOutcome.Expired]; 429 → [TrackingOutcome.Throttled].
     */
    suspend fun loadTracking(token: String, currency: String, timezone: String): Result<TrackingOutcome> = try
    {
        Result.success(
            if (token.isBlank()) TrackingOutcome.Invalid
            else try
            {
                TrackingOutcome.Found(api.getTracking(token).toModel(currency, timezone))
            }
            catch (e: HttpException)
            {
                when (e.code())
                {
                    404 -> TrackingOutcome.Invalid
                    // Revoked and expired links are told apart by the error code.
                    HTTP_GONE -> when (ApiErrorMessage.details(e)?.code)
                    {
                        "tracking_link_revoked" -> TrackingOutcome.Revoked
                        else -> TrackingOutcome.Expired
                    }
                    // The throttled outcome carries the server's message for display.
                    HTTP_TOO_MANY_REQUESTS -> TrackingOutcome.Throttled(ApiErrorMessage.from(e))
                    else -> throw e
                }
            }
        )
    }
    catch (e: CancellationException)
    {
        throw e
    }
    catch (e: Exception)
    {
        Result.failure(e)
    }

    /**
     * Cancels a pending order reached through its tracking token. The order is
     * found by walking the pages of the customer's pending orders for the one
     * with the tracked store order number and store.
     */
    suspend fun cancelFromTracking(token: String): Result<Unit> = try
    {
        val tracking = api.getTracking(token)
        // Anything not pending with the merchant is refused before any order pages are listed.
        if (OrderStatus.fromWire(tracking.status) != OrderStatus.PendingMerchant)
        {
            throw TrackingCancelRefusedException(
                TrackingCancelRefusedException.Reason.NotPending,
            )
        }
        var cursor: String? = null
        val matched = run {
            while (true)
            {
                val page = api.listOrders(status = OrderStatus.PendingMerchant.wire, cursor = cursor)
                val hit = page.items.firstOrNull {
                    // The store order number is compared together with the store id, so an equal
                    // number from another store is not taken.
                    it.store_order_number == tracking.store_order_number
                            && it.store?.id == tracking.store.id
                }
                if (hit != null) return@run hit
                // The walk stops when the server reports no more pages, gives no cursor, or hands
                // back the cursor just used. The last check keeps a server that repeats a cursor
                // from looping forever. For example, cursors "a", "b", then "b" again end after
                // the second page.
                cursor = page.page.next_cursor.takeIf { page.page.has_more && it != null && it != cursor }
                    ?: return@run null
            }
            // The loop is only left through return@run. This trailing null gives the lambda its
            // value.
            null
        } ?: throw TrackingCancelRefusedException(
            TrackingCancelRefusedException.Reason.OrderNotFound,
        )
        // The cancel goes to the id found by the search, not to anything read from the tracking
        // response.
        api.cancelOrder(matched.id)
        Result.success(Unit)
    }
    catch (e: CancellationException)
    {
        throw e
    }
    catch (e: Exception)
    {
        Result.failure(e)
    }

    /**
     * Loads one order for the review page. The review tags are read
     * best-effort: a failure leaves them empty, except a session error, which
     * is rethrown.
     */
    suspend fun loadReviewPage(orderId: String): Result<ReviewPageOutcome> = try
    {
        Result.success(
            if (!isEntityId(orderId)) ReviewPageOutcome.NotFound
            else
            {
                val order = try
                {
                    api.getOrder(orderId)
                }
                catch (e: HttpException)
                {
                    if (e.code() == 404) null else throw e
                }
                if (order == null) ReviewPageOutcome.NotFound
                else
                {
                    val storeName = order.store?.name?.value.orEmpty()
                    // A missing store order number is shown as 0.
                    val storeOrderNumber = order.store_order_number ?: 0
                    if (OrderStatus.fromWire(order.status) != OrderStatus.Closed)
                        // Only closed orders can be reviewed.
                        ReviewPageOutcome.Found(
                            ReviewPageModel(
                                orderId = orderId,
                                storeName = storeName,
                                storeOrderNumber = storeOrderNumber,
                                canReview = false,
                                existing = null,
                                tagChoices = emptyList(),
                                maxTags = 0,
                            )
                        )
                    else
                    {
                        // Here, unlike on the order detail page, a failed review-state lookup
                        // fails the whole page. Only the tags are best-effort.
                        val tags = readTagChoices()
                        val flowState = reviewStateOf(order)
                        ReviewPageOutcome.Found(
                            ReviewPageModel(
                                orderId = orderId,
                                storeName = storeName,
                                storeOrderNumber = storeOrderNumber,
                                canReview = flowState.canReview,
                                existing = flowState.existing,
                                tagChoices = tags?.items.orEmpty(),
                                maxTags = tags?.max_per_review ?: 0,
                            )
                        )
                    }
                }
            }
        )
    }
    catch (e: CancellationException)
    {
        throw e
    }
    catch (e: Exception)
    {
        Result.failure(e)
    }

    // Null when the tags can't be read; a session error is rethrown.
    private suspend fun readTagChoices(): ReviewTagChoicesResponse? = try
    {
        api.listReviewTags()
    }
    catch (e: CancellationException)
    {
        throw e
    }
    catch (e: Exception)
    {
        // A session error fails the page, so it is never shown as if the tags were simply missing.
        if (isSessionError(e)) throw e
        null
    }

    /** Creates a review for the order; a blank text is sent as none. */
    suspend fun createReview(orderId: String, stars: Int, text: String?, tagIds: List<String>): Result<Unit> = try
    {
        api.createReview(
            orderId,
            ReviewWriteRequest(stars = stars, text = text?.trim()?.ifEmpty { null }, tag_ids = tagIds),
        )
        Result.success(Unit)
    }
    catch (e: CancellationException)
    {
        throw e
    }
    catch (e: Exception)
    {
        Result.failure(e)
    }

    /** Updates an existing review; a blank text is sent as none. */
    suspend fun updateReview(reviewId: String, stars: Int, text: String?, tagIds: List<String>): Result<Unit> = try
    {
        api.updateReview(
            reviewId,
            ReviewWriteRequest(stars = stars, text = text?.trim()?.ifEmpty { null }, tag_ids = tagIds),
        )
        Result.success(Unit)
    }
    catch (e: CancellationException)
    {
        throw e
    }
    catch (e: Exception)
    {
        Result.failure(e)
    }

    /**
     * Loads the order and its complaints for the complaint page: not found
     * (malformed id, or a 404 for the order), a failure, or the page.
     */
    suspend fun loadComplaintPage(orderId: String): Result<ComplaintPageOutcome> = try
    {
        Result.success(
            if (!isEntityId(orderId)) ComplaintPageOutcome.NotFound
            else
            {
                val order = try
                {
                    api.getOrder(orderId)
                }
                catch (e: HttpException)
                {
                    if (e.code() == 404) null else throw e
                }
                if (order == null) ComplaintPageOutcome.NotFound
                else
                {
                    val response = api.listComplaints(orderId)
                    // Each complaint is fetched in parallel (ComplaintPageLoader). If any fetch
                    // fails other than with a 404, the page becomes a failure.
                    val complaints = loadComplaints(response)
                    // Newest complaint first.
                    val newestFirst = complaints.sortedByDescending { it.created_at }
                    ComplaintPageOutcome.Found(
                        ComplaintPageModel(
                            orderId = orderId,
                            storeOrderNumber = order.store_order_number ?: 0,
                            complaints = newestFirst,
                            photoLimit = response.photo_limit,
                            photoTypes = response.photo_accepted_types,
                            hasOpenComplaint = newestFirst.any(::isOpen),
                        )
                    )
                }
            }
        )
    }
    catch (e: CancellationException)
    {
        throw e
    }
    catch (e: Exception)
    {
        Result.failure(e)
    }

    // Photos are read with a 10 MiB size cap.
    suspend fun readPhoto(uri: String, acceptedTypes: List<String>): PhotoRead =
        photoReader.read(uri, acceptedTypes, COMPLAINT_PHOTO_MAX_BYTES)

    /**
     * Creates a complaint: a JSON body when no photo was picked, otherwise a
     * multipart upload through the upload client.
     */
    suspend fun createComplaint(
        orderId: String,
        category: String,
        text: String,
        photos: List<PickedPhoto>,
    ): Result<Unit> = try
    {
        // With no photos the JSON endpoint of the main client is used. The upload client is never
        // touched.
        if (photos.isEmpty())
        {
            api.createComplaint(
                orderId,
                ComplaintCreateRequest(category = category, text = text),
            )
        }
        else
        {
            val parts = buildList {
                // The text fields go as form parts next to the files.
                add(MultipartBody.Part.createFormData("category", category))
                add(MultipartBody.Part.createFormData("text", text))
                for (photo in photos)
                {
                    // Each photo is a separate part under the same name "photos", with its own
                    // file name and media type. A malformed mimeType makes toMediaType throw,
                    // which ends as Result.failure.
                    add(
                        MultipartBody.Part.createFormData(
                            "photos",
                            photo.name,
                            photo.bytes.toRequestBody(photo.mimeType.toMediaType()),
                        )
                    )
                }
            }
            // Multipart requests go only through the upload client.
            uploadApi.createComplaintWithPhotos(orderId, parts)
        }
        Result.success(Unit)
    }
    catch (e: CancellationException)
    {
        throw e
    }
    catch (e: Exception)
    {
        Result.failure(e)
    }

    suspend fun addComplaintMessage(complaintId: String, text: String): Result<Unit> = try
    {
        // Unlike reviews and objections, the message text is sent untrimmed.
        api.addComplaintMessage(complaintId, ComplaintMessageRequest(text = text))
        Result.success(Unit)
    }
    catch (e: CancellationException)
    {
        throw e
    }
    catch (e: Exception)
    {
        Result.failure(e)
    }

    /** Reopens a complaint. */
    suspend fun reopenComplaint(complaintId: String): Result<Unit> = try
    {
        api.reopenComplaint(complaintId)
        Result.success(Unit)
    }
    catch (e: CancellationException)
    {
        throw e
    }
    catch (e: Exception)
    {
        Result.failure(e)
    }

    // Withdraws a complaint; the raw response must be a success.
    suspend fun withdrawComplaint(complaintId: String): Result<Unit> = try
    {
        val response = api.withdrawComplaint(complaintId)
        // Whatever requireSuccess throws is caught below and returned as a failure.
        response.requireSuccess()
        Result.success(Unit)
    }
    catch (e: CancellationException)
    {
        throw e
    }
    catch (e: Exception)
    {
        Result.failure(e)
    }

    /**
     * Loads the order's objection state: not found (malformed id, or a 404
     * for the order), a failure, or the page model. Whether the customer can
     * object or withdraw comes from the order's `allowed_transitions`.
     */
    suspend fun loadObjectionPage(orderId: String, timezone: String): Result<ObjectionPageOutcome> = try
    {
        Result.success(
            if (!isEntityId(orderId)) ObjectionPageOutcome.NotFound
            else
            {
                val order = try
                {
                    api.getOrder(orderId)
                }
                catch (e: HttpException)
                {
                    if (e.code() == 404) null else throw e
                }
                if (order == null) ObjectionPageOutcome.NotFound
                else
                {
                    val storeOrderNumber = order.store_order_number ?: 0
                    ObjectionPageOutcome.Found(
                        ObjectionPageModel(
                            orderId = orderId,
                            storeOrderNumber = storeOrderNumber,
                            canObject = order.allowed_transitions.contains("objection"),
                            canWithdraw = order.allowed_transitions.contains("withdraw_objection"),
                            deadline = order.objection_deadline_at
                                ?.let { wallTime(it, timezone) },
                        )
                    )
                }
            }
        )
    }
    catch (e: CancellationException)
    {
        throw e
    }
    catch (e: Exception)
    {
        Result.failure(e)
    }

    /** Submits an objection; a blank note is sent as none. */
    suspend fun submitObjection(orderId: String, category: String, note: String?): Result<Unit> = try
    {
        api.submitObjection(
            orderId,
            OrderObjectionRequest(category = category, note = note?.trim()?.ifEmpty { null }),
        )
        Result.success(Unit)
    }
    catch (e: CancellationException)
    {
        throw e
    }
    catch (e: Exception)
    {
        Result.failure(e)
    }

    /** Withdraws the order's objection. */
    suspend fun withdrawObjection(orderId: String): Result<Unit> = try
    {
        api.withdrawObjection(orderId)
        Result.success(Unit)
    }
    catch (e: CancellationException)
    {
        throw e
    }
    catch (e: Exception)
    {
        Result.failure(e)
    }
}
