package com.dorlaren.customer.ui.checkout

/** Initial values for the review form's name and phone fields; either may be `null`. */
data class ReviewPrefill(val name: String?, val phone: String?)
