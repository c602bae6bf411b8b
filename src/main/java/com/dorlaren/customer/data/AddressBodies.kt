/*
 * Turns an AddressInput into JSON request bodies for an address: the create body leaves out a
 * blank street or label and a false default flag, while the patch body always sends every field.
 */
@file:JvmName("AddressRepositoryKt")

package com.dorlaren.customer.data

import com.dorlaren.core.map.Coordinates

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

private fun Coordinates.toJson() = buildJsonObject {
    put("latitude", latitude)
    put("longitude", longitude)
}

fun AddressInput.toCreateBody(): JsonObject = buildJsonObject {
    put("town_id", townId)
    coordinates?.let { put("coordinates", it.toJson()) }
    put("landmark", landmark.trim())
    put("phone", phone.trim())
    // A blank or whitespace-only street or label adds no key; for example, a street of "  " trims
    // to empty, and the key is omitted.
    street.trim().takeIf(String::isNotEmpty)?.let { put("street", it) }
    label.trim().takeIf(String::isNotEmpty)?.let { put("label", it) }
    // is_default is sent only when true, so a false flag is left out rather than sent as false.
    if (isDefault) put("is_default", true)
}

/** PATCH sends explicit nulls for a blank street or label so they get cleared. */
fun AddressInput.toPatchBody(): JsonObject = buildJsonObject {
    put("town_id", townId)
    coordinates?.let { put("coordinates", it.toJson()) }
    put("landmark", landmark.trim())
    put("phone", phone.trim())
    put("street", street.trim().takeIf(String::isNotEmpty)?.let { JsonPrimitive(it) } ?: JsonNull)
    put("label", label.trim().takeIf(String::isNotEmpty)?.let { JsonPrimitive(it) } ?: JsonNull)
    put("is_default", isDefault)
}
