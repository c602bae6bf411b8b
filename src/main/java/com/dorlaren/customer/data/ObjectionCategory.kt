/*
 * Each objection category carries a fixed snake_case string in its wire property.
 */
package com.dorlaren.customer.data

enum class ObjectionCategory(val wire: String) {
    DidNotArrive("did_not_arrive"),
    MissingItems("missing_items"),
    WrongItem("wrong_item"),
}
