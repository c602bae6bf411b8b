/*
 * Puts the customer theme around the main screen. The theme preference arrives as observable
 * state. Every screen dependency arrives as a parameter and is handed on to AppSurfaceContent. The
 * map is a composable slot taking a center, a zoom and two callbacks, so the caller decides which
 * map is drawn and this function never invokes it.
 */
package com.dorlaren.customer.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.dorlaren.core.map.Coordinates
import com.dorlaren.core.map.MapZoom
import com.dorlaren.core.position.PositionProvider
import com.dorlaren.core.theme.ThemePreference
import com.dorlaren.customer.data.AppLanguage
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.CustomerSessionStore
import com.dorlaren.customer.data.WebLinks
import com.dorlaren.customer.ui.browse.CustomerTarget

/** Wraps the app's content in the customer theme chosen by the user. */
@Composable
internal fun CustomerAppContentBody(
    themePreference: State<ThemePreference>,
    repository: CustomerRepository,
    onOpenUrl: (String) -> Unit,
    regionState: RegionState,
    session: CustomerSessionStore,
    webLinks: WebLinks,
    positionProvider: PositionProvider,
    pointMap: @Composable (
        center: Coordinates,
        zoom: MapZoom,
        onPlace: (Coordinates) -> Unit,
        onLocate: () -> Unit,
        modifier: Modifier,
    ) -> Unit,
    shownLanguage: AppLanguage,
    onOpenTarget: (CustomerTarget) -> Unit,
    incoming: IncomingLinks?,
    notificationPermission: NotificationPermission,
    regionAttempt: MutableIntState,
) {
    // Reading the state's value during composition subscribes this scope, so a changed preference
    // recomposes it and applies CustomerTheme again; passing the State rather than a plain value
    // keeps that read here instead of in the caller.
    CustomerTheme(themePreference.value) {
        // Every dependency is passed through unchanged; this function adds only the theme around
        // the screen.
        AppSurfaceContent(
            repository = repository,
            onOpenUrl = onOpenUrl,
            regionState = regionState,
            session = session,
            webLinks = webLinks,
            positionProvider = positionProvider,
            pointMap = pointMap,
            shownLanguage = shownLanguage,
            onOpenTarget = onOpenTarget,
            incoming = incoming,
            notificationPermission = notificationPermission,
            regionAttempt = regionAttempt,
        )
    }
}
