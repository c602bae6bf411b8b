package com.dorlaren.customer.data

/// HTTP status codes: 410 (gone) and 429 (rate limited).
private const val HTTP_GONE = 410

/**
 * HttpURLConnection defines no constant for 429, so one is declared here.
 */
private const val HTTP_TOO_MANY_REQUESTS = 429
