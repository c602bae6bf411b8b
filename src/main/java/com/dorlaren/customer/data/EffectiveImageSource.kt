/*
 * Tags where an effective image comes from; JSON holds lowercase "operator" or "default".
 */
package com.dorlaren.customer.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class EffectiveImageSource {
    @SerialName("operator") OPERATOR,
    @SerialName("default") DEFAULT,
}
