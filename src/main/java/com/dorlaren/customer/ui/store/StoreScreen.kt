package com.dorlaren.customer.ui.store

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.NotificationsActive
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dorlaren.core.theme.DorlarenRadius
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.theme.dorlarenColors
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.core.ui.formatCount
import com.dorlaren.core.ui.ltrIsolate
import com.dorlaren.customer.R
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.DateText
import com.dorlaren.customer.data.ProductCardModel
import com.dorlaren.customer.data.ReviewModel
import com.dorlaren.customer.data.StoreModel
import com.dorlaren.customer.data.StorePageOutcome
import com.dorlaren.customer.data.defaultFulfilmentMethod
import com.dorlaren.customer.data.toTelHref
import com.dorlaren.customer.ui.browse.AddToCartRequest
import com.dorlaren.customer.ui.browse.BrowseActions
import com.dorlaren.customer.ui.browse.BrowseLoading
import com.dorlaren.customer.ui.browse.BrowseScope
import com.dorlaren.customer.ui.browse.CustomerTarget
import com.dorlaren.customer.ui.browse.LoadState
import com.dorlaren.customer.ui.browse.ProductRow
import com.dorlaren.customer.ui.browse.productRowChunks
import com.dorlaren.customer.ui.cart.PageCartBar
import com.dorlaren.customer.ui.cart.PageCartToast
import com.dorlaren.customer.ui.cart.PageCartViewModel
import com.dorlaren.customer.ui.cart.failureText
import com.dorlaren.customer.ui.components.AlertNotice
import com.dorlaren.customer.ui.components.BadgeKind
import com.dorlaren.customer.ui.components.CardPicture
import com.dorlaren.customer.ui.components.ExpandableCard
import com.dorlaren.customer.ui.components.FavoriteHeart
import com.dorlaren.customer.ui.components.ImageViewer
import com.dorlaren.customer.ui.components.InfoCard
import com.dorlaren.customer.ui.components.LinkAction
import com.dorlaren.customer.ui.components.NotFoundState
import com.dorlaren.customer.ui.components.RatingDisplayFull
import com.dorlaren.customer.ui.components.RatingFull
import com.dorlaren.customer.ui.components.RatingValueText
import com.dorlaren.customer.ui.components.ScreenTopBar
import com.dorlaren.customer.ui.components.ScrollingPage
import com.dorlaren.customer.ui.components.SecondaryAction
import com.dorlaren.customer.ui.components.SectionTitle
import com.dorlaren.customer.ui.components.StatusBadge
import com.dorlaren.customer.ui.components.deliveryFeeLabel
import com.dorlaren.customer.ui.components.joinedParts
import com.dorlaren.customer.ui.components.priceText
import com.dorlaren.customer.ui.components.weekdayNameRes
import com.dorlaren.customer.ui.favorites.FavoriteUiState
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The store page: cover and logo, name, open state and favorite heart, the paused or closed notice
 * with the notify-me-when-it-opens alert, the store's facts, opening hours and other delivery towns,
 * the catalog by section under a sticky section strip, and the reviews. Quick adds stay on this
 * page; the toast and the floating cart bar confirm them.
 */
