package com.dorlaren.customer.ui.account

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlaren.core.auth.UserResponse
import com.dorlaren.core.network.ApiErrorMessage
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.apiErrorFallbackRes
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class AccountViewModel(private val repository: CustomerRepository) : ViewModel() {

    private val _profile = MutableStateFlow<ProfileState>(ProfileState.Loading)
    val profile: StateFlow<ProfileState> = _profile.asStateFlow()

    private val _unreadNotifications = MutableStateFlow(0)
    val unreadNotifications: StateFlow<Int> = _unreadNotifications.asStateFlow()

    private val _nameEdit = MutableStateFlow(NameEditState())
    val nameEdit: StateFlow<NameEditState> = _nameEdit.asStateFlow()

    /** Single-flight guard: keeps name saves from overlapping. */
    private var nameJob: Job? = null

    fun loadUnreadNotifications() {
        viewModelScope.launch {
            // A failed count reads as 0, so the badge shows nothing rather than an error.
            _unreadNotifications.value = repository.unreadNotificationCount().getOrDefault(0)
        }
    }

    fun startEditingName() {
        // Replaces the whole state, so any error or saved flash from the last attempt is dropped.
        _nameEdit.value = NameEditState(busy = false, errorMessage = null, saved = false, editing = true)
    }

    fun cancelEditingName() {
        // Ignored while a save runs, so its result never lands on a closed editor.
        if (nameJob?.isActive == true) return
        _nameEdit.update { it.copy(editing = false, errorMessage = null, errorRes = null) }
    }

    fun saveName(name: String) {
        if (nameJob?.isActive == true) return
        // Set before launching so the screen shows progress at once; the old saved flash is
        // cleared.
        _nameEdit.update { it.copy(busy = true, errorMessage = null, errorRes = null, saved = false) }
        nameJob = viewModelScope.launch {
            // Success also refreshes the profile, so the new name shows without a reload.
            repository.updateName(name)
                .fold(
                    onSuccess = { updated ->
                        _profile.value = ProfileState.Loaded(updated)
                        _nameEdit.value = NameEditState(editing = false, busy = false, saved = true, errorMessage = null)
                    },
                    onFailure = { t ->
                        val msg = ApiErrorMessage.from(t)
                        _nameEdit.update {
                            // editing stays true so the user can retry; exactly one of errorMessage and
                            // errorRes is set.
                            it.copy(
                                busy = false,
                                errorMessage = msg,
                                errorRes = if (msg == null) apiErrorFallbackRes(t) else null,
                            )
                        }
                    },
                )
        }
    }

    fun loadProfile() {
        _profile.value = ProfileState.Loading
        viewModelScope.launch {
            repository.getProfile()
                .fold(
                    onSuccess = { _profile.value = ProfileState.Loaded(it) },
                    onFailure = { _profile.value = ProfileState.Failed(weakConnection = ApiErrorMessage.isOffline(it)) },
                )
        }
    }

    fun signOut() {
        viewModelScope.launch { repository.signOut() }
    }
}
