/*
 * Keys keyStep handles; Left/Right flip in RTL, Home/End jump to limits.
 */
package com.dorlaren.customer.ui.browse

enum class PriceKey { Up, Down, Left, Right, PageUp, PageDown, Home, End }
