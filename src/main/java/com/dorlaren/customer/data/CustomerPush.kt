package com.dorlaren.customer.data

/**
 * A parsed push payload with the target a tap should route to.
 */
class CustomerPush(
    val kind: String,
    val title: String,
    val body: String,
    val target: IncomingTarget,
) {
    /**
     * Two pushes about the same order or store share a tag.
     */
    val tag: String
        get() = when (target) {
            is IncomingTarget.Order -> target.orderId
            is IncomingTarget.Store -> target.storeId
        }

    /**
     * Prints only the kind. Title, body and target never appear in the string.
     */
    override fun toString(): String = "CustomerPush(kind=$kind)"

    companion object {
        /** Null when the payload lacks a kind, a non-blank title or body, or a routable target. */
        fun parse(data: Map<String, String>): CustomerPush? {
            val kind = data["kind"] ?: return null
            val title = data["title"]?.takeIf { it.isNotBlank() } ?: return null
            val body = data["body"]?.takeIf { it.isNotBlank() } ?: return null
            // A kind with no route, or a missing or blank id, drops the whole push.
            val target: IncomingTarget? = when {
                kind in ORDER_PUSH_KINDS -> data["order_id"]?.takeIf { it.isNotBlank() }?.let(IncomingTarget::Order)
                kind == PUSH_KIND_STORE_OPENED -> data["store_id"]?.takeIf { it.isNotBlank() }?.let(IncomingTarget::Store)
                else -> null
            }
            return target?.let { CustomerPush(kind, title, body, it) }
        }
    }
}
