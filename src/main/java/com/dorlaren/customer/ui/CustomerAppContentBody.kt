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
private class CustomerAppContentBody(
    private val themePreference: State<ThemePreference>,
    private val repository: CustomerRepository,
    private val onOpenUrl: (String) -> Unit,
    private val regionState: RegionState,
    private val session: CustomerSessionStore,
    private val webLinks: WebLinks,
    private val positionProvider: PositionProvider,
    private val pointMap: @Composable (
        center: Coordinates,
        zoom: MapZoom,
        onPlace: (Coordinates) -> Unit,
        onLocate: () -> Unit,
        modifier: Modifier,
    ) -> Unit,
    private val shownLanguage: AppLanguage?,
    private val onOpenTarget: (CustomerTarget) -> Unit,
    private val incoming: IncomingLinks,
    private val notificationPermission: NotificationPermission,
    private val regionAttempt: MutableIntState,
) : @Composable () -> Unit {
    /**
     * This class is itself the composable content, and invoking it renders the themed screen.
     */
    @Composable
    override fun invoke() {
        // Reading themePreference.value during composition subscribes to it, so a changed
        // preference re-themes the screen without building a new body.
        CustomerTheme(themePreference.value) {
            // Every dependency is passed through unchanged; this class adds only the theme around
            // the screen.
            CustomerAppContentScreen(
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
}
