/*
 * Describes a failed action, where the server's message may be null.
 */
package com.dorlaren.customer.ui.browse

data class ActionFailure(
    val serverMessage: String?,
)
