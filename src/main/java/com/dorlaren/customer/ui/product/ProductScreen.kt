/*
 * Renders the product page and wires it to two ViewModels. ProductViewModel supplies the load
 * state, the buyer's current selection and the favorite state. PageCartViewModel follows the shown
 * store's cart, confirms adds with a toast and shows a floating cart bar. ProductScreen routes a
 * Loading, Failed or Loaded state to the skeleton, a retryable failure, a not-found view or
 * ProductContent. ProductContent lays out the sections as keyed LazyColumn items. The bottom bar
 * stacks the cart bar over ProductBuyBar, whose add request goes through the wrapped actions so
 * adds stay on this page. Taps on pickers and the heart call back into ProductViewModel through
 * ProductChoices.
 */
package com.dorlaren.customer.ui.product

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.viewmodel.compose.viewModel

import com.dorlaren.core.theme.DorlarenMotion
import com.dorlaren.core.theme.DorlarenRadius
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.theme.goldFillBrush
import com.dorlaren.core.theme.dorlarenColors
import com.dorlaren.core.ui.DorlarenCard
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.core.ui.formatCount
import com.dorlaren.customer.R
import com.dorlaren.customer.data.BuyBarKind
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.ProductOptionGroupModel
import com.dorlaren.customer.data.ProductPageModel
import com.dorlaren.customer.data.ProductPageOutcome
import com.dorlaren.customer.data.ProductSpecModel
import com.dorlaren.customer.data.ProductStoreModel
import com.dorlaren.customer.data.ProductVariantModel
import com.dorlaren.customer.data.buyBarKind
import com.dorlaren.customer.data.canAddToCart
import com.dorlaren.customer.data.defaultFulfilmentMethod
import com.dorlaren.customer.data.liveTotalMinor
import com.dorlaren.customer.data.toTelHref
import com.dorlaren.customer.ui.browse.AddToCartRequest
import com.dorlaren.customer.ui.browse.BrowseActions
import com.dorlaren.customer.ui.browse.BrowseFailure
import com.dorlaren.customer.ui.browse.BrowseScope
import com.dorlaren.customer.ui.browse.CustomerTarget
import com.dorlaren.customer.ui.browse.LoadState
import com.dorlaren.customer.ui.browse.productRows
import com.dorlaren.customer.ui.cart.PageCartBar
import com.dorlaren.customer.ui.cart.PageCartToast
import com.dorlaren.customer.ui.cart.PageCartViewModel
import com.dorlaren.customer.ui.components.BadgeKind
import com.dorlaren.customer.ui.components.ChoiceLine
import com.dorlaren.customer.ui.components.ChoiceStyle
import com.dorlaren.customer.ui.components.ImageGallery
import com.dorlaren.customer.ui.components.ImageViewer
import com.dorlaren.customer.ui.components.NotFoundState
import com.dorlaren.customer.ui.components.ScreenTopBar
import com.dorlaren.customer.ui.components.ScrollingPage
import com.dorlaren.customer.ui.components.StatusBadge
import com.dorlaren.customer.ui.components.FavoriteHeart
import com.dorlaren.customer.ui.components.ReservedShareSlot
import com.dorlaren.customer.ui.components.SectionTitle
import com.dorlaren.customer.ui.components.CurrentPriceText
import com.dorlaren.customer.ui.components.OriginalPriceText
import com.dorlaren.customer.ui.components.PrimaryAction
import com.dorlaren.customer.ui.components.SecondaryAction
import com.dorlaren.customer.ui.components.QuantityStepper
import com.dorlaren.customer.ui.components.AlertNotice
import com.dorlaren.customer.ui.components.deliveryFeeLabel
import com.dorlaren.customer.ui.components.joinedParts
import com.dorlaren.customer.ui.components.weekdayNameRes
import com.dorlaren.customer.ui.components.priceText
import com.dorlaren.customer.ui.effects.dorlarenPress
import com.dorlaren.customer.ui.favorites.FavoriteUiState

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.StateFlow

/**
 * The product page: gallery, title, price, store line, variant and option
 * pickers, specs and related products, with the buy bar at the bottom.
 */
