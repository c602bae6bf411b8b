package com.dorlaren.customer.ui.town

import com.dorlaren.customer.data.TownResponse

/** Load state of the account's town. */
sealed interface TownState {
    data object Loading : TownState

    data class Ready(val town: TownResponse) : TownState

    /** The account has no town yet. */
    data object NoTown : TownState

    /**
     * weakConnection is always given, while requestId stays null unless it is known.
     */
    data class Failed(
        val weakConnection: Boolean,
        /** Id of the failed request, when known. */
        val requestId: String? = null,
    ) : TownState
}
