/*
 * Declares the customer app's HTTP API as a Retrofit interface whose suspend methods each map to
 * one request. Each one either returns the decoded body type or, for endpoints whose reply is only
 * a status, a Response<Unit> that the caller must check itself. All paths are relative, so
 * Retrofit resolves them against the base URL's path. Cart calls identify the shopper through the
 * guest-id header, and order creation carries an idempotency-key header. Nullable query and header
 * arguments are left out of the request when null, so optional filters and paging cursors cost
 * nothing when unset.
 */
package com.dorlaren.customer.data

import com.dorlaren.core.auth.AuthApi
import com.dorlaren.core.auth.UserResponse
import com.dorlaren.core.device.DeviceRegisterRequest
import com.dorlaren.core.device.DeviceResponse
import kotlinx.serialization.json.JsonObject
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Extending AuthApi lets one Retrofit-built instance serve both the authentication calls and the
 * customer calls below.
 */
interface DorlarenCustomerApi : AuthApi {

    @GET("v1/customer-app/manifest")
    suspend fun getCustomerAppManifest(): CustomerAppManifestResponse

    @GET("v1/towns/{townId}")
    suspend fun getTown(
        @Path("townId") townId: String,
    ): TownResponse

    /** Towns under a Region, paged by [cursor]. */
    @GET("v1/towns")
    suspend fun listTowns(
        @Query("region_id") regionId: String,
        @Query("limit") limit: Int,
        @Query("cursor") cursor: String? = null,
        @Header("Accept-Language") language: String? = null,
    ): TownsListResponse

    /**
     * Hits the same endpoint as listCategoryTree and differs only by also sending town_id.
     */
    @GET("v1/categories")
    suspend fun listCategories(
        @Query("region_id") regionId: String,
        @Query("town_id") townId: String,
    ): CategoriesResponse

    /**
     * Omits town_id, so the server gets only the region filter.
     */
    @GET("v1/categories")
    suspend fun listCategoryTree(@Query("region_id") regionId: String): CategoriesResponse

    /**
     * The guest id goes in a header rather than the body, and the same header appears on the cart
     * reads and item edits below.
     */
    @POST("v1/carts")
    suspend fun createCart(
        @Header(GUEST_ID_HEADER) guestId: String,
        @Body body: CartCreateRequest,
    ): CartResponse

    @GET("v1/carts")
    suspend fun listCarts(
        @Header(GUEST_ID_HEADER) guestId: String,
    ): CartListResponse

    @GET("v1/carts/{cartId}")
    suspend fun getCart(
        @Path("cartId") cartId: String,
        @Header(GUEST_ID_HEADER) guestId: String,
    ): CartResponse

    @POST("v1/carts/{cartId}/items")
    suspend fun addCartItem(
        @Path("cartId") cartId: String,
        @Header(GUEST_ID_HEADER) guestId: String,
        @Body body: CartItemWriteRequest,
    ): CartResponse

    /**
     * As a PATCH, the request body carries only the item fields being changed; the response is the
     * whole updated cart.
     */
    @PATCH("v1/carts/{cartId}/items/{itemId}")
    suspend fun patchCartItem(
        @Path("cartId") cartId: String,
        @Path("itemId") itemId: String,
        @Header(GUEST_ID_HEADER) guestId: String,
        @Body body: CartItemPatchRequest,
    ): CartResponse

    @DELETE("v1/carts/{cartId}/items/{itemId}")
    suspend fun removeCartItem(
        @Path("cartId") cartId: String,
        @Path("itemId") itemId: String,
        @Header(GUEST_ID_HEADER) guestId: String,
    ): CartResponse

    @PUT("v1/carts/{cartId}/coupon")
    suspend fun applyCartCoupon(
        @Path("cartId") cartId: String,
        @Body body: CouponApplyRequest,
    ): CartResponse

    @DELETE("v1/carts/{cartId}/coupon")
    suspend fun removeCartCoupon(@Path("cartId") cartId: String): CartResponse

