/*
 * Builds the delete label from the quantity stepper strings, in the theme's danger text color.
 */
package com.dorlaren.customer.ui.cart

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorlaren.core.theme.DorlarenColors
import com.dorlaren.customer.R

/**
 * The RowScope receiver means the lambda can only be called where a RowScope is available, such as
 * a Row or a button's content slot.
 */
@Composable
private fun cartLineDeleteText(colors: DorlarenColors): @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.customer_quantity_stepper_delete), color = colors.dangerText)
}
