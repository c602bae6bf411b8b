package com.dorlaren.customer.data

import com.dorlaren.core.network.requireSuccess
import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import retrofit2.HttpException

internal val FALL_BACK_TO_GUEST_CODES = setOf(404, HTTP_GONE, 401)

internal fun HttpException.isSessionEnded(): Boolean = code() == 401 && isSessionError(this)

private const val HTTP_GONE = 410

/**
 * Only 404 and 410 become null; other HTTP codes and non-HTTP exceptions propagate.
 */
private inline fun <T> goneAsNull(block: () -> T): T? = try {
    block()
} catch (e: HttpException) {
    if (e.code() == 404 || e.code() == HTTP_GONE) null else throw e
}

/** Like [runCatching], but lets cancellation and [Error]s propagate. */
private inline fun <T> resultOf(block: () -> T): Result<T> =
  try {
    // CancellationException is caught first and rethrown so cancellation is never wrapped as a
    // failure. Errors are not Exceptions, so they also propagate.
    Result.success(block())
  } catch (error: CancellationException) {
    throw error
  } catch (error: Exception) {
    Result.failure(error)
  }

/**
 * Flat (pre-coupon) subtotal distributed across the currently selected quantities, in minor
 * units. The backend exposes the subtotal on a cart, not a per-line flat price, so per-line flat
 * amounts are a *display* split of that subtotal. Deterministic: each line is proportional to its
 * share of the total selected quantity, floored to a whole minor unit, and the rounding remainder
 * is spread one unit at a time (in cart order) so the lines always sum EXACTLY to [subtotalMinor].
 */
fun distributeFlatMinor(subtotalMinor: Long, quantities: List<Int>): List<Long> {
  if (quantities.isEmpty()) return emptyList()
  // Summed as Long so that many large Int quantities cannot overflow the total.
  val totalQty = quantities.sumOf { it.toLong() }
  // A zero total would divide by zero, so every line gets 0 and the list size still matches the
  // input.
  if (totalQty <= 0L) return quantities.map { 0L }
  // Multiplying before dividing keeps precision, and Long division floors each share. Example:
  // 1000 across [1, 1, 1] gives raw [333, 333, 333], leaving a remainder of 1.
  val raw = quantities.map { subtotalMinor * it / totalQty }
  var remainder = subtotalMinor - raw.sum()
  // The remainder goes one unit per line from the front, so 1000 across [1, 1, 1] becomes [334,
  // 333, 333].
  return raw.map { value ->
    if (remainder > 0L) {
      remainder -= 1L
      value + 1L
    } else {
      value
    }
  }
}

/** Cart data for the cart icon and Cart tab, driven by the real cart endpoints (guest cart under
 * the device's customer guest session). */
