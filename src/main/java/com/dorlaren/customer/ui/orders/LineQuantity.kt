package com.dorlaren.customer.ui.orders

/**
 * Where a line quantity renders: before the product name or after the line's
 * details.
 */
enum class LineQuantity { BeforeName, AfterDetails }
