package com.dorlaren.customer.data

/** The largest complaint photo accepted, in bytes. */
internal const val COMPLAINT_PHOTO_MAX_BYTES: Long = 10 * 1024 * 1024

/** Read buffer size in bytes. */
private const val READ_BUFFER_BYTES: Int = 16 * 1024

/** The type with every parameter cut off ("image/jpeg;charset=binary" -> "image/jpeg"); empty for null. */
internal fun bareType(type: String?): String = type?.substringBefore(';')?.trim().orEmpty()

/**
 * The refusal for a picked file: [PhotoRead.WrongType] if its type is empty or not among [acceptedTypes]
 * (case-insensitively), [PhotoRead.TooLarge] if its known size exceeds [maxBytes], or null if it is acceptable.
 */
internal fun photoRefusal(type: String, size: Long?, acceptedTypes: List<String>, maxBytes: Long): PhotoRead? {
	// Whole-string match, so pass a bare type; empty is refused even if accepted.
	if (type.isEmpty() || acceptedTypes.none { it.equals(type, ignoreCase = true) }) return PhotoRead.WrongType
	// An unknown (null) size passes; a wrong type outranks too large.
	return if (size != null && size > maxBytes) PhotoRead.TooLarge else null
}
