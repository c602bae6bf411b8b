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
import com.dorlaren.customer.ui.store.StoreScreen

/** The store destination; the store id comes from the `storeId` argument, empty if missing. */
@Composable
internal fun AnimatedContentScope.StoreContent(
    nav: NavHostController,
    repository: CustomerRepository,
    session: CustomerSessionStore,
    scope: BrowseScope,
    actions: BrowseActions,
    onOpenUrl: (String) -> Unit,
    goHome: () -> Unit,
    entry: NavBackStackEntry,
) {
    // A missing bundle or argument yields an empty id rather than null, so StoreScreen has to cope
    // with an empty store id.
    val storeId = entry.arguments?.getString("storeId").orEmpty()
    // Back pops only this entry, returning to whatever screen opened the store.
    StoreScreen(
        repository = repository,
        signedIn = session.signedIn,
        scope = scope,
        storeId = storeId,
        browseActions = actions,
        onOpenUrl = onOpenUrl,
        onBack = { nav.popBackStack() },
        onGoHome = goHome,
    )
}

/**
 * The "store/{storeId}" route of AppNavHost. The entry is the one NavHost composes this
 * route for (it is the route's view-model store owner).
 */
@Composable
internal fun AnimatedContentScope.storeRoute(
    repository: CustomerRepository,
    session: CustomerSessionStore,
    scope: BrowseScope,
    browse: BrowseActions,
    onOpenUrl: (String) -> Unit,
    navController: NavHostController,
    onLocalHome: () -> Unit,
) {
    val entry = LocalViewModelStoreOwner.current as NavBackStackEntry
    StoreContent(navController, repository, session, scope, browse, onOpenUrl, onLocalHome, entry)
}
