package com.dorlaren.customer.data

// A resolved card image — the picked rendition plus the image's dominant colour.
data class CardImage(
    val url: String,
    val fallbackUrl: String,
    val dominantColor: String,
    val width: Int = 0,
    val height: Int = 0,
)