@Composable
internal fun StoreScreen(
    repository: CustomerRepository,
    signedIn: StateFlow<Boolean>,
    scope: BrowseScope,
    storeId: String,
    browseActions: BrowseActions,
    onOpenUrl: (String) -> Unit,
    onBack: () -> Unit,
    onGoHome: () -> Unit,
) {
    // Keyed by scope and store id, like the product page, so each store in each scope gets its
    // own ViewModel with that scope's town and timezone.
    val viewModel = viewModel<StoreViewModel>(key = "store-${scope.key}-$storeId") {
        StoreViewModel(repository, signedIn, scope.townId, scope.timezone, storeId)
    }
    val state by viewModel.state.collectAsState()
    val notifyOpen by viewModel.notifyOpen.collectAsState()
    val favorite by viewModel.favoriteState.collectAsState()
    // Page-scoped cart for this store: quick adds and their toast.
    val cartViewModel = viewModel<PageCartViewModel>(key = "page-cart-store-${scope.key}-$storeId") {
        PageCartViewModel(repository.carts, scope.townId)
    }
    val floating by cartViewModel.floating.collectAsState()
    val cartFailure by cartViewModel.failure.collectAsState()
    val snackbarHost = remember { SnackbarHostState() }
    // Null while loading, after a failure and for a missing store.
    val store = ((state as? LoadState.Loaded)?.value as? StorePageOutcome.Found)?.store
    val signedInValue by signedIn.collectAsState()
    // Follow this store's cart; re-runs when the store or the sign-in changes.
    LaunchedEffect(store?.id, signedInValue) {
        store?.let { cartViewModel.track(it.id, it.defaultFulfilmentMethod(), it.acceptsOrders) }
    }
    // Confirms quick adds made from this page.
    PageCartToast(
        viewModel = cartViewModel,
        snackbarHostState = snackbarHost,
        addedMessage = stringResource(R.string.customer_store_added_to_cart),
        closedMessage = stringResource(R.string.customer_common_store_closed_add_notice),
        viewCartLabel = stringResource(R.string.customer_store_view_cart),
        onOpenCart = browseActions.onOpenCart,
    )
    // As on the product page, only an unpaused store that looks closed makes an add carry the
    // closed advisory.
    val storeClosed = store != null && store.looksClosed && !store.isPaused
    val actions = remember(cartViewModel, browseActions, storeClosed) {
        browseActions.withTargetHandler { target ->
            if (target is CustomerTarget.AddToCart) {
                // Adds stay on this page; the toast confirms them.
                cartViewModel.add(target.request, closedByHours = storeClosed)
            } else {
                browseActions.onOpenTarget(target)
            }
        }
    }

    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHost) },
        containerColor = MaterialTheme.colorScheme.background,
        // As on the product page, the name is the heading in the body; the bar is a plain back row.
        topBar = { ScreenTopBar(title = "", onBack = onBack) },
        bottomBar = {
            // Shows nothing until there is a cart for this store or a refused add.
            PageCartBar(
                failure = cartFailure,
                failureFallback = stringResource(R.string.customer_store_quick_add_error),
                model = floating,
                storeName = store?.name.orEmpty(),
                minimumMinor = store?.minOrderMinor,
                onOpenCart = browseActions.onOpenCart,
            )
        },
    ) { paddings ->
        val modifier = Modifier.padding(paddings)
        when (val current = state) {
            LoadState.Loading -> ScrollingPage(modifier) { BrowseLoading() }
            // Retrying reloads the whole page through the same ViewModel.
            is LoadState.Failed -> ScrollingPage(modifier) { with(FailurePage(current, viewModel)) { Content() } }
            is LoadState.Loaded -> when (val outcome = current.value) {
                // A missing store offers a way back home instead of the page.
                StorePageOutcome.NotFound -> NotFoundState(onHome = onGoHome, modifier = modifier)
                is StorePageOutcome.Found ->
                    StorePage(outcome, scope.timezone, favorite, notifyOpen, viewModel, actions, onOpenUrl, modifier)
            }
        }
    }
}

