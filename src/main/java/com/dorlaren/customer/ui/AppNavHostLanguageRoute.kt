package com.dorlaren.customer.ui

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/**
 * Body of the language destination inside [AppNavHost]. [languageScreen] is a host-provided composable slot that
 * receives a back callback popping this destination.
 */
internal class AppNavHostLanguageRoute(
    private val languageScreen: (@Composable (onBack: () -> Unit) -> Unit)?,
    private val navController: NavHostController,
) {
    /**
     * The slot decides when to call back. Each call pops one entry, normally this destination.
     */
    @Composable
    operator fun invoke(entry: NavBackStackEntry) {
        // Nothing is shown when the host provides no language screen.
        languageScreen?.invoke { navController.popBackStack() }
    }
}

/** The "language" destination of [AppNavHost]. */
@Composable
internal fun languageRoute(
    switchLanguage: (@Composable (onBack: () -> Unit) -> Unit)?,
    navController: NavHostController,
    // NavHost provides each destination's back stack entry as its view model store owner.
    entry: NavBackStackEntry = LocalViewModelStoreOwner.current as NavBackStackEntry,
) {
    AppNavHostLanguageRoute(switchLanguage, navController)(entry)
}
