/*
 * Bridges the tracking route to TrackScreen. invoke reads the token argument and the sign-in state
 * and supplies callbacks to open a store, the account, the previous page or home. Unlike the order
 * pages, it is keyed by a tracking token rather than an order id, and it can push a store route on
 * top of itself.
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
import com.dorlaren.customer.ui.orders.TrackScreen

/** The tracking destination as AppNavHost calls it; the entry is this destination's. */
@Composable
internal fun AnimatedContentScope.trackRoute(
    repository: CustomerRepository,
    session: CustomerSessionStore,
    scope: BrowseScope,
    navController: NavHostController,
    onOpenUrl: (String) -> Unit,
    onSignIn: () -> Unit,
    onLocalHome: () -> Unit,
) {
    val entry = LocalViewModelStoreOwner.current as NavBackStackEntry
    // Arguments bind by position, so onSignIn becomes openAccount and onLocalHome becomes goHome.
    with(TrackDestination(repository, session, scope, navController, onOpenUrl, onSignIn, onLocalHome)) { invoke(entry) }
}

/** Order-tracking page for a tracking token. */
internal class TrackDestination(
    private val repository: CustomerRepository,
    private val session: CustomerSessionStore,
    private val browseScope: BrowseScope,
    private val navController: NavHostController,
    private val onOpenUrl: (String) -> Unit,
    private val openAccount: () -> Unit,
    private val goHome: () -> Unit,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        val signedIn = session.signedIn
        // A missing argument bundle or a missing token key yields an empty string rather than
        // null.
        val token = entry.arguments?.getString("token").orEmpty()
        // Pushes the store route for the given id onto the back stack above this entry. Keying on
        // navController keeps the lambda instance across recompositions.
        val onStore = remember(navController) { { id: String -> navController.navigate(Routes.store(id)) } }
        val onOpenAccount = remember(openAccount) { { openAccount() } }
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        TrackScreen(
            repository = repository,
            signedIn = signedIn,
            browseScope = browseScope,
            token = token,
            onOpenStore = onStore,
            onOpenUrl = onOpenUrl,
            onOpenAccount = onOpenAccount,
            onBack = onBack,
            onGoHome = goHome,
        )
    }
}
