package com.dorlaren.customer.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.ui.browse.BrowseScope
import com.dorlaren.customer.ui.cart.CartBadgeViewModel
import com.dorlaren.customer.ui.cart.CartScreen
import com.dorlaren.customer.ui.checkout.CheckoutStep

/**
 * The cart destination; the cart id comes from the `cartId` argument, empty if missing.
 * Checkout starts at the email step, and a purged cart refreshes the cart badge.
 */
@Composable
internal fun AnimatedContentScope.CartContent(
    nav: NavHostController,
    repository: CustomerRepository,
    scope: BrowseScope,
    entry: NavBackStackEntry,
    goStep: (String, CheckoutStep) -> Unit,
    openCarts: () -> Unit,
    badge: CartBadgeViewModel,
    goHome: () -> Unit,
) {
    // A missing bundle or argument yields an empty id rather than null, so CartScreen has to cope
    // with an empty cart id.
    val cartId = entry.arguments?.getString("cartId").orEmpty()
    // Checkout always begins at the email step here. Purging refreshes the badge so its count does
    // not go stale, and requests lead to the "categories" route.
    CartScreen(
        repository = repository,
        scope = scope,
        cartId = cartId,
        onOpenStore = { storeId -> nav.navigate(Routes.store(storeId)) },
        onOpenCheckout = { id -> goStep(id, CheckoutStep.Email) },
        onOpenOtherCarts = openCarts,
        onOpenRequests = { nav.navigate("categories") },
        onCartPurged = badge::refresh,
        onBack = { nav.popBackStack() },
        onGoHome = goHome,
    )
}
