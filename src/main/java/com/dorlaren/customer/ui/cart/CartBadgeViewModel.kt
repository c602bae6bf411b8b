package com.dorlaren.customer.ui.cart

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dorlaren.customer.data.CartRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** The nav-bar cart badge's item count. */
class CartBadgeViewModel(private val carts: CartRepository) : ViewModel() {
    /**
     * Shows 0 until the first successful fetch.
     */
    private val _count = MutableStateFlow(0)
    val count: StateFlow<Int> = _count.asStateFlow()

    private var job: Job? = null

    /** Re-fetch the item count. Cancels any in-flight fetch first. */
    fun refresh() {
        // Cancelling keeps an older, slower fetch from overwriting a newer count.
        job?.cancel()
        // A failed fetch leaves the previous count in place.
        job = viewModelScope.launch { carts.itemCount().onSuccess { _count.value = it } }
    }
}
