/*
 * Lays out tab screens: a private wrapper puts tab content in a full-size, vertically scrolling,
 * padded column, and the carts tab fills it with a title and an empty-state block built from
 * string resources.
 */
package com.dorlaren.customer.ui.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.customer.R
import com.dorlaren.customer.ui.components.EmptyState
import com.dorlaren.customer.ui.components.ScreenTitle

/**
 * The caller's modifier comes first in the chain, so fill, scroll and padding are added after it.
 */
@Composable
private fun TabPage(
    modifier: Modifier,
    content: @Composable () -> Unit,
) {
    // Scroll comes before padding, so the padding lies inside the scrolling area and scrolls with
    // the content.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = DorlarenSpacing.lg, vertical = DorlarenSpacing.lg),
        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.lg),
        horizontalAlignment = Alignment.Start,
    ) {
        // Children stack top to bottom, separated by the same large spacing as the padding.
        content()
    }
}

/**
 * Carts tab — empty state rendered via the shared [EmptyState].
 */
@Composable
fun CartTab(modifier: Modifier = Modifier) {
    // The title sits inside the scrolling column, so it scrolls together with the empty state.
    TabPage(modifier) {
        ScreenTitle(stringResource(R.string.customer_carts_title))
        // "empty_cart" is the illustration drawn for this state.
        EmptyState(
            icon = Icons.Outlined.ShoppingCart,
            title = stringResource(R.string.customer_carts_empty),
            description = stringResource(R.string.customer_carts_one_order_per_store),
            illustrationKey = "empty_cart",
        )
    }
}
