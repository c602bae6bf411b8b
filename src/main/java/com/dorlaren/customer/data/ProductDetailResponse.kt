/*
 * Holds the decoded product detail payload, combining the product's store, category, translated
 * name and description, selling mode, variants, option groups, availability and images in one
 * serializable record.
 */
package com.dorlaren.customer.data

import com.dorlaren.core.geo.TranslatedText
import kotlinx.serialization.Serializable

/**
 * Property names are used as JSON keys as written, so they stay snake_case. Fields with defaults
 * may be absent from the input, while id, store, category_id, name and availability must be
 * present for decoding to succeed.
 */
@Serializable
data class ProductDetailResponse(
    val id: String,
    val store: ProductStoreBrief,

    val category_id: String,
    val section_id: String? = null,

    val name: TranslatedText,
    val description: TranslatedText? = null,

    val selling_mode: String = SELLING_MODE_PER_ITEM,
    val weight: ProductWeight? = null,

    val template_values: List<ProductTemplateValue> = emptyList(),
    val extra_specs: List<ProductExtraSpec> = emptyList(),
    val variants: List<ProductVariant> = emptyList(),
    val price_on_request: Boolean = false,
    val option_groups: List<ProductOptionGroup> = emptyList(),
    val availability: ProductAvailability,

    val images: List<ImageSummary> = emptyList(),
    val fallback_image: ImageSummary? = null,
)
