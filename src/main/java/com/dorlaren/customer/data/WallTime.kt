package com.dorlaren.customer.data

/** One instant as the viewer's zone shows it: its day ([date]) and its time of day ([time]). Built by [wallTime]. */
data class WallTime(
    val date: String,
    val time: String,
)
