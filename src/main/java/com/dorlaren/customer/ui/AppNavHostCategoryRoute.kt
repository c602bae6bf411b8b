package com.dorlaren.customer.ui

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.ui.browse.BrowseActions
import com.dorlaren.customer.ui.browse.BrowseScope
import com.dorlaren.customer.ui.browse.CategoryScreen

/**
 * Body of the category destination inside [AppNavHost]. Reads the `categoryId` argument from the back stack entry,
 * falling back to an empty id when it is missing.
 */
internal class AppNavHostCategoryRoute(
    private val repository: CustomerRepository,
    private val scope: BrowseScope,
    private val actions: BrowseActions,
    private val navController: NavHostController,
    private val goHome: () -> Unit,
    private val browsingBanner: @Composable () -> Unit,
) {
    @Composable
    operator fun invoke(entry: NavBackStackEntry) {
        // A missing arguments bundle or a missing "categoryId" key both give an empty string.
        // CategoryScreen still gets shown with that empty id; the route does not bail out the way
        // the email route does.
        val categoryId = entry.arguments?.getString("categoryId").orEmpty()
        // Back pops only this entry. Home goes through goHome instead of the back stack.
        CategoryScreen(
            repository = repository,
            scope = scope,
            categoryId = categoryId,
            actions = actions,
            onBack = { navController.popBackStack() },
            onHome = goHome,
            banner = browsingBanner,
        )
    }
}

/** The "category/{categoryId}" destination of [AppNavHost]. */
@Composable
internal fun categoryRoute(
    repository: CustomerRepository,
    scope: BrowseScope,
    browse: BrowseActions,
    navController: NavHostController,
    onLocalHome: () -> Unit,
    browsingChrome: @Composable () -> Unit,
    // NavHost provides each destination's back stack entry as its view model store owner.
    entry: NavBackStackEntry = LocalViewModelStoreOwner.current as NavBackStackEntry,
) {
    AppNavHostCategoryRoute(repository, scope, browse, navController, onLocalHome, browsingChrome)(entry)
}