    /**
     * Returns Response<Unit> because no cart body is decoded; a non-2xx status does not throw
     * here, so callers must check isSuccessful.
     */
    @DELETE("v1/carts/{cartId}")
    suspend fun emptyCart(
        @Path("cartId") cartId: String,
        @Header(GUEST_ID_HEADER) guestId: String,
    ): Response<Unit>

    @GET("v1/me/addresses")
    suspend fun listAddresses(): AddressListResponse

    /**
     * Takes a raw JsonObject, so the caller decides exactly which address fields are serialized.
     */
    @POST("v1/me/addresses")
    suspend fun createAddress(@Body body: JsonObject): AddressResponse

    /**
     * With a JsonObject body the PATCH can send only the changed fields, leaving the others
     * untouched.
     */
    @PATCH("v1/me/addresses/{addressId}")
    suspend fun updateAddress(
        @Path("addressId") addressId: String,
        @Body body: JsonObject,
    ): AddressResponse

    @DELETE("v1/me/addresses/{addressId}")
    suspend fun deleteAddress(@Path("addressId") addressId: String): Response<Unit>

    /**
     * Every filter defaults to null and is then dropped from the query, so a no-argument call
     * lists all favorites from the first page.
     */
    @GET("v1/me/favorites")
    suspend fun listFavorites(
        @Query("type") type: String? = null,
        @Query("town_id") townId: String? = null,
        @Query("cursor") cursor: String? = null,
    ): FavoriteListResponse

    @POST("v1/me/favorites")
    suspend fun addFavorite(@Body body: FavoriteCreateRequest): FavoriteResponse

    @DELETE("v1/me/favorites/{favoriteId}")
    suspend fun removeFavorite(@Path("favoriteId") favoriteId: String): Response<Unit>

    /**
     * When cursor is null the first page is requested; when limit is null the server's page size
     * applies.
     */
    @GET("v1/me/notifications")
    suspend fun listNotifications(
        @Query("cursor") cursor: String? = null,
        @Query("limit") limit: Int? = null,
    ): NotificationsListResponse

    @POST("v1/me/notifications/{notificationId}/read")
    suspend fun markNotificationRead(
        @Path("notificationId") notificationId: String,
    ): Response<Unit>

    @POST("v1/me/notifications/read")
    suspend fun markAllNotificationsRead(): Response<Unit>

    @POST("v1/me/store-open-alerts")
    suspend fun createStoreOpenAlert(@Body body: StoreOpenAlertCreateRequest): StoreOpenAlertResponse

    /** The buyer's alert for [storeId], if any. */
    @GET("v1/me/store-open-alerts")
    suspend fun getStoreOpenAlert(
        @Query("store_id") storeId: String,
    ): StoreOpenAlertLookupResponse

    @DELETE("v1/me/store-open-alerts/{alertId}")
    suspend fun cancelStoreOpenAlert(@Path("alertId") alertId: String): Response<Unit>

    @POST("v1/geo/resolve-town")
    suspend fun resolveTown(@Body body: ResolveTownRequest): ResolveTownResponse

    @POST("v1/auth/otp/verify")
    suspend fun verifyOtp(@Body body: CustomerVerifyRequest): CustomerSigninResponse

    @POST("v1/auth/registration-help")
    suspend fun requestRegistrationHelp(@Body body: RegistrationHelpRequest): RegistrationHelpResponse

    @GET("v1/me")
    suspend fun getMe(): UserResponse

    @PATCH("v1/me")
    suspend fun updateMe(@Body body: MeNameRequest): UserResponse

    @POST("v1/me/email")
    suspend fun linkEmail(@Body body: MeEmailRequest): UserResponse

    @PATCH("v1/me/email")
    suspend fun changeEmail(@Body body: MeEmailRequest): UserResponse

    @DELETE("v1/me")
    suspend fun deleteMe(): Response<Unit>

    @POST("v1/devices")
    suspend fun registerDevice(@Body body: DeviceRegisterRequest): DeviceResponse

    @DELETE("v1/devices/{deviceId}")
    suspend fun unregisterDevice(@Path("deviceId") deviceId: String): Response<Unit>

