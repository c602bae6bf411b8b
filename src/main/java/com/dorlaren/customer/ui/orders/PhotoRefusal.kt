package com.dorlaren.customer.ui.orders

/** Why a picked photo was refused: wrong file type or too large. */
enum class PhotoRefusal { WrongType, TooLarge }
