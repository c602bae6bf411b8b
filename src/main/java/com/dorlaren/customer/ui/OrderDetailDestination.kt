/*
 * Bridges the order route to OrderDetailScreen and wires the order's sub-pages. invoke reads
 * orderId and the sign-in state and builds navigation callbacks for review, complaint and
 * objection. It bundles these with the account callback into OrderPageActions. Each sub-page
 * callback pushes a new route for the id it is given onto the same controller's back stack, above
 * this entry. The BrowseActions passed in go to the screen separately from those page actions.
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
import com.dorlaren.customer.ui.browse.BrowseActions
import com.dorlaren.customer.ui.browse.BrowseScope
import com.dorlaren.customer.ui.orders.OrderDetailScreen
import com.dorlaren.customer.ui.orders.OrderPageActions

/** The order destination as AppNavHost calls it; the entry is this destination's. */
@Composable
internal fun AnimatedContentScope.orderRoute(
    repository: CustomerRepository,
    session: CustomerSessionStore,
    scope: BrowseScope,
    browse: BrowseActions,
    navController: NavHostController,
    onSignIn: () -> Unit,
    onOpenUrl: (String) -> Unit,
    onLocalHome: () -> Unit,
) {
    val entry = LocalViewModelStoreOwner.current as NavBackStackEntry
    // Arguments bind by position, so browse becomes actions, onSignIn becomes openAccount and
    // onLocalHome becomes goHome. with supplies the destination as the dispatch receiver for
    // invoke.
    with(OrderDetailDestination(repository, session, scope, browse, navController, onSignIn, onOpenUrl, onLocalHome)) {
        invoke(entry)
    }
}

/** One order's detail page and its sub-page actions. */
internal class OrderDetailDestination(
    private val repository: CustomerRepository,
    private val session: CustomerSessionStore,
    private val browseScope: BrowseScope,
    private val actions: BrowseActions,
    private val navController: NavHostController,
    private val openAccount: () -> Unit,
    private val onOpenUrl: (String) -> Unit,
    private val goHome: () -> Unit,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        val signedIn = session.signedIn
        // A missing argument bundle or a missing orderId key gives an empty string, not null.
        val orderId = entry.arguments?.getString("orderId").orEmpty()
        // Review, complaint and objection open as their own routes.
        val onReview = remember(navController) { { id: String -> navController.navigate(Routes.orderReview(id)) } }
        val onComplaint = remember(navController) { { id: String -> navController.navigate(Routes.orderComplaint(id)) } }
        val onObjection = remember(navController) { { id: String -> navController.navigate(Routes.orderObjection(id)) } }
        val onOpenAccount = remember(openAccount) { { openAccount() } }
        // This is not remembered, so a new OrderPageActions is built on each composition. Its four
        // lambdas are the remembered instances above, though, so its contents only change when
        // navController or openAccount does.
        val orderActions = OrderPageActions(onReview, onComplaint, onObjection, onOpenAccount)
        // The declared () -> Unit type drops the Boolean that popBackStack returns.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        OrderDetailScreen(
            repository = repository,
            signedIn = signedIn,
            scope = browseScope,
            orderId = orderId,
            actions = actions,
            pageActions = orderActions,
            onOpenUrl = onOpenUrl,
            onBack = onBack,
            onHome = goHome,
        )
    }
}
