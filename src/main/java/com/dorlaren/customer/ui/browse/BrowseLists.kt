package com.dorlaren.customer.ui.browse

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.ui.DorlarenCard
import com.dorlaren.core.ui.SkeletonList
import com.dorlaren.customer.R
import com.dorlaren.customer.data.CategoryTileModel
import com.dorlaren.customer.data.ProductCardModel
import com.dorlaren.customer.data.StoreCardModel
import com.dorlaren.customer.ui.components.AlertNotice
import com.dorlaren.customer.ui.components.CategoryTileView
import com.dorlaren.customer.ui.components.FailureState
import com.dorlaren.customer.ui.components.DorlarenTabItem
import com.dorlaren.customer.ui.components.DorlarenTabs
import com.dorlaren.customer.ui.components.ProductCardView
import com.dorlaren.customer.ui.components.StoreCardView
import com.dorlaren.customer.ui.components.SupportIdLine
import com.dorlaren.customer.ui.effects.dorlarenPress

private const val CATEGORIES_PER_ROW = 4

private const val PRODUCTS_PER_ROW = 2

/**
 * The two-segment products/stores tab, each segment with its optional count.
 */
@Composable
fun ProductsStoresTabs(
    productsSelected: Boolean,
    productsCount: Int?,
    storesCount: Int?,
    onSelect: (Boolean) -> Unit,
) {
    val tabs = listOf(
        DorlarenTabItem(stringResource(R.string.customer_search_products_tab), productsCount),
        DorlarenTabItem(stringResource(R.string.customer_search_stores_tab), storesCount),
    )
    // Index 0 is the products tab and 1 is the stores tab, matching the order of the tabs list
    // above. Reordering that list would invert the selection.
    DorlarenTabs(tabs = tabs, selectedIndex = if (productsSelected) 0 else 1, onSelect = { onSelect(it == 0) })
}

/**
 * The quiet input-style row that opens search. It is one tap target with a search icon and label.
 */
