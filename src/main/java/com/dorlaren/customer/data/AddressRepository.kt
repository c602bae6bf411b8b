/*
 * Wraps each customer API call for addresses and towns in a Result, catching other exceptions but
 * rethrowing CancellationException so coroutine cancellation still propagates. Create uses
 * toCreateBody and update uses toPatchBody to build their bodies. The town calls read the region
 * from the regionId supplier at call time, so each call uses whatever value it returns then.
 */
package com.dorlaren.customer.data

import com.dorlaren.core.map.Coordinates
import com.dorlaren.core.network.requireSuccess

import java.util.concurrent.CancellationException

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** The customer's delivery addresses. Failures come back as [Result] failures;
 *  cancellation is always rethrown. */
class AddressRepository(
    private val api: DorlarenCustomerApi,
    private val regionId: () -> String,
) {
    suspend fun list(): Result<List<AddressResponse>> = try {
        Result.success(api.listAddresses().items)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun create(input: AddressInput): Result<AddressResponse> = try {
        Result.success(api.createAddress(input.toCreateBody()))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun update(addressId: String, input: AddressInput): Result<AddressResponse> = try {
        Result.success(api.updateAddress(addressId, input.toPatchBody()))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Sends a patch holding only is_default, with no other fields. map then throws away the
     * returned address.
     */
    suspend fun setDefault(addressId: String): Result<Unit> =
        (try {
            Result.success(api.updateAddress(addressId, buildJsonObject { put("is_default", true) }))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }).map { }

    suspend fun delete(addressId: String): Result<Unit> = try {
        // An exception from requireSuccess becomes a failure, and success is returned only after
        // it completes normally.
        api.deleteAddress(addressId).requireSuccess()
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun towns(): Result<List<TownResponse>> = try {
        // Inactive towns are filtered out, so a success can hold an empty list when the region has
        // no active towns.
        Result.success(api.readAllTowns(regionId()).filter { it.is_active })
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /** Town for a set of coordinates; null when it can't be resolved or the
     *  request fails. */
    suspend fun townAt(coordinates: Coordinates): String? = try {
        api.resolveTown(ResolveTownRequest(regionId(), coordinates)).town_id
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        null
    }
}
