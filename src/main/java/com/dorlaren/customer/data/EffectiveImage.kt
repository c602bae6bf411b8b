package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

/**
 * Картинка для рендера клиенту: готовые URL двух размеров (`url_128`/`url_256`,
 * тот же `IllustrationSizes`) и источник — override оператора или глобальный default.
 */
@Serializable
data class EffectiveImage(
    val source: EffectiveImageSource,
    override val url_128: String,
    override val url_256: String,
) : IllustrationSizes
