package com.dorlaren.customer.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorlaren.customer.data.RegistrationHelpRelay
import com.dorlaren.customer.ui.checkout.CheckoutDraftsHolder
import com.dorlaren.customer.ui.checkout.RegistrationHelpConfirmationScreen

/** The registration-help confirmation destination as AppNavHost calls it. */
@Composable
internal fun AnimatedContentScope.registrationHelpConfirmationRoute(
    checkoutDrafts: CheckoutDraftsHolder,
    navController: NavHostController,
    onLocalHome: () -> Unit,
) = RegistrationHelpConfirmationRoute(checkoutDrafts, navController, onLocalHome)
    .invoke(this, LocalViewModelStoreOwner.current as NavBackStackEntry)

/** Content of the registration-help confirmation destination. */
internal class RegistrationHelpConfirmationRoute(
    private val draftsHolder: CheckoutDraftsHolder,
    private val navController: NavHostController,
    private val goHome: () -> Unit,
) {
    /**
     * Confirmation destination; back pops it, while "submit another" swaps it for a new form
     * instead of stacking one on top.
     */
    @Composable
    operator fun invoke(
        entryScope: AnimatedContentScope,
        it: NavBackStackEntry,
    ) {
        // Taken from draftsHolder, not from this entry's arguments, so it is the same relay object
        // the form route used.
        val relay: RegistrationHelpRelay = draftsHolder.registrationHelp
        val onSubmitAnother: () -> Unit = remember(navController) {
            // Go back to a fresh help form, dropping the confirmation from the back stack.
            {
                navController.navigate("registration-help") {
                    // With the form route popping itself on submit, form, confirmation, form again
                    // leaves one help entry on the stack each round instead of a growing chain.
                    popUpTo("registration-help/confirmation") {
                        inclusive = true
                    }
                }
            }
        }
        // Passed as given; only callbacks that capture the controller are remembered here.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        RegistrationHelpConfirmationScreen(relay, onSubmitAnother, goHome, onBack)
    }
}
