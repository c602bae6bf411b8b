/*
 * Lays out the selected tab as a full-size column. First, an optional banner slot appears; then a
 * box takes the remaining height and holds that tab's screen. The tab is checked twice, once for
 * the banner and once for the screen. Home and Search use browseScope, while Orders and Cart use
 * scope. The discount search flag is shared state: Search reads it and clears it through a
 * callback.
 */
package com.dorlaren.customer.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.CustomerSessionStore
import com.dorlaren.customer.ui.browse.BrowseActions
import com.dorlaren.customer.ui.browse.BrowseScope
import com.dorlaren.customer.ui.browse.HomeScreen
import com.dorlaren.customer.ui.browse.SearchScreen
import com.dorlaren.customer.ui.cart.CartBadgeViewModel
import com.dorlaren.customer.ui.cart.CartsTab
import com.dorlaren.customer.ui.orders.OrdersTab

/**
 * The active tab's content, with the browsing banner shown above Home and Search.
 */
@Composable
internal fun CustomerTabContent(
    tab: CustomerTab,
    browsingBanner: @Composable () -> Unit,
    repository: CustomerRepository,
    browseScope: BrowseScope,
    actions: BrowseActions,
    discountSearchRequestedState: androidx.compose.runtime.MutableState<Boolean>,
    session: CustomerSessionStore,
    scope: BrowseScope,
    openAccount: () -> Unit,
    badge: CartBadgeViewModel,
    goHome: () -> Unit,
) {
    // Filling the whole size gives the column a bounded height, which the weighted box below needs
    // in order to share it out.
    Column(
        modifier = Modifier.fillMaxSize(),
    ) {
        // The banner is only shown on Home and Search.
        when (tab) {
            CustomerTab.Home, CustomerTab.Search -> {
                browsingBanner()
            }

            // These tabs render nothing above their screen.
            CustomerTab.Orders, CustomerTab.Cart -> Unit
        }
        // weight(1f) gives the box all height left after the banner, so the screen fills the rest
        // whether or not a banner was drawn.
        Box(
            modifier = Modifier.weight(1f),
        ) {
            when (tab) {
                CustomerTab.Home -> HomeScreen(repository, browseScope, actions)
                CustomerTab.Search -> {
                    // The flag is read once per composition. Resetting it to false through
                    // onDiscountRequestHandled means later recompositions pass false until
                    // something sets it true again.
                    SearchScreen(
                        repository = repository,
                        scope = browseScope,
                        actions = actions,
                        discountRequested = discountSearchRequestedState.value,
                        onDiscountRequestHandled = {
                            discountSearchRequestedState.value = false
                        },
                    )
                }

                // signedIn is read from the session at composition time. Wrapping openAccount in a
                // lambda defers the call until the tab asks for it.
                CustomerTab.Orders -> OrdersTab(
                    repository = repository,
                    signedIn = session.signedIn,
                    scope = scope,
                    actions = actions,
                    onOpenAccount = { openAccount() },
                )

                // The bound reference badge::refresh ties cart count changes to the badge, and
                // goHome lets an empty cart send the user back to Home.
                CustomerTab.Cart -> CartsTab(
                    repository = repository,
                    scope = scope,
                    actions = actions,
                    onCountChanged = badge::refresh,
                    onBrowseHome = goHome,
                )
            }
        }
    }
}
