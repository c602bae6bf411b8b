/*
 * Passes a pending OneShotEvents value to onEvent from composition, clearing it first so later
 * recompositions don't deliver it again.
 */
@file:JvmName("OneShotEventsKt")

package com.dorlaren.customer.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

@Composable
fun <T : Any> OneShotEventEffect(events: OneShotEvents<T>, onEvent: (T) -> Unit) {
    val event by events.event.collectAsState()
    LaunchedEffect(event) {
        val value = event ?: return@LaunchedEffect
        // Clearing sets event to null, which restarts this effect, but the null check above then
        // ends it.
        events.handled()
        onEvent(value)
    }
}
