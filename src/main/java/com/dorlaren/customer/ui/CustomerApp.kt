/*
 * Builds the customer app's root composition in three stages: the region, then the town, then the
 * navigator. CustomerAppContent collects the session's language, theme and sign-in state and loads
 * the region through rememberRegion. It then wraps everything in AppLanguageScope so the region's
 * shown language and its layout direction apply below. TownGate takes a loaded region and its
 * languages and reads the town from a TownViewModel. Until that town is Ready it shows a skeleton,
 * a failure screen or the town picker instead of the navigator. AppNavHost owns the navigation
 * controller, the saveable tab state and the shared ViewModels, and it builds the callbacks and
 * every route of the graph.
 */
package com.dorlaren.customer.ui

import android.content.res.Configuration
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument

import com.dorlaren.core.map.Coordinates
import com.dorlaren.core.map.MapZoom
import com.dorlaren.core.map.OpenFreeMapPointMap
import com.dorlaren.core.network.ApiErrorMessage
import com.dorlaren.core.position.PositionProvider
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.ui.SkeletonList
import com.dorlaren.customer.R
import com.dorlaren.customer.data.AppLanguage
import com.dorlaren.customer.data.CustomerRegionResponse
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.CustomerSessionStore
import com.dorlaren.customer.data.IncomingTarget
import com.dorlaren.customer.data.NotificationSystem
import com.dorlaren.customer.data.RegionLanguages
import com.dorlaren.customer.data.WebLinks
import com.dorlaren.customer.push.AndroidNotificationSystem
import com.dorlaren.customer.ui.account.AccountNotice
import com.dorlaren.customer.ui.account.LanguageScreen
import com.dorlaren.customer.ui.browse.BrowseActions
import com.dorlaren.customer.ui.browse.BrowseScope
import com.dorlaren.customer.ui.browse.CustomerTarget
import com.dorlaren.customer.ui.cart.CartBadgeViewModel
import com.dorlaren.customer.ui.checkout.CheckoutDraftsHolder
import com.dorlaren.customer.ui.checkout.CheckoutStep
import com.dorlaren.customer.ui.components.FailureState
import com.dorlaren.customer.ui.components.Illustrations
import com.dorlaren.customer.ui.components.LocalHomeAction
import com.dorlaren.customer.ui.town.BrowsingBanner
import com.dorlaren.customer.ui.town.BrowsingTownViewModel
import com.dorlaren.customer.ui.town.TownFlow
import com.dorlaren.customer.ui.town.TownState
import com.dorlaren.customer.ui.town.TownViewModel

/** True once the entry's lifecycle has reached RESUMED. */
internal fun NavBackStackEntry.isResumed(): Boolean =
    lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)

/**
 * Root of the customer app: loads the region and shows the app in the
 * region's language. The language stays hoisted above the navigator so a
 * switch to an RTL language relayouts the whole navigation graph.
 */
