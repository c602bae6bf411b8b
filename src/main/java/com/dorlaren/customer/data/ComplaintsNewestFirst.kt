package com.dorlaren.customer.data

import kotlin.comparisons.compareValues

/** Orders complaints newest first by `created_at`. */
class ComplaintsNewestFirst : Comparator<ComplaintResponse> {
    /**
     * Swapping the arguments reverses the natural order, so later created_at values sort first.
     */
    override fun compare(a: ComplaintResponse, b: ComplaintResponse): Int =
        compareValues(b.created_at, a.created_at)
}
