package com.dorlaren.customer.ui

import android.content.Intent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.dorlaren.customer.data.AppLink
import com.dorlaren.customer.data.AppLinks
import com.dorlaren.customer.data.IncomingTarget
import com.dorlaren.customer.push.CustomerNotifications

/**
 * Holds the tracking token and the target delivered by incoming intents
 * until the UI has opened them.
 */
class IncomingLinks(private val appLinks: AppLinks) : ViewModel() {
    /**
     * Both fields are Compose state, so screens reading them recompose when take sets a value.
     */
    var trackingToken by mutableStateOf<String?>(null)

    var target by mutableStateOf<IncomingTarget?>(null)

    fun take(intent: Intent?) {
        // An intent relaunched from the recents list was already handled;
        // reading it again would replay its destination.
        if (intent == null || (intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            // A null intent carries nothing to read.
            return
        }
        // A target is set only when the notification has one, so an unopened earlier target is
        // otherwise kept.
        CustomerNotifications.targetFrom(intent)?.let { target = it }
        // The notification data must not be read a second time.
        CustomerNotifications.consume(intent)
        // An order link replaces a notification target from the same intent; a tracking link
        // leaves the target as it is.
        when (val link = appLinks.from(intent)) {
            is AppLink.Track -> trackingToken = link.token
            is AppLink.Order -> target = IncomingTarget.Order(link.orderId)
            null -> Unit
        }
        // The consumed deep link must not be read again.
        if (intent.action == Intent.ACTION_VIEW) intent.data = null
    }

    /**
     * Clearing after opening keeps a later recomposition from opening the same destination again.
     */
    fun trackingTokenOpened() { trackingToken = null }
    fun targetOpened() { target = null }
}
