package com.dorlaren.customer.ui

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.dorlaren.customer.data.NotificationPromptMemory
import com.dorlaren.customer.data.NotificationPromptPolicy
import com.dorlaren.customer.data.NotificationSystem

/** The OS side of the ask: the grant state, and the one system dialog. */
class NotificationPermission(
    private val system: NotificationSystem,
    private val policy: NotificationPromptPolicy,
) {
    /** Whether the OS currently delivers notifications to us. */
    var enabled by mutableStateOf(system.areEnabled())
        /**
         * Only refresh changes these values; the ones read at construction stay until the next
         * refresh.
         */
        private set

    /** Whether the policy records the prompt as refused. */
    var refused by mutableStateOf(policy.wasRefused())
        private set

    /** Shows the OS permission dialog. */
    internal var showSystemDialog: () -> Unit = {}

    /** Re-reads both facts from the system and the policy. */
    fun refresh() {
        enabled = system.areEnabled()
        refused = policy.wasRefused()
    }

    /** After an order is placed, asks if the policy allows it. */
    fun afterOrderPlaced() {
        // Re-reading first keeps enabled and refused current even when no dialog is shown.
        refresh()
        // showSystemDialog does nothing until it is assigned, so asking before then shows nothing.
        if (policy.askAfterOrderPlaced()) showSystemDialog()
    }

    /** When the notification row is tapped, asks if the policy allows it. */
    fun onRowTapped() {
        refresh()
        if (policy.askOnRowTapped()) showSystemDialog()
    }

    /** Called once the system dialog has been answered. */
    internal fun onAnswer() = refresh()
}

/**
 * The app's one NotificationPermission: its policy remembers the ask in [store], and its system
 * dialog is the POST_NOTIFICATIONS request, whose answer refreshes the state.
 */
@Composable
fun rememberNotificationPermission(
    system: NotificationSystem,
    store: NotificationPromptMemory,
): NotificationPermission {
    val permission = remember(system, store) { NotificationPermission(system, NotificationPromptPolicy(system, store)) }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { permission.onAnswer() }
    permission.showSystemDialog = { launcher.launch(Manifest.permission.POST_NOTIFICATIONS) }
    return permission
}
