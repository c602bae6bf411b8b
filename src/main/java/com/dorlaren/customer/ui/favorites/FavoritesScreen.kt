/*
 * Renders a signed-in customer's saved stores and products, using a view model created once per
 * browse scope key. FavoritesScreen collects four flows: the caller's signed-in flag and the view
 * model's load state, remove failure and session-expired flag. From these it picks one branch: the
 * sign-in prompt, a loading placeholder, a load failure with retry, or a lazy list. The loaded
 * list holds an optional remove-failure banner, then the tab row with counts, then the selected
 * tab's rows from favoriteItems. favoriteItems falls back to an empty state with a browse link
 * when the tab has no rows. Removal from either tab calls the view model's remove with the
 * favorite's id.
 */
package com.dorlaren.customer.ui.favorites

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.annotation.StringRes
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.customer.R
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.StoreCardModel
import com.dorlaren.customer.ui.browse.ActionFailure
import com.dorlaren.customer.ui.browse.BrowseActions
import com.dorlaren.customer.ui.browse.BrowseFailure
import com.dorlaren.customer.ui.browse.BrowseScope
import com.dorlaren.customer.ui.browse.CustomerTarget
import com.dorlaren.customer.ui.browse.LoadState
import com.dorlaren.customer.ui.cart.failureText
import com.dorlaren.customer.ui.components.AlertNotice
import com.dorlaren.customer.ui.components.DorlarenTabItem
import com.dorlaren.customer.ui.components.DorlarenTabs
import com.dorlaren.customer.ui.components.EmptyState
import com.dorlaren.customer.ui.components.LinkAction
import com.dorlaren.customer.ui.components.ScreenTopBar
import com.dorlaren.customer.ui.components.ScrollingPage
import com.dorlaren.customer.ui.components.SecondaryAction
import com.dorlaren.customer.ui.components.StoreCardView
import com.dorlaren.customer.ui.orders.SignedOutPrompt
import kotlinx.coroutines.flow.StateFlow

/**
 * Favorites — saved stores plus the products a customer wants at hand.
 *
 * Signed-out or expired sessions show the sign-in affordance instead of the list. Two tabs —
 * Stores and Products — each list their saved items with a remove action per card.
 */

private const val STORES_TAB = 0
/**
 * The screen compares the saved index only against STORES_TAB, so any other value, including this
 * one, shows the products list. The order matches favoriteTabs, whose first item is Stores and
 * whose second is Products.
 */
private const val PRODUCTS_TAB = 1

@Composable
internal fun FavoritesScreen(
    repository: CustomerRepository,
    signedIn: StateFlow<Boolean>,
    scope: BrowseScope,
    actions: BrowseActions,
    onBack: () -> Unit,
    onOpenAccount: () -> Unit,
    onBrowseStores: () -> Unit,
    onBrowseProducts: () -> Unit,
) {
    // Keyed by the browse scope so a scope switch builds a fresh view model rather than reusing one
    // bound to the previous scope's favorites.
    val viewModel = viewModel<FavoritesViewModel>(
        key = "favorites-${scope.key}",
        factory = viewModelFactory {
            // The initializer runs only when no view model exists yet under this key. Repository,
            // signedIn, townId and timezone are captured at that moment, so changing them under
            // the same scope key does not reach the existing instance.
            initializer { FavoritesViewModel(repository, signedIn, scope.townId, scope.timezone) }
        },
    )
    // isSignedIn comes straight from the caller's flow, while sessionExpired comes from the view
    // model; either one alone is enough to switch to the sign-in prompt.
    val isSignedIn by signedIn.collectAsState()
    val state by viewModel.state.collectAsState()
    val removeFailure by viewModel.removeFailure.collectAsState()
    val sessionExpired by viewModel.sessionExpired.collectAsState()
    // The stores/products tab selection survives Activity recreation.
    var tab by rememberSaveable { mutableIntStateOf(STORES_TAB) }

    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        topBar = {
            ScreenTopBar(title = stringResource(R.string.customer_favorites_title), onBack = onBack)
        },
    ) { innerPadding ->
        val contentModifier = Modifier.padding(innerPadding)
        // Signed-out or expired sessions show the sign-in affordance instead of the list.
        if (!isSignedIn || sessionExpired) {
            ScrollingPage(contentModifier) {
                signedOutContent(message = R.string.customer_favorites_signed_out_message, onOpenAccount = onOpenAccount)
            }
            // Returning here skips the load-state branch, so no list, spinner or failure is drawn
            // behind the prompt. The view model is still created and its flows are still collected
            // above.
            return@Scaffold
        }

        when (val current = state) {
            // Loading and failure content are ColumnScope children of a ScrollingPage, while the
            // loaded branch needs a LazyColumn for keyed rows.
            LoadState.Loading -> ScrollingPage(contentModifier) { loadingPlaceholder() }
            is LoadState.Failed -> ScrollingPage(contentModifier) { failedContent(current, viewModel) }
            is LoadState.Loaded -> {
                val lists = current.value
                // fillMaxSize is applied before the Scaffold inset, and contentPadding then adds
                // lg spacing inside that inset around every item.
                LazyColumn(
                    modifier = Modifier.fillMaxSize().then(contentModifier),
                    contentPadding = PaddingValues(DorlarenSpacing.lg),
                    verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
                ) {
                    // The banner is the first item only while removeFailure is non-null, so it
                    // sits above the tabs and disappears as soon as the view model clears the
                    // failure.
                    removeFailure?.let { failure ->
                        item(key = "remove-failed") { removeFailedBanner(failure) }
                    }
                    item(key = "tabs") {
                        // Each tab shows the size of its whole list, so a tab with three saved
                        // stores where one card is unresolved still shows 3.
                        favoriteTabs(
                            selected = tab,
                            lists = lists,
                            onSelect = { tab = it },
                        )
                    }
                    // Only the selected tab's rows are emitted; switching tabs replaces every row
                    // item while the banner and tabs items keep their keys.
                    if (tab == STORES_TAB) {
                        favoriteItems(
                            keyPrefix = "store",
                            favorites = lists.stores,
                            onRemove = viewModel::remove,
                            onBrowse = onBrowseStores,
                        ) { store -> storeCard(store, actions) }
                    } else {
                        favoriteItems(
                            keyPrefix = "product",
                            favorites = lists.products,
                            onRemove = viewModel::remove,
                            onBrowse = onBrowseProducts,
                        ) { product -> ProductCardItem(product, actions) }
                    }
                }
            }
        }
    }
}

