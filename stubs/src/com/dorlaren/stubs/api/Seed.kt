// Stand-in for the customer API server (not the real service): the seed data model, read from
// /customer-api-seed.json on the class path. The catalog objects below also hold the live state
// (open/paused flags, availability, prices) that the server's merchant hooks change.
package com.dorlaren.stubs.api

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive

/** A text in several languages; the seed writes one string (every language) or {language: text}. */
@Serializable(with = LSerializer::class)
internal class L(val byLanguage: Map<String, String>) {
    /** The text in [language], else the one written for every language, else [source], else any. */
    fun pick(language: String, source: String): Pair<String, String> =
        byLanguage[language]?.let { it to language }
            ?: byLanguage[""]?.let { it to language }
            ?: byLanguage[source]?.let { it to source }
            ?: (byLanguage.entries.firstOrNull()?.let { it.value to it.key } ?: ("" to source))

    /** True when any language's text holds [query], case-insensitively. */
    fun matches(query: String): Boolean = byLanguage.values.any { it.contains(query, ignoreCase = true) }

    companion object {
        fun of(text: String) = L(mapOf("" to text))
    }
}

internal object LSerializer : KSerializer<L> {
    override val descriptor: SerialDescriptor = JsonObject.serializer().descriptor

    override fun deserialize(decoder: Decoder): L =
        when (val element = (decoder as JsonDecoder).decodeJsonElement()) {
            is JsonPrimitive -> L.of(element.content)
            is JsonObject -> L(element.mapValues { it.value.jsonPrimitive.content })
            else -> error("text must be a string or an object")
        }

    override fun serialize(encoder: Encoder, value: L) =
        encoder.encodeSerializableValue(JsonObject.serializer(), JsonObject(value.byLanguage.mapValues { JsonPrimitive(it.value) }))
}

@Serializable
internal class Seed(
    val region: SeedRegion,
    val app: SeedApp,
    val rules: SeedRules,
    val governorates: List<SeedGovernorate>,
    val towns: List<SeedTown>,
    val sectors: List<SeedSector>,
    val stores: List<SeedStore>,
    val products: List<SeedProduct>,
    val review_tags: List<SeedTag>,
    val max_tags_per_review: Int,
    val reviews: List<SeedReview> = emptyList(),
    val coupons: List<SeedCoupon> = emptyList(),
    val state_illustrations: List<String> = emptyList(),
    val messages: Map<String, L> = emptyMap(),
) {
    companion object {
        const val RESOURCE = "/customer-api-seed.json"

        fun load(): Seed {
            val text = Seed::class.java.getResourceAsStream(RESOURCE)?.use { it.readBytes().decodeToString() }
                ?: error("$RESOURCE is not on the class path (stubs/resources)")
            return ApiJson.decodeFromString(serializer(), text)
        }
    }
}

@Serializable
internal class SeedRegion(
    val id: String,
    val name: L,
    val languages: List<String>,
    val source_language: String,
    val currency: String,
    val timezone: String,
    val color: String = "#1F6F5C",
    var delivery_paused: Boolean = false,
)

@Serializable
internal class SeedApp(
    var version_name: String,
    var version_code: Int,
    var min_supported_version_code: Int,
    val download_path: String,
    var available: Boolean = true,
)

@Serializable
internal class SeedRules(
    val otp_resend_after_seconds: Int,
    val otp_expires_in_seconds: Int,
    val otp_max_attempts: Int,
    val session_idle_days: Long,
    val session_absolute_days: Long,
    val merchant_response_minutes: Long,
    val objection_window_hours: Long,
    val review_window_days: Long,
    val complaint_reopen_days: Long,
    val tracking_link_days_after_end: Long,
    val complaint_photo_limit: Int,
    val complaint_photo_types: List<String>,
    val pickup_radius_km: Double,
    val resolve_radius_km: Double,
    val registration_help_repeat_minutes: Long,
    val track_reads_per_minute: Int,
    val page_size: Int,
)

@Serializable
internal class SeedGovernorate(val key: String, val id: String, val name: L, val sort_order: Int = 0)

