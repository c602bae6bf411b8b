package com.dorlaren.customer.data

/**
 * The display model for the product detail screen. Every field is already normalized to what
 * the screen binds: prices in integer minor units, on-request flag, images, spec pairs, option
 * groups and store info.
 *
 * [nameAutoTranslated] / [descriptionAutoTranslated] are true when that content is a machine
 * translation rather than vendor text.
 */
data class ProductPageModel(
    val id: String,
    val name: String,
    /** True when [name] is auto-translated content. */
    val nameAutoTranslated: Boolean,
    val description: String?,
    /** True when [description] is auto-translated content. */
    val descriptionAutoTranslated: Boolean,
    /** [0] = primary/hero. */
    val images: List<CardImage>,
    /** True when [images] are a stand-in rather than the product's own photos. */
    val imagesAreStandIn: Boolean,
    val priceMinor: Long?,
    val originalPriceMinor: Long?,
    val discountPercent: Int?,
    val currency: String,
    val isAvailable: Boolean,
    val isByWeight: Boolean,
    val weight: ProductWeight?,
    val defaultVariantId: String?,
    val variants: List<ProductVariantModel>,
    val optionGroups: List<ProductOptionGroupModel>,
    val specs: List<ProductSpecModel>,
    val store: ProductStoreModel,
    /** Other products from the same shop, in order. */
    val related: List<ProductCardModel>,
    /** Similar products in the same town. Same card shape as [related]. */
    val similarInTown: List<ProductCardModel>,
) {
    /** A missing price means the price is given on request. */
    val priceOnRequest: Boolean get() = priceMinor == null

    /** The number to call for this product, chosen by the store based on [priceOnRequest]. */
    val callPhone: String? get() = store.callPhoneFor(priceOnRequest)
}
