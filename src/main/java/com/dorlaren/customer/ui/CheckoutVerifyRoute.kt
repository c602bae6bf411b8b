/*
 * Wires the checkout verify step into navigation. The checkoutVerifyRoute extension builds a
 * CheckoutVerifyRoute and invokes it with the back stack entry taken from
 * LocalViewModelStoreOwner. The route resolves the cart id from the entry's arguments and the
 * cart's draft from the shared CheckoutDraftsHolder, then renders CheckoutVerifyScreen. It passes
 * WebLinks and the URL opener through unchanged and binds step switching and exiting to the cart.
 */
package com.dorlaren.customer.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.WebLinks
import com.dorlaren.customer.ui.browse.BrowseScope
import com.dorlaren.customer.ui.checkout.CheckoutDraftsHolder
import com.dorlaren.customer.ui.checkout.CheckoutStep
import com.dorlaren.customer.ui.checkout.CheckoutVerifyScreen

/** The checkout verify destination as AppNavHost calls it; the entry is this destination's. */
@Composable
internal fun AnimatedContentScope.checkoutVerifyRoute(
    repository: CustomerRepository,
    scope: BrowseScope,
    checkoutDrafts: CheckoutDraftsHolder,
    webLinks: WebLinks,
    onOpenUrl: (String) -> Unit,
    onAdvance: (String, CheckoutStep) -> Unit,
    onBackToCart: (String) -> Unit,
) = CheckoutVerifyRoute(repository, scope, checkoutDrafts, webLinks, onOpenUrl, onAdvance, onBackToCart)
    .invoke(this, LocalViewModelStoreOwner.current as NavBackStackEntry)

/**
 * Checkout verify destination: resolves the cart's draft from
 * [CheckoutDraftsHolder] and passes it, together with [WebLinks],
 * to [CheckoutVerifyScreen].
 */
internal class CheckoutVerifyRoute(
    private val repository: CustomerRepository,
    private val scope: BrowseScope,
    private val draftsHolder: CheckoutDraftsHolder,
    private val webLinks: WebLinks,
    private val onOpenUrl: (String) -> Unit,
    /** Switches the checkout of a cart to the given step. */
    private val goStep: (String, CheckoutStep) -> Unit,
    private val exitCheckout: (String) -> Unit,
) {
    // Runs on every composition of the entry, so the id and the draft are looked up again each
    // time.
    @Composable
    operator fun invoke(
        entryScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Missing arguments or a missing cartId give an empty string through orEmpty, and that
        // value is still used for every lookup below.
        val cartId = backStackEntry.arguments?.getString("cartId").orEmpty()
        // The draft comes from the same holder that the other checkout steps use, so fields
        // written on one step are read here.
        val draft = draftsHolder.drafts.forCart(cartId)
        // onGoStep and onExitCheckout close over cartId, so the screen never handles the id when
        // it moves between steps or leaves checkout.
        CheckoutVerifyScreen(
            repository = repository,
            scope = scope,
            cartId = cartId,
            draft = draft,
            webLinks = webLinks,
            onOpenUrl = onOpenUrl,
            onGoStep = { step -> goStep(cartId, step) },
            onExitCheckout = { exitCheckout(cartId) },
        )
    }
}
