/*
 * Towns listed under one governorate, or under none when the governorate is null.
 */
package com.dorlaren.core.geo

data class TownGroup(
    val governorate: GovernorateSummary?,
    val towns: List<TownEntry>,
) {
    val governorateId: String? get() = governorate?.id
    val governorateName: String? get() = governorate?.name?.value
    /**
     * True for a null governorate or an empty name.
     */
    val headingless: Boolean get() = governorateName.isNullOrEmpty()
}
