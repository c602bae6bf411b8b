package com.dorlaren.customer.ui.town

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.customer.R
import com.dorlaren.customer.ui.components.AlertNotice

/**
 * "Browsing X" banner — shown while the shopper is browsing another town. Offers two actions: back to the saved
 * home town ([onBackToMyTown]), or make this town home ([onMakeMine]).
 */
@Composable
fun BrowsingBanner(
    town: BrowsingTown,
    onBackToMyTown: () -> Unit,
    onMakeMine: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The bare true follows named arguments, which Kotlin allows only while every argument stays
    // in its declared position, so reordering these arguments will not compile.
    AlertNotice(
        message = stringResource(R.string.customer_browse_other_town_banner),
        modifier = modifier.padding(horizontal = DorlarenSpacing.lg, vertical = DorlarenSpacing.sm),
        actionLabel = stringResource(R.string.customer_browse_back_to_my_town_action),
        onAction = onBackToMyTown,
        true,
        extraActionLabel = stringResource(R.string.customer_browse_switch_town_action, town.name.bidiIsolate()),
        onExtraAction = onMakeMine,
    )
}
