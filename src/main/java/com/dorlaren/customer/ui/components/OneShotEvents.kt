package com.dorlaren.customer.ui.components

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Minimal one-shot event stream; a raised event stays pending until [handled] clears it. */
class OneShotEvents<T : Any> {
    private val _event = MutableStateFlow<T?>(null)
    val event: StateFlow<T?> = _event.asStateFlow()

    fun raise(event: T) {
        // Only the latest event is kept; raising one equal to the pending event emits nothing.
        _event.value = event
    }

    fun handled() {
        _event.value = null
    }
}
