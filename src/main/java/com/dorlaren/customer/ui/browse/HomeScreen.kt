/*
 * Renders the Home tab from a per-scope view model, picking a layout for each state it exposes:
 * loading, failed, no stores, or content. HomeScreen gets the model and collects its load state.
 * Loading and failure are wrapped in HomeColumn so the search entry stays reachable, while the
 * no-stores case shows an empty state with a change-town action. Content is one keyed LazyColumn
 * whose sections are appended in a fixed order after the search entry, and each section is skipped
 * when its list is empty. Only the pickup-elsewhere block keeps local expand state, shortening its
 * list until ShowAllToggle flips it.
 */
package com.dorlaren.customer.ui.browse

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.TrendingUp
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.outlined.Category
import androidx.compose.material.icons.outlined.LocalOffer
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.collapse
import androidx.compose.ui.semantics.expand
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.theme.dorlarenColors
import com.dorlaren.customer.R
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.StoreCardModel
import com.dorlaren.customer.ui.components.EmptyState
import com.dorlaren.customer.ui.components.LinkAction
import com.dorlaren.customer.ui.components.PrimaryAction
import com.dorlaren.customer.ui.components.SectionTitle
import com.dorlaren.customer.ui.components.storeCountText
import com.dorlaren.customer.ui.effects.dorlarenPress

/**
 * The Home tab: search entry, sale offers, categories, store sections, then popular
 * products nearby.
 */
