// Stand-in for the customer API server: carts per guest id (X-Guest-Id) or signed-in user, their
// items and coupon, and the quote priced from the live prices, the delivery fees and the coupon.
package com.dorlaren.stubs.api

import com.dorlaren.customer.data.CartCreateRequest
import com.dorlaren.customer.data.CartItemPatchRequest
import com.dorlaren.customer.data.CartItemProduct
import com.dorlaren.customer.data.CartItemResponse
import com.dorlaren.customer.data.CartItemWriteRequest
import com.dorlaren.customer.data.CartListResponse
import com.dorlaren.customer.data.CartQuoteBlocker
import com.dorlaren.customer.data.CartQuoteRequest
import com.dorlaren.customer.data.CartQuoteResponse
import com.dorlaren.customer.data.CartResponse
import com.dorlaren.customer.data.CouponApplyRequest
import com.dorlaren.customer.data.ProductStoreBrief
import java.time.Instant
import java.util.Locale

internal class Cart(val id: String, val storeId: String, var guestId: String?, var userId: String?, val createdAt: Instant) {
    val items = mutableListOf<CartItem>()
    var coupon: String? = null
    var orderedAt: Instant? = null
    var updatedAt: Instant = createdAt
}

/** One line; [unitAtAdd] is the unit price when it was added, to flag a later price change. */
internal class CartItem(
    val id: String,
    val productId: String,
    val variantId: String,
    val optionIds: List<String>,
    var quantity: Int,
    var unitAtAdd: Long,
)

/** A priced line: [baseUnit] before the product discount, [unit] after it (both with option extras). */
internal class PricedLine(
    val item: CartItem,
    val product: SeedProduct,
    val variant: SeedVariant,
    val options: List<SeedOption>,
    val baseUnit: Long,
    val unit: Long,
    val baseTotal: Long,
    val total: Long,
    val flag: String,
)

internal class Quote(
    val lines: List<PricedLine>,
    val itemsTotal: Long,
    val discount: Long,
    val couponDiscount: Long,
    val fee: Long,
    val freeDelivery: Boolean,
    val minimum: Long?,
    val total: Long,
    val blockers: List<CartQuoteBlocker>,
    /** One per line whose price moved since it was added (field = the line id); they don't stop checkout. */
    val priceNotes: List<CartQuoteBlocker>,
)

/** A line amount: unit × pieces, or the per-kilogram unit × grams / 1000, rounded. */
internal fun lineAmount(unit: Long, quantity: Int, byWeight: Boolean): Long =
    if (byWeight) Math.round(unit * (quantity / 1000.0)) else unit * quantity

internal fun money(minor: Long, currency: String): String {
    val symbol = when (currency) {
        "ILS" -> "₪"
        "EGP" -> "E£"
        else -> currency
    }
    return String.format(Locale.ROOT, "%.2f", minor / 100.0) + " " + symbol
}

internal fun CustomerApiServer.priceLines(cart: Cart): List<PricedLine> = cart.items.map { item ->
    val product = product(item.productId)!!
    val variant = product.variants.first { it.id == item.variantId }
    val options = item.optionIds.mapNotNull { product.option(it)?.second }
    val extras = options.sumOf { it.extra_minor }
    val baseUnit = (variant.amount_minor ?: 0) + extras
    val unit = (variant.unitMinor ?: 0) + extras
    val flag = when {
        !product.available || !variant.available || options.any { !it.available } || variant.unitMinor == null -> "unavailable"
        unit != item.unitAtAdd -> "price_changed"
        else -> "ok"
    }
    PricedLine(item, product, variant, options, baseUnit, unit, lineAmount(baseUnit, item.quantity, product.byWeight), lineAmount(unit, item.quantity, product.byWeight), flag)
}

internal fun couponDiscount(coupon: SeedCoupon, subtotal: Long): Long {
    if (subtotal < coupon.min_subtotal_minor) return 0
    val raw = coupon.percent_off?.let { subtotal * it / 100 } ?: coupon.amount_off_minor ?: 0
    return minOf(raw, coupon.max_discount_minor ?: raw, subtotal)
}