@Composable
fun CustomerAppContent(
    session: CustomerSessionStore,
    repository: CustomerRepository,
    webLinks: WebLinks,
    positionProvider: PositionProvider,
    onOpenUrl: (String) -> Unit,
    pointMap: @Composable (
        Coordinates,
        MapZoom,
        (Coordinates) -> Unit,
        () -> Unit,
        Modifier,
    ) -> Unit = OpenFreeMapPointMap,
    onCustomerTarget: (CustomerTarget) -> Unit = {},
    incomingLinks: IncomingLinks? = null,
    notificationSystem: NotificationSystem? = null,
) {
    // Falls back to the platform notification system when none is injected.
    val context = androidx.compose.ui.platform.LocalContext.current
    // An injected system is used as given; otherwise one platform instance is kept per context,
    // and a new context builds a new one.
    val resolvedNotifications =
        notificationSystem ?: remember(context) { AndroidNotificationSystem(context) }
    // Built once at the root from the resolved system and the session's prompt store, then handed
    // down so every screen that asks for notification permission works on the same state.
    val notificationPermission =
        rememberNotificationPermission(
            system = resolvedNotifications,
            store = session.notificationPrompt,
        )
    // Seeding with currentLanguage lets the first frame already use the stored language instead of
    // a placeholder before the flow emits.
    val language by session.language.collectAsState(initial = session.currentLanguage)
    // Kept as the State object rather than delegated, so the value is read only where the body
    // uses it.
    val themePreference = session.themePreference.collectAsState()
    // Push registration belongs to the signed-in account only.
    val signedIn by session.signedIn.collectAsState()
    // Keyed on signedIn, so each change restarts the effect: a false-to-true change calls
    // registerDevice once, while a true-to-false change restarts it and registers nothing.
    LaunchedEffect(signedIn, repository) {
        if (signedIn) {
            repository.registerDevice()
        }
    }
    // The State object itself is handed to the body, so code below can bump the counter to request
    // a new region load.
    val regionAttempt = remember { mutableIntStateOf(0) }
    // Reads and writes go through the same state as regionAttempt, so an increment from the body,
    // e.g. 0 to 1, changes the key of rememberRegion's effect and starts a new fetch.
    var retryNonce by regionAttempt

    // A fetch runs on first composition and again whenever the retry counter or the stored
    // language changes.
    val region = rememberRegion(repository, retryNonce, language)

    // Until the region's languages are known, the stored language is shown.
    val languages = (region as? RegionState.Loaded)?.languages
    // Falls back to the stored language both while the region is not loaded and when shownFor
    // gives null.
    val shownLanguage = languages?.shownFor(language) ?: language

    // Everything below, including the body's screens, resolves strings and layout direction in
    // shownLanguage rather than in the device locale.
    AppLanguageScope(shownLanguage) {
        CustomerAppContentBody(
            themePreference = themePreference,
            repository = repository,
            onOpenUrl = onOpenUrl,
            regionState = region,
            session = session,
            webLinks = webLinks,
            positionProvider = positionProvider,
            pointMap = pointMap,
            shownLanguage = shownLanguage,
            onOpenTarget = onCustomerTarget,
            incoming = incomingLinks,
            notificationPermission = notificationPermission,
            regionAttempt = regionAttempt,
        )
    }
}

/**
 * Turns the region request into a RegionState that the caller recomposes on. The state lives in
 * remember and changes only inside the effect, which restarts for a new repository, retry counter
 * or language. The transitions are: Loading to Loaded on success, Loading to Failed on error, and
 * Failed back to Loading on a retry. A Loaded state is never replaced by Failed. For example,
 * after a language change the old region stays on screen while the new request runs, and it is
 * replaced only if that request succeeds.
 */
@Composable
private fun rememberRegion(
    repository: CustomerRepository,
    retryNonce: Int,
    language: AppLanguage,
): RegionState {
    // Loading is the state only on first composition; a restarted effect starts from whatever
    // state is already held.
    var state by remember { mutableStateOf<RegionState>(RegionState.Loading) }
    LaunchedEffect(repository, retryNonce, language) {
        // A retry goes back to the loading state instead of keeping the
        // failure on screen.
        if (state is RegionState.Failed) {
            // Only a Failed state is reset, so a Loaded region is not blanked by a loading screen
            // while it is refetched.
            state = RegionState.Loading
        }
        // getRegion returns a Result, and each outcome is folded into exactly one state write.
        repository.getRegion().fold(
            onSuccess = { region ->
                state = RegionState.Loaded(region, RegionLanguages.of(region))
            },
            onFailure = { e ->
                // An already loaded region is kept when a refresh fails.
                if (state !is RegionState.Loaded) {
                    // Carries the offline flag, which lets the failure screen tell a weak
                    // connection from a server error, and the request id, which is null when the
                    // error has no details.
                    state =
                        RegionState.Failed(
                            ApiErrorMessage.isOffline(e),
                            ApiErrorMessage.details(e)?.requestId,
                        )
                }
            },
        )
    }
    // Reading the state here subscribes the calling composable, so it recomposes on each
    // transition.
    return state
}

/**
 * The modifier order matters: verticalScroll comes before padding, so the top gap belongs to the
 * scrolled content and moves with the skeleton instead of staying fixed above it.
 */
