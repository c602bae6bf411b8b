package com.dorlaren.customer.ui

import com.dorlaren.customer.data.CustomerRegionResponse
import com.dorlaren.customer.data.RegionLanguages

/** Where the region load stands: the region gates the rest of the app. */
sealed interface RegionState {
    data object Loading : RegionState

    data class Loaded(val region: CustomerRegionResponse, val languages: RegionLanguages) : RegionState

    /** weakConnection: the failure came from the connection; requestId: the server's, if any. */
    data class Failed(val weakConnection: Boolean, val requestId: String?) : RegionState
}