@Composable
internal fun ProductScreen(
    repository: CustomerRepository,
    signedIn: StateFlow<Boolean>,
    scope: BrowseScope,
    productId: String,
    actions: BrowseActions,
    onOpenUrl: (String) -> Unit,
    onBack: () -> Unit,
    onHome: () -> Unit,
) {
    // Keyed by product id so opening a different product builds a fresh ViewModel.
    val viewmodel = viewModel<ProductViewModel>(key = "product-${scope.key}-$productId") {
        // The factory runs only when no ViewModel exists under this key. Because the key holds the
        // scope key and product id, a different scope or a different product gets its own instance
        // with that town and timezone.
        ProductViewModel(repository, signedIn, scope.townId, scope.timezone, productId)
    }
    // These three flows drive recomposition. The load state picks the body, the selection feeds
    // the pickers and the buy bar, and the favorite state drives the heart and its failure notice.
    val state by viewmodel.state.collectAsState()
    val selection by viewmodel.selection.collectAsState()
    val favorites by viewmodel.favoriteState.collectAsState()
    // Page-scoped cart for this product's store: in-place adds and their toast.
    val cartViewModel = viewModel<PageCartViewModel>(key = "page-cart-product-${scope.key}-$productId") {
        // The cart ViewModel is built only from the carts source and the town. The store is given
        // later through track, once the product has loaded.
        PageCartViewModel(repository.carts, scope.townId)
    }
    // floating is the model shown by PageCartBar, and failure is the last add error it reports.
    val floating by cartViewModel.floating.collectAsState()
    val cartFailure by cartViewModel.failure.collectAsState()
    val snackbarHost = remember { SnackbarHostState() }
    // found is null while the page is loading, after a failure, or when the product is not found,
    // so productStore is null in each of those states.
    val found = (state as? LoadState.Loaded)?.value as? ProductPageOutcome.Found
    val productStore = found?.product?.store
    // Sign-in is read here so that signing in or out restarts the cart tracking effect below.
    val signedInValue by signedIn.collectAsState()
    // Follow the shown store's cart; re-runs when the store or the sign-in changes.
    LaunchedEffect(productStore?.id, signedInValue) {
        // Nothing is tracked until a product has loaded. After that, the cart follows the store's
        // id, its default fulfilment method and whether it accepts orders.
        productStore?.let { cartViewModel.track(it.id, it.defaultFulfilmentMethod(), it.acceptsOrders) }
    }
    // Confirms adds made from this page.
    PageCartToast(
        viewModel = cartViewModel,
        snackbarHostState = snackbarHost,
        addedMessage = stringResource(R.string.customer_product_added_to_cart),
        closedMessage = stringResource(R.string.customer_common_store_closed_add_notice),
        viewCartLabel = stringResource(R.string.customer_product_view_cart),
        onOpenCart = actions.onOpenCart,
    )
    // A paused store does not count as closed here, so the hours-closed flag is only set for a
    // store that looks closed and is not paused. For example, looksClosed true with isPaused true
    // gives false. The paused case is shown separately by the alert.
    val storeClosed = productStore != null && productStore.looksClosed && !productStore.isPaused
    // The handler is rebuilt whenever the cart ViewModel, the incoming actions or the closed flag
    // change, so an add always carries the current closedByHours value.
    val effectiveActions = remember(cartViewModel, actions, storeClosed) {
        // Every target opened through effectiveActions passes through this handler. That includes
        // the buy bar, the store line and the similar and related product rows.
        actions.withTargetHandler { target ->
            if (target is CustomerTarget.AddToCart) {
                // Adds stay on this page; the toast confirms them.
                cartViewModel.add(target.request, closedByHours = storeClosed)
            } else {
                // Any target that is not an add goes to the caller's own handler, for example
                // opening the store or another product.
                actions.onOpenTarget(target)
            }
        }
    }
    // The four callbacks are passed by position. They bind toggleFavorite, selectVariant,
    // selectSingleChoice and toggleMultiOption, in that order, to the fields the content later
    // reads as choices.toggleFavorite, selectVariant, selectSingleChoice and toggleMultiOption.
    val choices = ProductChoices(
        viewmodel::toggleFavorite,
        viewmodel::selectVariant,
        viewmodel::selectSingleChoice,
        viewmodel::toggleMultiOption,
    )

    // The snackbar host belongs to the Scaffold, so the add toast appears above the bottom bar.
    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHost) },
        containerColor = MaterialTheme.colorScheme.background,
        topBar = {
            // The title is shown as a heading in the scrollable body, so the
            // bar stays a plain back row with no title.
            ScreenTopBar(title = "", onBack = onBack)
        },
        bottomBar = {
            val shown = ((state as? LoadState.Loaded)?.value as? ProductPageOutcome.Found)?.product
            Column {
                // The cart bar shows even before the product has loaded; the store name is empty
                // until then. No minimum order is passed from this page.
                PageCartBar(
                    failure = cartFailure,
                    failureFallback = stringResource(R.string.customer_product_add_to_cart_error),
                    model = floating,
                    storeName = productStore?.name.orEmpty(),
                    minimumMinor = null,
                    onOpenCart = actions.onOpenCart,
                )
                // The buy bar appears only for a found product. While loading, after a failure, or
                // when the product is not found, only the cart bar shows.
                if (shown != null) {
                    // An add from the buy bar is wrapped as an AddToCart target and sent through
                    // effectiveActions, so it reaches cartViewModel.add rather than navigating
                    // away.
                    ProductBuyBar(
                        product = shown,
                        selection = selection,
                        onQuantityChange = viewmodel::setQuantity,
                        onAddToCart = { request -> effectiveActions.onOpenTarget(CustomerTarget.AddToCart(request)) },
                        onCallStore = onOpenUrl,
                    )
                }
            }
        },
    ) { paddings ->
        when (val current = state) {
            // The skeleton shows while loading. Retrying after a failure calls load on the same
            // ViewModel.
            LoadState.Loading -> ScrollingPage(modifier = Modifier.padding(paddings)) {
                // The skeleton sits inside the same padded scrolling page as the failure view, so
                // both respect the top and bottom bars.
                ProductSkeleton()
            }
            is LoadState.Failed -> ScrollingPage(modifier = Modifier.padding(paddings)) {
                // Retry calls load on the existing ViewModel, so the selection and favorite flows
                // held there are kept.
                BrowseFailure(current, stringResource(R.string.customer_product_load_error), viewmodel::load)
            }
            is LoadState.Loaded -> when (val outcome = current.value) {
                // The not-found view offers a route home instead of a retry.
                ProductPageOutcome.NotFound -> NotFoundState(onHome = onHome, modifier = Modifier.padding(paddings))
                is ProductPageOutcome.Found ->
                    ProductContent(outcome.product, selection, favorites, effectiveActions, choices, onOpenUrl, Modifier.padding(paddings))
            }
        }
    }
}

