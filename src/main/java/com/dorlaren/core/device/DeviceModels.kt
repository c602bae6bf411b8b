package com.dorlaren.core.device

/** Platform value reported for this device. */
const val DEVICE_PLATFORM = "android"