internal fun CustomerApiServer.coupon(code: String?): SeedCoupon? =
    code?.let { seed.coupons.firstOrNull { it.code.equals(code.trim(), ignoreCase = true) } }

/** Prices the cart for [method] ("delivery" to [townId], or "pickup") and lists what blocks checkout. */
internal fun Call.quote(cart: Cart, method: String, townId: String?): Quote {
    val store = server.store(cart.storeId)!!
    val lines = server.priceLines(cart)
    val counted = lines.filter { it.flag != "unavailable" }
    val itemsTotal = counted.sumOf { it.baseTotal }
    val discount = itemsTotal - counted.sumOf { it.total }
    val subtotal = itemsTotal - discount
    val couponDiscount = server.coupon(cart.coupon)?.let { couponDiscount(it, subtotal) } ?: 0
    val currency = server.seed.region.currency
    val blockers = mutableListOf<String>()
    var fee = 0L
    var freeDelivery = false
    var minimum = store.minimum_order_minor
    if (counted.isEmpty()) blockers += "cart_empty"
    if (lines.any { it.flag == "unavailable" }) blockers += "product_unavailable"
    if (store.paused) blockers += "store_paused"
    if (!store.accepts_orders) blockers += "store_not_accepting_orders"
    when (method) {
        "delivery" -> {
            val row = store.deliveryRow(townId)
            when {
                !store.delivery -> blockers += "delivery_unavailable"
                server.deliveryPaused(store) -> blockers += "delivery_paused"
                townId == null -> blockers += "address_required"
                row == null -> blockers += "town_not_served"
                else -> {
                    minimum = row.minimum_minor ?: store.minimum_order_minor
                    freeDelivery = row.free_above_minor != null && subtotal >= row.free_above_minor
                    fee = if (freeDelivery) 0 else row.fee_minor
                }
            }
        }
        "pickup" -> if (!store.pickup) blockers += "pickup_unavailable"
        else -> throw invalid("fulfilment_method" to "validation_failed")
    }
    if (counted.isNotEmpty() && minimum != null && itemsTotal < minimum) blockers += "below_minimum_order"
    return Quote(
        lines = lines,
        itemsTotal = itemsTotal,
        discount = discount,
        couponDiscount = couponDiscount,
        fee = fee,
        freeDelivery = freeDelivery,
        minimum = minimum,
        total = subtotal - couponDiscount + fee,
        blockers = blockers.map { code ->
            val amount = "amount" to money(minimum ?: 0, currency)
            CartQuoteBlocker(code, message(code, amount) ?: code.replace('_', ' '), if (code == "address_required") "address_id" else null)
        },
        priceNotes = lines.filter { it.flag == "price_changed" }.map { line ->
            val code = "price_changed_since_added"
            CartQuoteBlocker(code, message(code, "amount" to money(line.unit, currency)) ?: code.replace('_', ' '), line.item.id)
        },
    )
}

/** Makes a guest cart the user's; an open account cart of the same store is merged into it. */
internal fun CustomerApiServer.claim(cart: Cart, user: User) {
    carts.values.firstOrNull { it !== cart && it.userId == user.id && it.storeId == cart.storeId && it.orderedAt == null }?.let { older ->
        older.items.forEach { item ->
            val same = cart.items.firstOrNull { it.variantId == item.variantId && it.optionIds == item.optionIds }
            if (same != null) same.quantity += item.quantity else cart.items += item
        }
        if (cart.coupon == null) cart.coupon = older.coupon
        carts.remove(older.id)
    }
    cart.userId = user.id
}

/** A cart the caller may use: a signed-in user's own, or a guest cart of this X-Guest-Id (claimed when signed in). */
internal fun Call.ownCart(cartId: String): Cart {
    val cart = server.carts[cartId] ?: throw ApiError(404, "cart_not_found")
    val user = userOrNull()
    val mine = if (cart.userId != null) cart.userId == user?.id else cart.guestId != null && cart.guestId == header("X-Guest-Id")
    if (!mine) throw ApiError(404, "cart_not_found")
    if (cart.orderedAt != null) throw ApiError(410, "cart_checked_out")
    if (user != null && cart.userId == null) server.claim(cart, user)
    return cart
}

