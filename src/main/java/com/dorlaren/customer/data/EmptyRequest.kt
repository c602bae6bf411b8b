package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

/**
 * Empty request body: serializes to `{}`.
 */
@Serializable
public class EmptyRequest