    @GET("v1/stores")
    suspend fun listStores(
        @Query("town_id") townId: String,
        @Query("limit") limit: Int,
    ): StoreListResponse

    /**
     * Each map entry becomes one query parameter, which lets callers add filters without changing
     * this signature. For example, mapOf("q" to "milk", "town_id" to "t1") yields
     * ?q=milk&town_id=t1.
     */
    @GET("v1/search/stores")
    suspend fun searchStores(
        @QueryMap query: Map<String, String>,
    ): StoreListResponse

    @GET("v1/search/products")
    suspend fun searchProducts(
        @QueryMap query: Map<String, String>,
    ): SearchProductsResponse

    @GET("v1/search/popular-nearby")
    suspend fun getPopularNearby(@Query("town_id") townId: String): PopularNearbyResponse

    @GET("v1/search/offers-nearby")
    suspend fun getOffersNearby(@Query("town_id") townId: String): OffersNearbyResponse

    /**
     * Passing null for townId drops town_id from the URL rather than sending an empty value.
     */
    @GET("v1/stores/{storeId}")
    suspend fun getStore(
        @Path("storeId") storeId: String,
        @Query("town_id") townId: String?,
    ): StoreDetailResponse

    @GET("v1/stores/{storeId}/products")
    suspend fun listStoreProducts(
        @Path("storeId") storeId: String,
        @Query("limit") limit: Int,
    ): ProductListResponse

    @GET("v1/stores/{storeId}/sections")
    suspend fun listStoreSections(@Path("storeId") storeId: String): StoreSectionListResponse

    @GET("v1/products/{productId}")
    suspend fun getProduct(@Path("productId") productId: String): ProductDetailResponse

    @GET("v1/illustrations")
    suspend fun listIllustrations(): IllustrationsResponse

    @GET("v1/regions/{regionId}")
    suspend fun getRegion(@Path("regionId") regionId: String): CustomerRegionResponse

    @GET("v1/stores/{storeId}/service-towns")
    suspend fun listStoreServiceTowns(@Path("storeId") storeId: String): ServiceTownListResponse

    /** Other stores in the given town that sell this product. */
    @GET("v1/products/{productId}/similar-in-town")
    suspend fun getSimilarInTown(
        @Path("productId") productId: String,
        @Query("town_id") townId: String?,
    ): SimilarInTownResponse

    /**
     * Needs both the cart id and the guest-id header, like the other cart calls. The quote request
     * body is sent alongside them.
     */
    @POST("v1/carts/{cartId}/quote")
    suspend fun quoteCart(
        @Path("cartId") cartId: String,
        @Header(GUEST_ID_HEADER) guestId: String,
        @Body body: CartQuoteRequest,
    ): CartQuoteResponse

    /**
     * The idempotency key travels as a header next to the order body. A retry of the same order
     * should reuse the same key rather than generate a fresh one.
     */
    @POST("v1/orders")
    suspend fun createOrder(
        @Header(IDEMPOTENCY_KEY_HEADER) idempotencyKey: String,
        @Body body: OrderCreateRequest,
    ): OrderResponse

    @GET("v1/orders")
    suspend fun listOrders(
        @Query("status") status: String? = null,
        @Query("cursor") cursor: String? = null,
    ): OrdersListResponse

    @GET("v1/orders/{orderId}")
    suspend fun getOrder(@Path("orderId") orderId: String): OrderResponse

    /** Issue a revocable tracking link for an order. */
    @POST("v1/orders/{orderId}/tracking-link")
    suspend fun issueTrackingLink(
        @Path("orderId") orderId: String,
        @Body body: EmptyRequest = EmptyRequest(),
    ): OrderTrackingLinkResponse

    /**
     * Shares its response type with issueTrackingLink, so callers read the link state the same way
     * after either call.
     */
    @POST("v1/orders/{orderId}/tracking-link/revoke")
    suspend fun revokeTrackingLink(
        @Path("orderId") orderId: String,
        @Body body: EmptyRequest = EmptyRequest(),
    ): OrderTrackingLinkResponse