/** The found store as one lazy list of [StoreEntry]s; the section strip sticks to the top. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun StorePage(
    page: StorePageOutcome.Found,
    timezone: String,
    favorite: FavoriteUiState?,
    notifyOpen: NotifyOpenState?,
    viewModel: StoreViewModel,
    actions: BrowseActions,
    onOpenUrl: (String) -> Unit,
    modifier: Modifier,
) {
    val store = page.store
    val listState = rememberLazyListState()
    // The strip's measured height, so a tapped section lands just below it.
    val tabBarHeight = remember { mutableIntStateOf(0) }
    // The tab tapped last; it stays current until its scroll ends.
    val pendingTab = remember { mutableStateOf<Int?>(null) }
    val coroutineScope = rememberCoroutineScope()
    // Null means the picture viewer is closed.
    var viewer by rememberSaveable { mutableStateOf<StorePicture?>(null) }
    viewer?.let { picture ->
        val image = if (picture == StorePicture.Logo) store.logo else store.cover
        image?.let {
            ImageViewer(
                images = listOf(it),
                initialIndex = 0,
                label = stringResource(if (picture == StorePicture.Logo) R.string.customer_store_view_logo else R.string.customer_store_view_cover),
                onDismiss = { viewer = null },
            )
        }
    }
    val unsectioned = stringResource(R.string.customer_store_unsectioned_heading)
    val labels = page.groups.map { it.name ?: unsectioned }

    val entries = mutableListOf<StoreEntry>()
    store.cover?.let { cover ->
        entries += StoreEntry("cover") {
            val label = stringResource(R.string.customer_store_view_cover)
            CardPicture(
                cover,
                Modifier
                    .fillMaxWidth()
                    .aspectRatio(cover.coverFrameAspectRatio())
                    .clip(RoundedCornerShape(DorlarenRadius.card))
                    .clickable(role = Role.Button) { viewer = StorePicture.Cover }
                    .semantics { contentDescription = label },
            )
        }
    }
    entries += StoreEntry("header") { StoreHeader(store, favorite, viewModel::toggleFavorite) { viewer = StorePicture.Logo } }
    // A failed toggle keeps the last known heart; say that it did not go through.
    if (favorite?.failed == true) {
        entries += StoreEntry("favorite-failed") { AlertNotice(stringResource(R.string.customer_favorite_toggle_error)) }
    }
    if (store.isPaused || store.looksClosed) {
        entries += StoreEntry("status") { StoreStatus(store) }
    }
    // The alert block exists only for a signed-in customer on a closed store.
    notifyOpen?.let { notify ->
        entries += StoreEntry("notify-open") {
            NotifyOpenBlock(notify, viewModel::requestOpenAlert, viewModel::cancelOpenAlert)
        }
    }
    entries += StoreEntry("facts") { StoreFacts(store, onOpenUrl) }
    entries += StoreEntry("hours") { StoreHours(store, timezone) }
    if (store.otherDeliveryTowns.isNotEmpty()) {
        entries += StoreEntry("delivery-towns") { DeliveryTowns(store) }
    }

    // The catalog, one heading and a run of two-card rows per group.
    entries += StoreEntry("catalog-heading", tabIndex = FIRST_GROUP) {
        SectionTitle(stringResource(R.string.customer_store_catalog_heading))
    }
    if (labels.size >= MIN_CATEGORY_TABS) {
        entries += StoreEntry("section-tabs", sticky = true) {
            SectionStrip(labels, listState, entries, page, tabBarHeight, pendingTab) { target, index ->
                pendingTab.value = index
                coroutineScope.launch { selectTabScroll(listState, target, tabBarHeight, pendingTab) }
            }
        }
    }
    // A product that needs a choice, or has no variant to add, opens its page instead.
    val quickAdd: (ProductCardModel) -> Unit = { card ->
        val product = page.groups.firstNotNullOfOrNull { group -> group.products.firstOrNull { it.card.id == card.id } }
        val variantId = product?.defaultVariantId
        if (product == null || product.hasRequiredChoice || variantId == null) {
            actions.onOpenTarget(CustomerTarget.Product(card.id))
        } else {
            actions.onOpenTarget(
                CustomerTarget.AddToCart(AddToCartRequest(store.id, card.id, variantId, product.quickAddQuantityOrWeight)),
            )
        }
    }
    page.groups.forEachIndexed { index, group ->
        // A lone group without a name needs no heading.
        if (group.name != null || page.groups.size > 1) {
            entries += StoreEntry(groupHeadingKey(group.id), tabIndex = index) { SectionTitle(labels[index]) }
        }
        productRowChunks(group.products.map { it.card }).forEach { row ->
            entries += StoreEntry(groupKeyPrefix(group.id) + row.first().id, tabIndex = index) {
                ProductRow(row, actions.onOpenTarget, showStoreName = false, onAdd = quickAdd, callPhone = store.callPhoneFor(priceOnRequest = true), onCall = onOpenUrl)
            }
        }
    }
    if (page.groups.isEmpty()) {
        entries += StoreEntry("catalog-empty") { MutedText(stringResource(R.string.customer_store_empty_catalog)) }
    }

    // The reviews: the rating, the tags customers mention, then each review.
    entries += StoreEntry("reviews-heading") {
        Column(verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm)) {
            SectionTitle(stringResource(R.string.customer_store_rating_heading))
            RatingDisplayFull(store.ratingAverage, store.ratingCount)
        }
    }
    if (page.tagCounts.isNotEmpty()) {
        entries += StoreEntry("review-tags") {
            Column(verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm)) {
                MutedText(stringResource(R.string.customer_store_tag_counts_label))
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
                    verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
                ) {
                    page.tagCounts.forEach { tag -> TagChip(listOf(tag.label, formatCount(tag.count)).joinedParts()) }
                }
            }
        }
    }
    page.reviews.forEach { review ->
        entries += StoreEntry("review-${review.id}") { ReviewCard(review, timezone) }
    }
    if (page.reviews.isEmpty()) {
        entries += StoreEntry("reviews-empty") { MutedText(stringResource(R.string.customer_store_reviews_empty)) }
    }

    LazyColumn(
        state = listState,
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(DorlarenSpacing.lg),
        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
    ) {
        entries.forEach { entry ->
            if (entry.sticky) {
                stickyHeader(key = entry.key) { with(StickyHeaderEntry(entry)) { Content() } }
            } else {
                item(key = entry.key) { with(ItemEntry(entry)) { Content() } }
            }
        }
    }
}

/**
 * The sticky section strip. The current tab follows the first visible list item; a tapped tab
 * stays current while its scroll runs. [onSelect] gets the heading's list index and the tab.
 */
