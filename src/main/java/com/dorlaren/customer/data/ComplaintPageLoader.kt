package com.dorlaren.customer.data

import java.net.HttpURLConnection
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import retrofit2.HttpException

/**
 * Fetches every complaint detail a list page needs in parallel, skipping
 * complaints that answer "not found". Any other failure propagates; the merged
 * results stay free of missing entries.
 */
internal suspend fun OrdersRepository.loadComplaints(summaries: ComplaintsListResponse): List<ComplaintResponse> =
    coroutineScope {
        // Results keep the order of summaries.items. Under coroutineScope, one failed fetch
        // cancels the others and fails the whole load.
        summaries.items.map { summary ->
            async {
                try {
                    api.getComplaint(summary.id)
                } catch (error: HttpException) {
                    // Only a 404 becomes null and is dropped. Any other HTTP error is rethrown.
                    if (error.code() == HttpURLConnection.HTTP_NOT_FOUND) null else throw error
                }
            }
        }.awaitAll().filterNotNull()
    }