/** The open carts the caller sees: the user's own (this guest's are claimed first), or this guest's when signed out. */
internal fun Call.visibleCarts(guestId: String): List<Cart> {
    val user = userOrNull()
    if (user != null) {
        server.carts.values.filter { it.userId == null && it.guestId == guestId && it.orderedAt == null }.forEach { server.claim(it, user) }
    }
    return server.carts.values.filter { cart ->
        cart.orderedAt == null &&
            if (cart.userId != null) cart.userId == user?.id else cart.guestId == guestId
    }
}

internal fun Call.cartResponse(cart: Cart): CartResponse {
    val store = server.store(cart.storeId)!!
    return CartResponse(
        id = cart.id,
        store = ProductStoreBrief(store.id, text(store.name)),
        items = server.priceLines(cart).map { line ->
            CartItemResponse(
                id = line.item.id,
                product = CartItemProduct(line.product.id, text(line.product.name), productImages(line.product).firstOrNull()),
                variant = variantResponse(line.variant),
                selected_options = line.options.map { optionItem(it) },
                quantity_or_weight = line.item.quantity,
                availability_flag = line.flag,
                excluded_from_total = line.flag == "unavailable",
            )
        },
        applied_coupon_code = cart.coupon,
    )
}

/** Checks a quantity (pieces, or grams by weight: at least the minimum, in whole steps). */
private fun Call.checkQuantity(product: SeedProduct, quantity: Int) {
    val weight = product.weight
    val fine = if (product.byWeight && weight != null) {
        quantity >= weight.min_grams && quantity % weight.step_grams == 0 && quantity <= 50_000
    } else {
        quantity in 1..99
    }
    if (!fine) throw invalid("quantity_or_weight" to "validation_failed")
}

/** Checks the chosen options against the product's groups: known, available, within min/max. */
private fun Call.checkOptions(product: SeedProduct, optionIds: List<String>) {
    val chosen = optionIds.distinct().map { product.option(it) ?: throw ApiError(422, "option_not_found") }
    if (chosen.any { !it.second.available }) throw ApiError(409, "option_unavailable")
    for (group in product.option_groups) {
        val count = chosen.count { it.first === group }
        val least = if (group.required) maxOf(group.min, 1) else group.min
        if (count < least || (group.max != null && count > group.max)) throw invalid("selected_option_ids" to "validation_failed")
    }
}

