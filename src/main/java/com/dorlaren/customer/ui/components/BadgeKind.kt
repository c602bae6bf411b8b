package com.dorlaren.customer.ui.components

/** Semantic badge kinds. */
enum class BadgeKind { Open, Closed, Unavailable, Discount, Available, AutoTranslated }
