package com.dorlaren.customer.ui

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dorlaren.core.position.PositionProvider
import com.dorlaren.customer.data.AppLanguage
import com.dorlaren.customer.data.CustomerRegionResponse
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.CustomerSessionStore
import com.dorlaren.customer.ui.town.BrowsingTownViewModel
import com.dorlaren.customer.ui.town.TownFlow

/**
 * Body of the town destination inside [AppNavHost]: hosts [TownFlow] with callbacks for starting over, going back,
 * and choosing a town to browse.
 */
internal class AppNavHostTownRoute(
    private val session: CustomerSessionStore,
    private val repository: CustomerRepository,
    private val provider: PositionProvider,
    private val region: CustomerRegionResponse,
    private val language: AppLanguage,
    private val browsing: BrowsingTownViewModel,
    private val goHome: () -> Unit,
    private val navController: NavHostController,
    private val languageScreen: (@Composable (onBack: () -> Unit) -> Unit)?,
) {
    @Composable
    operator fun invoke(entry: NavBackStackEntry) {
        // In both home-bound callbacks the browsing state is updated before goHome runs, so home
        // opens with the chosen town, or the user's own town, already in place. languageScreen is
        // forwarded as-is and may be null.
        TownFlow(
            session = session,
            repository = repository,
            positionProvider = provider,
            region = region,
            shownLanguage = language,
            // Leave any browsed town and return home.
            onStartOver = {
                browsing.backToMyTown()
                goHome()
            },
            onBack = { navController.popBackStack() },
            browsingTown = browsing,
            switchLanguage = languageScreen,
            // Browse the chosen town and return home.
            onBrowseTown = { town ->
                browsing.browse(town)
                goHome()
            },
        )
    }
}

/** The "town" destination of [AppNavHost]. */
@Composable
internal fun townRoute(
    session: CustomerSessionStore,
    repository: CustomerRepository,
    positionProvider: PositionProvider,
    region: CustomerRegionResponse,
    language: AppLanguage,
    browsingTown: BrowsingTownViewModel,
    onLocalHome: () -> Unit,
    navController: NavHostController,
    switchLanguage: (@Composable (onBack: () -> Unit) -> Unit)?,
    // NavHost provides each destination's back stack entry as its view model store owner.
    entry: NavBackStackEntry = LocalViewModelStoreOwner.current as NavBackStackEntry,
) {
    AppNavHostTownRoute(
        session, repository, positionProvider, region, language, browsingTown, onLocalHome, navController, switchLanguage,
    )(entry)
}
