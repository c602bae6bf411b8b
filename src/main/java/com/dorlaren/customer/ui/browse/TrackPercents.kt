package com.dorlaren.customer.ui.browse

/** The low and high ends of a track line ([lo], [hi] as percents). */
data class TrackPercents(val lo: Float, val hi: Float)
