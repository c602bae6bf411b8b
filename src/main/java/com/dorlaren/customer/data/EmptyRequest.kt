package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

/**
 * Пустое тело запроса: сериализуется в `{}`.
 */
@Serializable
public class EmptyRequest
