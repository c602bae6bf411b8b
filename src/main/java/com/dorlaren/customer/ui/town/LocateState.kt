package com.dorlaren.customer.ui.town

/** Status ng locate-me. */
internal enum class LocateState { Idle, Locating, Denied, Error }