@Composable
fun HomeScreen(repository: CustomerRepository, scope: BrowseScope, actions: BrowseActions) {
    // The key includes scope.key, so each browse scope gets its own model instance in the
    // ViewModelStoreOwner. The factory lambda runs only when no model exists yet under that key.
    // Changing town or timezone therefore yields a fresh model rather than reusing the previous
    // one.
    val screenModel: HomeViewModel =
        viewModel(key = "home-${scope.key}") {
            HomeViewModel(repository, scope.townId, scope.timezone)
        }
    // Collecting here recomposes the screen whenever the model publishes a new state, so switching
    // between loading, failed and loaded needs no extra wiring.
    val loadState by screenModel.state.collectAsState()

    when (val current = loadState) {
        // Loading and failure both go through HomeColumn with the search callback, so the user can
        // still open search before any data has arrived.
        LoadState.Loading -> HomeColumn(onSearch = actions.onOpenSearch) { BrowseLoading() }
        is LoadState.Failed ->
            HomeColumn(onSearch = actions.onOpenSearch) {
                // Retry is bound to the model's load method. The trailing lambda adds a
                // change-town action beside the retry, so a failure is not a dead end.
                BrowseFailure(
                    failed = current,
                    errorMessage = stringResource(R.string.customer_home_load_error),
                    onRetry = screenModel::load,
                ) {
                    PrimaryAction(
                        stringResource(R.string.customer_no_stores_in_town_action),
                        actions.onChangeTown,
                    )
                }
            }
        is LoadState.Loaded ->
            when (val data = current.value) {
                // This is the only loaded branch without a search entry. It is a centred,
                // scrollable Column rather than the lazy list used for content.
                HomeData.NoStores ->
                    Column(
                        modifier =
                            Modifier
                                .fillMaxSize()
                                .verticalScroll(rememberScrollState())
                                .padding(DorlarenSpacing.lg),
                        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        EmptyState(
                            icon = Icons.Outlined.Storefront,
                            title = stringResource(R.string.customer_no_stores_in_town_title),
                            description = stringResource(R.string.customer_no_stores_in_town_description),
                            illustrationKey = "nothing_here",
                        )
                        // This is the same change-town action the failure state offers. It is the
                        // only action on this screen.
                        PrimaryAction(
                            stringResource(R.string.customer_no_stores_in_town_action),
                            actions.onChangeTown,
                        )
                    }
                is HomeData.Content -> {
                    // Whether every pickup-elsewhere store is listed; collapsed by default.
                    var showAllPickupElsewhere by rememberSaveable { mutableStateOf(false) }
                    // The saveable flag above lives inside this branch. If the data switches to
                    // NoStores and back, that branch leaves composition and the list returns to
                    // collapsed.
                    val pickupElsewhere = data.storeGroups.pickupElsewhere
                    // Every item key in this list must be unique, because LazyColumn rejects
                    // duplicates. The storeSection headers become "stores-heading-in-town" and
                    // "stores-heading-delivers", which differ from
                    // "stores-heading-pickup-elsewhere" below.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize().testTag("page-list"),
                        contentPadding = PaddingValues(DorlarenSpacing.lg),
                        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
                    ) {
                        // The search entry is always the first item, whatever the data holds.
                        item(key = "search-entry") { SearchEntry(actions.onOpenSearch) }

                        if (data.offers.isNotEmpty()) {
                            // stringResource is composable, so header text is resolved inside each
                            // item body rather than in the LazyListScope builder.
                            item(key = "offers-header") {
                                HomeSectionHeader(
                                    title = stringResource(R.string.customer_home_sale_deals),
                                    icon = Icons.Outlined.LocalOffer,
                                    sale = true,
                                    // "See all" opens search with the discount filter on.
                                    actionLabel = stringResource(R.string.customer_home_offers_see_all),
                                    onAction = actions.onOpenDiscountedSearch,
                                )
                            }
                            // keyPrefix namespaces the rail's item keys so they cannot clash with
                            // product keys added later by productRows.
                            productRail(
                                products = data.offers,
                                onOpen = actions.onOpenTarget,
                                keyPrefix = "offers",
                            )
                        }

                        if (data.categories.isNotEmpty()) {
                            item(key = "categories-header") {
                                HomeSectionHeader(
                                    title = stringResource(R.string.customer_home_section_categories),
                                    icon = Icons.Outlined.Category,
                                    actionLabel = stringResource(R.string.customer_home_categories_see_all),
                                    onAction = actions.onOpenCategories,
                                )
                            }
                            // Category rows come after the header item and are appended directly
                            // into this list's scope.
                            categoryRows(
                                categories = data.categories,
                                onOpenCategory = actions.onOpenCategory,
                            )
                        }

                        // The in-town and delivers blocks go through storeSection, which drops the
                        // whole block when its list is empty. The pickup-elsewhere block below
                        // repeats that shape inline because it also needs the expand state.
                        storeSection(
                            key = "in-town",
                            title = R.string.customer_home_section_in_town,
                            stores = data.storeGroups.inTown,
                            onOpen = actions.onOpenTarget,
                        )
                        storeSection(
                            key = "delivers",
                            title = R.string.customer_home_section_delivers,
                            stores = data.storeGroups.delivers,
                            onOpen = actions.onOpenTarget,
                        )

                        // The header count always uses the full list size, so it stays the same
                        // whether the list is collapsed or expanded.
                        if (pickupElsewhere.isNotEmpty()) {
                            item(key = "stores-heading-pickup-elsewhere") {
                                HomeSectionHeader(
                                    title = stringResource(R.string.customer_home_section_pickup),
                                    icon = Icons.Outlined.Storefront,
                                    count = storeCountText(pickupElsewhere.size),
                                )
                            }
                            // For example, with 5 pickup-elsewhere stores the collapsed view shows
                            // the first 3. With 2 stores, take returns both, since take never pads
                            // the list.
                            val visiblePickup =
                                if (showAllPickupElsewhere) {
                                    pickupElsewhere
                                } else {
                                    pickupElsewhere.take(PICKUP_ELSEWHERE_VISIBLE_COUNT)
                                }
                            storeRows(visiblePickup, actions.onOpenTarget)
                            // The toggle appears only when collapsing would hide something. With
                            // exactly 3 stores all three show and no toggle is added; with 4 or
                            // more it appears.
                            if (pickupElsewhere.size > PICKUP_ELSEWHERE_VISIBLE_COUNT) {
                                item(key = "pickup-elsewhere-toggle") {
                                    // The label flips between "show fewer" and "show all stores",
                                    // matching the flag that onToggle inverts.
                                    ShowAllToggle(
                                        expanded = showAllPickupElsewhere,
                                        label =
                                            stringResource(
                                                if (showAllPickupElsewhere) {
                                                    R.string.customer_common_show_fewer
                                                } else {
                                                    R.string.customer_common_show_all_stores
                                                },
                                            ),
                                        onToggle = { showAllPickupElsewhere = !showAllPickupElsewhere },
                                    )
                                }
                            }
                        }

                        // Popular products come last and use vertical rows rather than the
                        // horizontal rail used for offers.
                        if (data.popularNearby.isNotEmpty()) {
                            item(key = "popular-heading") {
                                HomeSectionHeader(
                                    title = stringResource(R.string.customer_home_section_popular),
                                    icon = Icons.AutoMirrored.Outlined.TrendingUp,
                                )
                            }
                            productRows(products = data.popularNearby, onOpen = actions.onOpenTarget)
                        }
                    }
                }
            }
    }
}

