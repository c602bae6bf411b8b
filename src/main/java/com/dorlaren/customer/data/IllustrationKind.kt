/*
 * Illustration kinds, each serialized as the lowercase string given by its SerialName.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class IllustrationKind {
    @SerialName("category") CATEGORY,
    @SerialName("state") STATE,
}
