package com.dorlaren.customer.ui

import com.dorlaren.customer.data.EmailAction
import com.dorlaren.customer.ui.checkout.CheckoutStep

/**
 * Route strings of the app's navigator and the builders that fill their arguments. The patterns
 * here must match the destinations that AppNavHost declares.
 */
object Routes {
    const val CHECKOUT_EMAIL = "checkout/{cartId}/email"
    const val CHECKOUT_VERIFY = "checkout/{cartId}/verify"
    const val CHECKOUT_DELIVERY = "checkout/{cartId}/delivery"
    const val CHECKOUT_ADDRESS = "checkout/{cartId}/address"
    const val CHECKOUT_REVIEW = "checkout/{cartId}/review"

    fun product(id: String) = "product/$id"

    fun store(id: String) = "store/$id"

    fun category(id: String) = "category/$id"

    fun cart(cartId: String) = "cart/$cartId"

    /** The checkout step's route for the cart; the step's path is the last segment. */
    fun checkout(cartId: String, step: CheckoutStep) = "checkout/$cartId/${step.path}"

    fun track(token: String) = "track/$token"

    fun order(id: String) = "order/$id"

    fun orderReview(id: String) = "order/$id/review"

    fun orderComplaint(id: String) = "order/$id/complaint"

    fun orderObjection(id: String) = "order/$id/objection"

    /** The email route reads the action back by its entry name. */
    fun accountEmail(action: EmailAction) = "account/email/${action.name}"

    fun addressEdit(id: String) = "addresses/$id"
}
