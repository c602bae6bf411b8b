package com.dorlaren.customer.ui.browse

/** Which of the two price-slider thumbs. */
enum class PriceThumb { Min, Max }
