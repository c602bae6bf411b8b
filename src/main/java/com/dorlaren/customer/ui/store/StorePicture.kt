package com.dorlaren.customer.ui.store

/** The two vendor pictures: the logo and the cover. */
internal enum class StorePicture { Logo, Cover }
