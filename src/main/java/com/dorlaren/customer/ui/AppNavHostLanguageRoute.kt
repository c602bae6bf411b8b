package com.dorlaren.customer.ui

import androidx.compose.runtime.Composable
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
    operator fun invoke(it: NavBackStackEntry) {
        // Nothing is shown when the host provides no language screen.
        languageScreen?.invoke { navController.popBackStack() }
    }
}