@Composable
internal fun FullScreenLoading() {
    // Full-screen skeleton shown while the region or the town loads.
    SkeletonList(
        modifier =
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(top = DorlarenSpacing.xxl),
        description = stringResource(R.string.customer_loading),
    )
}

/** Resolves the customer's town before the app's navigation is shown. */
@Composable
internal fun TownGate(
    session: CustomerSessionStore,
    repository: CustomerRepository,
    webLinks: WebLinks,
    positionProvider: PositionProvider,
    region: CustomerRegionResponse,
    languages: RegionLanguages,
    pointMap: @Composable (
        Coordinates,
        MapZoom,
        (Coordinates) -> Unit,
        () -> Unit,
        Modifier,
    ) -> Unit,
    shownLanguage: AppLanguage,
    onOpenUrl: (String) -> Unit,
    onCustomerTarget: (CustomerTarget) -> Unit,
    incomingLinks: IncomingLinks?,
    notificationPermission: NotificationPermission,
) {
    // The town state is held in a ViewModel above the navigator.
    val townModel: TownViewModel =
        viewModel {
            // The factory runs only when the current ViewModelStoreOwner has no TownViewModel yet;
            // later recompositions reuse that instance, so a new repository or session passed in
            // later never reaches it.
            TownViewModel(repository, session)
        }
    // Each town state emission recomposes the gate, which then picks one of the four screens
    // below.
    val town by townModel.state.collectAsState()
    // The language screen exists only when the region offers a second
    // language to choose.
    val switchLanguage: (@Composable (onBack: () -> Unit) -> Unit)? =
        if (languages.canSwitch) {
            { onBack ->
                LanguageScreen(
                    languages = languages,
                    selected = shownLanguage,
                    onSelect = { code ->
                        session.setLanguage(code)
                        onBack()
                    },
                    onBack = onBack,
                )
            }
        } else {
            // With a single language, TownFlow and AppNavHost get null and show no way to switch.
            null
        }

    // Binding town to a local lets the Failed and Ready branches read their smart-cast fields.
    when (val state = town) {
        TownState.Loading -> FullScreenLoading()
        is TownState.Failed ->
            FailureState(
                weakConnection = state.weakConnection,
                onRetry = townModel::retry,
                onHome = null,
                requestId = state.requestId,
            )
        // The picker is the whole screen here. Its back action does nothing, and no other town is
        // being browsed.
        TownState.NoTown ->
            TownFlow(
                session = session,
                repository = repository,
                positionProvider = positionProvider,
                region = region,
                shownLanguage = shownLanguage,
                onBack = {},
                browsingTown = null,
                switchLanguage = switchLanguage,
            )
        is TownState.Ready ->
            AppNavHost(
                session = session,
                repository = repository,
                webLinks = webLinks,
                positionProvider = positionProvider,
                pointMap = pointMap,
                region = region,
                town = state.town.name.value,
                townId = state.town.id,
                language = shownLanguage,
                canSwitchLanguage = languages.canSwitch,
                switchLanguage = switchLanguage,
                onOpenUrl = onOpenUrl,
                onCustomerTarget = onCustomerTarget,
                incomingLinks = incomingLinks,
                notificationPermission = notificationPermission,
            )
    }
}

/**
 * Hosts every screen for a resolved town. The state here is held above the NavHost so that all
 * routes share it: the saveable tab and discount-search flags, the cart badge count, the checkout
 * drafts and the browsing town. The callbacks built here give one meaning to home, the cart and
 * the checkout steps wherever a route uses them. Incoming tracking links and notification targets
 * are turned into navigation by two effects that run outside the graph.
 */
