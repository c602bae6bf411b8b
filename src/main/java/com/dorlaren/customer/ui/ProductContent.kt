package com.dorlaren.customer.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.CustomerSessionStore
import com.dorlaren.customer.ui.browse.BrowseActions
import com.dorlaren.customer.ui.browse.BrowseScope
import com.dorlaren.customer.ui.product.ProductScreen

/** The product destination; the product id comes from the `productId` argument, empty if missing. */
@Composable
internal fun AnimatedContentScope.ProductContent(
    nav: NavHostController,
    repository: CustomerRepository,
    session: CustomerSessionStore,
    scope: BrowseScope,
    actions: BrowseActions,
    onOpenUrl: (String) -> Unit,
    goHome: () -> Unit,
    entry: NavBackStackEntry,
) {
    // A missing bundle or argument yields an empty id rather than null, so ProductScreen has to
    // cope with an empty product id.
    val productId = entry.arguments?.getString("productId").orEmpty()
    // Back pops only this entry, returning to whatever screen opened the product.
    ProductScreen(
        repository = repository,
        signedIn = session.signedIn,
        scope = scope,
        productId = productId,
        actions = actions,
        onOpenUrl = onOpenUrl,
        onBack = { nav.popBackStack() },
        onHome = goHome,
    )
}

/**
 * The "product/{productId}" route of AppNavHost. The entry is the one NavHost composes this
 * route for (it is the route's view-model store owner).
 */
@Composable
internal fun AnimatedContentScope.productRoute(
    repository: CustomerRepository,
    session: CustomerSessionStore,
    scope: BrowseScope,
    browse: BrowseActions,
    onOpenUrl: (String) -> Unit,
    navController: NavHostController,
    onLocalHome: () -> Unit,
) {
    val entry = LocalViewModelStoreOwner.current as NavBackStackEntry
    ProductContent(navController, repository, session, scope, browse, onOpenUrl, onLocalHome, entry)
}
