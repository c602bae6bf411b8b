package com.dorlaren.customer.data

/**
 * The languages a region offers and the language its source content is written in.
 *
 * A chosen language that the region does not offer falls back to [source].
 */
class RegionLanguages(
    val offered: List<AppLanguage>,
    val source: AppLanguage,
) {
    /** Switching is only possible when more than one language is offered. */
    val canSwitch: Boolean get() = offered.size > 1

    /**
     * Returns source whenever chosen is not offered, even though source itself may be missing from
     * offered.
     */
    fun shownFor(chosen: AppLanguage): AppLanguage =
        if (chosen in offered) {
            chosen
        } else {
            source
        }

    companion object {
        /**
         * Codes that AppLanguage.fromCode cannot parse are dropped from offered, so it may be
         * empty. An unparseable source language becomes Arabic.
         */
        fun of(region: CustomerRegionResponse): RegionLanguages =
            RegionLanguages(
                offered = region.languages.mapNotNull { AppLanguage.fromCode(it) },
                source = AppLanguage.fromCode(region.source_language) ?: AppLanguage.Arabic,
            )
    }
}
