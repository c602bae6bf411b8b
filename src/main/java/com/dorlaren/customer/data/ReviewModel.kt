/*
 * Holds one review; text, reply and createdAt may be null, while tags and author may not.
 */
package com.dorlaren.customer.data

data class ReviewModel(
    val id: String,
    val stars: Int,
    val text: String?,
    val tags: List<String>,
    val author: String,
    val reply: String?,
    val createdAt: String?,
)
