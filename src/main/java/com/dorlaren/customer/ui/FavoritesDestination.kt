package com.dorlaren.customer.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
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
    scope: BrowseScope?,
    actions: BrowseActions,
    navController: NavHostController,
    goHome: () -> Unit,
    selectedTab: MutableState<CustomerTab>,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    FavoritesScreen(
        repository, session.signedIn, scope, actions,
        remember(navController) { { navController.popBackStack() } },
        remember(navController) { { navController.navigate("account") } },
        goHome,
        remember(selectedTab, navController) {
          {
            // The tab is set first, so the main route already shows Search when it becomes the top
            // entry again.
            selectedTab.value = CustomerTab.Search
            // inclusive = false keeps the main entry itself; only the routes above it, Favorites
            // included, are removed.
            navController.popBackStack("main", inclusive = false)
          }
        },
    )
}
