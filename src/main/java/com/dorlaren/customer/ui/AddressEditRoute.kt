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

/** The edit-address destination as AppNavHost calls it; the entry is this destination's. */
@Composable
internal fun AnimatedContentScope.addressRoute(
    repository: CustomerRepository,
    scope: BrowseScope,
    positionProvider: PositionProvider,
    pointMap: @Composable (Coordinates, MapZoom, (Coordinates) -> Unit, () -> Unit, Modifier) -> Unit,
    navController: NavHostController,
) = AddressEditRoute(repository, scope, positionProvider, pointMap, navController)
    .invoke(this, LocalViewModelStoreOwner.current as NavBackStackEntry)

/**
 * Route for the edit-address form.
 */
internal class AddressEditRoute(
    private val repository: CustomerRepository,
    private val scope: BrowseScope,
    private val positionProvider: PositionProvider,
    private val pointMap: @Composable (Coordinates, MapZoom, (Coordinates) -> Unit, () -> Unit, Modifier) -> Unit,
    private val navController: NavHostController,
) {
    /**
     * The same form screen as adding, but in Edit mode, keyed by the id taken from the route.
     */
    @Composable
    operator fun invoke(contentScope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing "addressId" argument becomes an empty string, so Edit always gets a non-null
        // id.
        val addressId = entry.arguments?.getString("addressId").orEmpty()
        // defaultPhone stays null when editing, so this route passes only the id; the form fills
        // itself from the saved address. Save and back both pop one entry.
        AddressFormScreen(
            repository = repository,
            scope = scope,
            mode = AddressFormMode.Edit(addressId),
            defaultPhone = null,
            positionProvider = positionProvider,
            pointMap = pointMap,
            onBack = { navController.popBackStack() },
            onSaved = { navController.popBackStack() },
        )
    }
}