/**
 * Builds the scrolling body for a loaded product. Each section is a keyed LazyColumn item and is
 * added only when its data is present. Keys must stay unique within the list, so conditional items
 * use distinct keys and related rows get a key prefix.
 */
@Composable
private fun ProductContent(
    product: ProductPageModel,
    selection: ProductSelection,
    favorites: FavoriteUiState?,
    actions: BrowseActions,
    choices: ProductChoices,
    onOpenUrl: (String) -> Unit,
    modifier: Modifier,
) {
    val store = product.store
    // The page count is a lambda, so the pager reads the current image count whenever it asks.
    val imagePager = rememberPagerState(pageCount = { product.images.size })
    // The open viewer's index is saveable, so an open full-screen viewer survives configuration
    // changes. null means the viewer is closed.
    var viewerIndex by rememberSaveable { mutableStateOf<Int?>(null) }
    // Scrolling the pager is a suspend call. This scope launches it from the viewer's dismiss
    // callback, which is not a coroutine.
    val coroutineScope = rememberCoroutineScope()
    // The full-screen gallery; closing it moves the inline pager to the last
    // image viewed.
    viewerIndex?.let { index ->
        ImageViewer(
            images = product.images,
            initialIndex = index,
            label = stringResource(R.string.customer_image_viewer_dialog_label),
            onDismiss = { settled ->
                viewerIndex = null
                coroutineScope.launch { imagePager.scrollToPage(settled) }
            },
        )
    }
    // Spacing between items comes from the arrangement, so the items themselves carry no vertical
    // padding.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .testTag("page-list"),
        contentPadding = PaddingValues(DorlarenSpacing.lg),
        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
    ) {
        item(key = "image") {
            // A tap on an image stores its index, which opens the viewer above at that picture.
            ProductImage(product = product, pagerState = imagePager, onImageClick = { viewerIndex = it })
        }
        item(key = "title") {
            TitleRow(
                product = product,
                favorites = favorites,
                onToggleFavorite = choices.toggleFavorite,
            )
        }
        // When favorites is null, neither the heart nor this notice is shown.
        if (favorites != null && favorites.failed) {
            item(key = "favorite-failed") { FavoriteFailedNotice() }
        }
        product.description?.let { description ->
            item(key = "description") {
                DescriptionRow(text = description, autoTranslated = product.descriptionAutoTranslated)
            }
        }
        item(key = "price") { PriceRow(product = product) }
        // A price-on-request product gets this notice and not the by-weight note, even when it is
        // sold by weight.
        if (product.priceOnRequest) {
            item(key = "price-on-request") { PriceOnRequestNotice(product) }
        }
        if (product.isByWeight && !product.priceOnRequest) {
            item(key = "by-weight") { ByWeightNote() }
        }
        // Adds at most one alert item, chosen by priority in availabilityAlert.
        availabilityAlert(product)
        // The tap goes through actions, so a Store target reaches the caller's handler unchanged.
        item(key = "store-line") { StoreLine(store = store, onClick = { actions.onOpenTarget(CustomerTarget.Store(store.id)) }) }
        // The pickers only matter when the buy bar can add to the cart.
        if (buyBarKind(product) == BuyBarKind.Add) {
            addToCartChoices(product = product, selection = selection, choices = choices)
        }
        if (product.specs.isNotEmpty()) {
            item(key = "specs-heading") { SectionTitle(stringResource(R.string.customer_product_specs_heading)) }
            // The specs heading and grid are separate items, so the heading scrolls on its own.
            item(key = "specs") { SpecTiles(specs = product.specs) }
        }
        if (product.similarInTown.isNotEmpty()) {
            item(key = "similar-heading") { SectionTitle(stringResource(R.string.customer_product_similar_in_town_heading)) }
            // The "similar" prefix keeps these product row keys from clashing with other items in
            // the same list.
            productRows(product.similarInTown, actions.onOpenTarget, keyPrefix = "similar")
        }
        if (product.related.isNotEmpty()) {
            item(key = "related-heading") { SectionTitle(stringResource(R.string.customer_product_related_heading)) }
            // All related products sit in one item, so the row scrolls as a unit.
            item(key = "related") { ProductRelatedRow(product, store, actions, onOpenUrl) }
        }
    }
}