@Composable
private fun AppNavHost(
    session: CustomerSessionStore,
    repository: CustomerRepository,
    webLinks: WebLinks,
    positionProvider: PositionProvider,
    pointMap: @Composable (
        Coordinates,
        MapZoom,
        (Coordinates) -> Unit,
        () -> Unit,
        Modifier,
    ) -> Unit,
    region: CustomerRegionResponse,
    town: String,
    townId: String,
    language: AppLanguage,
    canSwitchLanguage: Boolean,
    switchLanguage: (@Composable (onBack: () -> Unit) -> Unit)?,
    onOpenUrl: (String) -> Unit,
    onCustomerTarget: (CustomerTarget) -> Unit,
    incomingLinks: IncomingLinks?,
    notificationPermission: NotificationPermission,
) {
    // Held with remember, so the back stack lasts only while AppNavHost stays composed; leaving
    // the Ready state discards it.
    val navController = rememberNavController()
    // Selected tab and the Discounts request survive activity recreation.
    val selectedTabState = rememberSaveable { mutableStateOf(CustomerTab.Home) }
    // The delegate writes into selectedTabState, the same object passed to mainRoute, so the
    // callbacks below and the main route agree on the tab.
    var selectedTab by selectedTabState
    // The flag asks the search tab to open with discounts; it is set by onOpenDiscountedSearch,
    // and the State object is passed to mainRoute.
    val discountSearchState = rememberSaveable { mutableStateOf(false) }
    var discountSearchRequested by discountSearchState
    // The cart badge is held above the navigator so every screen updates the
    // same count.
    val cartBadge: CartBadgeViewModel = viewModel { CartBadgeViewModel(repository.carts) }
    // The count is collected once here, and the same value is passed to the main route, whose tabs
    // show it.
    val cartCount by cartBadge.count.collectAsState()
    // Collected again here because the cart badge, the illustrations and the incoming-target
    // handling all depend on it.
    val signedIn by session.signedIn.collectAsState()
    // Checkout form drafts outlive the individual checkout routes.
    val checkoutDrafts: CheckoutDraftsHolder = viewModel { CheckoutDraftsHolder() }
    // Refreshes the cart badge when sign-in or the town changes.
    LaunchedEffect(signedIn, townId) { cartBadge.refresh() }

    // Loads the illustrations when sign-in or the town changes.
    LaunchedEffect(signedIn, townId) {
        // Restarts on the same keys as the badge refresh, so the illustrations are requested again
        // on each sign-in or town change.
        Illustrations.ensureLoaded { loadIllustrations(repository) }
    }

    // Home: select the Home tab and return to the main route.
    val onLocalHome: () -> Unit = {
        selectedTab = CustomerTab.Home
        navController.popBackStack("main", false)
    }
    // Pops the routes above main without removing main itself, so the cart tab shows in place and
    // no second copy of main is pushed.
    val openCart: () -> Unit = {
        selectedTab = CustomerTab.Cart
        // Shows the cart tab at the root of the main route.
        navController.popBackStack("main", false)
    }
    // Each step replaces the one before it: every route above the cart is popped first. For
    // example, if the stack is main, cart, email and the user advances to verify, the result is
    // main, cart, verify.
    val advanceCheckout: (String, CheckoutStep) -> Unit = { cartId, destination ->
        navController.navigate(Routes.checkout(cartId, destination)) {
            // popUpTo matches the cart route pattern, so any cart id on the stack counts.
            popUpTo("cart/{cartId}") { inclusive = false }
        }
    }
    // popBackStack returns false when no cart route is on the stack, for example when checkout was
    // reached some other way; only then is a fresh cart route pushed for that cart id.
    val backFromCheckout: (String) -> Unit = { cartId ->
        if (!navController.popBackStack("cart/{cartId}", false))
            navController.navigate(Routes.cart(cartId))
    }
    // The customer's own town with the region's currency and timezone and the shown language code;
    // it is rebuilt on each recomposition of AppNavHost.
    val browseScope =
        BrowseScope(
            townId = townId,
            townName = town,
            currency = region.currency,
            timezone = region.timezone,
            language = language.code,
        )

    // Held above the navigator so every route shares the same browsing town.
    val browsingTown: BrowsingTownViewModel = viewModel { BrowsingTownViewModel(repository, session) }
    // Null while the customer is in their own town; otherwise it is the other town being browsed.
    val browsed by browsingTown.town.collectAsState()
    // While another town is browsed, the catalog routes use that town.
    val townScope =
        browsed?.let { place -> browseScope.copy(townId = place.id, townName = place.name) } ?: browseScope
    // Draws nothing when browsed is null, so routes can call it on every frame without checking
    // first.
    val browsingBanner: @Composable () -> Unit = {
        browsed?.let { place ->
            BrowsingBanner(
                town = place,
                onBackToMyTown = browsingTown::backToMyTown,
                onMakeMine = browsingTown::makeMine,
            )
        }
    }
    // Products and stores open inside this graph, while AddToCart is handed to the host through
    // onCustomerTarget.
    val containCustomerTarget: (CustomerTarget) -> Unit = { target ->
        when (target) {
            is CustomerTarget.Product -> navController.navigate(Routes.product(target.id))
            is CustomerTarget.Store -> navController.navigate(Routes.store(target.id))
            is CustomerTarget.AddToCart -> onCustomerTarget(target)
        }
    }
    // One shared set of navigation callbacks; search only changes the selected tab, while the
    // other callbacks push a route.
    val browse =
        BrowseActions(
            onOpenTarget = containCustomerTarget,
            onOpenCategory = { id -> navController.navigate(Routes.category(id)) },
            onOpenCategories = { navController.navigate("categories") },
            onOpenSearch = {
                selectedTab = CustomerTab.Search
            },
            onOpenDiscountedSearch = {
                discountSearchRequested = true
                selectedTab = CustomerTab.Search
            },
            onChangeTown = { navController.navigate("town") },
            onOpenCart = { id -> navController.navigate(Routes.cart(id)) },
            onOpenOrder = { id -> navController.navigate(Routes.order(id)) },
        )
    // Both simply push a route; the account route is also what track and order routes call for
    // sign-in.
    val openLanguages = { navController.navigate("language") }
    val openAccount = { navController.navigate("account") }
    // Account notices survive recreation; the account screens show them.
    val accountNotice = rememberSaveable { mutableStateOf<AccountNotice?>(null) }

    // A tapped tracking link opens the tracking screen, then is marked as
    // handled.
    val incomingTracking = incomingLinks?.trackingToken
    // Keyed on the token, so a given token is acted on once; the effect runs again only when the
    // token value changes.
    LaunchedEffect(incomingTracking) {
        // A null token means no link is pending and nothing happens.
        if (incomingTracking != null) {
            navController.navigate(Routes.track(incomingTracking))
            // Reported only after navigate has been called, so the link counts as handled once its
            // screen is on the stack.
            incomingLinks?.trackingTokenOpened()
        }
    }
    // A tapped order or store notification opens its screen above the main
    // route; the target is cleared afterwards.
    val incomingTarget = incomingLinks?.target
    // Also keyed on signedIn, so a target that has not been cleared yet is handled again after the
    // customer signs in.
    LaunchedEffect(incomingTarget, signedIn) {
        // Leaves the effect when no target is pending.
        val target = incomingTarget ?: return@LaunchedEffect
        when (target) {
            is IncomingTarget.Order ->
                if (signedIn) {
                    // popUpTo main with inclusive false removes whatever was above main, so the
                    // order screen sits directly on main.
                    navController.navigate(Routes.order(target.orderId)) {
                        popUpTo("main") { inclusive = false }
                    }
                } else {
                    // Signed out: land on the Orders tab.
                    selectedTab = CustomerTab.Orders
                    // Signed-out customers get the Orders tab at the main route instead of an
                    // order screen that would need an account.
                    navController.popBackStack("main", false)
                }
            is IncomingTarget.Store ->
                navController.navigate(Routes.store(target.storeId)) {
                    // Same stacking as for orders: the store screen lands directly above main.
                    popUpTo("main") { inclusive = false }
                }
        }
        // Runs after either branch, so the target is reported as opened whether the order screen
        // or the Orders tab was shown.
        incomingLinks?.targetOpened()
    }

    // Screens reach the Home action through the local home action.
    CompositionLocalProvider(LocalHomeAction provides onLocalHome) {
        // main is the start route; routes with a {name} segment declare that argument as a string.
        NavHost(
            navController = navController,
            startDestination = "main",
        ) {
            // The main route receives two scopes: townScope, which follows a browsed town, as
            // browseScope, and the customer's own town as scope.
            composable("main") {
                mainRoute(
                    browsingTown = browsingTown,
                    canSwitchLanguage = canSwitchLanguage,
                    switchLanguage = openLanguages,
                    region = region,
                    selectedTab = selectedTabState,
                    navController = navController,
                    browsed = browsed,
                    cartCount = cartCount,
                    town = town,
                    browse = browse,
                    browsingChrome = browsingBanner,
                    repository = repository,
                    browseScope = townScope,
                    discountSearchRequested = discountSearchState,
                    session = session,
                    scope = browseScope,
                    onOpenAccount = openAccount,
                    cartBadge = cartBadge,
                    onCartCleared = onLocalHome,
                )
            }
            // Account screens share accountNotice and open the language screen through
            // openLanguages.
            composable("account") {
                accountRoute(
                    browse = browse,
                    session = session,
                    repository = repository,
                    webLinks = webLinks,
                    canSwitchLanguage = canSwitchLanguage,
                    navController = navController,
                    switchLanguage = openLanguages,
                    onOpenUrl = onOpenUrl,
                    town = town,
                    notificationPermission = notificationPermission,
                    accountNotice = accountNotice,
                )
            }
            composable("account/delete") {
                accountDeleteRoute(
                    session = session,
                    repository = repository,
                    navController = navController,
                    accountNotice = accountNotice,
                )
            }
            // The action segment is a plain string argument read from the path.
            composable(
                "account/email/{action}",
                arguments =
                    listOf(
                        navArgument("action") { type = NavType.StringType },
                    ),
            ) {
                accountEmailRoute(
                    session = session,
                    repository = repository,
                    navController = navController,
                    accountNotice = accountNotice,
                )
            }
            // The notifications screen gets the shared permission state, so a permission granted
            // here is seen wherever else it is used.
            composable("notifications") {
                notificationsRoute(
                    repository = repository,
                    session = session,
                    scope = browseScope,
                    browse = browse,
                    notificationPermission = notificationPermission,
                    navController = navController,
                )
            }
            // switchLanguage may be null when the region has one language.
            composable("language") {
                languageRoute(
                    switchLanguage = switchLanguage,
                    navController = navController,
                )
            }
            // The town route gets the browsing-town model and the home action, so choosing a town
            // can change both the browsed town and the tab.
            composable("town") {
                townRoute(
                    session = session,
                    repository = repository,
                    positionProvider = positionProvider,
                    region = region,
                    language = language,
                    browsingTown = browsingTown,
                    onLocalHome = onLocalHome,
                    navController = navController,
                    switchLanguage = switchLanguage,
                )
            }
            // The favorites screen can switch tabs directly by writing selectedTab.
            composable("favorites") {
                favoritesRoute(
                    repository = repository,
                    session = session,
                    scope = browseScope,
                    browse = browse,
                    navController = navController,
                    onLocalHome = onLocalHome,
                    onSelectTab = { selectedTab = it },
                )
            }
            composable(
                "store/{storeId}",
                arguments =
                    listOf(
                        navArgument("storeId") { type = NavType.StringType },
                    ),
            ) {
                storeRoute(
                    repository = repository,
                    session = session,
                    scope = browseScope,
                    browse = browse,
                    onOpenUrl = onOpenUrl,
                    navController = navController,
                    onLocalHome = onLocalHome,
                )
            }
            composable(
                "product/{productId}",
                arguments =
                    listOf(
                        navArgument("productId") { type = NavType.StringType },
                    ),
            ) {
                productRoute(
                    repository = repository,
                    session = session,
                    scope = browseScope,
                    browse = browse,
                    onOpenUrl = onOpenUrl,
                    navController = navController,
                    onLocalHome = onLocalHome,
                )
            }
            composable(
                "cart/{cartId}",
                arguments =
                    listOf(
                        navArgument("cartId") { type = NavType.StringType },
                    ),
            ) {
                // Going back to the cart from the cart route means openCart, which pops to main on
                // the Cart tab.
                cartRoute(
                    repository = repository,
                    scope = browseScope,
                    onOpenProduct = { id -> navController.navigate(Routes.product(id)) },
                    onOpenCheckout = advanceCheckout,
                    onBackToCart = openCart,
                    cartBadge = cartBadge,
                    onLocalHome = onLocalHome,
                    navController = navController,
                )
            }
            // Each checkout step takes the cart id from its path, and all steps share
            // checkoutDrafts, so entered values survive moving between steps.
            composable(
                Routes.CHECKOUT_EMAIL,
                arguments =
                    listOf(
                        navArgument("cartId") { type = NavType.StringType },
                    ),
            ) {
                checkoutEmailRoute(
                    repository = repository,
                    scope = browseScope,
                    checkoutDrafts = checkoutDrafts,
                    onAdvance = advanceCheckout,
                    navController = navController,
                    onBackToCart = backFromCheckout,
                    onLocalHome = onLocalHome,
                )
            }
            // Registration help has no cart argument; it reads and writes the same checkout
            // drafts.
            composable("registration-help") {
                registrationHelpRoute(
                    repository = repository,
                    scope = browseScope,
                    checkoutDrafts = checkoutDrafts,
                    navController = navController,
                )
            }
            composable("registration-help/confirmation") {
                registrationHelpConfirmationRoute(
                    checkoutDrafts = checkoutDrafts,
                    navController = navController,
                    onLocalHome = onLocalHome,
                )
            }
            composable(
                Routes.CHECKOUT_VERIFY,
                arguments =
                    listOf(
                        navArgument("cartId") { type = NavType.StringType },
                    ),
            ) {
                checkoutVerifyRoute(
                    repository = repository,
                    scope = browseScope,
                    checkoutDrafts = checkoutDrafts,
                    webLinks = webLinks,
                    onOpenUrl = onOpenUrl,
                    onAdvance = advanceCheckout,
                    onBackToCart = backFromCheckout,
                )
            }
            composable(
                Routes.CHECKOUT_DELIVERY,
                arguments =
                    listOf(
                        navArgument("cartId") { type = NavType.StringType },
                    ),
            ) {
                checkoutDeliveryRoute(
                    repository = repository,
                    scope = browseScope,
                    checkoutDrafts = checkoutDrafts,
                    onAdvance = advanceCheckout,
                    onBackToCart = backFromCheckout,
                    onLocalHome = onLocalHome,
                )
            }
            composable(
                Routes.CHECKOUT_ADDRESS,
                arguments =
                    listOf(
                        navArgument("cartId") { type = NavType.StringType },
                    ),
            ) {
                checkoutAddressRoute(
                    checkoutDrafts = checkoutDrafts,
                    repository = repository,
                    browseScope = browseScope,
                    positionProvider = positionProvider,
                    pointMap = pointMap,
                    onAdvance = advanceCheckout,
                )
            }
            composable(
                Routes.CHECKOUT_REVIEW,
                arguments =
                    listOf(
                        navArgument("cartId") { type = NavType.StringType },
                    ),
            ) {
                // Review gets the cart badge and the permission state next to the usual checkout
                // callbacks.
                checkoutReviewRoute(
                    repository = repository,
                    scope = browseScope,
                    checkoutDrafts = checkoutDrafts,
                    onAdvance = advanceCheckout,
                    cartBadge = cartBadge,
                    notificationPermission = notificationPermission,
                    navController = navController,
                    onOpenCart = openCart,
                    onBackToCart = backFromCheckout,
                    onLocalHome = onLocalHome,
                )
            }
            // The token comes from the path; this is the route that incoming tracking links open.
            composable(
                "track/{token}",
                arguments = listOf(navArgument("token") { type = NavType.StringType }),
            ) {
                trackRoute(
                    repository = repository,
                    session = session,
                    scope = browseScope,
                    navController = navController,
                    onOpenUrl = onOpenUrl,
                    onSignIn = openAccount,
                    onLocalHome = onLocalHome,
                )
            }
            // The order routes take the order id from the path and call openAccount when a sign-in
            // is needed.
            composable(
                "order/{orderId}",
                arguments = listOf(navArgument("orderId") { type = NavType.StringType }),
            ) {
                orderRoute(
                    repository = repository,
                    session = session,
                    scope = browseScope,
                    browse = browse,
                    navController = navController,
                    onSignIn = openAccount,
                    onOpenUrl = onOpenUrl,
                    onLocalHome = onLocalHome,
                )
            }
            composable(
                "order/{orderId}/review",
                arguments = listOf(navArgument("orderId") { type = NavType.StringType }),
            ) {
                orderReviewRoute(
                    repository = repository,
                    session = session,
                    scope = browseScope,
                    onSignIn = openAccount,
                    navController = navController,
                    onLocalHome = onLocalHome,
                )
            }
            composable(
                "order/{orderId}/complaint",
                arguments = listOf(navArgument("orderId") { type = NavType.StringType }),
            ) {
                orderComplaintRoute(
                    repository = repository,
                    session = session,
                    scope = browseScope,
                    onOpenUrl = onOpenUrl,
                    onSignIn = openAccount,
                    navController = navController,
                    onLocalHome = onLocalHome,
                )
            }
            composable(
                "order/{orderId}/objection",
                arguments = listOf(navArgument("orderId") { type = NavType.StringType }),
            ) {
                orderObjectionRoute(
                    repository = repository,
                    session = session,
                    scope = browseScope,
                    navController = navController,
                    onSignIn = openAccount,
                    onLocalHome = onLocalHome,
                )
            }
            // Address routes use the customer's own town scope, not a browsed town.
            composable("addresses") {
                addressesRoute(
                    repository = repository,
                    scope = browseScope,
                    session = session,
                    navController = navController,
                )
            }
            composable("addresses/new") {
                addressesNewRoute(
                    repository = repository,
                    scope = browseScope,
                    positionProvider = positionProvider,
                    pointMap = pointMap,
                    navController = navController,
                )
            }
            composable(
                "addresses/{addressId}",
                arguments = listOf(navArgument("addressId") { type = NavType.StringType }),
            ) {
                addressRoute(
                    repository = repository,
                    scope = browseScope,
                    positionProvider = positionProvider,
                    pointMap = pointMap,
                    navController = navController,
                )
            }
            // Only the category routes use townScope and the browsing banner, so they show the
            // catalog of a browsed town.
            composable("categories") {
                categoriesRoute(
                    repository = repository,
                    scope = townScope,
                    browse = browse,
                    navController = navController,
                    browsingChrome = browsingBanner,
                )
            }
            composable(
                "category/{categoryId}",
                arguments = listOf(navArgument("categoryId") { type = NavType.StringType }),
            ) {
                categoryRoute(
                    repository = repository,
                    scope = townScope,
                    browse = browse,
                    navController = navController,
                    onLocalHome = onLocalHome,
                    browsingChrome = browsingBanner,
                )
            }
        }
    }
}

