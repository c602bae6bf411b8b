package com.dorlaren.customer.ui

import androidx.compose.runtime.Composable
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
    operator fun invoke(it: NavBackStackEntry) {
        // A missing arguments bundle or a missing "categoryId" key both give an empty string.
        // CategoryScreen still gets shown with that empty id; the route does not bail out the way
        // the email route does.
        val categoryId = it.arguments?.getString("categoryId").orEmpty()
        // Back pops only this entry. Opening favourites goes through goHome instead of the back
        // stack.
        CategoryScreen(
            repository = repository,
            scope = scope,
            categoryId = categoryId,
            actions = actions,
            onBack = { navController.popBackStack() },
            onOpenFavourites = goHome,
            browsingBanner = browsingBanner,
        )
    }
}