/** The product's pictures in the inline pager; a tap opens the viewer unless the pictures are a stand-in. */
@Composable
private fun ProductImage(
    product: ProductPageModel,
    pagerState: PagerState,
    onImageClick: (Int) -> Unit,
) {
    ImageGallery(
        images = product.images,
        pagerState = pagerState,
        openable = !product.imagesAreStandIn,
        onOpen = onImageClick,
    )
}

/** Grey blocks in the page's shape (picture, title, price, store line) while the product loads. */
@Composable
private fun ProductSkeleton() {
    // The loading text is read outside the semantics block because stringResource is composable.
    val loading = stringResource(R.string.customer_loading)
    // Every placeholder uses the same surface2 fill.
    val block = MaterialTheme.dorlarenColors.surface2
    Column(
        modifier = Modifier.fillMaxWidth().semantics { contentDescription = loading },
        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
    ) {
        // A square block stands where the gallery will be.
        Box(Modifier.fillMaxWidth().aspectRatio(1f).clip(RoundedCornerShape(DorlarenRadius.large)).background(block))
        // A block at 70% width, one touch target tall, stands where the title will be.
        Box(Modifier.fillMaxWidth(0.7f).height(DorlarenSize.touch).clip(RoundedCornerShape(DorlarenRadius.small)).background(block))
        // A block at 40% width, one icon tall, stands where the price will be.
        Box(Modifier.fillMaxWidth(0.4f).height(DorlarenSize.icon).clip(RoundedCornerShape(DorlarenRadius.small)).background(block))
        // A full-width block, one touch target tall, stands where the store line will be.
        Box(Modifier.fillMaxWidth().height(DorlarenSize.touch).clip(RoundedCornerShape(DorlarenRadius.large)).background(block))
    }
}

/** Shown under the title when the last favorite toggle failed. */
@Composable
private fun FavoriteFailedNotice() {
    // Only a message is passed here, with no title or warning flag, unlike the availability
    // alerts.
    AlertNotice(message = stringResource(R.string.customer_favorite_toggle_error))
}

/** The by-weight explanation: the price is per weight and the final amount may differ. */
@Composable
private fun ByWeightNote() {
    // The note is muted and small, as secondary text under the price.
    Text(
        text = stringResource(R.string.customer_product_by_weight_notice),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
}

/**
 * Warning notice for a product that is not available.
 */
@Composable
private fun UnavailableAlert() {
    // This alert is shown first whenever the product is not available, whatever the store's state.
    AlertNotice(message = stringResource(R.string.customer_product_unavailable_notice), warning = true)
}

/**
 * Warning notice for a paused store, with a title and a message about its return.
 */
@Composable
private fun PausedAlert() {
    // This is the only alert here with a title as well as a message.
    AlertNotice(
        title = stringResource(R.string.customer_store_paused_title),
        message = stringResource(R.string.customer_store_paused_returning),
        warning = true,
    )
}

/**
 * The title row: the name takes the remaining width, followed by an optional auto-translated
 * badge, the favorite heart and the share slot.
 */
@Composable
private fun TitleRow(
    product: ProductPageModel,
    favorites: FavoriteUiState?,
    onToggleFavorite: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
        verticalAlignment = Alignment.Top,
    ) {
        // The page's only title (the top bar is back-only), so it carries the heading.
        Text(
            text = product.name,
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.headlineSmall,
            modifier = Modifier
                .weight(1f)
                .semantics { heading() },
        )
        // The badge marks a name that was auto-translated.
        if (product.nameAutoTranslated) {
            StatusBadge(kind = BadgeKind.AutoTranslated)
        }
        // The favorite heart, disabled while a toggle is in flight.
        if (favorites != null) {
            FavoriteHeart(
                isFavorite = favorites.selected,
                enabled = !favorites.busy,
                onToggle = onToggleFavorite,
            )
        }
        // The share slot is placed last on every product, so the title's width does not depend on
        // it.
        ReservedShareSlot()
    }
}

