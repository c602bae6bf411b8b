/*
 * Bridges the order review route to ReviewScreen. orderReviewRoute takes the back stack entry from
 * composition and builds a ReviewDestination. Its invoke reads orderId and the sign-in state and
 * passes them on with remembered account and back callbacks, plus the home callback as given.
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
import com.dorlaren.customer.ui.orders.ReviewScreen

/** The order review destination as AppNavHost calls it; the entry is this destination's. */
@Composable
internal fun AnimatedContentScope.orderReviewRoute(
    repository: CustomerRepository,
    session: CustomerSessionStore,
    scope: BrowseScope,
    onSignIn: () -> Unit,
    navController: NavHostController,
    onLocalHome: () -> Unit,
) {
    val entry = LocalViewModelStoreOwner.current as NavBackStackEntry
    // Arguments bind by position, so onSignIn becomes openAccount and onLocalHome becomes goHome.
    // with supplies the destination as the dispatch receiver for invoke.
    with(ReviewDestination(repository, session, scope, onSignIn, navController, onLocalHome)) { invoke(entry) }
}

/** Review page for an order. */
internal class ReviewDestination(
    private val repository: CustomerRepository,
    private val session: CustomerSessionStore,
    private val browseScope: BrowseScope,
    private val openAccount: () -> Unit,
    private val navController: NavHostController,
    private val goHome: () -> Unit,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        val signedIn = session.signedIn
        // A missing argument bundle or a missing orderId key yields an empty string rather than
        // null.
        val orderId = entry.arguments?.getString("orderId").orEmpty()
        // Keyed on openAccount, so the wrapper stays the same instance across recompositions until
        // a different callback is passed in.
        val onOpenAccount = remember(openAccount) { { openAccount() } }
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        ReviewScreen(
            repository = repository,
            signedIn = signedIn,
            scope = browseScope,
            orderId = orderId,
            onOpenAccount = onOpenAccount,
            onBack = onBack,
            onHome = goHome,
        )
    }
}
