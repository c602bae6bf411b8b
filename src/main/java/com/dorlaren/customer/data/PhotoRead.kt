package com.dorlaren.customer.data

/**
 * The outcome of reading one picked photo. The failure reason is a type, not an
 * opaque code.
 */
sealed interface PhotoRead {
    /**
     * Plain class with its own toString rather than a data class.
     */
    class Ready(
        val photo: PickedPhoto,
    ) : PhotoRead {
        /**
         * Delegates to PickedPhoto's toString, which prints only the byte count, so photo bytes
         * stay out of logs.
         */
        override fun toString(): String = "Ready(photo=$photo)"
    }

    /** A read failed — nothing came back to send. */
    data object Unreadable : PhotoRead

    /** Larger than the size cap. */
    data object TooLarge : PhotoRead

    /** Not one of the accepted types. */
    data object WrongType : PhotoRead
}
