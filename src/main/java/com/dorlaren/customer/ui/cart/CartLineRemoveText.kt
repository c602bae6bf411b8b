/*
 * Builds the "remove and continue" label, in the theme's danger text color.
 */
package com.dorlaren.customer.ui.cart

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.dorlaren.core.theme.DorlarenColors
import com.dorlaren.customer.R

/**
 * Bold weight sets it apart from the delete label, which uses the same color at normal weight.
 */
@Composable
private fun cartLineRemoveText(colors: DorlarenColors): @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.customer_cart_remove_and_continue),
        color = colors.dangerText,
        fontWeight = FontWeight.Bold,
    )
}
