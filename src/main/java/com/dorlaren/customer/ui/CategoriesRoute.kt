/*
 * Puts the all-categories screen under the "categories" destination. The extension categoriesRoute
 * resolves the back stack entry through a default parameter taken from LocalViewModelStoreOwner,
 * builds a CategoriesRoute and calls it. The route forwards the repository, browse scope, browse
 * actions and banner composable to CategoriesScreen and maps back to a single pop.
 */
package com.dorlaren.customer.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.ui.browse.BrowseActions
import com.dorlaren.customer.ui.browse.BrowseScope
import com.dorlaren.customer.ui.browse.CategoriesScreen

/**
 * Route for the all-categories screen.
 */
internal class CategoriesRoute(
    private val repository: CustomerRepository,
    private val browseScope: BrowseScope,
    private val actions: BrowseActions,
    private val navController: NavHostController,
    private val browsingBanner: @Composable () -> Unit,
) {
    @Composable
    operator fun invoke(contentScope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The browsing chrome supplied by the caller fills the screen's banner slot, and browsing
        // actions such as opening a category go through the shared BrowseActions, not this
        // navController.
        CategoriesScreen(
            repository = repository,
            scope = browseScope,
            actions = actions,
            onBack = { navController.popBackStack() },
            banner = browsingBanner,
        )
    }
}

/** The "categories" destination of [AppNavHost]. */
@Composable
internal fun AnimatedContentScope.categoriesRoute(
    repository: CustomerRepository,
    scope: BrowseScope,
    browse: BrowseActions,
    navController: NavHostController,
    browsingChrome: @Composable () -> Unit,
    // NavHost provides each destination's back stack entry as its view model store owner.
    entry: NavBackStackEntry = LocalViewModelStoreOwner.current as NavBackStackEntry,
) {
    // The extension's names differ from the route's: scope becomes browseScope, browse becomes
    // actions and browsingChrome becomes browsingBanner; a new route object is built on every
    // recomposition since nothing remembers it.
    CategoriesRoute(repository, scope, browse, navController, browsingChrome)(this, entry)
}
