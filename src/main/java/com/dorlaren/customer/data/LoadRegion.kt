/*
 * Fetches the repository's region from the API without catching anything, so every failure reaches
 * the caller.
 */
package com.dorlaren.customer.data

internal suspend fun CustomerRepository.loadRegion(): CustomerRegionResponse {
    return api.getRegion(regionId = regionId)
}
