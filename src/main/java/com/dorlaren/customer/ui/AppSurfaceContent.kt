/*
 * Builds the customer app's root screen: a full-screen surface, an update gate around everything,
 * and inside that a switch on the region load state. Only a loaded region reaches TownGate, which
 * gets the region, its languages and all the passed-in services. Loading and failure each take
 * over the whole screen. Retrying does not reload anything here; it only increments the
 * caller-owned regionAttempt counter.
 */
package com.dorlaren.customer.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.dorlaren.core.map.Coordinates
import com.dorlaren.core.map.MapZoom
import com.dorlaren.core.position.PositionProvider
import com.dorlaren.core.update.UpdateGate
import com.dorlaren.customer.data.AppLanguage
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.CustomerSessionStore
import com.dorlaren.customer.data.WebLinks
import com.dorlaren.customer.ui.browse.CustomerTarget
import com.dorlaren.customer.ui.components.FailureState

/**
 * pointMap is a composable slot that is passed to TownGate unchanged, and incoming may be null and
 * is forwarded as it is.
 */
@Composable
internal fun AppSurfaceContent(
    repository: CustomerRepository,
    onOpenUrl: (String) -> Unit,
    regionState: RegionState,
    session: CustomerSessionStore,
    webLinks: WebLinks,
    positionProvider: PositionProvider,
    pointMap: @Composable (Coordinates, MapZoom, (Coordinates) -> Unit, () -> Unit, Modifier) -> Unit,
    shownLanguage: AppLanguage,
    onOpenTarget: (CustomerTarget) -> Unit,
    incoming: IncomingLinks?,
    notificationPermission: NotificationPermission,
    regionAttempt: MutableIntState,
) {
  // The update check is remembered per repository, so recompositions reuse one bound reference and
  // a new one is made only when the repository changes.
  Surface(modifier = Modifier.fillMaxSize()) {
    // The version gate runs before the region question.
    UpdateGate(
        check = remember(repository) { repository::checkForAppUpdate },
        onOpenUrl = onOpenUrl,
    ) {
      // The region gates the rest of the app; failing to reach it is a fullscreen retry.
      when (regionState) {
    // A retry tap adds one to regionAttempt, for example from 2 to 3. Its lambda is remembered
    // without keys, so FailureState keeps one instance.
    RegionState.Loading -> FullScreenLoading()
    is RegionState.Failed ->
        FailureState(
            weakConnection = regionState.weakConnection,
            onRetry = remember { { regionAttempt.intValue += 1 } },
            requestId = regionState.requestId,
          )
    is RegionState.Loaded ->
        TownGate(
            session = session,
            repository = repository,
            webLinks = webLinks,
            positionProvider = positionProvider,
            region = regionState.region,
            languages = regionState.languages,
            pointMap = pointMap,
            shownLanguage = shownLanguage,
            onOpenUrl = onOpenUrl,
            onCustomerTarget = onOpenTarget,
            incomingLinks = incoming,
            notificationPermission = notificationPermission,
        )
  }
    }
  }
}
