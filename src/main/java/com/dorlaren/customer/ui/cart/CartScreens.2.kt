package com.dorlaren.customer.ui.cart

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.dorlaren.core.theme.DorlarenSpacing
import androidx.compose.ui.res.stringResource
import com.dorlaren.customer.R
import com.dorlaren.customer.ui.components.IllustrationCircle
import com.dorlaren.customer.ui.components.PrimaryAction
import com.dorlaren.customer.ui.components.SecondaryAction

// Empty-cart view: an illustration, the empty message and two actions that lead
// the user to browse categories or go back home.
@Composable
private fun EmptyCarts(
    onBrowseCategories: () -> Unit,
    onHomeClick: () -> Unit,
) {
    // Theme spacing goes only between children, and the order of children here is their
    // top-to-bottom order on screen.
    Column(
        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
    ) {
        IllustrationCircle("empty_cart")
        Text(
            text = stringResource(R.string.customer_carts_empty),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        PrimaryAction(
            stringResource(R.string.customer_cart_browse_categories_action),
            onBrowseCategories,
        )
        // The home button reuses the home tab's label string, so renaming that tab also changes
        // this button's text.
        SecondaryAction(
            stringResource(R.string.customer_tab_home),
            onHomeClick,
        )
    }
}
