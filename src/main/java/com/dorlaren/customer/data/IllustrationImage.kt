/*
 * Pairs two image URL strings, a full one and a small one, with no serialization annotation.
 */
package com.dorlaren.customer.data

data class IllustrationImage(val url: String, val smallUrl: String)
