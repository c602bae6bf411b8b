/*
 * Defines the fixed set of main tabs, each pairing a label with an unselected and a selected icon.
 * Entries and ordinals follow declaration order: Home is 0, Search 1, Orders 2 and Cart 3.
 */
package com.dorlaren.customer.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Receipt
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.ui.graphics.vector.ImageVector
import com.dorlaren.customer.R

/** The customer app's main tabs, each with a label and its outlined and selected icons. */
enum class CustomerTab(val label: Int, val icon: ImageVector, val selectedIcon: ImageVector) {
    /**
     * The label is a string resource id, not text, so it must be resolved against the current
     * resources before it is shown.
     */
    Home(R.string.customer_tab_home, Icons.Outlined.Home, Icons.Filled.Home),
    Search(R.string.customer_tab_search, Icons.Outlined.Search, Icons.Filled.Search),
    Orders(R.string.customer_tab_orders, Icons.Outlined.Receipt, Icons.Filled.Receipt),
    Cart(R.string.customer_tab_cart, Icons.Outlined.ShoppingCart, Icons.Filled.ShoppingCart),
}