    /** Read the order-tracking view for [token]. */
    @GET("v1/track/{token}")
    suspend fun getTracking(@Path("token") token: String): TrackingResponse

    /**
     * Always posts a body, defaulting to EmptyRequest, even though the caller supplies no data.
     */
    @POST("v1/orders/{orderId}/cancel")
    suspend fun cancelOrder(
        @Path("orderId") orderId: String,
        @Body body: EmptyRequest = EmptyRequest(),
    ): OrderResponse

    @POST("v1/orders/{orderId}/objection")
    suspend fun submitObjection(
        @Path("orderId") orderId: String,
        @Body body: OrderObjectionRequest,
    ): OrderResponse

    /**
     * Uses the same path as submitObjection but with DELETE, and returns the updated order.
     */
    @DELETE("v1/orders/{orderId}/objection")
    suspend fun withdrawObjection(
        @Path("orderId") orderId: String,
    ): OrderResponse

    @GET("v1/complaints")
    suspend fun listComplaints(@Query("order_id") orderId: String): ComplaintsListResponse

    /**
     * Sends a JSON body to the same path that createComplaintWithPhotos uses for multipart
     * uploads.
     */
    @POST("v1/orders/{orderId}/complaints")
    suspend fun createComplaint(
        @Path("orderId") orderId: String,
        @Body body: ComplaintCreateRequest,
    ): ComplaintResponse

    @Multipart
    @POST("v1/orders/{orderId}/complaints")
    suspend fun createComplaintWithPhotos(
        @Path("orderId") orderId: String,
        @Part parts: List<MultipartBody.Part>,
    ): ComplaintResponse

    @GET("v1/complaints/{complaintId}")
    suspend fun getComplaint(@Path("complaintId") complaintId: String): ComplaintResponse

    @POST("v1/complaints/{complaintId}/messages")
    suspend fun addComplaintMessage(
        @Path("complaintId") complaintId: String,
        @Body body: ComplaintMessageRequest,
    ): ComplaintMessageResponse

    /**
     * Returns only the status as Response<Unit>, so an HTTP error comes back as a value instead of
     * an exception.
     */
    @DELETE("v1/complaints/{complaintId}")
    suspend fun withdrawComplaint(@Path("complaintId") complaintId: String): Response<Unit>

    @POST("v1/complaints/{complaintId}/reopen")
    suspend fun reopenComplaint(@Path("complaintId") complaintId: String): ComplaintResponse

    /**
     * Takes the same ReviewWriteRequest as updateReview. Creation is keyed by order, while editing
     * is keyed by the review id.
     */
    @POST("v1/orders/{orderId}/review")
    suspend fun createReview(
        @Path("orderId") orderId: String,
        @Body body: ReviewWriteRequest,
    ): ReviewResponse

    @GET("v1/me/review-invitations")
    suspend fun listReviewInvitations(): ReviewInvitationsResponse

    @GET("v1/review-tags")
    suspend fun listReviewTags(): ReviewTagChoicesResponse

    @GET("v1/stores/{storeId}/review-tags")
    suspend fun listStoreReviewTags(@Path("storeId") storeId: String): StoreReviewTagCountsResponse

    /** List a store's reviews in [sort] order. */
    @GET("v1/stores/{storeId}/reviews")
    suspend fun listStoreReviews(
        @Path("storeId") storeId: String,
        @Query("sort") sort: String,
    ): ReviewsListResponse

    /** List a store's reviews filtered to one order ([orderId]). */
    @GET("v1/stores/{storeId}/reviews")
    suspend fun listStoreReviewsOfOrder(
        @Path("storeId") storeId: String,
        @Query("sort") sort: String,
        @Query("order_id") orderId: String,
    ): ReviewsListResponse

    /**
     * Sends the full write request again rather than a partial body, since the type is shared with
     * createReview.
     */
    @PATCH("v1/reviews/{reviewId}")
    suspend fun updateReview(
        @Path("reviewId") reviewId: String,
        @Body body: ReviewWriteRequest,
    ): ReviewResponse
}
