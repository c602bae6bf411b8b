package com.dorlaren.core.update

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.delay

/**
 * Update flow. Runs [check] on launch and again every [recheckIntervalMs].
 *
 * - [AppUpdateStatus.UpdateRequired]: renders ONLY a full-screen update screen
 *   whose action opens the download URL via [onOpenUrl].
 * - [AppUpdateStatus.UpdateAvailable]: renders a banner over [content] that
 *   opens the download URL or can be dismissed.
 * - [AppUpdateStatus.UpToDate]: renders [content] untouched; still re-checks on
 *   the interval.
 */
@Composable
fun UpdateGate(
    check: suspend () -> AppUpdateStatus,
    onOpenUrl: (String) -> Unit,
    modifier: Modifier = Modifier,
    recheckIntervalMs: Long = UpdateTiming.RECHECK_INTERVAL_MS,
    content: @Composable () -> Unit,
) {
    // Starts as UpToDate, so content shows until the first check returns.
    var status by remember { mutableStateOf<AppUpdateStatus>(AppUpdateStatus.UpToDate) }
    // Kept across rechecks: once dismissed, the banner stays hidden for later UpdateAvailable
    // results until an UpdateRequired result resets it.
    var bannerDismissed by remember { mutableStateOf(false) }

    // Keyed on Unit, so it starts once and ignores later check or interval changes. It stops when
    // UpdateGate leaves composition, and an exception from check ends the loop.
    LaunchedEffect(Unit) {
        while (true) {
            status = check()
            // Once an update is required, a later available-update banner
            // shows again even if it was dismissed before.
            if (status is AppUpdateStatus.UpdateRequired) bannerDismissed = false
            // The wait starts when check returns, so checks are check time plus 30 minutes
            // (1,800,000 ms by default) apart.
            delay(recheckIntervalMs)
        }
    }

    when (val current = status) {
        is AppUpdateStatus.UpdateRequired -> UpdateRequiredScreen(
            { onOpenUrl(current.downloadUrl) },
        )
        else -> Column(modifier.fillMaxSize()) {
            val availableNow = status as? AppUpdateStatus.UpdateAvailable
            if (availableNow != null && !bannerDismissed) {
                UpdateAvailableBanner(
                    onUpdateClick = { onOpenUrl(availableNow.downloadUrl) },
                    onDismiss = { bannerDismissed = true },
                )
            }
            // weight(1f) gives content the height left under the banner.
            Box(
                Modifier
                    .fillMaxWidth()
                    .weight(1f),
                contentAlignment = Alignment.TopStart,
            ) { content() }
        }
    }
}