internal fun CustomerApiServer.cartRoutes() {
    route("POST", "v1/carts") {
        val guestId = guestId()
        val request = read<CartCreateRequest>()
        val store = storeOr404(request.store_id)
        val existing = visibleCarts(guestId).firstOrNull { it.storeId == store.id }
        if (existing != null) return@route ok(cartResponse(existing))
        val cart = Cart(newId(), store.id, guestId, userOrNull()?.id, server.now())
        server.carts[cart.id] = cart
        ok(cartResponse(cart), 201)
    }

    route("GET", "v1/carts") {
        val carts = visibleCarts(guestId()).filter { it.items.isNotEmpty() }.sortedByDescending { it.updatedAt }
        ok(CartListResponse(carts.map { cartResponse(it) }))
    }

    route("GET", "v1/carts/{cartId}") {
        guestId()
        ok(cartResponse(ownCart(p("cartId"))))
    }

    // Empties the cart (the app's emptyCart): it stays readable, and the list leaves it out.
    route("DELETE", "v1/carts/{cartId}") {
        guestId()
        ownCart(p("cartId")).run { items.clear(); coupon = null; updatedAt = server.now() }
        noContent()
    }

    route("POST", "v1/carts/{cartId}/items") {
        guestId()
        val cart = ownCart(p("cartId"))
        val request = read<CartItemWriteRequest>()
        val product = server.seed.products.firstOrNull { it.store == cart.storeId && it.variants.any { v -> v.id == request.variant_id } }
            ?: throw ApiError(422, "variant_not_found")
        val variant = product.variants.first { it.id == request.variant_id }
        if (product.price_on_request || variant.unitMinor == null) throw ApiError(409, "price_on_request")
        if (!product.available || !variant.available) throw ApiError(409, "product_unavailable")
        checkOptions(product, request.selected_option_ids)
        val optionIds = request.selected_option_ids.distinct().sorted()
        val unit = variant.unitMinor!! + optionIds.sumOf { product.option(it)!!.second.extra_minor }
        val same = cart.items.firstOrNull { it.variantId == variant.id && it.optionIds == optionIds }
        val quantity = (same?.quantity ?: 0) + request.quantity_or_weight
        checkQuantity(product, quantity)
        if (same != null) {
            same.quantity = quantity
            same.unitAtAdd = unit
        } else {
            cart.items += CartItem(newId(), product.id, variant.id, optionIds, quantity, unit)
        }
        cart.updatedAt = server.now()
        ok(cartResponse(cart))
    }

    route("PATCH", "v1/carts/{cartId}/items/{itemId}") {
        guestId()
        val cart = ownCart(p("cartId"))
        val item = cart.items.firstOrNull { it.id == p("itemId") } ?: throw ApiError(404, "cart_item_not_found")
        val quantity = read<CartItemPatchRequest>().quantity_or_weight
        if (quantity <= 0) {
            cart.items.remove(item)
        } else {
            checkQuantity(server.product(item.productId)!!, quantity)
            item.quantity = quantity
        }
        cart.updatedAt = server.now()
        ok(cartResponse(cart))
    }

    route("DELETE", "v1/carts/{cartId}/items/{itemId}") {
        guestId()
        val cart = ownCart(p("cartId"))
        if (!cart.items.removeIf { it.id == p("itemId") }) throw ApiError(404, "cart_item_not_found")
        cart.updatedAt = server.now()
        ok(cartResponse(cart))
    }

    route("PUT", "v1/carts/{cartId}/coupon") {
        val cart = ownCart(p("cartId"))
        val coupon = server.coupon(read<CouponApplyRequest>().code)
            ?.takeIf { it.store == null || it.store == cart.storeId }
            ?: throw ApiError(422, "coupon_invalid")
        val lines = server.priceLines(cart).filter { it.flag != "unavailable" }
        if (lines.sumOf { it.total } < coupon.min_subtotal_minor) {
            throw ApiError(422, "coupon_minimum_not_met", message("coupon_minimum_not_met", "amount" to money(coupon.min_subtotal_minor, server.seed.region.currency)))
        }
        cart.coupon = coupon.code
        cart.updatedAt = server.now()
        ok(cartResponse(cart))
    }

    route("DELETE", "v1/carts/{cartId}/coupon") {
        val cart = ownCart(p("cartId"))
        cart.coupon = null
        cart.updatedAt = server.now()
        ok(cartResponse(cart))
    }

    route("POST", "v1/carts/{cartId}/quote") {
        guestId()
        val cart = ownCart(p("cartId"))
        val request = read<CartQuoteRequest>()
        val townId = when {
            request.address_id != null -> ownAddress(request.address_id).townId
            request.town_id != null -> townOr404(request.town_id).id
            else -> null
        }
        val quote = quote(cart, request.fulfilment_method, townId)
        ok(
            CartQuoteResponse(
                items_total_minor = quote.itemsTotal,
                discount_total_minor = quote.discount,
                coupon_discount_minor = quote.couponDiscount,
                delivery_fee_minor = quote.fee,
                free_delivery_applied = quote.freeDelivery,
                applied_minimum_minor = quote.minimum,
                total_minor = quote.total,
                currency = server.seed.region.currency,
                can_checkout = quote.blockers.isEmpty(),
                blockers = quote.blockers + quote.priceNotes,
            ),
        )
    }
}