@Composable
private fun SectionStrip(
    labels: List<String>,
    listState: LazyListState,
    entries: List<StoreEntry>,
    page: StorePageOutcome.Found,
    tabBarHeight: MutableIntState,
    pendingTab: MutableState<Int?>,
    onSelect: (Int, Int) -> Unit,
) {
    // Every item gets a tab: one before the catalog counts as the first section, one after a
    // section as that section.
    var running = FIRST_GROUP
    val tabIndexesByItem = entries.map { entry -> entry.tabIndex?.also { running = it } ?: running }
    val visibleTab by remember(tabIndexesByItem) {
        derivedStateOf { categoryIndexOf(tabIndexesByItem, listState.firstVisibleItemIndex) }
    }
    StoreCategoryTabs(
        labels = labels,
        currentIndex = pendingTab.value ?: visibleTab,
        onSelect = { index ->
            // The section's heading, or its first row when it has no heading.
            val group = page.groups[index]
            val target = entries.indexOfFirst { it.key.startsWith(groupKeyPrefix(group.id)) }
            if (target >= 0) onSelect(target, index)
        },
        modifier = Modifier.onSizeChanged { tabBarHeight.intValue = it.height },
    )
}

/** Logo, name, store type and open state, with the favorite heart for a signed-in customer. */
@Composable
private fun StoreHeader(
    store: StoreModel,
    favorite: FavoriteUiState?,
    onToggleFavorite: () -> Unit,
    onOpenLogo: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            store.logo?.let { logo ->
                val label = stringResource(R.string.customer_store_view_logo)
                CardPicture(
                    logo,
                    Modifier
                        .size(DorlarenSize.storePageLogo)
                        .clip(RoundedCornerShape(DorlarenRadius.large))
                        .background(MaterialTheme.dorlarenColors.surface2)
                        .clickable(role = Role.Button, onClick = onOpenLogo)
                        .semantics { contentDescription = label },
                    ContentScale.Fit,
                )
            }
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs)) {
                // The page's only title (the top bar is back-only), so it carries the heading.
                Text(
                    text = store.name,
                    modifier = Modifier.semantics { heading() },
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.headlineSmall,
                )
                MutedText(store.storeTypeName)
                // Open or Closed only when the hours are known.
                if (store.hoursKnown) {
                    StatusBadge(if (store.looksClosed) BadgeKind.Closed else BadgeKind.Open)
                }
            }
            // The heart, disabled while a toggle is in flight; guests get none.
            favorite?.let {
                FavoriteHeart(isFavorite = it.selected, enabled = !it.busy, onToggle = onToggleFavorite)
            }
        }
        store.shortDescription?.let { MutedText(it) }
    }
}

/** Paused first, else closed until the next opening when both its weekday and time are known. */
@Composable
private fun StoreStatus(store: StoreModel) {
    val nextTime = store.nextOpensAtTime
    val nextWeekday = store.nextOpensAtWeekday
    when {
        store.isPaused -> AlertNotice(
            title = stringResource(R.string.customer_store_paused_title),
            // The reason and the expected return date when given, else the generic wording.
            message = listOfNotNull(store.pauseReasonLabel, store.pauseExpectedReturnDate).joinedParts()
                .ifEmpty { stringResource(R.string.customer_store_paused_returning) },
            warning = true,
        )
        store.looksClosed && nextTime != null && nextWeekday != null -> AlertNotice(
            message = stringResource(
                R.string.customer_store_closed_until,
                stringResource(weekdayNameRes(nextWeekday)),
                bidiIsolate(nextTime),
            ),
            warning = true,
        )
        else -> Unit
    }
}

