package com.dorlaren.customer.ui.browse

/** State of the "load more" request for a paged list. */
enum class MoreState { Idle, Loading, Failed }
