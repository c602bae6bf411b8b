package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

/**
 * The image to render for the client: ready URLs in two sizes (`url_128`/`url_256`, the same
 * `IllustrationSizes`) and its source, an operator override or the global default.
 */
@Serializable
data class EffectiveImage(
    val source: EffectiveImageSource,
    override val url_128: String,
    override val url_256: String,
) : IllustrationSizes