/** Ask to be told when the store opens, or the pending alert with its cancel link. */
@Composable
private fun NotifyOpenBlock(
    notify: NotifyOpenState,
    onRequest: () -> Unit,
    onCancel: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm)) {
        if (notify.alertId == null) {
            SecondaryAction(
                text = stringResource(R.string.customer_store_notify_open_action),
                onClick = onRequest,
                enabled = !notify.busy,
                icon = Icons.Outlined.NotificationsActive,
            )
        } else {
            MutedText(stringResource(R.string.customer_store_notify_open_pending))
            LinkAction(stringResource(R.string.customer_store_notify_open_cancel_action), onCancel, loading = notify.busy)
        }
        notify.failure?.let { AlertNotice(failureText(it, R.string.customer_store_notify_open_error)) }
    }
}

/** Delivery, minimum order, pickup and rating tiles, then the town notice, call and map. */
@Composable
private fun StoreFacts(store: StoreModel, onOpenUrl: (String) -> Unit) {
    val delivery = if (store.deliversToTown && store.acceptsDelivery) {
        deliveryFeeLabel(store.deliveryPaused, store.deliveryFeeMinor, store.currency)
            ?: stringResource(R.string.customer_store_card_outside_area)
    } else {
        stringResource(R.string.customer_store_card_outside_area)
    }
    val facts = listOf(
        stringResource(R.string.customer_store_fact_delivery) to delivery,
        stringResource(R.string.customer_store_fact_min_order) to
            (store.minOrderMinor?.let { priceText(it, store.currency) } ?: stringResource(R.string.customer_store_min_order_none)),
        stringResource(R.string.customer_store_fact_pickup) to stringResource(
            if (store.acceptsPickup) R.string.customer_store_pickup_available else R.string.customer_store_pickup_unavailable,
        ),
        stringResource(R.string.customer_store_fact_rating) to RatingValueText(store.ratingAverage),
    )
    Column(verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm)) {
        BoxWithConstraints(Modifier.fillMaxWidth()) {
            // Two tiles a row on a wide enough screen, one otherwise.
            val perRow = if (maxWidth >= DorlarenSize.factsGridTwoColumnMin) 2 else 1
            Column(verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm)) {
                facts.chunked(perRow).forEach { row ->
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm)) {
                        row.forEach { (label, value) -> FactTile(label, value, Modifier.weight(1f)) }
                        repeat(perRow - row.size) { Spacer(Modifier.weight(1f)) }
                    }
                }
            }
        }
        store.freeDeliveryAboveMinor?.takeIf { store.deliversToTown }?.let {
            MutedText(stringResource(R.string.customer_store_free_delivery_above, priceText(it, store.currency)))
        }
        // Without delivery here, pickup may still be possible.
        if (!store.deliversToTown) {
            AlertNotice(
                stringResource(if (store.acceptsPickup) R.string.customer_store_pickup_only_notice else R.string.customer_store_no_service_to_town),
                info = true,
            )
        }
        // The call line when the store has one, else its general number.
        (store.callPhoneFor(priceOnRequest = false) ?: store.phone)?.let { phone ->
            SecondaryAction(
                text = stringResource(R.string.customer_store_call_store),
                onClick = { onOpenUrl(toTelHref(phone)) },
                icon = Icons.Outlined.Phone,
            )
        }
        store.landmark?.let { MutedText(it) }
        store.mapUrl?.let { url -> LinkAction(stringResource(R.string.customer_map_open_in_maps), { onOpenUrl(url) }) }
    }
}

/** One fact: the muted label over the semibold value, read together. */
@Composable
private fun FactTile(label: String, value: String, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(DorlarenRadius.large))
            .background(MaterialTheme.dorlarenColors.surface2)
            .padding(horizontal = DorlarenSpacing.md, vertical = DorlarenSpacing.sm)
            .semantics(mergeDescendants = true) {},
        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs),
    ) {
        Text(label, color = MaterialTheme.dorlarenColors.textMuted, style = MaterialTheme.typography.labelSmall)
        Text(value, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.SemiBold)
    }
}

