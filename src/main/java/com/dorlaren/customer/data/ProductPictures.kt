package com.dorlaren.customer.data

/**
 * The picture set a product card renders.
 *
 * [images] is ordered for a carousel: [0] is the hero.
 *
 * [isStandIn] is true when [images] is a stand-in rather than the product's own photo.
 */
data class ProductPictures(
    val images: List<CardImage>,
    val isStandIn: Boolean,
)
