/*
 * Holds an integer weekday and its periods, each a pair of strings.
 */
package com.dorlaren.customer.data

data class OpeningDayModel(
    val weekday: Int,
    val periods: List<Pair<String, String>>,
)
