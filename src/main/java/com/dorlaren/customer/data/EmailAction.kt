package com.dorlaren.customer.data

/** The kind of email-linking request. */
enum class EmailAction { Link, Change }