/** The week's opening hours, today marked; the summary tells whether the store opens today. */
@Composable
private fun StoreHours(store: StoreModel, timezone: String) {
    // Weekday numbers run 0 = Sunday … 6 = Saturday. An unknown zone marks no day as today.
    val today = remember(timezone) { runCatching { LocalDate.now(ZoneId.of(timezone)).dayOfWeek.value % 7 }.getOrNull() }
    val todayDay = store.openingDays.firstOrNull { it.weekday == today }
    val summary = when {
        !store.hoursKnown -> stringResource(R.string.customer_store_hours_unknown)
        todayDay == null -> null
        todayDay.periods.isNotEmpty() -> stringResource(R.string.customer_store_hours_today_open)
        else -> stringResource(R.string.customer_store_hours_today_closed)
    }
    ExpandableCard(title = stringResource(R.string.customer_store_hours_heading), summaryLine = summary) {
        if (!store.hoursKnown) {
            MutedText(stringResource(R.string.customer_store_hours_unknown))
        } else {
            store.openingDays.forEach { day ->
                Row(
                    Modifier.fillMaxWidth().semantics(mergeDescendants = true) { },
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
                ) {
                    Text(stringResource(weekdayNameRes(day.weekday)), style = MaterialTheme.typography.bodyMedium)
                    if (day.weekday == today) {
                        Text(
                            stringResource(R.string.customer_store_today_badge),
                            color = MaterialTheme.dorlarenColors.textBrand,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                    Spacer(Modifier.weight(1f))
                    // A day with no periods reads as closed all day.
                    if (day.periods.isEmpty()) {
                        MutedText(stringResource(R.string.customer_store_closed_all_day))
                    } else {
                        Column(horizontalAlignment = Alignment.End) {
                            day.periods.forEach { (opens, closes) ->
                                Text(stringResource(R.string.customer_hours_range, opens, closes).ltrIsolate(), style = MaterialTheme.typography.bodyMedium)
                            }
                        }
                    }
                }
            }
        }
    }
}

/** The other towns this store delivers to, each with its delivery fee. */
@Composable
private fun DeliveryTowns(store: StoreModel) {
    val towns = store.otherDeliveryTowns
    ExpandableCard(
        title = stringResource(R.string.customer_store_delivery_towns_heading),
        summaryLine = pluralStringResource(R.plurals.customer_store_delivers_to_other_towns, towns.size, formatCount(towns.size)),
    ) {
        towns.forEach { town ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(town.name, style = MaterialTheme.typography.bodyMedium)
                MutedText(
                    if (town.feeMinor == 0L) stringResource(R.string.customer_store_card_free_delivery)
                    else priceText(town.feeMinor, store.currency),
                )
            }
        }
    }
}

/** One review: stars, author and date, text, tags and the store's reply. */
@Composable
private fun ReviewCard(review: ReviewModel, timezone: String) {
    val colors = MaterialTheme.dorlarenColors
    InfoCard {
        RatingFull(review.stars)
        // The date is left out when it can't be read.
        val date = review.createdAt?.let { runCatching { DateText.format(it, timezone) }.getOrNull() }
        MutedText(listOfNotNull(review.author, date).joinedParts())
        review.text?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
        if (review.tags.isNotEmpty()) {
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
                verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs),
            ) {
                with(ReviewTags(review, colors)) { Content() }
            }
        }
        review.reply?.let { reply ->
            Column(verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs)) {
                Text(stringResource(R.string.customer_store_review_reply_label), style = MaterialTheme.typography.labelMedium, color = colors.textMuted)
                Text(reply, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}

/** A tag-count chip, in the review tags' style. */
@Composable
private fun TagChip(text: String) {
    val colors = MaterialTheme.dorlarenColors
    Text(
        text = text,
        style = MaterialTheme.typography.bodySmall,
        color = colors.textBrand,
        modifier = Modifier
            .background(colors.brandSoft, RoundedCornerShape(DorlarenRadius.extraLarge))
            .padding(horizontal = DorlarenSpacing.md, vertical = DorlarenSpacing.xs),
    )
}

@Composable
private fun MutedText(text: String) {
    Text(text, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
}
