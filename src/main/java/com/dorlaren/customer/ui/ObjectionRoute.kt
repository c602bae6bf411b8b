/*
 * Shows the buyer objection screen for one order and routes its outcomes. The extension builds an
 * ObjectionRoute, passing onSignIn as openAccount and onLocalHome as goHome. It then invokes the
 * route with this destination's back stack entry. The route reads the orderId argument and passes
 * it, together with the session's sign-in state, to ObjectionScreen, whose callbacks become
 * navigation or the caller's handlers.
 */
package com.dorlaren.customer.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.CustomerSessionStore
import com.dorlaren.customer.ui.browse.BrowseScope
import com.dorlaren.customer.ui.orders.ObjectionScreen

/** The order objection destination as AppNavHost calls it; the entry is this destination's. */
@Composable
internal fun AnimatedContentScope.orderObjectionRoute(
    repository: CustomerRepository,
    session: CustomerSessionStore,
    scope: BrowseScope,
    navController: NavHostController,
    onSignIn: () -> Unit,
    onLocalHome: () -> Unit,
) = ObjectionRoute(repository, session, scope, navController, onSignIn, onLocalHome)
    .invoke(this, LocalViewModelStoreOwner.current as NavBackStackEntry)

/**
 * Route for the buyer objection screen.
 */
internal class ObjectionRoute(
    private val repository: CustomerRepository,
    private val session: CustomerSessionStore,
    private val scope: BrowseScope,
    private val navController: NavHostController,
    private val openAccount: () -> Unit,
    private val goHome: () -> Unit,
) {
    @Composable
    operator fun invoke(contentScope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing arguments bundle or orderId key yields an empty string, so the screen always
        // gets a non-null id.
        val orderId = entry.arguments?.getString("orderId").orEmpty()
        ObjectionScreen(
            repository = repository,
            signedIn = session.signedIn,
            scope = scope,
            orderId = orderId,
            onOpenComplaint = { id ->
                // Replace the objection screen with the complaint screen
                navController.navigate(Routes.orderComplaint(id)) {
                    // The string is matched against the destination's route pattern, not the
                    // filled-in order id; inclusive also removes the objection entry itself, so
                    // back from the complaint screen skips it.
                    popUpTo("order/{orderId}/objection") { inclusive = true }
                }
            },
            onAccount = { openAccount() },
            onBack = { navController.popBackStack() },
            onHome = goHome,
        )
    }
}
