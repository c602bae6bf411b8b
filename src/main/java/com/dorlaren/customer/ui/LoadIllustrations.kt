package com.dorlaren.customer.ui

import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.IllustrationsResponse

/** Loads the illustration set from the repository. */
suspend fun loadIllustrations(repository: CustomerRepository): IllustrationsResponse =
    repository.illustrations()
