/*
 * Bridges the order complaint route to ComplaintScreen. orderComplaintRoute takes the back stack
 * entry from composition and builds a ComplaintDestination. That object's invoke reads the orderId
 * argument and the sign-in state and passes them on with remembered callbacks. The destination is
 * rebuilt each time the route composes, so only the remember calls inside invoke keep anything
 * between compositions.
 */
package com.dorlaren.customer.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.CustomerSessionStore
import com.dorlaren.customer.ui.browse.BrowseScope
import com.dorlaren.customer.ui.orders.ComplaintScreen

/** The order complaint destination as AppNavHost calls it; the entry is this destination's. */
@Composable
internal fun AnimatedContentScope.orderComplaintRoute(
    repository: CustomerRepository,
    session: CustomerSessionStore,
    scope: BrowseScope,
    onOpenUrl: (String) -> Unit,
    onSignIn: () -> Unit,
    navController: NavHostController,
    onLocalHome: () -> Unit,
) {
    val entry = LocalViewModelStoreOwner.current as NavBackStackEntry
    // with makes the destination the dispatch receiver for the member extension invoke, while the
    // route's own receiver supplies the AnimatedContentScope. Arguments bind by position, so
    // onSignIn becomes openAccount and onLocalHome becomes goHome.
    with(ComplaintDestination(repository, session, scope, onOpenUrl, onSignIn, navController, onLocalHome)) { invoke(entry) }
}

/** Complaint page for an order. */
internal class ComplaintDestination(
    private val repository: CustomerRepository,
    private val session: CustomerSessionStore,
    private val browseScope: BrowseScope,
    private val onOpenUrl: (String) -> Unit,
    private val openAccount: () -> Unit,
    private val navController: NavHostController,
    private val goHome: () -> Unit,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        val signedIn = session.signedIn
        val orderId = entry.arguments?.getString("orderId").orEmpty()
        val onOpenAccount = remember(openAccount) { { openAccount() } }
        // The declared () -> Unit type discards the Boolean that popBackStack returns. Keying on
        // navController keeps one lambda instance until the controller changes.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        ComplaintScreen(
            repository = repository,
            signedIn = signedIn,
            browseScope = browseScope,
            orderId = orderId,
            onOpenUrl = onOpenUrl,
            onOpenAccount = onOpenAccount,
            onBack = onBack,
            onGoHome = goHome,
        )
    }
}
