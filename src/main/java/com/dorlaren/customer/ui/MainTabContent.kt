/*
 * Draws the app's main tabs screen. mainRoute turns the navigator's plain browsed-town and
 * cart-count values into Compose State and hands them, with everything else, to MainTabContent.
 * MainTabContent builds MainScreen with a town header and a body for each tab, drawn by
 * CustomerTabContent. The selected tab and the Discounts search request are MutableState objects
 * the caller owns, so writes made here reach the navigator. Back is caught only while another town
 * is being browsed.
 */
package com.dorlaren.customer.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.navigation.NavHostController
import com.dorlaren.customer.data.CustomerRegionResponse
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.CustomerSessionStore
import com.dorlaren.customer.ui.browse.BrowseActions
import com.dorlaren.customer.ui.browse.BrowseScope
import com.dorlaren.customer.ui.cart.CartBadgeViewModel
import com.dorlaren.customer.ui.town.BrowsingTown
import com.dorlaren.customer.ui.town.BrowsingTownViewModel

/**
 * The main tabs destination. While another town is being browsed, back returns to the
 * user's own town instead of leaving the screen.
 */
@Composable
internal fun AnimatedContentScope.MainTabContent(
    nav: NavHostController,
    browsing: BrowsingTownViewModel,
    canChooseLanguage: Boolean,
    openLanguage: () -> Unit,
    region: CustomerRegionResponse,
    selectedTab: MutableState<CustomerTab>,
    browsedTown: State<BrowsingTown?>,
    cartCount: State<Int>,
    townName: String,
    actions: BrowseActions,
    browsingBanner: @Composable () -> Unit,
    repository: CustomerRepository,
    browseScope: BrowseScope,
    discountSearchRequested: MutableState<Boolean>,
    session: CustomerSessionStore,
    scope: BrowseScope,
    openAccount: () -> Unit,
    badge: CartBadgeViewModel,
    goHome: () -> Unit,
) {
    // The enabled flag is read again on each recomposition. When browsedTown is null the handler
    // is off and back goes to the usual navigation handling. When it holds a town, back calls
    // backToMyTown instead of leaving the screen.
    BackHandler(browsedTown.value != null) { browsing.backToMyTown() }
    // onTabSelected writes into the caller's selectedTab state, which recomposes this screen with
    // the new tab. onOpenLanguage is null when language choice is not allowed, so MainScreen gets
    // no language callback. The header's account action navigates to the "account" route.
    MainScreen(
        selectedTab = selectedTab.value,
        onTabSelected = { selectedTab.value = it },
        onOpenAccount = { nav.navigate("account") },
        onOpenLanguage = if (canChooseLanguage) openLanguage else null,
        headerSlot = {
            TownHeaderContent(
                townName = townName,
                actions = actions,
            )
        },
        summary = region.logo,
        cartCount = cartCount.value,
    ) { tab ->
        CustomerTabContent(
            tab = tab,
            browsingBanner = browsingBanner,
            repository = repository,
            browseScope = browseScope,
            actions = actions,
            discountSearchRequestedState = discountSearchRequested,
            session = session,
            scope = scope,
            openAccount = openAccount,
            badge = badge,
            goHome = goHome,
        )
    }
}

/**
 * The "main" destination of [AppNavHost]. The selected tab and the Discounts request are the
 * navigator's own states, written back from here.
 */
@Composable
internal fun AnimatedContentScope.mainRoute(
    browsingTown: BrowsingTownViewModel,
    canSwitchLanguage: Boolean,
    switchLanguage: () -> Unit,
    region: CustomerRegionResponse,
    selectedTab: MutableState<CustomerTab>,
    navController: NavHostController,
    browsed: BrowsingTown?,
    cartCount: Int,
    town: String,
    browse: BrowseActions,
    browsingChrome: @Composable () -> Unit,
    repository: CustomerRepository,
    browseScope: BrowseScope,
    discountSearchRequested: MutableState<Boolean>,
    session: CustomerSessionStore,
    scope: BrowseScope,
    onOpenAccount: () -> Unit,
    cartBadge: CartBadgeViewModel,
    onCartCleared: () -> Unit,
) {
    // rememberUpdatedState keeps one State per call site and updates it to the latest argument on
    // each recomposition. So the back handler's enabled flag and the cart count always see current
    // values. onCartCleared is passed on as the tabs' goHome.
    MainTabContent(
        nav = navController,
        browsing = browsingTown,
        canChooseLanguage = canSwitchLanguage,
        openLanguage = switchLanguage,
        region = region,
        selectedTab = selectedTab,
        browsedTown = rememberUpdatedState(browsed),
        cartCount = rememberUpdatedState(cartCount),
        townName = town,
        actions = browse,
        browsingBanner = browsingChrome,
        repository = repository,
        browseScope = browseScope,
        discountSearchRequested = discountSearchRequested,
        session = session,
        scope = scope,
        openAccount = onOpenAccount,
        badge = cartBadge,
        goHome = onCartCleared,
    )
}
