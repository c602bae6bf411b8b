package com.dorlaren.customer.data

import com.dorlaren.core.auth.EmailCodeSignIn
import com.dorlaren.core.auth.OtpRequest
import com.dorlaren.core.auth.OtpRequestResponse
import com.dorlaren.core.auth.UserResponse
import com.dorlaren.core.map.Coordinates
import com.dorlaren.core.network.MAX_PAGE_LIMIT
import com.dorlaren.core.network.requireSuccess
import com.dorlaren.core.update.AppUpdateCheck
import com.dorlaren.core.update.AppUpdateStatus
import java.util.concurrent.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import retrofit2.HttpException

const val CUSTOMER_CHANGE_EMAIL_PURPOSE = "change_email"
const val CUSTOMER_CHECKOUT_PURPOSE = "checkout"
const val CUSTOMER_LINK_EMAIL_PURPOSE = "link_email"
const val CUSTOMER_SIGNIN_PURPOSE = "signin"
const val REVIEWS_SORT_NEWEST = "newest"
private const val UNREAD_COUNT_PROBE_LIMIT = 1

/**
 * Runs [block] and returns its result, or null when it fails with HTTP 404.
 * Any other HTTP error is rethrown.
 */
inline fun <T> notFoundAsNull(block: () -> T): T? =
    try {
        // Because the function is inline, block may call suspend functions when used inside one.
        block()
    } catch (e: HttpException) {
        // Only a 404 becomes null. Non-HTTP exceptions are not caught here at all.
        if (e.code() != 404) {
            throw e
        }
        null
    }

/**
 * Wraps the customer API. Most calls turn failures into Result.failure but rethrow
 * CancellationException, so a cancelled coroutine still stops. illustrations() and
 * checkForAppUpdate() do not follow this pattern.
 */
