package com.dorlaren.customer.data

/** One saved delivery address, flattened for the "choose delivery" prompt. */
data class DeliveryAddressOption(
    val id: String,
    val label: String?,
    val landmark: String,
    val townId: String,
    val townName: String?,
    /** Whether this address's town is served. */
    val isServed: Boolean,
    /** Delivery fee for this town, in minor units. */
    val deliveryFeeMinor: Long?,
)

/**
 * The saved [addresses] as delivery options, in the server's order: an address is served when
 * its town is an active service town of the store, with that town's fee; the town name comes
 * from [towns] (null when unknown).
 */
fun buildAddressOptions(
    addresses: List<AddressResponse>,
    serviceTowns: List<ServiceTownResponse>,
    towns: List<TownResponse>,
): List<DeliveryAddressOption> {
    val served = serviceTowns.filter { it.is_active }.associateBy { it.town_id }
    val townNames = towns.associate { it.id to it.name.value }
    return addresses.map { address ->
        DeliveryAddressOption(
            id = address.id,
            label = address.label,
            landmark = address.landmark,
            townId = address.town_id,
            townName = townNames[address.town_id],
            isServed = address.town_id in served,
            deliveryFeeMinor = served[address.town_id]?.delivery_fee_minor,
        )
    }
}
