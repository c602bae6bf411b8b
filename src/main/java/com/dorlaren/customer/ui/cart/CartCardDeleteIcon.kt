/*
 * Builds a lambda that draws the outlined delete icon, labelled for accessibility.
 */
package com.dorlaren.customer.ui.cart

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * The returned lambda captures deleteLabel, and nothing renders until it is invoked.
 */
internal fun CartCardDeleteIcon(
    deleteLabel: String,
): @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.DeleteOutline, contentDescription = deleteLabel)
}