class CustomerRepository(
    internal val api: DorlarenCustomerApi,
    internal val session: CustomerSessionStore,
    private val defaultRegionId: String,
    private val currentVersionCode: Int,
    appVersionName: String,
    photoReader: PhotoReader = PhotoReader.None,
    uploadApi: DorlarenCustomerApi = api,
    pushTokenSource: PushTokenSource = PushTokenSource.None,
) {
    // Shared email-code sign-in (core:auth) for the regular sign-in flow.
    private val emailCodeSignIn = EmailCodeSignIn(api, session, CUSTOMER_SIGNIN_PURPOSE, defaultRegionId, false)

    /**
     * A second sign-in with the "checkout" purpose, so checkout codes are requested and verified
     * apart from regular sign-in.
     */
    private val checkoutSignIn = EmailCodeSignIn(api, session, CUSTOMER_CHECKOUT_PURPOSE, defaultRegionId, false)

    /**
     * The region is passed as a lambda, so it is read from the session on each use rather than
     * fixed at construction. Before a region is stored, defaultRegionId applies.
     */
    val carts = CartRepository(api, session) { session.regionId ?: defaultRegionId }

    val orders = OrdersRepository(api, uploadApi, photoReader)

    // Push-token registration for this customer's device.
    internal val devices = CustomerDeviceRegistration(api, session, pushTokenSource, appVersionName)

    val addresses = AddressRepository(api) { session.regionId ?: defaultRegionId }

    suspend fun requestOtp(email: String): Result<OtpRequestResponse> = emailCodeSignIn.requestCode(email, session.preferredLanguage)

    suspend fun verifyOtp(
        email: String,
        code: String,
        requestId: String,
        termsAccepted: Boolean?,
    ): Result<CustomerSigninResponse> = emailCodeSignIn.verifyCode(email, code, { trimmedEmail, trimmedCode ->
        api.verifyOtp(CustomerVerifyRequest(trimmedEmail, trimmedCode, requestId, termsAccepted))
    })

    suspend fun requestCheckoutOtp(email: String): Result<OtpRequestResponse> = checkoutSignIn.requestCode(email, session.preferredLanguage)

    // The guest cart ids are read first and sent along with the checkout verification.
    suspend fun verifyCheckoutOtp(
        email: String,
        code: String,
        requestId: String,
        termsAccepted: Boolean,
    ): Result<CustomerSigninResponse> {
        // Read outside the try inside verifyCode, so a failure here throws to the caller instead
        // of becoming a Result failure.
        val guestCartIds = carts.guestCartIds()
        return checkoutSignIn.verifyCode(email, code, { trimmedEmail, trimmedCode ->
            api.verifyOtp(CustomerVerifyRequest(trimmedEmail, trimmedCode, requestId, termsAccepted, guestCartIds))
        })
    }

    // Asks for registration help with a name, phone and town in the current region.
    suspend fun requestRegistrationHelp(
        name: String,
        phone: String,
        townId: String,
    ): Result<RegistrationHelpResponse> = try {
        // The request carries the session region, or defaultRegionId when none is stored.
        Result.success(api.requestRegistrationHelp(RegistrationHelpRequest(name, phone, regionId, townId)))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    // Signs out inside the device registration's sign-out guard.
    suspend fun signOut(): Result<Unit> = devices.whileSigningOut { emailCodeSignIn.signOut(devices::unregisterAndForgetToken) }

    // Registers this device for push notifications.
    suspend fun registerDevice(token: String? = null): Result<Unit> = devices.register(token)

    suspend fun getProfile(): Result<UserResponse> = try {
        Result.success(api.getMe())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun updateName(name: String): Result<UserResponse> = try {
        // The name is trimmed before sending, so surrounding whitespace is never stored.
        Result.success(api.updateMe(MeNameRequest(name.trim())))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun requestEmailCode(
        action: EmailAction,
        email: String,
    ): Result<OtpRequestResponse> = try {
        Result.success(
            api.requestOtp(
                OtpRequest(
                    email = email.trim(),
                    region_id = regionId,
                    purpose = when (action) {
                        // The purpose string sent with the code request depends on whether the
                        // email is being linked or changed.
                        EmailAction.Link -> CUSTOMER_LINK_EMAIL_PURPOSE
                        EmailAction.Change -> CUSTOMER_CHANGE_EMAIL_PURPOSE
                    },
                    preferred_language = session.preferredLanguage,
                ),
            ),
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun confirmEmail(
        action: EmailAction,
        email: String,
        code: String,
        requestId: String,
    ): Result<UserResponse> = try {
        // Capture the session the request authenticated against so the success updates only that
        // session's email. No captured session, no persisted email.
        val sessionToken = session.sessionToken
        val request = MeEmailRequest(email.trim(), code, requestId)
        val user = when (action) {
            EmailAction.Link -> api.linkEmail(request)
            EmailAction.Change -> api.changeEmail(request)
        }
        if (sessionToken != null) {
            // A response without an email leaves the stored email unchanged. The update applies
            // only if the captured token is still the current session.
            user.email?.let { session.updateEmailIfCurrent(sessionToken, it) }
        }
        Result.success(user)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    // Permanently deletes this account and then signs out locally. The whole sequence runs in a
    // `NonCancellable` context so a cancelled caller cannot leave the account deleted server-side
    // yet still signed in locally. Returns the delete result; on failure the user stays signed in.
    suspend fun deleteAccount(): Result<Unit> = withContext(NonCancellable) {
        val deleted = try {
            api.deleteMe().requireSuccess()
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
        // Local sign-out happens only after the server confirms the delete; a failed delete leaves
        // the session and the cart untouched.
        if (deleted.isSuccess) {
            // The account is gone server-side; sign out locally.
            devices.whileSigningOut {
                // The server cart is cleared before signOut(), while the local session still
                // exists.
                carts.clearServerCart()
                // Passes no device sign-out action, unlike signOut(), which passes
                // devices::unregisterAndForgetToken.
                emailCodeSignIn.signOut()
            }
        }
        // The delete result is returned as is; the result of the local sign-out is discarded, so a
        // failed sign-out still reports a successful delete.
        deleted
    }

    internal val regionId: String
        get() = session.regionId ?: defaultRegionId

    suspend fun getRegion(): Result<CustomerRegionResponse> = try {
        Result.success(api.getRegion(regionId))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    // Towns in the session region, read across all pages.
    suspend fun listTowns(language: String? = null): Result<List<TownResponse>> = try {
        Result.success(api.readAllTowns(regionId, language))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    // One town by id; null when it is unknown (404), in another region, or inactive.
    suspend fun getTown(townId: String): Result<TownResponse?> = try {
        Result.success(
            try {
                val town = api.getTown(townId)
                // A town that exists but is in another region or inactive is reported as null, the
                // same as a missing town.
                town.takeIf { it.region_id == regionId && it.is_active }
            } catch (e: HttpException) {
                // A 404 means the town is absent, not an error.
                if (e.code() == 404) null else throw e
            },
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    // Resolves a location to a town id in the current region.
    suspend fun resolveTown(
        latitude: Double,
        longitude: Double,
    ): Result<String?> = try {
        Result.success(
            api.resolveTown(ResolveTownRequest(regionId, Coordinates(latitude, longitude)))
                .town_id,
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    // Unlike the reads beside it, this is not wrapped in Result: failures propagate to the caller.
    suspend fun illustrations(): IllustrationsResponse = api.listIllustrations()

    suspend fun listCategories(townId: String): Result<CategoriesResponse> = try {
        Result.success(api.listCategories(regionId, townId))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun listStores(townId: String): Result<StoreListResponse> = try {
        Result.success(api.listStores(townId, MAX_PAGE_LIMIT))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun searchProducts(filters: ProductFilters): Result<SearchProductsResponse> = try {
        Result.success(api.searchProducts(SearchQuery.products(filters)))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun searchStores(filters: SearchFilters): Result<StoreListResponse> = try {
        Result.success(api.searchStores(SearchQuery.stores(filters)))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun getPopularNearby(townId: String): Result<List<SearchProductResult>> = try {
        Result.success(
            try {
                // A 404 gives an empty list; any other HTTP error becomes Result.failure.
                api.getPopularNearby(townId).items
            } catch (e: HttpException) {
                // A 404 means no data for the town: an empty list.
                if (e.code() == 404) emptyList() else throw e
            },
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun getOffersNearby(townId: String): Result<List<SearchProductResult>> = try {
        Result.success(
            try {
                api.getOffersNearby(townId).items
            } catch (e: HttpException) {
                // A 404 means no offers for the town: an empty list.
                if (e.code() == 404) emptyList() else throw e
            },
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    // Loads one store page. A malformed id or a header 404 maps to `NotFound`; any other header
    // failure fails the load.
    suspend fun loadStorePage(
        storeId: String,
        townId: String,
        timezone: String,
    ): Result<StorePageOutcome> = try {
        // Malformed ids short-circuit to NotFound without a network call.
        val outcome = if (!isEntityId(storeId)) {
            StorePageOutcome.NotFound
        } else {
            val detail = try {
                api.getStore(storeId, townId)
            } catch (e: HttpException) {
                // Only a 404 maps to NotFound; other HTTP errors rethrow and fail the load.
                if (e.code() == 404) null else throw e
            }
            if (detail == null) {
                StorePageOutcome.NotFound
            } else {
                // coroutineScope waits for every child the builder starts. If one child fails, its
                // siblings are cancelled and the error reaches the Exception catch as
                // Result.failure.
                coroutineScope {
                    StorePageLoader(this@CustomerRepository, detail, timezone, townId, storeId).load(this)
                }
            }
        }
        Result.success(outcome)
    } catch (e: CancellationException) {
        // Cancellation must never be swallowed -- structured concurrency depends on it.
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    // Loads one product page. A malformed id or a header 404 maps to `NotFound`; any other header
    // failure fails the load. `CancellationException` rethrows before the `Exception` fallback.
    suspend fun loadProductPage(
        productId: String,
        townId: String,
        timezone: String,
    ): Result<ProductPageOutcome> = try {
        val outcome = if (!isEntityId(productId)) {
            ProductPageOutcome.NotFound
        } else {
            val detail = try {
                api.getProduct(productId)
            } catch (e: HttpException) {
                if (e.code() == 404) null else throw e
            }
            if (detail == null) {
                ProductPageOutcome.NotFound
            } else {
                // Same scope rule as the store page: any failed child fails the whole load.
                coroutineScope {
                    loadProductPage(detail, timezone, townId)
                }
            }
        }
        Result.success(outcome)
    } catch (e: CancellationException) {
        // Cancellation must never be swallowed -- structured concurrency depends on it.
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    // "Notify when open": read, create, and cancel this customer's store-open alert.
    suspend fun getStoreOpenAlert(storeId: String): Result<String?> = try {
        // Null when the customer has no alert for this store.
        Result.success(api.getStoreOpenAlert(storeId).alert?.id)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun createStoreOpenAlert(storeId: String): Result<String> = try {
        Result.success(api.createStoreOpenAlert(StoreOpenAlertCreateRequest(storeId)).id)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun cancelStoreOpenAlert(alertId: String): Result<Unit> = try {
        api.cancelStoreOpenAlert(alertId).requireSuccess()
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    // Notification history. Cursors stay opaque and `page.has_more` decides continuation; items
    // that do not map to a model are dropped.
    suspend fun listNotifications(
        cursor: String?,
        timezone: String,
    ): Result<NotificationsPage> = try {
        val response = api.listNotifications(cursor)
        Result.success(
            NotificationsPage(
                lines = response.items.mapNotNull {
                    it.toModel(
                        timezone = timezone,
                    )
                },
                nextCursor = response.page.next_cursor.takeIf { response.page.has_more },
                unreadCount = response.unread_count,
            ),
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun unreadNotificationCount(): Result<Int> = try {
        // Only unread_count is used, so one item is enough.
        Result.success(api.listNotifications(limit = UNREAD_COUNT_PROBE_LIMIT).unread_count)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun markNotificationRead(notificationId: String): Result<Unit> = try {
        api.markNotificationRead(notificationId).requireSuccess()
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun markAllNotificationsRead(): Result<Unit> = try {
        api.markAllNotificationsRead().requireSuccess()
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    // Reads every page of saved favorites, optionally filtered by town and type.
    suspend fun listAllFavorites(
        townId: String? = null,
        type: String? = null,
    ): Result<List<FavoriteListItemResponse>> = try {
        // found never matches, so every page is read.
        Result.success(readFavorites(type, townId, found = { false }))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    // The saved row id for (`type`, `itemRef`), or null when not saved. Filters by type and stops
    // reading pages as soon as the pair is found.
    suspend fun findFavoriteId(
        type: String,
        itemRef: String,
    ): Result<String?> = try {
        // townId is null here, so favorites in every town are searched. The page reads stop at the
        // first page that contains itemRef.
        Result.success(
            readFavorites(type, null, found = { it.item_ref == itemRef })
                .firstOrNull { it.item_ref == itemRef }
                ?.id,
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    // Reads favorite pages until `found` matches an item on a page or the cursor stops advancing.
    private suspend fun readFavorites(
        type: String?,
        townId: String?,
        found: (FavoriteListItemResponse) -> Boolean,
    ): List<FavoriteListItemResponse> {
        return buildList {
            var cursor: String? = null
            do {
                val page = api.listFavorites(type = type, townId = townId, cursor = cursor)
                addAll(page.items)
                // The page is added before the break, so the matching item is always in the
                // returned list. With found = { false }, every page is read.
                if (page.items.any(found)) break
                // Stops when has_more is false, when next_cursor is null, or when the server
                // returns the cursor just used. The last case keeps a repeating cursor from
                // looping forever.
                val next = page.page.next_cursor.takeIf { page.page.has_more && it != cursor }
                cursor = next
            } while (next != null)
        }
    }

    suspend fun addFavorite(type: String, itemRef: String): Result<FavoriteResponse> = try {
        Result.success(api.addFavorite(FavoriteCreateRequest(type, itemRef)))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun removeFavorite(favoriteId: String): Result<Unit> = try {
        api.removeFavorite(favoriteId).requireSuccess()
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    // Checks the customer app manifest for a newer version than this build.
    suspend fun checkForAppUpdate(): AppUpdateStatus = AppUpdateCheck.check(currentVersionCode) { api.getCustomerAppManifest() }
}
