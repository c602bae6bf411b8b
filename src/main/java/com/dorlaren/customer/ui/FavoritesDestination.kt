package com.dorlaren.customer.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.CustomerSessionStore
import com.dorlaren.customer.ui.browse.BrowseActions
import com.dorlaren.customer.ui.browse.BrowseScope
import com.dorlaren.customer.ui.favorites.FavoritesScreen

/** The Favorites route. Going to search selects the Search tab and pops back to the main route. */
internal fun favoritesDestination(
    repository: CustomerRepository,
    session: CustomerSessionStore,
    scope: BrowseScope,
    actions: BrowseActions,
    navController: NavHostController,
    goHome: () -> Unit,
    onSelectTab: (CustomerTab) -> Unit,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    FavoritesScreen(
        repository, session.signedIn, scope, actions,
        remember(navController) { { navController.popBackStack() } },
        remember(navController) { { navController.navigate("account") } },
        goHome,
        remember(onSelectTab, navController) {
          {
            // The tab is set first, so the main route already shows Search when it becomes the top
            // entry again.
            onSelectTab(CustomerTab.Search)
            // inclusive = false keeps the main entry itself; only the routes above it, Favorites
            // included, are removed.
            navController.popBackStack("main", inclusive = false)
          }
        },
    )
}

/**
 * The "favorites" route of AppNavHost: the [favoritesDestination] content for the entry NavHost
 * composes this route for (it is the route's view-model store owner).
 */
@Composable
internal fun AnimatedContentScope.favoritesRoute(
    repository: CustomerRepository,
    session: CustomerSessionStore,
    scope: BrowseScope,
    browse: BrowseActions,
    navController: NavHostController,
    onLocalHome: () -> Unit,
    onSelectTab: (CustomerTab) -> Unit,
) {
    val entry = LocalViewModelStoreOwner.current as NavBackStackEntry
    favoritesDestination(repository, session, scope, browse, navController, onLocalHome, onSelectTab)(this, entry)
}
