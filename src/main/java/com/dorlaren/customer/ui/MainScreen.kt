package com.dorlaren.customer.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.Language
import androidx.compose.material.icons.twotone.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.dorlaren.core.R as DorlarenR
import com.dorlaren.core.theme.DorlarenRadius
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.theme.goldFillBrush
import com.dorlaren.core.theme.dorlarenColors
import com.dorlaren.core.theme.dorlarenDarkTheme
import com.dorlaren.core.ui.RemoteThumbnail
import com.dorlaren.core.ui.formatCount
import com.dorlaren.customer.R
import com.dorlaren.customer.data.ImageSummary
import com.dorlaren.customer.ui.effects.dorlarenPress

/**
 * Customer shell. Top bar is the region brand lockup + the supplied [headerSlot].
 * The bottom nav is a segmented pill (`CustomerBottomNavigation`) whose cart segment carries
 * a sale count badge.
 *
 * [summary] supplies the active region's card-rendition so the lockup shows the region logo.
 */
@Composable
fun MainScreen(
    selectedTab: CustomerTab,
    onTabSelected: (CustomerTab) -> Unit,
    onOpenAccount: () -> Unit,
    onOpenLanguage: (() -> Unit)?,
    headerSlot: @Composable (() -> Unit)? = null,
    summary: ImageSummary? = null,
    cartCount: Int = 0,
    content: @Composable (CustomerTab) -> Unit
) {
    Scaffold(
        topBar = {
            CustomerTopBar(
                summary = summary,
                headerSlot = headerSlot,
                onOpenAccount = onOpenAccount,
                onOpenLanguage = onOpenLanguage
            )
        },
        bottomBar = {
            CustomerBottomNavigation(
                selectedTab = selectedTab,
                onTabSelected = onTabSelected,
                cartCount = cartCount
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            contentAlignment = Alignment.TopStart
        ) {
            // Content gets the selected tab and is responsible for switching on it. The Box
            // padding keeps it clear of both bars.
            content(selectedTab)
        }
    }
}

@Composable
fun CustomerTopBar(
    onOpenAccount: () -> Unit,
    onOpenLanguage: (() -> Unit)?,
    summary: ImageSummary? = null,
    headerSlot: @Composable (() -> Unit)? = null
) {
    TopAppBar(
        title = {
            RegionBrandLogo(summary = summary)
        },
        actions = {
            headerSlot?.invoke()
            if (onOpenLanguage != null) {
                // The language action appears only when a callback is supplied, and headerSlot
                // content always comes before it.
                IconButton(
                    onClick = onOpenLanguage,
                    modifier = Modifier
                        .size(DorlarenSize.touch)
                        .dorlarenPress()
                ) {
                    Icon(imageVector = Icons.TwoTone.Language, contentDescription = stringResource(R.string.customer_top_bar_language))
                }
            }
            IconButton(
                onClick = onOpenAccount,
                modifier = Modifier
                    .size(DorlarenSize.touch)
                    .dorlarenPress()
            ) {
                Icon(imageVector = Icons.TwoTone.Person, contentDescription = stringResource(R.string.customer_top_bar_account))
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.surface
        )
    )
}

/**
 * The top-bar identity mark: the brand lockup, theme-aware by the resolved theme (dark or
 * light variant), with the active region's own `card` rendition painted over it when the
 * summary carries one.
 *
 * Heading semantics: the lockup carries the a11y `heading()` marker; the `app_name`
 * description serves screen readers in both the fallback and rendered-wordmark branches.
 */
@Composable
private fun RegionBrandLogo(summary: ImageSummary?) {
    // Only the first rendition with purpose "card" is used. A null summary, null renditions or no
    // match all leave the plain lockup.
    val wordmark = summary?.renditions?.find { it.purpose == "card" }
    val appName = stringResource(R.string.customer_app_name)
    // The variant follows the resolved app theme, not the system dark-mode setting.
    val lockup = if (MaterialTheme.dorlarenDarkTheme) {
        DorlarenR.drawable.brand_lockup_dark
    } else {
        DorlarenR.drawable.brand_lockup_light
    }
    // The fixed ratio at 32dp height gives a lockup about 106.9dp wide (32 × 3.340909), whether or
    // not a remote wordmark is shown.
    Box(
        modifier = Modifier
            .height(32.dp)
            .aspectRatio(3.340909f)
            .semantics { heading() },
        contentAlignment = Alignment.TopStart
    ) {
        // The bundled lockup is always drawn first, so it shows while the remote image loads or if
        // it never appears. It also holds the app-name description in both branches.
        Image(
            painter = painterResource(lockup),
            contentDescription = appName,
            modifier = Modifier.fillMaxSize()
        )
        if (wordmark != null) {
            // This is painted over the lockup in the same box, and both fill it, so a loaded
            // wordmark covers the lockup.
            RemoteThumbnail(
                url = wordmark.url,
                fallbackUrl = wordmark.fallback_url,
                contentScale = ContentScale.Fit,
                modifier = Modifier.fillMaxSize()
            )
        }
    }
}

/**
 * Segmented-pill bottom navigation: the selected segment is a gold-filled pill carrying the
 * `onGold` foreground; the other segments use `textSecondary` on the `surface` bar. The cart
 * segment wears a `sale` count badge (hidden at zero).
 */
@Composable
fun CustomerBottomNavigation(
    selectedTab: CustomerTab,
    onTabSelected: (CustomerTab) -> Unit,
    modifier: Modifier = Modifier,
    cartCount: Int = 0,
    // Per-segment interaction sources, by tab index; a missing entry falls back to a
    // locally remembered source.
    interactionSources: List<MutableInteractionSource> = emptyList()
) {
    val colors = MaterialTheme.dorlarenColors
    val selectedFill = goldFillBrush()
    val selectedShape = RoundedCornerShape(DorlarenRadius.extraLarge)

    Surface(
        modifier = modifier.fillMaxWidth(),
        color = colors.surface
    ) {
        // navigationBarsPadding comes before height, so the bar grows by the system inset while
        // the row content keeps the full DorlarenSize.bottomNav height above it.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .height(DorlarenSize.bottomNav)
                .padding(horizontal = DorlarenSpacing.xs, vertical = DorlarenSpacing.xs),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The index into interactionSources follows CustomerTab.entries order, so a caller's
            // list must be built in that same order.
            CustomerTab.entries.forEachIndexed { index, tab ->
                val selected = tab == selectedTab
                // `Modifier.selectable` (NOT `clickable`) for `Role.Tab`, so TalkBack/Switch
                // Access announce the bar as tabs, not buttons.
                val interaction = interactionSources.getOrNull(index) ?: remember { MutableInteractionSource() }
                // One interaction source feeds both dorlarenPress and selectable, so the press
                // effect tracks the same presses that select the tab.
                val segmentModifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .dorlarenPress(radius = DorlarenRadius.extraLarge, interactionSource = interaction)
                    .then(
                        if (selected) {
                            // Selected segment wears the gold fill.
                            Modifier.background(selectedFill, selectedShape)
                        } else {
                            Modifier
                        }
                    )
                    .selectable(
                        selected = selected,
                        interactionSource = interaction,
                        indication = null,
                        role = Role.Tab,
                        onClick = { onTabSelected(tab) }
                    )
                    .semantics(mergeDescendants = true) {}
                Box(
                    modifier = segmentModifier,
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        // The cart segment wears the sale count badge OVER its icon corner.
                        Box {
                            Icon(
                                imageVector = if (selected) tab.selectedIcon else tab.icon,
                                contentDescription = null,
                                tint = if (selected) colors.onGold else colors.textSecondary
                            )
                            // The badge is hidden for zero and also for any negative count.
                            if (tab == CustomerTab.Cart && cartCount > 0) {
                                CartCountBadge(count = cartCount)
                            }
                        }
                        Text(
                            text = stringResource(tab.label),
                            style = MaterialTheme.typography.labelSmall,
                            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                            color = if (selected) colors.onGold else colors.textSecondary,
                            maxLines = 1
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun BoxScope.CartCountBadge(count: Int) {
    val colors = MaterialTheme.dorlarenColors
    // The plural form is chosen from the raw count, while the spoken number uses the same
    // formatCount text that the badge displays.
    val label = pluralStringResource(
        R.plurals.customer_bottom_nav_cart_badge_aria_label,
        count,
        count.formatCount()
    )
    // The badge's description speaks the count; the text inside has its semantics cleared.
    Box(
        modifier = Modifier
            .align(Alignment.TopEnd)
            .offset(x = DorlarenSize.badgeOverhang, y = (-DorlarenSize.badgeOverhang / 2))
            .clip(CircleShape)
            .background(colors.sale)
            .sizeIn(minWidth = DorlarenSize.badgeSmall, minHeight = DorlarenSize.badgeSmall)
            .padding(horizontal = DorlarenSpacing.xs, vertical = 0.dp)
            .semantics(mergeDescendants = false) {
                contentDescription = label
            },
        contentAlignment = Alignment.Center
    ) {
        // Clearing semantics here stops the count being read a second time after the badge's own
        // description.
        Text(
            text = count.formatCount(),
            modifier = Modifier.clearAndSetSemantics { },
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Bold,
            color = colors.onSale,
            maxLines = 1
        )
    }
}