/** Empty tab: an empty-state message with a browse link. */
private fun LazyListScope.empty(
    onBrowse: () -> Unit,
) {
    // Both tabs use the same "empty" key, which is fine because only one tab's items exist at a
    // time.
    item(key = "empty") {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            EmptyState(
                icon = Icons.Outlined.FavoriteBorder,
                title = stringResource(R.string.customer_favorites_empty_title),
                modifier = Modifier.testTag("no_favorites"),
                description = stringResource(R.string.customer_favorites_empty_desc),
            )
            LinkAction(
                text = stringResource(R.string.customer_favorites_browse),
                onClick = onBrowse,
            )
        }
    }
}

/** Render a favorites tab: the populated rows with a per-card remove action, or the empty link. */
private fun <T> LazyListScope.favoriteItems(
    keyPrefix: String,
    favorites: List<FavoriteItem<T?>>,
    onRemove: (String) -> Unit,
    onBrowse: () -> Unit,
    card: @Composable (T) -> Unit,
) {
    // With an empty list no rows are emitted at all, only the empty-state item, so the Remove
    // action never appears here.
    if (favorites.isEmpty()) {
        empty(onBrowse = onBrowse)
        return
    }
    // Keys combine the prefix and the favorite id: favoriteId "42" becomes "store-42" on the
    // Stores tab and "product-42" on the Products tab, so rows are not reused across a tab switch.
    items(count = favorites.size, key = { "$keyPrefix-${favorites[it].favoriteId}" }) { index ->
        val item = favorites[index]
        Column(
            verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
            horizontalAlignment = Alignment.Start,
        ) {
            // The list element type is FavoriteItem<T?>, so card may be null for a favorite whose
            // store or product could not be resolved; the card lambda only ever receives the
            // non-null value.
            val ready = item.card
            if (ready != null) {
                card(ready)
            } else {
                // The listing could not be resolved — say so instead of showing only the Remove button.
                Text(
                    text = stringResource(R.string.customer_order_detail_store_unavailable),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Remove is shown for resolved and unresolved rows alike, so a favorite whose listing
            // is gone can still be deleted by its id.
            SecondaryAction(
                text = stringResource(R.string.customer_favorites_remove),
                onClick = { onRemove(item.favoriteId) },
            )
        }
    }
}

/** Signed out or session ended: the message and the way to the account page to sign in. */
@Composable
private fun signedOutContent(@StringRes message: Int, onOpenAccount: () -> Unit) {
    SignedOutPrompt(stringResource(message), onOpenAccount)
}

@Composable
private fun ColumnScope.loadingPlaceholder() {
    // Loading content is delegated to FavoritesLoading with this column as its scope, so it lays
    // out inside the ScrollingPage.
    FavoritesLoading.content(this)
}

/** The failed list load, with a retry that loads it again. */
@Composable
private fun failedContent(failed: LoadState.Failed, viewModel: FavoritesViewModel) {
    // Retry is wired to viewModel::load, the same load the failure came from.
    BrowseFailure(failed, stringResource(R.string.customer_favorites_load_error), viewModel::load)
}

/** A removal the server refused; the row stays in the list. */
@Composable
private fun removeFailedBanner(failure: ActionFailure) {
    // Passes the failure together with the remove-error string resource to failureText, and shows
    // the returned text in an alert notice.
    AlertNotice(failureText(failure, R.string.customer_favorites_remove_error))
}

/** The Stores / Products tabs, each with its count. */
@Composable
private fun favoriteTabs(
    selected: Int,
    lists: FavoritesData,
    onSelect: (Int) -> Unit,
) {
    // The tab items are rebuilt from the current lists on each recomposition, so the counts follow
    // removals once the view model publishes new lists.
    DorlarenTabs(
        listOf(
            DorlarenTabItem(stringResource(R.string.customer_favorites_stores_tab), lists.stores.size),
            DorlarenTabItem(stringResource(R.string.customer_favorites_products_tab), lists.products.size),
        ),
        selected,
        onSelect,
    )
}

@Composable
private fun storeCard(store: StoreCardModel, actions: BrowseActions) {
    // Keyed like ProductCardItem's click, so one lambda serves until the store or actions change.
    val onOpen = remember(store, actions) { { actions.onOpenTarget(CustomerTarget.Store(store.id)) } }
    // The card gets only the store and the open callback; removal stays in the Remove action that
    // favoriteItems draws under it.
    StoreCardView(store = store, onOpen = onOpen)
}

