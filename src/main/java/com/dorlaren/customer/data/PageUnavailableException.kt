package com.dorlaren.customer.data

/** Failure marker for a page load. */
class PageUnavailableException : Exception()
