package com.dorlaren.core.network

/**
 * The largest value to send as a list request's `limit`. A whole list is read page by page through
 * its `next_cursor` instead (readAllPages).
 */
const val MAX_PAGE_LIMIT = 50

/**
 * How many towns to ask for in one request of the town directory. A whole directory reads through
 * its cursor (readAllPages), so no reading misses a town.
 */
const val MAX_TOWNS_PAGE_LIMIT = 1000