class CartRepository(
  internal val api: DorlarenCustomerApi,
  private val session: CustomerSessionStore,
  internal val regionId: () -> String,
) {
  /** The guest session id every cart call is scoped to. */
  internal val guestId: String
    get() = session.guestId

  /** Item count summed across active carts — drives the cart-tab badge. */
  suspend fun itemCount(): Result<Int> =
    resultOf {
      api.listCarts(guestId).items.sumOf { countedItemCount(it) }
    }

  /**
   * Cart-page cards with store header detail: logo, open state, delivery state and the quoted
   * totals — a GetStore read and a quote fanned out per active cart, no local pricing.
   */
  suspend fun loadCartCards(townId: String, fallbackCurrency: String): Result<List<CartCardModel>> =
    resultOf {
      // Each card reads its store and a quote at the store's default route (loadCartCard); a
      // failure outside those guarded reads fails the whole page through resultOf.
      loadCartCards(listAllCarts(), fallbackCurrency, townId)
    }

  /** Opens a cart by ID: backend items, server quote preview, store detail. */
  suspend fun loadCartPage(cartId: String, townId: String): Result<CartPageOutcome> =
    resultOf {
      // A malformed route id renders NotFound instead of failing the load.
      if (!isEntityId(cartId)) return@resultOf CartPageOutcome.NotFound
      val cart =
        try {
          api.getCart(cartId, guestId)
        } catch (error: HttpException) {
          // Only 404/410 mean the cart is gone; every other status fails the load.
          if (error.code() == 404 || error.code() == HTTP_GONE) return@resultOf CartPageOutcome.NotFound
          throw error
        }
      // A vanished store (404) still renders the cart, without store detail.
      val store =
        try {
          api.getStore(cart.store.id, townId)
        } catch (error: HttpException) {
          if (error.code() != 404) throw error
          null
        }
      // Before fulfilment is chosen, the preview prices at the store's default route, else pickup.
      val fulfilmentMethod = store?.let { defaultFulfilmentMethod(it) } ?: FULFILMENT_PICKUP
      // The quote, the guest's carts and each line's product are read together
      // (LoadCartPageBlock); any failed read fails the load.
      coroutineScope { LoadCartPageBlock(cart, store, this@CartRepository, fulfilmentMethod, townId)(this) }
    }

  /** The Shop tab's floating-cart strip: this store's backend cart, or null when there is none,
   * it is empty, or its cart or quote read fails. */
  suspend fun loadFloatingCart(storeId: String, fulfilment: String, townId: String): FloatingCartModel? {
    // A failed listCarts read and a store with no cart both yield null. Only the first cart for
    // the store is used.
    val cart =
      resultOf { api.listCarts(guestId).items.firstOrNull { it.store.id == storeId } }.getOrNull()
        ?: return null
    val itemCount = countedItemCount(cart)
    // An empty cart shows no strip, and the quote call is skipped.
    if (itemCount == 0) return null
    val quote =
      resultOf { api.quoteCart(cart.id, guestId, quoteRequestFor(fulfilment, townId)) }.getOrNull()
        ?: return null
    return FloatingCartModel(
      cartId = cart.id,
      itemCount = itemCount,
      totalMinor = quote.items_total_minor,
      currency = quote.currency,
    )
  }

  /** Adds to the store's guest cart (creating it when absent). Returns the cart's id. */
  suspend fun addToCart(
    storeId: String,
    variantId: String,
    quantityOrWeight: Int,
    selectedOptionIds: List<String>,
  ): Result<String> =
    resultOf {
      // createCart runs before every add. The item goes to the id it returns, and that same id is
      // the result.
      val cart = api.createCart(guestId, CartCreateRequest(store_id = storeId))
      api.addCartItem(
        cartId = cart.id,
        guestId = guestId,
        body = CartItemWriteRequest(
          variant_id = variantId,
          quantity_or_weight = quantityOrWeight,
          selected_option_ids = selectedOptionIds,
        ),
      )
      cart.id
    }

  /** Sets an item's quantity. */
  suspend fun changeQuantity(cartId: String, itemId: String, quantityOrWeight: Int): Result<Unit> =
    resultOf {
      api.patchCartItem(cartId, itemId, guestId, CartItemPatchRequest(quantityOrWeight))
      Unit
    }

  /** Removes one item. */
  suspend fun removeItem(cartId: String, itemId: String): Result<Unit> =
    resultOf {
      api.removeCartItem(cartId, itemId, guestId)
      Unit
    }

  /** Empties the cart server-side. */
  suspend fun emptyCart(cartId: String): Result<Unit> =
    resultOf {
      // Unlike the other writes, this response is checked with requireSuccess, which decides
      // whether the call counts as a failure.
      api.emptyCart(cartId, guestId).requireSuccess()
      Unit
    }

  /**
   * Empties every cart of this device's guest session on the server (after the account is
   * deleted). Best-effort: a failed read or empty is dropped.
   */
  suspend fun clearServerCart() {
    resultOf { api.listCarts(guestId).items.forEach { api.emptyCart(it.id, guestId).requireSuccess() } }
  }

  /**
   * Resolves how far checkout should skip: a signed-in customer whose cart reads back goes to
   * delivery/pickup; otherwise a guest sees a store summary + contact form.
   * A failed lookup throws; 404/410 = cart gone.
   */
  suspend fun loadCheckoutEntry(cartId: String): Result<CheckoutEntry> =
    resultOf {
      if (!isEntityId(cartId)) return@resultOf CheckoutEntry.NotFound
      // A signed-in read that succeeds skips straight to delivery. Statuses in
      // FALL_BACK_TO_GUEST_CODES fall through to the guest read, and any other status fails the
      // entry.
      if (session.signedIn.value) {
        val onAccount =
          try {
            api.getCart(cartId, guestId)
          } catch (error: HttpException) {
            if (error.code() !in FALL_BACK_TO_GUEST_CODES) throw error
            null
          }
        if (onAccount != null) return@resultOf CheckoutEntry.SkipToDelivery
        // Otherwise fall through to the guest read.
      }
      val cart =
        try {
          // Only reached when the user is signed out or the signed-in read fell back.
          api.getCart(cartId, guestId)
        } catch (error: HttpException) {
          if (error.code() == 404 || error.code() == HTTP_GONE) return@resultOf CheckoutEntry.NotFound
          throw error
        }
      CheckoutEntry.Form(storeName = cart.store.name.value)
    }

  /** Active guest-cart IDs. Best-effort: a failed read yields an empty list. */
  suspend fun guestCartIds(): List<String> =
    resultOf { api.listCarts(guestId).items.map { it.id } }.getOrDefault(emptyList())

  /**
   * coroutineScope waits for all three reads. If one read throws, the others are cancelled and the
   * exception reaches the caller.
   */
  private suspend fun addressOptions(storeId: String): List<DeliveryAddressOption> = coroutineScope {
    // The three reads are independent.
    val addresses = async { api.listAddresses().items }
    val serviceTowns = async { api.listStoreServiceTowns(storeId).items }
    val towns = async { loadTowns() }
    buildAddressOptions(addresses.await(), serviceTowns.await(), towns.await())
  }

  /** Seeds the delivery step from the cart, its store's LIVE policy, and signed-in addresses. */
  suspend fun loadDelivery(cartId: String, townId: String): Result<DeliveryOutcome> =
    resultOf {
      val cart =
        try {
          // Anything the inner catch rethrows, apart from 404/410, reaches the outer catch, which
          // maps an ended session before failing the load.
          try {
            api.getCart(cartId, guestId)
          } catch (error: HttpException) {
            if (error.code() == 404 || error.code() == HTTP_GONE) return@resultOf DeliveryOutcome.NotFound
            throw error
          }
        } catch (error: HttpException) {
          // Dead auth ends the session; other failures fail the load.
          if (error.isSessionEnded()) return@resultOf DeliveryOutcome.SessionEnded
          throw error
        }
      // Only a 404 means the store is gone; any other store failure fails the load.
      val store =
        try {
          api.getStore(cart.store.id, townId)
        } catch (error: HttpException) {
          if (error.code() == 404) return@resultOf DeliveryOutcome.NotFound
          throw error
        }
      val options =
        try {
          addressOptions(cart.store.id)
        } catch (error: HttpException) {
          if (error.isSessionEnded()) return@resultOf DeliveryOutcome.SessionEnded
          throw error
        }
      // Fulfilment availability is the store's LIVE policy, never the cart snapshot.
      DeliveryOutcome.Ready(
        CheckoutDeliveryModel(
          storeId = cart.store.id,
          storeName = store.name.value,
          currency = store.currency,
          deliveryAvailable = store.accepts_delivery && !store.delivery_paused,
          deliveryPaused = store.delivery_paused,
          pickupAvailable = store.accepts_pickup,
          branchLandmark = store.branch.landmark?.takeIf { it.isNotEmpty() },
          addresses = options,
        ),
      )
    }

  /** Checks whether the chosen fulfilment can proceed to order review. */
  suspend fun checkDeliveryChoice(
    cartId: String,
    townId: String,
    fulfilment: String,
    addressId: String?,
  ): Result<DeliveryChoiceResult> =
    resultOf {
      // The cart read comes first, so even pickup fails when the cart cannot be read.
      val cart = api.getCart(cartId, guestId)
      if (fulfilment != FULFILMENT_DELIVERY) return@resultOf DeliveryChoiceResult.Accepted
      if (addressId == null) return@resultOf DeliveryChoiceResult.ChooseAddress
      val selected = addressOptions(cart.store.id).firstOrNull { it.id == addressId }
      // An address that is not listed or not served asks for a new address instead of failing.
      if (selected == null || !selected.isServed) return@resultOf DeliveryChoiceResult.ChooseAddress
      val fresh = try {
        // The store is read for the selected address's town, not the browsing town, so the paused
        // check matches where delivery goes.
        api.getStore(cart.store.id, selected.townId)
      } catch (error: HttpException) {
        // A vanished store does not block the choice; later steps report it as not found.
        // Only a confirmed 404 means "gone".
        if (error.code() != 404) throw error
        null
      }
      // Only a store that was read back and has delivery paused blocks the choice.
      if (fresh != null && fresh.delivery_paused) {
        DeliveryChoiceResult.DeliveryPaused
      } else {
        DeliveryChoiceResult.Accepted
      }
    }

  /** Seeds the review step from the server quote for the confirmed fulfilment method. */
  suspend fun loadReview(cartId: String, draft: CheckoutDraft, townId: String): Result<ReviewOutcome> =
    resultOf {
      // Without a confirmed fulfilment, or delivery without an address, the flow returns to the
      // delivery step before any network call.
      val fulfilment = draft.fulfilment ?: return@resultOf ReviewOutcome.BackToDelivery
      val addressId = draft.addressId
      if (fulfilment == FULFILMENT_DELIVERY && addressId == null) return@resultOf ReviewOutcome.BackToDelivery
      val cart =
        try {
          // Same nesting as loadDelivery: 404/410 means NotFound, and any other rethrown error is
          // checked for an ended session.
          try {
            api.getCart(cartId, guestId)
          } catch (error: HttpException) {
            if (error.code() != 404 && error.code() != HTTP_GONE) throw error
            return@resultOf ReviewOutcome.NotFound
          }
        } catch (error: HttpException) {
          if (error.isSessionEnded()) return@resultOf ReviewOutcome.SessionEnded
          throw error
        }
      var selectedAddress: AddressResponse? = null
      var selectedTownName: String? = null
      if (fulfilment == FULFILMENT_DELIVERY) {
        // A failed address read and an address that is no longer listed both send the customer
        // back to delivery.
        val record =
          resultOf { api.listAddresses().items.firstOrNull { it.id == addressId } }.getOrNull()
            ?: return@resultOf ReviewOutcome.BackToDelivery
        selectedAddress = record
        // The town name is best effort. A failed read leaves it null.
        selectedTownName = resultOf { api.getTown(record.town_id).name.value }.getOrNull()
      }
      val store =
        try {
          // A delivery quote is priced for the address's town; otherwise the browsing town is
          // used.
          api.getStore(cart.store.id, selectedAddress?.town_id ?: townId)
        } catch (error: HttpException) {
          // Only a confirmed 404 means the store is gone; anything else fails the load.
          if (error.code() != 404) throw error
          return@resultOf ReviewOutcome.NotFound
        }
      // A store that paused delivery since the choice sends the customer back to the delivery step.
      if (fulfilment == FULFILMENT_DELIVERY && store.delivery_paused) return@resultOf ReviewOutcome.BackToDelivery
      // Any fulfilment other than "delivery" is quoted as pickup, without an address.
      val quote =
        try {
          api.quoteCart(
            cartId,
            guestId,
            if (fulfilment == FULFILMENT_DELIVERY) CartQuoteRequest(fulfilment_method = FULFILMENT_DELIVERY, address_id = addressId) else CartQuoteRequest(fulfilment_method = FULFILMENT_PICKUP),
          )
        } catch (error: HttpException) {
          if (error.isSessionEnded()) return@resultOf ReviewOutcome.SessionEnded
          throw error
        }
      // Nothing is split out as payable later, so expectedTotalMinor equals the quoted total.
      ReviewOutcome.Ready(
        CheckoutReviewModel(
          storeName = store.name.value,
          isOpenNow = store.is_open_now,
          items = cart.items.map { item ->
            ReviewItemModel(
              id = item.id,
              name = item.product.name.value,
              // Variant combination values first, then the selected option labels.
              optionsParts =
                item.variant?.combination.orEmpty().map { it.value } +
                  item.selected_options.map { it.label },
              quantityOrWeight = item.quantity_or_weight,
              unitPriceMinor = item.variant?.price?.unitMinor,
              isUnavailable = isUnavailableFlag(item.availability_flag),
            )
          },
          fulfilment = fulfilment,
          addressLandmark = selectedAddress?.landmark,
          addressTownName = selectedTownName,
          addressPhone = selectedAddress?.phone,
          // Pickup zone label: the branch landmark, when set.
          pickupLandmark = if (fulfilment == FULFILMENT_PICKUP) store.branch.landmark?.takeIf { it.isNotEmpty() } else null,
          itemsTotalMinor = quote.items_total_minor,
          discountTotalMinor = quote.discount_total_minor,
          couponDiscountMinor = quote.coupon_discount_minor,
          appliedCouponCode = cart.applied_coupon_code,
          deliveryFeeMinor = if (fulfilment == FULFILMENT_DELIVERY) quote.delivery_fee_minor else null,
          totalMinor = quote.total_minor,
          currency = quote.currency,
          canCheckout = quote.can_checkout,
          blockerMessages = quote.blockers.map { it.message },
          expectedTotalMinor = quote.total_minor,
        ),
        selectedAddress,
      )
    }

  /** Applies a coupon code to the cart. */
  suspend fun applyCoupon(cartId: String, code: String): Result<Unit> =
    resultOf {
      api.applyCartCoupon(cartId, CouponApplyRequest(code = code))
      Unit
    }

  /** Removes the cart's applied coupon. */
  suspend fun removeCoupon(cartId: String): Result<Unit> =
    resultOf {
      api.removeCartCoupon(cartId)
      Unit
    }

  /** Creates the order, sending the given idempotency key with the request. */
  suspend fun placeOrder(request: OrderCreateRequest, idempotencyKey: String): Result<OrderResponse> =
    resultOf {
      api.createOrder(idempotencyKey, request)
    }
}