@Serializable
internal class SeedTown(
    val key: String,
    val id: String,
    val governorate: String,
    val name: L,
    val lat: Double,
    val lon: Double,
    val active: Boolean = true,
)

@Serializable
internal class SeedSector(val key: String, val id: String, val name: L, val categories: List<SeedCategory>)

@Serializable
internal class SeedCategory(val key: String, val id: String, val name: L, val illustration: String)

@Serializable
internal class SeedHours(val days: List<Int>, val opens: String, val closes: String)

@Serializable
internal class SeedDeliveryTown(
    val town: String,
    val fee_minor: Long,
    val minimum_minor: Long? = null,
    val free_above_minor: Long? = null,
    var active: Boolean = true,
)

@Serializable
internal class SeedSection(val key: String, val id: String, val name: L)

@Serializable
internal class SeedStore(
    val key: String,
    val id: String,
    val name: L,
    val description: L? = null,
    val type: L,
    val town: String,
    val landmark: String? = null,
    val phone: String? = null,
    val lat: Double,
    val lon: Double,
    val color: String = "#888888",
    val pickup: Boolean,
    val delivery: Boolean,
    val minimum_order_minor: Long? = null,
    val hours: List<SeedHours> = emptyList(),
    val delivery_towns: List<SeedDeliveryTown> = emptyList(),
    val sections: List<SeedSection> = emptyList(),
    // Live state, changed by the merchant hooks.
    var open_override: Boolean? = null,
    var paused: Boolean = false,
    var pause_reason: String? = null,
    var pause_until: String? = null,
    var delivery_paused: Boolean = false,
    var accepts_orders: Boolean = true,
    var last_order_number: Int = 1000,
)

@Serializable
internal class SeedSpec(val name: L, val value: L)

@Serializable
internal class SeedWeight(val unit: String? = null, val step_grams: Int, val min_grams: Int)

@Serializable
internal class SeedVariant(
    val id: String,
    val values: List<L> = emptyList(),
    val default: Boolean = false,
    var amount_minor: Long? = null,
    var compare_at_minor: Long? = null,
    var discounted_minor: Long? = null,
    var available: Boolean = true,
) {
    /** The price charged for one unit (one piece, or one kilogram by weight). */
    val unitMinor: Long? get() = discounted_minor ?: amount_minor
}

@Serializable
internal class SeedOption(val id: String, val label: L, val extra_minor: Long = 0, var available: Boolean = true)

@Serializable
internal class SeedOptionGroup(
    val key: String,
    val label: L,
    val required: Boolean = false,
    val min: Int = 0,
    val max: Int? = null,
    val options: List<SeedOption>,
)

@Serializable
internal class SeedProduct(
    val key: String,
    val id: String,
    val store: String,
    val category: String,
    val section: String? = null,
    val name: L,
    val description: L? = null,
    val color: String = "#999999",
    val selling_mode: String = "per_item",
    val weight: SeedWeight? = null,
    val price_on_request: Boolean = false,
    val images: Boolean = true,
    val specs: List<SeedSpec> = emptyList(),
    val variants: List<SeedVariant>,
    val option_groups: List<SeedOptionGroup> = emptyList(),
    var available: Boolean = true,
) {
    val byWeight: Boolean get() = selling_mode == "by_weight"

    fun defaultVariant(): SeedVariant? = variants.firstOrNull { it.default } ?: variants.firstOrNull()

    fun option(id: String): Pair<SeedOptionGroup, SeedOption>? =
        option_groups.firstNotNullOfOrNull { group -> group.options.firstOrNull { it.id == id }?.let { group to it } }
}

@Serializable
internal class SeedTag(val key: String, val id: String, val label: L)

@Serializable
internal class SeedReview(
    val store: String,
    val stars: Int,
    val text: String? = null,
    val author: String,
    val days_ago: Long = 0,
    val tags: List<String> = emptyList(),
    val reply: String? = null,
)

@Serializable
internal class SeedCoupon(
    val code: String,
    val percent_off: Int? = null,
    val amount_off_minor: Long? = null,
    val max_discount_minor: Long? = null,
    val min_subtotal_minor: Long = 0,
    val store: String? = null,
)
