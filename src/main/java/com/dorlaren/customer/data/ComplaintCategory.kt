/*
 * Maps complaint categories to and from their string wire codes.
 */
package com.dorlaren.customer.data

enum class ComplaintCategory(val wire: String) {
    DidNotArrive("did_not_arrive"),
    MissingItems("missing_items"),
    QualityIssue("quality_issue"),
    UnexpectedFee("unexpected_fee"),
    Behavior("behavior"),
    Other("other");

    /**
     * A null or unmatched code, such as "late", yields Other; the first matching entry wins.
     */
    companion object {
        /** Unknown or missing codes fall back to [Other]. */
        fun fromWire(code: String?): ComplaintCategory =
            entries.firstOrNull { it.wire == code } ?: Other
    }
}
