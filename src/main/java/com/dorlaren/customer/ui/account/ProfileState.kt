package com.dorlaren.customer.ui.account

import com.dorlaren.core.auth.UserResponse

/** The signed-in customer's profile, or why it isn't available. */
internal sealed interface ProfileState {
    /**
     * A single shared instance that carries no data.
     */
    data object Loading : ProfileState

    data class Loaded(val user: UserResponse) : ProfileState

    /** Loading failed; [weakConnection] tells whether the connection was weak. */
    data class Failed(val weakConnection: Boolean) : ProfileState
}
