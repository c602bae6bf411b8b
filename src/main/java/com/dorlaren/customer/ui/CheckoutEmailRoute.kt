/*
 * Connects the checkout e-mail step to navigation. The extension function invokes a
 * CheckoutEmailRoute with the current back-stack entry. The route reads that entry's "cartId"
 * argument and fetches the cart's draft and the registration-help relay from the shared
 * CheckoutDraftsHolder. It hands these to CheckoutEmailScreen together with callbacks bound to the
 * cart id, so the screen can change step or leave the cart without building routes itself.
 */
package com.dorlaren.customer.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorlaren.customer.data.CheckoutDraft
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.RegistrationHelpRelay
import com.dorlaren.customer.ui.browse.BrowseScope
import com.dorlaren.customer.ui.checkout.CheckoutDraftsHolder
import com.dorlaren.customer.ui.checkout.CheckoutEmailScreen
import com.dorlaren.customer.ui.checkout.CheckoutStep

/**
 * The checkout e-mail destination as AppNavHost calls it. Inside a NavHost destination the
 * view-model store owner is that destination's back-stack entry, which carries "cartId".
 */
@Composable
internal fun AnimatedContentScope.checkoutEmailRoute(
    repository: CustomerRepository,
    scope: BrowseScope,
    checkoutDrafts: CheckoutDraftsHolder,
    onAdvance: (String, CheckoutStep) -> Unit,
    navController: NavHostController,
    onBackToCart: (String) -> Unit,
    onLocalHome: () -> Unit,
) = CheckoutEmailRoute(repository, scope, checkoutDrafts, onAdvance, navController, onBackToCart, onLocalHome)
    .invoke(this, LocalViewModelStoreOwner.current as NavBackStackEntry)

/** Content of the checkout e-mail destination; the cart comes from the "cartId" argument. */
internal class CheckoutEmailRoute(
    private val repository: CustomerRepository,
    private val scope: BrowseScope,
    private val draftsHolder: CheckoutDraftsHolder,
    private val goStep: (String, CheckoutStep) -> Unit,
    private val navController: NavHostController,
    private val exitCheckout: (String) -> Unit,
    private val goHome: () -> Unit,
) {
    // The entry passed in must be this destination's own, since the cart id is read from its
    // arguments.
    @Composable
    operator fun invoke(
        entryScope: AnimatedContentScope,
        it: NavBackStackEntry,
    ) {
        // A missing arguments bundle or key falls back to an empty id instead of throwing.
        val cartId: String = it.arguments?.getString("cartId") ?: ""
        // The lookup runs again on each recomposition, using whatever id was read above.
        val draft: CheckoutDraft = draftsHolder.drafts.forCart(cartId)
        val relay: RegistrationHelpRelay = draftsHolder.registrationHelp
        // Keyed on both goStep and cartId, so a new cart id yields a lambda carrying it. With
        // cartId "c1" and step S, the call becomes goStep("c1", S).
        val stepTo: (CheckoutStep) -> Unit = remember(goStep, cartId) { { step -> goStep(cartId, step) } }
        val openHelp: () -> Unit = remember(navController) { { navController.navigate("registration-help") } }
        val afterHelp: () -> Unit = remember(navController) { { navController.navigate("registration-help/confirmation") } }
        // Also keyed on cartId, so leaving checkout always returns to the cart currently shown.
        val exitCart: () -> Unit = remember(exitCheckout, cartId) { { exitCheckout(cartId) } }
        // Arguments are positional and must follow CheckoutEmailScreen's parameter order.
        CheckoutEmailScreen(repository, scope, cartId, draft, relay, stepTo, openHelp, afterHelp, exitCart, goHome)
    }
}