/** Section heading with optional icon, count and trailing link; sale sections use the sale colour. */
@Composable
private fun HomeSectionHeader(
    title: String,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    sale: Boolean = false,
    count: String? = null,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
) {
    val colors = MaterialTheme.dorlarenColors
    // Only the title colour changes for sale sections. The same colour is passed to the icon tint
    // and the title, so they always match.
    val titleColor = if (sale) colors.saleText else MaterialTheme.colorScheme.onBackground
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A weight with fill = false lets this group shrink to leave room for the trailing link
        // without stretching to fill the row when space is spare.
        Row(
            modifier = Modifier.weight(1f, fill = false),
            horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (icon != null) {
                // The icon is decorative. A null description leaves the title text as the spoken
                // label.
                Icon(
                    icon,
                    contentDescription = null,
                    modifier = Modifier.size(DorlarenSize.icon),
                    tint = titleColor,
                )
            }
            // The title also takes a non-filling weight, so long text is the part that gives way,
            // while the icon and count keep their size.
            SectionTitle(title, Modifier.weight(1f, fill = false), titleColor)
            if (count != null) {
                Text(
                    text = count,
                    color = colors.textMuted,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        // The link is only shown when both its label and its action are given.
        if (actionLabel != null && onAction != null) {
            LinkAction(actionLabel, onAction)
        }
    }
}

/** Full-width expand/collapse row that exposes its state and expand/collapse actions to accessibility. */
@Composable
private fun ShowAllToggle(
    expanded: Boolean,
    label: String,
    onToggle: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = MaterialTheme.dorlarenColors
    // This text is read out by accessibility services as the control's state, separately from the
    // visible label.
    val stateText =
        stringResource(
            if (expanded) R.string.customer_common_expanded else R.string.customer_common_collapsed,
        )
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .heightIn(min = DorlarenSize.touch)
                .dorlarenPress()
                .clickable(role = Role.Button, onClick = onToggle)
                .semantics {
                    // Only the action that matches the current state is exposed: collapse while
                    // expanded, expand while collapsed. Each action calls the same onToggle as a
                    // tap and returns true to report that it was handled.
                    stateDescription = stateText
                    if (expanded) {
                        collapse {
                            onToggle()
                            true
                        }
                    } else {
                        expand {
                            onToggle()
                            true
                        }
                    }
                },
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            color = colors.textBrand,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyMedium,
        )
        // The chevron mirrors the state: an up arrow when expanded, because the next tap
        // collapses. Its null description avoids reading the state twice after stateDescription.
        Icon(
            if (expanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
            contentDescription = null,
            modifier = Modifier.size(DorlarenSize.icon),
            tint = colors.textBrand,
        )
    }
}

/** Appends a stores section heading and its rows; nothing when there are no stores. */
private fun LazyListScope.storeSection(
    key: String,
    title: Int,
    stores: List<StoreCardModel>,
    onOpen: (CustomerTarget) -> Unit,
) {
    // An empty list adds no header and no rows, so no heading is ever left without content.
    if (stores.isEmpty()) return
    // The caller's key is folded into the header key so that two sections in the same list never
    // share one. title is a string resource id, resolved inside the composable item.
    item(key = "stores-heading-$key") {
        HomeSectionHeader(title = stringResource(title), count = storeCountText(stores.size))
    }
    // Store rows are appended straight after the header, in the order given by the list.
    storeRows(stores, onOpen)
}

/** Single-column container for the non-list states of Home (search entry still present). */
@Composable
private fun HomeColumn(onSearch: (() -> Unit)? = null, content: @Composable () -> Unit) {
    // A plain scrolling Column is used here because these states hold only a few fixed children.
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(DorlarenSpacing.lg),
        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
        horizontalAlignment = Alignment.Start,
    ) {
        // The search entry appears only when a callback is passed. Both call sites in HomeScreen
        // pass actions.onOpenSearch.
        if (onSearch != null) SearchEntry(onSearch)
        content()
    }
}

/**
 * This is the number of pickup-elsewhere stores shown while collapsed. It also sets the threshold
 * above which the show-all toggle is added.
 */
private const val PICKUP_ELSEWHERE_VISIBLE_COUNT = 3
