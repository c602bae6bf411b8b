package com.dorlaren.customer.data

/** Relation of a store to a town; unknown wire values fall back to IN_TOWN. */
enum class TownRelation(private val wire: String) {
    IN_TOWN("in_town"),
    DELIVERS("delivers"),
    PICKUP_ONLY("pickup_only");

    companion object {
        /**
         * Matching is exact and case-sensitive, so differently cased wire values become IN_TOWN.
         */
        fun from(wire: String): TownRelation = entries.firstOrNull { it.wire == wire } ?: IN_TOWN
    }
}
