package com.dorlaren.customer.ui.town

/** Status of locate-me. */
internal enum class LocateState { Idle, Locating, Denied, Error }
