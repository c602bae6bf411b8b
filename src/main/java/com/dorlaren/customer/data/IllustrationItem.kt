/*
 * Serializable illustration entry: a key and kind plus the 128 and 256 URLs that IllustrationSizes
 * requires.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class IllustrationItem(
    val key: String,
    val kind: IllustrationKind,
    override val url_128: String,
    override val url_256: String,
) : IllustrationSizes
