/*
 * Plain, non-serializable tile model whose storeCount is non-null, unlike CategoryItem's nullable
 * store_count.
 */
package com.dorlaren.customer.data

data class CategoryTileModel(
    val id: String,
    val name: String,
    val image: CardImage?,
    val illustration: IllustrationImage?,
    val storeCount: Int,
)
