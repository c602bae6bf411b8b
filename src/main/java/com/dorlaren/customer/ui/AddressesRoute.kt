/*
 * Wires the saved addresses screen into navigation. The extension builds an AddressesRoute and
 * invokes it with the destination's back stack entry. The route reads sign-in state from the
 * session store when it composes and turns each of the screen's callbacks into a NavHostController
 * call.
 */
package com.dorlaren.customer.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.CustomerSessionStore
import com.dorlaren.customer.ui.address.AddressesScreen
import com.dorlaren.customer.ui.browse.BrowseScope

/** The saved addresses destination as AppNavHost calls it; the entry is this destination's. */
@Composable
internal fun AnimatedContentScope.addressesRoute(
    repository: CustomerRepository,
    scope: BrowseScope,
    session: CustomerSessionStore,
    navController: NavHostController,
) = AddressesRoute(repository, scope, session, navController)
    .invoke(this, LocalViewModelStoreOwner.current as NavBackStackEntry)

/**
 * Route for the saved addresses screen.
 */
internal class AddressesRoute(
    private val repository: CustomerRepository,
    private val scope: BrowseScope,
    private val session: CustomerSessionStore,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(contentScope: AnimatedContentScope, entry: NavBackStackEntry) {
        // New and edit push a form on top of this destination, so popping that form returns here;
        // the edit target is built by Routes.addressEdit from the tapped address id, and the
        // account action opens the "account" route.
        AddressesScreen(
            repository = repository,
            scope = scope,
            signedIn = session.signedIn,
            onBack = { navController.popBackStack() },
            onNew = { navController.navigate("addresses/new") },
            onEdit = { id ->
                navController.navigate(Routes.addressEdit(id))
            },
            onOpenAccount = { navController.navigate("account") },
        )
    }
}
