/*
 * Lists the checkout steps, each with a path string and an optional number. Address has a null
 * number, so the numbered steps stay 1 to 4.
 */
package com.dorlaren.customer.ui.checkout

enum class CheckoutStep(val number: Int?, val path: String) {
    Email(number = 1, path = "email"),
    Verify(number = 2, path = "verify"),
    Delivery(number = 3, path = "delivery"),
    Address(number = null, path = "address"),
    Review(number = 4, path = "review"),
}
