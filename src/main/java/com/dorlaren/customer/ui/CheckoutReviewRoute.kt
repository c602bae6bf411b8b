package com.dorlaren.customer.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.trackingTokenFrom
import com.dorlaren.customer.ui.browse.BrowseScope
import com.dorlaren.customer.ui.cart.CartBadgeViewModel
import com.dorlaren.customer.ui.checkout.CheckoutDraftsHolder
import com.dorlaren.customer.ui.checkout.CheckoutReviewScreen
import com.dorlaren.customer.ui.checkout.CheckoutStep

/** The checkout review destination as AppNavHost calls it; the entry is this destination's. */
@Composable
internal fun AnimatedContentScope.checkoutReviewRoute(
    repository: CustomerRepository,
    scope: BrowseScope,
    checkoutDrafts: CheckoutDraftsHolder,
    onAdvance: (String, CheckoutStep) -> Unit,
    cartBadge: CartBadgeViewModel,
    notificationPermission: NotificationPermission,
    navController: NavHostController,
    onOpenCart: () -> Unit,
    onBackToCart: (String) -> Unit,
    onLocalHome: () -> Unit,
) = CheckoutReviewRoute(
    repository, scope, checkoutDrafts, onAdvance, cartBadge, notificationPermission, navController, onOpenCart,
    onBackToCart, onLocalHome,
).invoke(this, LocalViewModelStoreOwner.current as NavBackStackEntry)

/**
 * Checkout review destination: resolves the cart's draft from
 * [CheckoutDraftsHolder] and hands [CheckoutReviewScreen] the completion
 * path for a placed order: clears all drafts, refreshes the [badge],
 * notifies [notificationPermission], then navigates to tracking when the
 * response yields a tracking token, popping back to `main` so Back cannot
 * re-enter checkout, or falls back to [openCarts] otherwise.
 */
internal class CheckoutReviewRoute(
    private val repository: CustomerRepository,
    private val scope: BrowseScope,
    private val draftsHolder: CheckoutDraftsHolder,
    private val goStep: (String, CheckoutStep) -> Unit,
    private val badge: CartBadgeViewModel,
    private val notificationPermission: NotificationPermission,
    private val navController: NavHostController,
    /** Fallback when the placed order yields no tracking token. */
    private val openCarts: () -> Unit,
    private val exitCheckout: (String) -> Unit,
    private val goHome: () -> Unit,
) {
    @Composable
    operator fun invoke(
        entryScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // A missing "cartId" argument becomes an empty id, which is still used as the draft key
        // and bound into the callbacks.
        val cartId = backStackEntry.arguments?.getString("cartId").orEmpty()
        val draft = draftsHolder.drafts.forCart(cartId)
        // This clears the drafts of every cart, not just this one. The badge refresh and the
        // permission hook run before navigation, whether or not a tracking token is found.
        val onOrderPlaced: (String) -> Unit = { trackingUrl ->
            draftsHolder.drafts.clear()
            badge.refresh()
            notificationPermission.afterOrderPlaced()
            // Clear the checkout entries above `main` so Back from tracking cannot re-enter review.
            trackingTokenFrom(trackingUrl)?.let { token ->
                navController.navigate(Routes.track(token)) {
                    // With inclusive = false, `main` itself stays on the back stack, so Back from
                    // tracking lands on `main`.
                    popUpTo("main") { inclusive = false }
                }
            } ?: openCarts()
        }
        // Unlike the cart-bound callbacks below, onOrderPlaced ignores cartId and acts on all
        // drafts and on global navigation.
        CheckoutReviewScreen(
            repository = repository,
            scope = scope,
            cartId = cartId,
            draft = draft,
            onGoStep = { step -> goStep(cartId, step) },
            onOrderPlaced = onOrderPlaced,
            onExitCheckout = { exitCheckout(cartId) },
            goHome = goHome,
        )
    }
}
