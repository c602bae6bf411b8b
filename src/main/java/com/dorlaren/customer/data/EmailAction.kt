package com.dorlaren.customer.data

/** Тип запроса привязки email. */
enum class EmailAction { Link, Change }
