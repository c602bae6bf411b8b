package com.dorlaren.customer.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import com.dorlaren.core.map.Coordinates
import com.dorlaren.core.map.MapZoom
import com.dorlaren.core.position.PositionProvider
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.ui.address.AddressFormMode
import com.dorlaren.customer.ui.address.AddressFormScreen
import com.dorlaren.customer.ui.browse.BrowseScope
import com.dorlaren.customer.ui.checkout.CheckoutDraftsHolder
import com.dorlaren.customer.ui.checkout.CheckoutStep

/** The checkout address step as AppNavHost calls it; the entry is this destination's. */
@Composable
internal fun AnimatedContentScope.checkoutAddressRoute(
    checkoutDrafts: CheckoutDraftsHolder,
    repository: CustomerRepository,
    browseScope: BrowseScope,
    positionProvider: PositionProvider,
    pointMap:
        @Composable (
            center: Coordinates,
            zoom: MapZoom,
            onMove: (Coordinates) -> Unit,
            onGeolocationError: () -> Unit,
            modifier: Modifier,
        ) -> Unit,
    onAdvance: (String, CheckoutStep) -> Unit,
) = AddressFormRoute(checkoutDrafts, repository, browseScope, positionProvider, pointMap, onAdvance)
    .invoke(this, LocalViewModelStoreOwner.current as NavBackStackEntry)

/**
 * Adds a new delivery address from within checkout: [pointMap] renders the
 * location picker, and an address saved by [AddressFormScreen] is assigned
 * to the cart's draft with delivery fulfilment before returning to the
 * delivery step.
 */
internal class AddressFormRoute(
    private val draftsHolder: CheckoutDraftsHolder,
    private val repository: CustomerRepository,
    private val scope: BrowseScope,
    private val positionProvider: PositionProvider,
    private val pointMap:
        @Composable (
            center: Coordinates,
            zoom: MapZoom,
            onMove: (Coordinates) -> Unit,
            onGeolocationError: () -> Unit,
            modifier: Modifier,
        ) -> Unit,
    /** Switches the checkout of a cart to the given step. */
    private val goStep: (String, CheckoutStep) -> Unit,
) {
    @Composable
    operator fun invoke(
        entryScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // A missing "cartId" argument becomes an empty id, which is still used for the draft
        // lookup and for the return navigation.
        val cartId = backStackEntry.arguments?.getString("cartId").orEmpty()
        val draft = draftsHolder.drafts.forCart(cartId)
        // Both exit and save return to the Delivery step, but only a save changes the draft. The
        // phone is read from the draft when this screen is composed. It is not read again when the
        // form is submitted.
        AddressFormScreen(
            repository = repository,
            scope = scope,
            mode = AddressFormMode.Checkout,
            defaultPhone = draft.customerPhone,
            positionProvider = positionProvider,
            pointMap = pointMap,
            onBack = { goStep(cartId, CheckoutStep.Delivery) },
            onSaved = { saved ->
                draft.addressId = saved.id
                draft.fulfilment = "delivery"
                goStep(cartId, CheckoutStep.Delivery)
            },
        )
    }
}