@Composable
fun SearchEntry(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    DorlarenCard(modifier.fillMaxWidth()) {
        Row(
            Modifier
                .fillMaxWidth()
                .heightIn(min = DorlarenSize.buttonLarge)
                .dorlarenPress()
                .clickable(role = Role.Button, onClick = onClick)
                .padding(horizontal = DorlarenSpacing.lg),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Icons.Outlined.Search,
                contentDescription = null,
                modifier = Modifier.size(DorlarenSize.icon),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.size(DorlarenSpacing.md))
            Text(
                text = stringResource(R.string.customer_search_entry_label),
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/** The overall error + retry surface for a failed browse / overview / child section. */
@Composable
fun BrowseFailure(
    failed: LoadState.Failed,
    errorMessage: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable (() -> Unit)? = null,
) {
    // A connection-style failure uses the weak-connection failure state; any other failure keeps
    // its message-forward shape. Both show the support id when there is one, and a Retry.
    if (failed.weakConnection) {
        FailureState(
            weakConnection = true,
            onRetry = onRetry,
            modifier = modifier,
            requestId = failed.requestId,
            extra = content,
        )
    } else {
        Column(
            modifier = modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
            horizontalAlignment = Alignment.Start,
        ) {
            AlertNotice(
                message = errorMessage,
                actionLabel = stringResource(R.string.customer_retry),
                onAction = onRetry,
            )
            // The support id line appears only when the failure carries a request id.
            failed.requestId?.let { SupportIdLine(requestId = it) }
            content?.invoke()
        }
    }
}

/**
 * While the first page/slice is in flight the section body shows the skeleton list
 * rather than a spinner.
 */
@Composable
fun BrowseLoading(modifier: Modifier = Modifier) {
    SkeletonList(
        modifier = modifier,
        contentPadding = PaddingValues(),
        description = stringResource(R.string.customer_loading),
    )
}

/** The progressive-load footer body: auto-load, in-flight progress, or a retry notice. */
@Composable
private fun MoreFooter(
    list: PagedList<*>,
    onLoadMore: () -> Unit,
    onRetry: () -> Unit,
) {
    when (list.more) {
        MoreState.Idle -> {
            // Auto-fetch the next page when this footer scrolls into view, keyed on the cursor
            // so it fires once per cursor (not on every recomposition).
            val cursor = list.nextCursor
            // The effect is cancelled when the lazy list disposes this footer. Scrolling away and
            // back can therefore call onLoadMore again for the same cursor. A new cursor also
            // restarts it.
            LaunchedEffect(cursor) { onLoadMore() }
            // Idle shows the same spinner as Loading, so the footer looks the same while the fetch
            // starts.
            MoreProgress()
        }
        MoreState.Loading -> MoreProgress()
        MoreState.Failed -> AlertNotice(
            message = stringResource(R.string.customer_browse_load_more_error),
            actionLabel = stringResource(R.string.customer_retry),
            onAction = onRetry,
        )
    }
}

@Composable
private fun MoreProgress() {
    // stringResource is composable and cannot be called inside the semantics block, so the label
    // is read here first.
    val loadingLabel = stringResource(R.string.customer_loading)
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(
            modifier = Modifier
                .size(DorlarenSize.icon)
                .semantics { contentDescription = loadingLabel },
        )
    }
}

// region — the flattened page body: everything below is emitted as items of one LazyListScope.
// These are extensions on LazyListScope, so they can only run inside a `LazyColumn { }` block.

/** The progressive-load footer — one stable item at the bottom. Owns all three more states. */
fun LazyListScope.moreFooter(
    list: PagedList<*>,
    keyPrefix: String,
    onLoadMore: () -> Unit,
    onRetry: () -> Unit,
) {
    // A null cursor means there is no further page. No footer item is emitted, so none of the
    // three more states can show.
    if (list.nextCursor == null) return
    item(key = "$keyPrefix-more") { MoreFooter(list, onLoadMore, onRetry) }
}

/** The 4-column category rows — one stable item per row. */
fun LazyListScope.categoryRows(
    categories: List<CategoryTileModel>,
    onOpenCategory: (String) -> Unit,
) {
    // chunked never yields an empty chunk, so first() is safe, and an empty list emits no rows.
    // Keys come from the first tile of each row, so category ids must be unique or the LazyColumn
    // gets duplicate keys.
    items(categories.chunked(CATEGORIES_PER_ROW), key = { "categories-${it.first().id}" }) { row ->
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
            verticalAlignment = Alignment.Top,
        ) {
            row.forEach { category ->
                CategoryTileView(
                    category,
                    { onOpenCategory(category.id) },
                    Modifier.weight(1f),
                )
            }
            // Pads a short last row with weighted spacers. Six categories give rows of 4 and 2;
            // the second row gets 2 spacers, so its tiles keep a quarter of the width.
            repeat(CATEGORIES_PER_ROW - row.size) { Spacer(Modifier.weight(1f)) }
        }
    }
}

/** Splits [products] into rows of [PRODUCTS_PER_ROW]. */
internal fun productRowChunks(products: List<ProductCardModel>): List<List<ProductCardModel>> =
    products.chunked(PRODUCTS_PER_ROW)

/**
 * One 2-column product row, with empty trailing weighted spacers so a ragged final row keeps the
 * same column width as a full one.
 */
@Composable
fun ProductRow(
    row: List<ProductCardModel>,
    onOpen: (CustomerTarget) -> Unit,
    showStoreName: Boolean = true,
    onAdd: ((ProductCardModel) -> Unit)? = null,
    callPhone: String? = null,
    onCall: (String) -> Unit = {},
) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
        verticalAlignment = Alignment.Top,
    ) {
        row.forEach { product ->
            Box(Modifier.weight(1f)) {
                val open = { onOpen(CustomerTarget.Product(product.id)) }
                // A card tap opens the product; the add tap calls onAdd, or opens when there is none.
                val tapAdd = { onAdd?.invoke(product) ?: open() }
                ProductCardView(
                    product,
                    open,
                    Modifier,
                    showStoreName,
                    tapAdd,
                    callPhone,
                    onCall,
                )
            }
        }
        // Five products give three rows. The last holds one card plus one spacer, so that card
        // stays half width.
        repeat(PRODUCTS_PER_ROW - row.size) { Spacer(Modifier.weight(1f)) }
    }
}