/**
 * Provides a context, configuration and layout direction for one language to everything in
 * content. It copies the current configuration, sets the language's locale and derived layout
 * direction, and builds a configuration context from the copy. Composables below that read
 * resources through LocalContext, such as stringResource, then resolve them in that language. Both
 * values are remembered per base context and language, so they are rebuilt only when one of those
 * changes.
 */
@Composable
fun AppLanguageScope(
    language: AppLanguage,
    content: @Composable () -> Unit,
) {
    val base = LocalContext.current
    val configuration =
        remember(base, language) {
            // Copying keeps the base context's own configuration unchanged.
            Configuration(base.resources.configuration).apply {
                setLocale(language.locale)
                // The direction follows the locale, so a right-to-left locale makes the
                // configuration right-to-left.
                setLayoutDirection(language.locale)
            }
        }
    // The base context is kept next to the localized one inside the wrapper.
    val context =
        remember(language, base) {
            LocalizedContext(
                base = base,
                localized = base.createConfigurationContext(configuration),
            )
        }
    // The layout direction is provided from the language directly, next to the configuration that
    // also carries it.
    CompositionLocalProvider(
        LocalContext provides context,
        LocalConfiguration provides configuration,
        LocalLayoutDirection provides language.layoutDirection,
        content = content,
    )
}
