package com.dorlaren.customer.data

/** A picked photo read into memory. */
class PickedPhoto(
    val name: String,
    val mimeType: String,
    val bytes: ByteArray,
) {
    /**
     * Prints only the byte count, keeping the name and raw bytes out of logs.
     */
    override fun toString(): String = "PickedPhoto(size=${bytes.size})"
}