/**
 * The description in muted body text, with an auto-translated badge when it applies.
 */
@Composable
private fun DescriptionRow(text: String, autoTranslated: Boolean) {
    // The row centres the badge vertically against the text.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
    ) {
        // The weight lets the text wrap within the width left over by the badge.
        Text(
            text = text,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.weight(1f),
        )
        // The badge is shown only when the description was auto-translated.
        if (autoTranslated) {
            StatusBadge(kind = BadgeKind.AutoTranslated)
        }
    }
}

/**
 * The price row: the current price or a price-on-request label, then the original price and
 * discount when both prices exist, then an availability badge.
 */
@Composable
private fun PriceRow(product: ProductPageModel) {
    val priceMinor = product.priceMinor
    val originalMinor = product.originalPriceMinor
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
    ) {
        // A null price shows the price-on-request label in the same style, so the row keeps its
        // height.
        if (priceMinor != null) {
            // labeled is set only when there is an original price, so the current price is labeled
            // only when it has a struck-through price beside it.
            CurrentPriceText(
                price = priceMinor,
                currencyCode = product.currency,
                labeled = originalMinor != null,
                style = MaterialTheme.typography.titleLarge,
            )
        } else {
            Text(
                text = stringResource(R.string.customer_product_card_price_on_request),
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
            )
        }
        // The struck-through original price and the discount badge.
        if (priceMinor != null && originalMinor != null) {
            // The struck-through original price and the discount badge both need a current price.
            // An original price with no current price is not shown.
            OriginalPriceText(
                price = originalMinor,
                currencyCode = product.currency,
                style = MaterialTheme.typography.bodyMedium,
            )
            // The discount badge is shown only when discountPercent is not null.
            product.discountPercent?.let { percent -> StatusBadge(kind = BadgeKind.Discount, discountPercent = percent) }
        }
        // This badge always appears, showing Available or Unavailable.
        StatusBadge(
            kind = if (product.isAvailable) BadgeKind.Available else BadgeKind.Unavailable,
        )
    }
}

/** The availability alert: product unavailable, store paused, or store closed until its next opening. */
private fun LazyListScope.availabilityAlert(product: ProductPageModel) {
    // The when picks the first matching case, so only one alert shows. Unavailable beats paused,
    // and paused beats closed. Because only one case emits, the shared "alert" key is never added
    // twice.
    val store = product.store
    when {
        // An unavailable product shows its alert even when the store is also paused or closed.
        !product.isAvailable -> item(key = "alert") { UnavailableAlert() }
        // A paused store shows the paused alert, which also hides the closed-until alert.
        store.isPaused -> item(key = "alert") { PausedAlert() }
        // The closed-until alert needs both the next opening weekday and the time. If either is
        // missing, no alert is shown.
        store.looksClosed && store.nextOpensAtTime != null && store.nextOpensAtWeekday != null -> item(key = "alert") {
            // The time goes through bidiIsolate, so it keeps its own direction inside text written
            // right-to-left.
            AlertNotice(
                message = stringResource(
                    R.string.customer_store_closed_until,
                    stringResource(weekdayNameRes(store.nextOpensAtWeekday)),
                    bidiIsolate(store.nextOpensAtTime),
                ),
                warning = true,
            )
        }
        else -> Unit
    }
}

/** The full-width store line: name, Open/Closed, delivery fee and a chevron. */
@Composable
private fun StoreLine(store: ProductStoreModel, onClick: () -> Unit) {
    // The card is clipped to the same rounded shape before the press effect and click are applied,
    // so the ripple stays inside the corners.
    DorlarenCard(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(DorlarenRadius.large))
            .dorlarenPress()
            .clickable(role = Role.Button, onClick = onClick),
    ) {
        // The row's minimum height is one touch target, so the whole line is a comfortable tap
        // area.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = DorlarenSize.touch)
                .padding(horizontal = DorlarenSpacing.lg, vertical = DorlarenSpacing.sm),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
        ) {
            // weight(1f, fill = false) lets a long name shrink and wrap without pushing out the
            // badges. A short name only takes its natural width.
            Text(
                text = store.name,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f, fill = false),
            )
            // The Open or Closed badge shows only when the store's hours are known.
            if (store.hoursKnown) {
                // Without known hours, looksClosed is not shown as a badge.
                StatusBadge(if (store.looksClosed) BadgeKind.Closed else BadgeKind.Open)
            }
            // The delivery fee only for stores that take orders.
            if (store.acceptsOrders) {
                // deliveryFeeLabel may return null, and then no fee text is shown. Its result
                // depends on whether delivery is paused, the fee and the currency.
                deliveryFeeLabel(
                    deliveryLater = store.deliveryPaused,
                    deliveryFee = store.deliveryFeeMinor,
                    currency = store.currency,
                )?.let { feeLabel ->
                    Text(
                        text = feeLabel,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            // This filling spacer pushes the chevron to the far end, after the name and badges
            // have taken their width.
            Box(Modifier.weight(1f))
            // The chevron has no content description because the card's button role covers the
            // tap.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                tint = MaterialTheme.dorlarenColors.textMuted,
                modifier = Modifier.size(DorlarenSize.icon),
            )
        }
    }
}

