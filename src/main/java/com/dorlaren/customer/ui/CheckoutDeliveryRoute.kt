/*
 * Wires the checkout delivery step into navigation. The checkoutDeliveryRoute extension builds a
 * CheckoutDeliveryRoute from the host's callbacks and invokes it with the current back stack
 * entry, which it gets by casting LocalViewModelStoreOwner. The route reads the cartId argument,
 * looks up that cart's draft in the shared CheckoutDraftsHolder, and renders
 * CheckoutDeliveryScreen with step and exit callbacks already bound to that cart.
 */
package com.dorlaren.customer.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.ui.browse.BrowseScope
import com.dorlaren.customer.ui.checkout.CheckoutDeliveryScreen
import com.dorlaren.customer.ui.checkout.CheckoutDraftsHolder
import com.dorlaren.customer.ui.checkout.CheckoutStep

/** The checkout delivery destination as AppNavHost calls it; the entry is this destination's. */
@Composable
internal fun AnimatedContentScope.checkoutDeliveryRoute(
    repository: CustomerRepository,
    scope: BrowseScope,
    checkoutDrafts: CheckoutDraftsHolder,
    onAdvance: (String, CheckoutStep) -> Unit,
    onBackToCart: (String) -> Unit,
    onLocalHome: () -> Unit,
) = CheckoutDeliveryRoute(repository, scope, checkoutDrafts, onAdvance, onBackToCart, onLocalHome)
    .invoke(this, LocalViewModelStoreOwner.current as NavBackStackEntry)

/**
 * Checkout delivery destination: resolves the cart's draft from
 * [CheckoutDraftsHolder] and binds [goStep]/[exitCheckout] to the cart
 * for [CheckoutDeliveryScreen].
 */
internal class CheckoutDeliveryRoute(
    private val repository: CustomerRepository,
    private val scope: BrowseScope,
    private val draftsHolder: CheckoutDraftsHolder,
    private val goStep: (String, CheckoutStep) -> Unit,
    private val exitCheckout: (String) -> Unit,
    private val goHome: () -> Unit,
) {
    @Composable
    operator fun invoke(
        entryScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // If the entry has no arguments or no cartId, orEmpty yields an empty id, and that id is
        // used for both the draft lookup and the callbacks.
        val cartId = backStackEntry.arguments?.getString("cartId").orEmpty()
        // The address step writes addressId and fulfilment into a draft from this same holder
        // before it switches to Delivery.
        val draft = draftsHolder.drafts.forCart(cartId)
        // Both lambdas capture cartId, so the screen passes only a step or nothing at all; goHome
        // is passed through unbound.
        CheckoutDeliveryScreen(
            repository = repository,
            scope = scope,
            cartId = cartId,
            draft = draft,
            onGoStep = { step -> goStep(cartId, step) },
            onExitCheckout = { exitCheckout(cartId) },
            goHome = goHome,
        )
    }
}
