package com.dorlaren.customer.ui.orders

import com.dorlaren.core.network.ApiErrorMessage
import com.dorlaren.customer.data.isSessionError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Single-flight gate for order actions: while a launched action is still
 * active, further calls to [run] are ignored. [busy] is true while an action
 * runs. Session errors end the session via [onSessionEnded] instead of being
 * reported to the caller's failure handler.
 */
class ActionRunner(
    private val scope: CoroutineScope,
    private val onSessionEnded: () -> Unit,
) {
    private var job: Job? = null

    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    fun <T> run(
        action: suspend () -> Result<T>,
        onStart: () -> Unit = {},
        onSuccess: suspend (T) -> Unit = {},
        onFailure: (error: Throwable, message: String?) -> Unit,
    ) {
        // A call made while the previous job is active is dropped whole: onStart does not run and
        // no callback fires.
        if (job?.isActive == true) return // single-flight
        onStart()
        // Set before launching, so busy is already true when run returns.
        _busy.value = true
        job = scope.launch {
            action().fold(
                onSuccess = { value -> onSuccess(value) },
                onFailure = { error ->
                    val details = ApiErrorMessage.details(error)
                    if (isSessionError(details)) {
                        // Session errors never reach onFailure.
                        onSessionEnded()
                    } else {
                        onFailure(error, details?.message)
                    }
                },
            )
            // Cleared only after the chosen handler returns, including a suspending onSuccess.
            _busy.value = false
        }
    }
}
