/*
 * Connects the add-address destination to the shared address form. The top-level extension builds
 * an AddressNewRoute from the dependencies the nav host passes. It then invokes the route with the
 * current AnimatedContentScope and the back stack entry, obtained by casting
 * LocalViewModelStoreOwner; that cast fails if it runs outside a NavHost destination. The route
 * hands the repository, browse scope, position provider and map composable unchanged to
 * AddressFormScreen.
 */
package com.dorlaren.customer.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorlaren.core.map.Coordinates
import com.dorlaren.core.map.MapZoom
import com.dorlaren.core.position.PositionProvider
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.ui.address.AddressFormMode
import com.dorlaren.customer.ui.address.AddressFormScreen
import com.dorlaren.customer.ui.browse.BrowseScope

/** The add-address destination as AppNavHost calls it; the entry is this destination's. */
@Composable
internal fun AnimatedContentScope.addressesNewRoute(
    repository: CustomerRepository,
    scope: BrowseScope,
    positionProvider: PositionProvider,
    pointMap: @Composable (Coordinates, MapZoom, (Coordinates) -> Unit, () -> Unit, Modifier) -> Unit,
    navController: NavHostController,
) = AddressNewRoute(repository, scope, positionProvider, pointMap, navController)
    .invoke(this, LocalViewModelStoreOwner.current as NavBackStackEntry)

/**
 * Route for the add-address form.
 */
internal class AddressNewRoute(
    private val repository: CustomerRepository,
    private val scope: BrowseScope,
    private val positionProvider: PositionProvider,
    private val pointMap: @Composable (Coordinates, MapZoom, (Coordinates) -> Unit, () -> Unit, Modifier) -> Unit,
    private val navController: NavHostController,
) {
    /**
     * This route always opens an empty form: mode is New and no phone is preselected.
     */
    @Composable
    operator fun invoke(contentScope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Back and save both pop only this entry, so after a save the user lands on whichever
        // destination pushed the form; the repository work for the new address happens inside the
        // form before onSaved fires.
        AddressFormScreen(
            repository = repository,
            scope = scope,
            mode = AddressFormMode.New,
            defaultPhone = null,
            positionProvider = positionProvider,
            pointMap = pointMap,
            onBack = { navController.popBackStack() },
            onSaved = { navController.popBackStack() },
        )
    }
}
