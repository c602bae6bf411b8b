package com.dorlaren.customer.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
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
        onCheckout = { id -> goStep(id, CheckoutStep.Email) },
        onOpenCarts = openCarts,
        onBrowseCategories = { nav.navigate("categories") },
        onCountChanged = badge::refresh,
        onBack = { nav.popBackStack() },
        onHome = goHome,
    )
}

/**
 * The "cart/{cartId}" route of AppNavHost. The entry is the one NavHost composes this route for
 * (it is the route's view-model store owner). [onOpenProduct] is not used by the cart page.
 */
@Composable
internal fun AnimatedContentScope.cartRoute(
    repository: CustomerRepository,
    scope: BrowseScope,
    onOpenProduct: (String) -> Unit,
    onOpenCheckout: (String, CheckoutStep) -> Unit,
    onBackToCart: () -> Unit,
    cartBadge: CartBadgeViewModel,
    onLocalHome: () -> Unit,
    navController: NavHostController,
) {
    val entry = LocalViewModelStoreOwner.current as NavBackStackEntry
    CartContent(navController, repository, scope, entry, onOpenCheckout, onBackToCart, cartBadge, onLocalHome)
}