/** Variant and choice-option pickers. */
private fun LazyListScope.addToCartChoices(
    product: ProductPageModel,
    selection: ProductSelection,
    choices: ProductChoices,
) {
    // A product with a single variant shows no variant picker.
    if (product.variants.size > 1) {
        // The variant heading and chips share one item, so they scroll together.
        item(key = "variants") {
            Column(verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm)) {
                SectionTitle(stringResource(R.string.customer_product_variants_heading))
                // The selected chip is the one whose id equals selection.variantId. A null id
                // leaves no chip selected.
                VariantCapsules(
                    variants = product.variants,
                    selectedId = selection.variantId,
                    currency = product.currency,
                    onSelect = choices.selectVariant,
                )
            }
        }
    }
    // Each option group becomes its own item.
    for (group in product.optionGroups) {
        // Item keys are built from fieldKey, so every group's fieldKey must be unique within the
        // page, or the LazyColumn keys would collide.
        item(key = "options-${group.fieldKey}") {
            OptionGroup(group = group, product = product, selection = selection, choices = choices)
        }
    }
}

/** The variant chips, a radio group of capsules. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun VariantCapsules(
    variants: List<ProductVariantModel>,
    selectedId: String?,
    currency: String,
    onSelect: (String) -> Unit,
) {
    // selectableGroup marks the chips as one radio group for accessibility. FlowRow wraps them
    // onto more lines as needed.
    FlowRow(
        modifier = Modifier.fillMaxWidth().selectableGroup(),
        horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
    ) {
        // Selection compares each variant's id with the selected id. A tap reports the tapped
        // variant's id.
        variants.forEach { variant ->
            VariantCapsule(
                variant = variant,
                selected = variant.id == selectedId,
                currency = currency,
                onClick = { onSelect(variant.id) },
            )
        }
    }
}

/**
 * One variant chip: a gold fill when selected or an outline when not, with a label, an optional
 * unavailable badge and an optional price.
 */
@Composable
private fun VariantCapsule(
    variant: ProductVariantModel,
    selected: Boolean,
    currency: String,
    onClick: () -> Unit,
) {
    // palette supplies onGold, used for text on the gold fill.
    val palette = MaterialTheme.dorlarenColors
    // The same shape is used for the clip, the fill and the border, so they line up.
    val shape = RoundedCornerShape(DorlarenRadius.large)
    // A sold-out variant is faded, struck through, badged and can't be selected.
    val canSelect = variant.isAvailable
    // A null decoration leaves available variants undecorated.
    val decoration = if (canSelect) null else TextDecoration.LineThrough
    // Selected: gold fill; unselected: a strong outline.
    val background = if (selected) {
        // The gold brush is drawn in the chip shape.
        Modifier.background(goldFillBrush(), shape)
    } else {
        // An unselected chip gets a strong outline instead of a fill.
        Modifier.border(DorlarenSize.borderOutline, palette.borderStrong, shape)
    }
    // The modifier order matters. The clip comes before the fill and the click, so both follow the
    // rounded shape, and the padding comes last so it sits inside the tappable area.
    Column(
        modifier = Modifier
            .clip(shape)
            .then(background)
            .alpha(if (canSelect) 1.0f else DorlarenMotion.disabledOpacity)
            .heightIn(min = DorlarenSize.touch)
            .dorlarenPress(enabled = canSelect)
            .selectable(
                selected = selected,
                enabled = canSelect,
                role = Role.RadioButton,
                onClick = onClick,
            )
            .padding(horizontal = DorlarenSpacing.lg, vertical = DorlarenSpacing.xs),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Selected chips use onGold so the text reads on the gold fill.
        val textColor = if (selected) palette.onGold else MaterialTheme.colorScheme.onSurface
        // The label is kept to one line with an ellipsis, so chips in a flow row keep the same
        // height.
        Text(
            text = variant.labelParts.joinedParts(),
            color = textColor,
            style = MaterialTheme.typography.bodySmall,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            textDecoration = decoration,
        )
        // A sold-out chip carries an Unavailable badge as well as the strike-through.
        if (!canSelect) {
            StatusBadge(kind = BadgeKind.Unavailable)
        }
        // The price line appears only when the variant has its own price.
        variant.priceMinor?.let { price ->
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs),
            ) {
                // The current price is labeled only when an original price sits beside it,
                // matching PriceRow. It takes the same strike-through as the label.
                CurrentPriceText(
                    price = price,
                    currencyCode = currency,
                    labeled = variant.originalPriceMinor != null,
                    style = MaterialTheme.typography.labelSmall,
                    color = if (selected) palette.onGold else null,
                    decoration = decoration,
                )
                // The original price follows the current price in the same row.
                variant.originalPriceMinor?.let { original ->
                    OriginalPriceText(price = original, currencyCode = currency, style = MaterialTheme.typography.labelSmall, color = if (selected) palette.onGold else null)
                }
            }
        }
    }
}

