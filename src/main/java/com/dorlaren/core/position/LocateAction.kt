/*
 * Gives Compose a remembered locate action. The action runs onLocate at once when the provider
 * already has permission; otherwise it asks for fine and coarse location together. When the
 * request ends, granting either one runs onLocate and refusing both runs onDenied.
 */
package com.dorlaren.core.position

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState

@Composable
fun rememberLocateAction(
    positionProvider: PositionProvider,
    onLocate: () -> Unit,
    onDenied: () -> Unit,
): () -> Unit {
    // Updated state lets the remembered lambda and launcher callback call the latest callbacks
    // without being rebuilt.
    val onLocateState by rememberUpdatedState(onLocate)
    val onDeniedState by rememberUpdatedState(onDenied)
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { permissions ->
        if (permissions.values.any { granted -> granted }) {
            onLocateState()
        } else {
            onDeniedState()
        }
    }
    return remember(positionProvider, launcher) {
        {
            if (positionProvider.hasPermission()) {
                onLocateState()
            } else {
                launcher.launch(PRECISE_POSITION_PERMISSIONS)
            }
        }
    }
}
