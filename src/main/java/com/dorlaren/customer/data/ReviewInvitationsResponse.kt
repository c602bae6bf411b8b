/*
 * Holds decoded review invitations; an absent items field decodes to an empty list.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class ReviewInvitationsResponse(
    val items: List<ReviewInvitation> = emptyList()
)
