package com.dorlaren.customer.ui.account

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlaren.core.network.ApiErrorMessage
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.apiErrorFallbackRes
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Backs the account-deletion confirmation screen. */
class DeleteAccountViewModel(private val repository: CustomerRepository) : ViewModel() {

    private val _state = MutableStateFlow(DeleteAccountUiState())
    val state: StateFlow<DeleteAccountUiState> = _state.asStateFlow()

    /** Single-flight guard: a double-tap must not start the deletion twice. */
    private var job: Job? = null

    fun confirm() {
        if (job?.isActive == true) return
        // Stale errors are cleared before the retry starts, so an old message never shows beside
        // the spinner.
        _state.update { it.copy(busy = true, errorMessage = null, errorRes = null) }
        job = viewModelScope.launch {
            // On success the errors stay null, as cleared before launch.
            repository.deleteAccount().fold(
                onSuccess = { _state.update { s -> s.copy(busy = false, deleted = true) } },
                onFailure = { t ->
                    val server = ApiErrorMessage.from(t)
                    _state.update {
                        // The server message wins; errorRes is filled only when none came back, so
                        // exactly one is shown.
                        it.copy(busy = false, errorMessage = server,
                            errorRes = if (server == null) apiErrorFallbackRes(t) else null)
                    }
                },
            )
        }
    }
}