/**
 * One option group: its label with a required or optional marker, then one choice line per option,
 * as radios for a single-choice group and checkboxes otherwise.
 */
@Composable
private fun OptionGroup(
    group: ProductOptionGroupModel,
    product: ProductPageModel,
    selection: ProductSelection,
    choices: ProductChoices,
) {
    // Tight spacing keeps a group's lines together.
    Column(verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs)) {
        // The group label with its required / optional marker.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
        ) {
            // fill = false lets a long label shrink without pushing out the marker.
            SectionTitle(
                group.label,
                modifier = Modifier.weight(1f, fill = false),
            )
            // The marker text comes from group.required alone.
            Text(
                text = stringResource(
                    if (group.required) R.string.customer_product_required_label
                    else R.string.customer_product_optional_label,
                ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // A single-choice group reads its picked option from the map keyed by fieldKey. A
        // multi-choice group checks one collection of option ids shared by every group.
        group.options.forEach { option ->
            val selected = if (group.singleChoice) {
                // A group with no entry in the map gives null, so none of its options match.
                selection.singleChoices[group.fieldKey] == option.id
            } else {
                // Because the multi-choice ids are not scoped by group, an id found in two
                // multi-choice groups would show as selected in both.
                option.id in selection.multiOptionIds
            }
            // Unavailable options are disabled. Single-choice taps report the group and the
            // option, while multi-choice taps report only the option id.
            ChoiceLine(
                label = option.label,
                selected = selected,
                radio = group.singleChoice,
                enabled = option.isAvailable,
                onClick = {
                    if (group.singleChoice) choices.selectSingleChoice(group.fieldKey, option.id)
                    else choices.toggleMultiOption(option.id)
                },
                style = ChoiceStyle.Box,
                // The extra price / no-extra line and the unavailable badge.
                trailing = {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
                    ) {
                        // A null extra price shows the "no extra cost" text instead of an amount.
                        val extra = option.extraMinor
                        // The extra price uses the product's currency.
                        Text(
                            text = if (extra == null) {
                                stringResource(R.string.customer_product_no_extra_cost)
                            } else {
                                // priceText formats the amount, and the string places it in the
                                // extra-price text.
                                stringResource(R.string.customer_product_extra_price, priceText(extra, product.currency))
                            },
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        // Unavailable options get a badge as well as being disabled.
                        if (!option.isAvailable) {
                            StatusBadge(kind = BadgeKind.Unavailable)
                        }
                    }
                },
            )
        }
    }
}

/** The spec grid, two tiles per row. */
@Composable
private fun SpecTiles(specs: List<ProductSpecModel>) {
    // Rows are stacked with small spacing.
    Column(verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm)) {
        // chunked(2) splits the specs into rows. For example, 5 specs give rows of 2, 2 and 1. The
        // last row then gets one weighted spacer, so its single tile stays half width instead of
        // stretching.
        specs.chunked(SPECS_PER_ROW).forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
                verticalAlignment = Alignment.Top,
            ) {
                // Each tile gets weight 1, so the tiles in a row share its width equally.
                row.forEach { spec ->
                    SpecTile(spec = spec, modifier = Modifier.weight(1f))
                }
                // A half-full last row keeps its columns.
                repeat(SPECS_PER_ROW - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/**
 * Both the chunk size and the spacer count use this value, so changing it keeps the grid
 * consistent.
 */
private const val SPECS_PER_ROW = 2

/** One spec: the muted label over the semibold value. */
@Composable
private fun SpecTile(spec: ProductSpecModel, modifier: Modifier = Modifier) {
    // The tile is clipped before its background, so the fill follows the rounded corners.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(DorlarenRadius.large))
            .background(MaterialTheme.dorlarenColors.surface2)
            .padding(horizontal = DorlarenSpacing.md, vertical = DorlarenSpacing.sm)
            // Merged so TalkBack reads the label and value together.
            .semantics(mergeDescendants = true) {},
        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs),
    ) {
        // The label is muted and small.
        Text(
            text = spec.label,
            color = MaterialTheme.dorlarenColors.textMuted,
            style = MaterialTheme.typography.labelSmall,
        )
        // The value is semibold, so it stands out under the label.
        Text(
            text = spec.text,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodySmall,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/** The buy bar: quantity stepper and add-to-cart with the live total, or an unavailable / call-the-store action. */
@Composable
private fun ProductBuyBar(
    product: ProductPageModel,
    selection: ProductSelection,
    onQuantityChange: (Int) -> Unit,
    onAddToCart: (AddToCartRequest) -> Unit,
    onCallStore: (String) -> Unit,
) {
    // None returns early and draws nothing, not even the divider.
    val kind = buyBarKind(product)
    if (kind == BuyBarKind.None) return
    val palette = MaterialTheme.dorlarenColors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(palette.surface)
            .testTag("product-buy-bar"),
    ) {
        // A one-border-tall strip acts as the top divider of the bar.
        Box(
            Modifier
                .fillMaxWidth()
                .height(DorlarenSize.border)
                .background(palette.border),
        )
        // The row is at least one large button tall, whichever action it holds.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = DorlarenSize.buttonLarge)
                .padding(horizontal = DorlarenSpacing.lg, vertical = DorlarenSpacing.md),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
        ) {
            // Each kind draws a different action. Only Add uses the selection.
            when (kind) {
                // The Add branch holds the quantity or weight stepper, then the add button showing
                // the live total.
                BuyBarKind.Add -> {
                    val weight = product.weight
                    // By-weight products with weight settings step in grams from the product's
                    // minimum by its step. Every other product steps whole units from 1. In both
                    // cases the value is stored as quantityOrWeight.
                    if (product.isByWeight && weight != null) {
                        // The gram value is shown with a unit string.
                        QuantityStepper(
                            value = selection.quantityOrWeight,
                            valueText = stringResource(
                                R.string.customer_value_with_unit,
                                formatCount(selection.quantityOrWeight),
                                stringResource(R.string.customer_product_grams_unit),
                            ),
                            min = weight.min_grams,
                            step = weight.step_grams,
                            onChange = onQuantityChange,
                        )
                    } else {
                        // A count stepper with no unit.
                        QuantityStepper(
                            value = selection.quantityOrWeight,
                            valueText = formatCount(selection.quantityOrWeight),
                            min = 1,
                            step = 1,
                            onChange = onQuantityChange,
                        )
                    }
                    // The total is worked out again on every recomposition from the variant, the
                    // quantity or weight and the picked options, so the button text follows each
                    // change.
                    val total = liveTotalMinor(
                        product = product,
                        variantId = selection.variantId,
                        quantityOrWeight = selection.quantityOrWeight,
                        selectedOptionIds = selection.selectedOptionIds,
                    )
                    // The click does nothing while no variant is selected. Whether the button is
                    // enabled comes from canAddToCart, over the variant id and the single-choice
                    // picks.
                    PrimaryAction(
                        text = stringResource(R.string.customer_product_add_to_cart_with_total, priceText(total, product.currency)),
                        onClick = {
                            selection.variantId?.let { variantId ->
                                onAddToCart(
                                    AddToCartRequest(
                                        storeId = product.store.id,
                                        productId = product.id,
                                        variantId = variantId,
                                        quantityOrWeight = selection.quantityOrWeight,
                                        selectedOptionIds = selection.selectedOptionIds,
                                    ),
                                )
                            }
                        },
                        enabled = canAddToCart(product, selection.variantId, selection.singleChoices),
                        modifier = Modifier
                            .weight(1f)
                            .testTag("product-add-to-cart"),
                    )
                }
                // The unavailable action is shown as a disabled button whose click does nothing.
                BuyBarKind.Unavailable -> PrimaryAction(
                    text = stringResource(R.string.customer_product_unavailable_action),
                    onClick = {},
                    enabled = false,
                    modifier = Modifier.weight(1f),
                )
                // When callPhone is null, the Call branch draws nothing, leaving an empty bar with
                // its divider. A phone number is turned into a tel link and passed to onCallStore.
                BuyBarKind.Call -> product.callPhone?.let { phone ->
                    SecondaryAction(
                        text = stringResource(R.string.customer_store_call_store),
                        onClick = { onCallStore(toTelHref(phone)) },
                        modifier = Modifier.weight(1f),
                    )
                }
                BuyBarKind.None -> Unit
            }
        }
    }
}
