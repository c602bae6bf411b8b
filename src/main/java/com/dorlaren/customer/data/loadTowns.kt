/*
 * Fetches the towns for the region given by regionId(), with no error handling of its own.
 */
package com.dorlaren.customer.data

suspend fun CartRepository.loadTowns(): List<TownResponse> = api.readAllTowns(regionId())
