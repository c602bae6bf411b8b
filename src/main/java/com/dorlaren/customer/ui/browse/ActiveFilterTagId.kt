/*
 * Identifies three kinds of active filter tag: sort, category and price.
 */
package com.dorlaren.customer.ui.browse

enum class ActiveFilterTagId { Sort, Category, Price }