/**
 * The stackable 2-column product grid — one stable item per row. [keyPrefix] namespaces the row
 * keys so different sections on one page can't collide. [showStoreName] is passed to each card.
 */
fun LazyListScope.productRows(
    products: List<ProductCardModel>,
    onOpen: (CustomerTarget) -> Unit,
    keyPrefix: String = "products",
    showStoreName: Boolean = true,
    onAdd: ((ProductCardModel) -> Unit)? = null,
    callPhone: String? = null,
    onCall: (String) -> Unit = {},
) {
    // Row keys are unique only while product ids are unique in this list and each section on the
    // page passes its own keyPrefix.
    items(productRowChunks(products), key = { "$keyPrefix-${it.first().id}" }) { row ->
        ProductRow(row, onOpen, showStoreName, onAdd, callPhone, onCall)
    }
}

/** The stackable store rows — one item per store. */
fun LazyListScope.storeRows(
    stores: List<StoreCardModel>,
    onOpen: (CustomerTarget) -> Unit,
) {
    // The fixed "stores-" prefix means two storeRows calls in one LazyColumn would produce
    // clashing keys.
    items(stores, key = { "stores-${it.id}" }) { store ->
        StoreCardView(store, { onOpen(CustomerTarget.Store(store.id)) })
    }
}

/**
 * A bleeding horizontal rail of product cards, emitted as one full-width item. The LazyRow's
 * `contentPadding` re-adds the page margin that the rail bleeds past.
 */
fun LazyListScope.productRail(
    products: List<ProductCardModel>,
    onOpen: (CustomerTarget) -> Unit,
    keyPrefix: String,
    showStoreName: Boolean = true,
    callPhone: String? = null,
    onCall: (String) -> Unit = {},
) {
    item(key = "$keyPrefix-rail") {
        // The rail bleeds out to the canvas edge and re-gives the margin as its contentPadding.
        LazyRow(
            modifier = Modifier.railBleed(DorlarenSpacing.lg),
            contentPadding = PaddingValues(horizontal = DorlarenSpacing.lg),
            horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
        ) {
            // These keys live in the LazyRow's own scope, so the bare id cannot clash with the
            // outer list's keys. It must still be unique within the rail.
            items(products, key = { it.id }) { product ->
                // The add tap opens the product too, as the card does when given no add action.
                val open = { onOpen(CustomerTarget.Product(product.id)) }
                ProductCardView(
                    product,
                    open,
                    Modifier.width(DorlarenSize.productRailCard),
                    showStoreName,
                    open,
                    callPhone,
                    onCall,
                )
            }
        }
    }
}

/**
 * Measures the content [bleed] wider on each side and places it shifted left by [bleed], while the
 * reported width stays the incoming max width, so the content reaches past the parent's margin.
 */
private fun Modifier.railBleed(bleed: Dp): Modifier = layout { measurable, constraints ->
    val px = bleed.roundToPx()
    // Measures the rail 2 × bleed wider than the slot. With a 360 px max width and a 16 px bleed,
    // the LazyRow is measured at 392 px.
    val placeable = measurable.measure(constraints.copy(maxWidth = constraints.maxWidth + 2 * px))
    // Reports only the incoming max width, so the parent lays out as if nothing bled. Placing at
    // -px shifts the wider content so it overhangs by px on both sides. In the example it spans
    // -16 to 376.
    layout(constraints.maxWidth, placeable.height) { placeable.place(-px, 0) }
}
// endregion
