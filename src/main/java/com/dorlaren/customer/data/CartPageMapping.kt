package com.dorlaren.customer.data

/** Lines the cart's badge and cards count: every line whose price still counts in the total. */
fun countedItemCount(cart: CartResponse): Int = cart.items.count { !it.excluded_from_total }

/**
 * How a line's amount is chosen, from its product: per item, by weight with the product's
 * minimum and step, or [QuantityControl.Unreadable] when the product (or its weight) is unknown.
 */
fun quantityControlOf(product: ProductDetailResponse?): QuantityControl = when {
    product == null -> QuantityControl.Unreadable
    product.selling_mode == SELLING_MODE_BY_WEIGHT ->
        product.weight?.let { QuantityControl.Weight(it.min_grams, it.step_grams) } ?: QuantityControl.Unreadable
    else -> QuantityControl.PerItem
}

/**
 * The cart page from the cart, its store (null when the store is gone), the server quote at the
 * store's default route, each line's product (null when gone) and the guest's carts. Amounts are
 * the quote's; a blocker names the line it stops in its `field`.
 */
fun buildCartPage(
    cart: CartResponse,
    store: StoreDetailResponse?,
    quote: CartQuoteResponse,
    productsById: Map<String, ProductDetailResponse?>,
    allCarts: List<CartResponse>,
): CartPageModel {
    val isPickup = (store?.let { defaultFulfilmentMethod(it) } ?: FULFILMENT_PICKUP) == FULFILMENT_PICKUP
    val belowMinimum = quote.blockers.firstOrNull { it.code == BLOCKER_BELOW_MINIMUM_ORDER }
    // The bar fills towards the store's minimum; no minimum, or one already met, shows no bar.
    val minimumProgress = quote.applied_minimum_minor
        ?.takeIf { it > 0 && quote.items_total_minor < it }
        ?.let { (quote.items_total_minor.toFloat() / it).coerceIn(0f, 1f) }
    return CartPageModel(
        id = cart.id,
        storeId = cart.store.id,
        storeName = store?.name?.value ?: cart.store.name.value,
        isOpenNow = store?.is_open_now ?: false,
        items = cart.items.map { item ->
            val product = productsById[item.product.id]
            CartItemModel(
                id = item.id,
                name = item.product.name.value,
                image = (product?.primaryImage() ?: item.product.image).toCardImage(),
                // Variant combination values first, then the selected option labels.
                optionsParts = item.variant?.labelParts().orEmpty() + item.selected_options.map { it.label },
                unitPriceMinor = item.variant?.price?.unitMinor,
                quantityOrWeight = item.quantity_or_weight,
                quantityControl = quantityControlOf(product),
                availabilityFlag = item.availability_flag,
                priceChangedMessage = quote.blockers
                    .firstOrNull { it.code == BLOCKER_PRICE_CHANGED_SINCE_ADDED && it.field == item.id }
                    ?.message,
            )
        },
        itemsTotalMinor = quote.items_total_minor,
        discountTotalMinor = quote.discount_total_minor,
        deliveryFeeMinor = if (isPickup) null else quote.delivery_fee_minor,
        deliveryPaused = store?.delivery_paused ?: false,
        isPickup = isPickup,
        freeDeliveryApplied = quote.free_delivery_applied,
        belowMinimumMessage = belowMinimum?.message,
        minimumProgress = minimumProgress?.takeIf { belowMinimum != null },
        totalMinor = quote.total_minor,
        currency = quote.currency,
        canCheckout = quote.can_checkout,
        noticeMessages = quote.blockers.filter { it.code in WHOLE_CART_BLOCKER_CODES }.map { it.message },
        hasOtherCarts = allCarts.any { it.id != cart.id && countedItemCount(it) > 0 },
    )
}

/**
 * One card of the carts list. Without a store (gone) or a quote (failed), the card shows what
 * the cart alone tells: no logo or open state, and a zero total in [fallbackCurrency].
 */
fun CartResponse.toCard(
    store: StoreDetailResponse?,
    quote: Result<CartQuoteResponse>?,
    fallbackCurrency: String,
): CartCardModel {
    val priced = quote?.getOrNull()
    val delivers = store != null && defaultFulfilmentMethod(store) == FULFILMENT_DELIVERY
    return CartCardModel(
        cartId = id,
        storeId = this.store.id,
        storeName = store?.name?.value ?: this.store.name.value,
        logo = store?.logo.toCardImage(),
        isOpenNow = store?.is_open_now,
        itemCount = countedItemCount(this),
        itemsTotalMinor = priced?.items_total_minor ?: 0L,
        deliveryFeeMinor = priced?.delivery_fee_minor?.takeIf { delivers },
        deliveryPaused = store?.delivery_paused ?: false,
        currency = priced?.currency ?: store?.currency ?: fallbackCurrency,
        belowMinimum = priced?.blockers.orEmpty().any { it.code == BLOCKER_BELOW_MINIMUM_ORDER },
    )
}
