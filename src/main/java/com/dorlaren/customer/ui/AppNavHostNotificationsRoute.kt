/*
 * Shows the notifications screen for its navigation destination. The extension function casts the
 * current view model store owner to this destination's back stack entry, builds the route object
 * from the host's dependencies and invokes it at once. The route hands NotificationsScreen the
 * session's signed-in flow and two navigation callbacks on the shared controller.
 */
package com.dorlaren.customer.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.CustomerSessionStore
import com.dorlaren.customer.ui.browse.BrowseActions
import com.dorlaren.customer.ui.browse.BrowseScope
import com.dorlaren.customer.ui.notifications.NotificationsScreen

/** The "notifications" destination as AppNavHost calls it; the entry is this destination's. */
@Composable
internal fun AnimatedContentScope.notificationsRoute(
    repository: CustomerRepository,
    session: CustomerSessionStore,
    scope: BrowseScope,
    browse: BrowseActions,
    notificationPermission: NotificationPermission,
    navController: NavHostController,
) = AppNavHostNotificationsRoute(repository, session, scope, browse, notificationPermission, navController)
    .invoke(LocalViewModelStoreOwner.current as NavBackStackEntry)

/**
 * Body of the "notifications" destination inside [AppNavHost]. Passes the session's signed-in flow to
 * [NotificationsScreen] and lets it open the "account" destination.
 */
internal class AppNavHostNotificationsRoute(
    private val repository: CustomerRepository,
    private val session: CustomerSessionStore,
    private val scope: BrowseScope,
    private val actions: BrowseActions,
    private val permission: NotificationPermission,
    private val navController: NavHostController,
) {
    // Runs on each recomposition. The route keeps only the constructor's references, so
    // notificationsRoute building a new route on every call loses nothing.
    @Composable
    operator fun invoke(entry: NavBackStackEntry) {
        // Back pops this entry. Opening the account pushes the "account" destination on top of it,
        // so backing out of the account returns here.
        NotificationsScreen(
            repository = repository,
            signedIn = session.signedIn,
            scope = scope,
            actions = actions,
            notificationPermission = permission,
            onBack = { navController.popBackStack() },
            onOpenAccount = { navController.navigate("account") },
        )
    }
}
