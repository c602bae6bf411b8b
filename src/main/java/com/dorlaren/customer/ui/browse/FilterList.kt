package com.dorlaren.customer.ui.browse

/** The list a row's Sort · Filter bar acts on. */
enum class FilterList { Products, Stores }
