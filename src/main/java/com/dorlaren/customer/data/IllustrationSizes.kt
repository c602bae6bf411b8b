package com.dorlaren.customer.data

/**
 * One illustration's set of size-keyed URLs.
 */
interface IllustrationSizes {
    /**
     * Implementing serializable classes use these names as JSON keys, so keep them stable.
     */
    val url_128: String
    val url_256: String
}
