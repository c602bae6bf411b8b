package com.dorlaren.customer.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.RegistrationHelpRelay
import com.dorlaren.customer.ui.browse.BrowseScope
import com.dorlaren.customer.ui.checkout.CheckoutDraftsHolder
import com.dorlaren.customer.ui.checkout.RegistrationHelpScreen

/** The registration-help destination as AppNavHost calls it; the entry is this destination's. */
@Composable
internal fun AnimatedContentScope.registrationHelpRoute(
    repository: CustomerRepository,
    scope: BrowseScope,
    checkoutDrafts: CheckoutDraftsHolder,
    navController: NavHostController,
) = RegistrationHelpRoute(repository, scope, checkoutDrafts, navController)
    .invoke(this, LocalViewModelStoreOwner.current as NavBackStackEntry)

/** Content of the registration-help destination. */
internal class RegistrationHelpRoute(
    private val repository: CustomerRepository,
    private val scope: BrowseScope,
    private val draftsHolder: CheckoutDraftsHolder,
    private val navController: NavHostController,
) {
    /**
     * Help form destination; it reads no arguments, and its relay comes from draftsHolder, the
     * same object the checkout and confirmation destinations use.
     */
    @Composable
    operator fun invoke(
        entryScope: AnimatedContentScope,
        it: NavBackStackEntry,
    ) {
        val relay: RegistrationHelpRelay = draftsHolder.registrationHelp
        // Each callback is remembered per controller; a different controller object rebuilds it.
        val onSubmitted: () -> Unit = remember(navController) {
            // Replace the help form with the confirmation so back does not return to it.
            {
                navController.navigate("registration-help/confirmation") {
                    // Pops the form entry and anything above it before the confirmation is pushed.
                    popUpTo("registration-help") {
                        inclusive = true
                    }
                }
            }
        }
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        RegistrationHelpScreen(repository, scope, relay, onSubmitted, onBack)
    }
}
