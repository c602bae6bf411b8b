package com.dorlaren.customer.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.CustomerSessionStore
import com.dorlaren.customer.ui.address.AddressesScreen
import com.dorlaren.customer.ui.browse.BrowseScope

/**
 * Route for the saved addresses screen.
 */
internal class AddressesRoute(
    private val repository: CustomerRepository,
    private val scope: BrowseScope,
    private val session: CustomerSessionStore,
    private val navController: NavHostController,
) {
    /**
     * Every callback only navigates. The route keeps no state of its own.
     */
    @Composable
    operator fun invoke(contentScope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The add and edit forms are pushed above this screen, and they pop themselves on save or
        // back. That returns here.
        AddressesScreen(
            repository = repository,
            scope = scope,
            signedIn = session.signedIn,
            onBack = { navController.popBackStack() },
            onAdd = { navController.navigate("addresses/new") },
            onEdit = { id ->
                navController.navigate(Routes.addressEdit(id))
            },
            onSignIn = { navController.navigate("account") },
        )
    }
}
