/*
 * Compose screens for shopping carts: a tab that lists every cart in one browse scope, the body of
 * a single cart page, a cost summary, a minimum-order bar, and a floating cart bar with a snackbar
 * for page-level add-to-cart notices. CartsTab gets a ViewModel keyed by scope and collects three
 * of its flows: load state, the cart being deleted and the last failure. It renders one CartCard
 * per cart. Each card keeps its own saved confirm flag and calls the ViewModel's delete only after
 * the user confirms. CartContent, PageCartToast and PageCartBar have no data source of their own
 * and work only through the models and callbacks the caller passes in. PageCartToast reports each
 * notice back with noticeShown once its snackbar ends.
 */
package com.dorlaren.customer.ui.cart

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.ui.formatCount
import com.dorlaren.customer.R
import com.dorlaren.customer.data.CartCardModel
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.ui.browse.ActionFailure
import com.dorlaren.customer.ui.browse.BrowseActions
import com.dorlaren.customer.ui.browse.BrowseFailure
import com.dorlaren.customer.ui.browse.BrowseLoading
import com.dorlaren.customer.ui.browse.BrowseScope
import com.dorlaren.customer.ui.browse.LoadState
import com.dorlaren.customer.ui.components.AlertNotice
import com.dorlaren.customer.ui.components.ScreenTitle
import com.dorlaren.customer.ui.components.IllustrationCircle
import com.dorlaren.customer.ui.components.PrimaryAction
import com.dorlaren.customer.ui.components.SecondaryAction
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import com.dorlaren.core.theme.DorlarenRadius
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.dorlarenColors
import com.dorlaren.customer.ui.components.BadgeKind
import com.dorlaren.customer.ui.components.InfoCard
import com.dorlaren.customer.ui.components.StatusBadge
import com.dorlaren.customer.ui.effects.dorlarenPress
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.TextButton
import androidx.compose.ui.graphics.Color
import com.dorlaren.customer.data.CardImage
import com.dorlaren.customer.ui.components.CardPicture
import com.dorlaren.customer.ui.components.deliveryFeeLabel
import com.dorlaren.customer.ui.components.joinedParts
import com.dorlaren.customer.ui.components.placeholderColor
import com.dorlaren.customer.ui.components.priceText
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import com.dorlaren.customer.data.CartPageModel
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.dorlaren.customer.ui.components.discountText
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import com.dorlaren.customer.data.FloatingCartModel
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Surface
import androidx.compose.ui.semantics.role
import com.dorlaren.core.ui.bidiIsolate

/**
 * Lists all carts in the given scope. The title count, the failure notice, the empty view and each
 * card are all derived from the ViewModel's state. The tab only forwards user intents: opening a
 * cart, deleting one, browsing, or going home.
 */
@Composable
internal fun CartsTab(
    repository: CustomerRepository,
    scope: BrowseScope,
    actions: BrowseActions,
    onCountChanged: () -> Unit,
    onBrowseHome: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The key includes scope.key, so each scope gets its own ViewModel in the owner's store.
    // Returning to an earlier scope reuses that scope's instance instead of building a new one.
    val model: CartsViewModel =
        viewModel(
            key = "carts-${scope.key}",
            factory =
                viewModelFactory {
                    // The initializer runs only when no ViewModel exists yet under this key. Later
                    // recompositions reuse the first instance, so it keeps the repository, town,
                    // currency and onCountChanged it was built with.
                    initializer {
                        CartsViewModel(
                            repository.carts,
                            scope.townId,
                            scope.currency,
                            onCountChanged,
                        )
                    }
                },
        )
    // The flows are collected separately so each can change on its own. deleting holds the id of
    // the cart whose deletion is in flight, or null when none is.
    val state: LoadState<List<CartCardModel>> by model.state.collectAsState()
    val deleting: String? by model.deleting.collectAsState()
    val failure: ActionFailure? by model.failure.collectAsState()
    // Keyed on the ViewModel, so load runs when this instance first enters composition. It runs
    // again if the tab leaves composition and comes back, but not on ordinary recomposition.
    LaunchedEffect(model) {
        model.load()
    }
    Column(
        modifier = modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(DorlarenSpacing.lg),
        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.lg),
    ) {
        // state is a delegated property, so it is copied into current to allow smart casts to
        // Failed and Loaded.
        when (val current = state) {
            LoadState.Loading -> {
                ScreenTitle(stringResource(R.string.customer_carts_title))
                BrowseLoading()
            }

            is LoadState.Failed -> {
                ScreenTitle(stringResource(R.string.customer_carts_title))
                // Retry passes the same load function that the launch effect calls.
                BrowseFailure(current, stringResource(R.string.customer_carts_load_error), model::load)
            }

            is LoadState.Loaded -> {
                val carts = current.value
                // The plural form is picked from the raw size, and the number shown is the
                // formatted size. For example, 3 carts selects the plural form for 3 and shows
                // formatCount(3).
                ScreenTitle(pluralStringResource(R.plurals.customer_carts_title_with_count, carts.size, formatCount(carts.size)))
                // Action failures appear only once the list has loaded. During loading or a load
                // failure, the failure notice is not shown.
                failure?.let { AlertNotice(failureText(it, R.string.customer_carts_action_error)) }
                if (carts.isNotEmpty()) {
                    Text(
                        stringResource(R.string.customer_carts_one_order_per_store),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    carts.forEach { cart ->
                        key(cart.cartId) {
                            // key ties each card's composition, including its saved confirm flag,
                            // to the cart id, so removing or reordering carts does not move state
                            // to another row. Only the card whose id equals deleting is marked
                            // busy.
                            CartCard(cart, deleting == cart.cartId, { actions.onOpenCart(cart.cartId) }, model::delete)
                        }
                    }
                } else {
                    // An empty but loaded list shows the empty view instead of the
                    // one-order-per-store hint.
                    EmptyCarts(actions.onOpenCategories, onBrowseHome)
                }
            }
        }
    }
}

/**
 * Side length of the square store logo in a cart row.
 */
internal val CartPictureSize = 64.dp

// Prefers the server's message and falls back to the given string resource.
@Composable
internal fun failureText(
    failure: ActionFailure,
    id: Int,
): String = failure.serverMessage ?: stringResource(id)

// Empty-cart view: an illustration, the empty message and two actions that lead
// the user to browse categories or go back home.
@Composable
private fun EmptyCarts(
    onBrowseCategories: () -> Unit,
    onHomeClick: () -> Unit,
) {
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
        SecondaryAction(
            stringResource(R.string.customer_tab_home),
            onHomeClick,
        )
    }
}

// One cart row: store logo and status, a delete button, and the delete confirmation dialog.
@Composable
private fun CartCard(
    model: CartCardModel,
    deleting: Boolean,
    onOpen: () -> Unit,
    onDelete: (String) -> Unit,
) {
    val colors = MaterialTheme.dorlarenColors
    // The flag is saved across configuration changes. It resets to false if the same slot is
    // handed a different cartId.
    var confirmDelete by rememberSaveable(model.cartId) { mutableStateOf(false) }
    val deleteLabel = stringResource(R.string.customer_carts_delete_cart_aria, model.storeName)
    InfoCard {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
        ) {
            // weight(1f) lets the open area take all width left after the delete button, so the
            // button keeps its touch size. The clip comes before the clickable so the press
            // feedback stays inside the rounded shape.
            Row(
                Modifier
                    .weight(1f)
                    .heightIn(min = DorlarenSize.touch)
                    .clip(RoundedCornerShape(DorlarenRadius.medium))
                    .dorlarenPress()
                    .clickable(role = Role.Button, onClick = onOpen),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
            ) {
                // Fit scales the logo down to fit the 64 dp square instead of cropping it.
                PictureBox(
                    image = model.logo,
                    modifier = Modifier.size(CartPictureSize),
                    scale = ContentScale.Fit,
                )
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs)) {
                    Text(model.storeName, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
                    // Copied to a local so the null check below smart-casts it to Boolean for the
                    // open/closed badge.
                    val isOpenNow = model.isOpenNow
                    if (isOpenNow == null) {
                        // No open/closed status: show the unavailable message instead of a badge.
                        Text(
                            stringResource(R.string.customer_carts_store_unavailable),
                            style = MaterialTheme.typography.bodySmall,
                            color = colors.dangerText,
                        )
                    } else {
                        StatusBadge(if (isOpenNow) BadgeKind.Open else BadgeKind.Closed)
                        Text(
                            model.cartStats(),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        // The below-minimum tag is shown only when the store status is known,
                        // because it sits in the non-null branch.
                        if (model.belowMinimum) {
                            Text(
                                stringResource(R.string.customer_carts_below_minimum_tag),
                                style = MaterialTheme.typography.bodySmall,
                                color = colors.warningText,
                            )
                        }
                    }
                }
            }
            // Both the button and its press modifier get the negated deleting flag. While this
            // cart's deletion is in flight, the user can't open a second confirmation for it.
            IconButton(
                onClick = { confirmDelete = true },
                modifier = Modifier.size(DorlarenSize.touch).dorlarenPress(!deleting),
                enabled = !deleting,
            ) {
                // The icon builder gets the delete label, formatted with the store name, and the
                // composable it returns is invoked right away.
                CartCardDeleteIcon(deleteLabel)()
            }
        }
    }

    // The dialog is composed outside the card. Confirming calls onDelete and then closes the
    // dialog at once. After that, the busy state comes only from the deleting flow.
    if (confirmDelete) {
        ConfirmDialog(
            title = stringResource(R.string.customer_carts_delete_confirm_title),
            description = stringResource(R.string.customer_carts_delete_confirm_description),
            confirmText = stringResource(R.string.customer_carts_delete_cart_action),
            onConfirm = {
                onDelete(model.cartId)
                confirmDelete = false
            },
            onCancel = { confirmDelete = false },
        )
    }
}

// The cart's stats line: item count, items total and delivery-fee label, joined; missing parts are skipped.
@Composable
private fun CartCardModel.cartStats(): String = joinedParts(
    listOfNotNull(
        pluralStringResource(R.plurals.customer_carts_item_count, itemCount, formatCount(itemCount)),
        priceText(itemsTotalMinor, currency),
        deliveryFeeLabel(deliveryPaused, deliveryFeeMinor, currency),
    ),
)

// The cart picture, clipped and backed by the image's placeholder color, with a store-icon fallback when the cart has no image.
@Composable
internal fun PictureBox(image: CardImage?, modifier: Modifier = Modifier, scale: ContentScale = ContentScale.Crop) {
    val colors = MaterialTheme.dorlarenColors
    // The background is drawn behind the clipped content. When image is null, the surface2 color
    // shows behind the fallback icon.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(DorlarenRadius.medium))
            .background(image?.placeholderColor() ?: colors.surface2),
        contentAlignment = Alignment.Center,
    ) {
        if (image != null) {
            CardPicture(image, Modifier.fillMaxSize(), scale)
        } else {
            // The fallback icon has no content description, so it is decorative.
            Icon(
                Icons.Outlined.Storefront,
                contentDescription = null,
                modifier = Modifier.size(DorlarenSize.icon),
                tint = colors.textMuted,
            )
        }
    }
}

// Confirmation dialog. A destructive variant shows the confirm action in the error color.
@Composable
fun ConfirmDialog(
    title: String,
    description: String,
    confirmText: String,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
    destructive: Boolean = true,
    cancelText: String = stringResource(R.string.customer_confirm_dialog_cancel),
) {
    // Tapping outside or pressing back calls onCancel, just like the cancel button.
    AlertDialog(
        onDismissRequest = onCancel,
        title = { Text(title) },
        text = { Text(description) },
        confirmButton = {
            TextButton(onConfirm, modifier = Modifier.heightIn(min = DorlarenSize.touch).dorlarenPress()) {
                // Color.Unspecified lets the TextButton's own content color apply to
                // non-destructive confirms.
                Text(confirmText, color = if (destructive) MaterialTheme.dorlarenColors.dangerText else Color.Unspecified)
            }
        },
        dismissButton = {
            TextButton(onCancel, modifier = Modifier.heightIn(min = DorlarenSize.touch).dorlarenPress()) {
                Text(cancelText)
            }
        },
    )
}

/**
 * Body of one cart page as a lazy list. Items appear in this order: store header, notices,
 * optional failure, then either the empty-cart actions or the lines, summary, minimum bar,
 * checkout and empty-cart button, and finally the other-carts link. Each item builder returns a
 * composable that is invoked with the item scope. When editable is false, the negated flag is
 * passed to the line, checkout and empty-cart builders.
 */
@Composable
internal fun CartContent(
    model: CartPageModel,
    editable: Boolean,
    failure: ActionFailure?,
    onOpenStore: (String) -> Unit,
    onCheckout: (String) -> Unit,
    onOtherCartsClick: () -> Unit,
    onBrowseCategories: () -> Unit,
    onQuantityChange: (String, Int) -> Unit,
    onRemoveItem: (String) -> Unit,
    onEmptyCartConfirmed: () -> Unit,
    modifier: Modifier,
) {
    // Whether the "empty cart" confirmation dialog is shown; survives configuration changes.
    val emptyDialog = rememberSaveable { mutableStateOf(false) }
    // A delegated view of the same state object. The object itself is handed to the empty-cart
    // button builder, which can open the dialog by setting it.
    var isEmptyDialogVisible by emptyDialog
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(DorlarenSpacing.lg),
        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
    ) {
        item(key = "header") {
            CartContentStoreHeader(onOpenStore, model)(this)
        }
        // Notice keys follow list position, not content. Removing a notice shifts every later key
        // by one.
        items(model.noticeMessages.size, key = { index -> "notice-$index" }) { index ->
            cartNoticeItem(model)(this, index)
        }
        if (failure != null) {
            item(key = "failure") {
                cartFailureItem(failure)(this)
            }
        }
        if (model.items.isEmpty()) {
            item(key = "empty") {
                cartActionsItem(model, onOpenStore, onBrowseCategories)(this)
            }
        } else {
            // Keys come from the line id, and LazyColumn requires them to be unique. Two lines
            // with the same id would fail at runtime. The "item-" prefix keeps them apart from the
            // fixed keys such as "summary".
            items(model.items.size, key = { "item-${model.items[it].id}" }) { index ->
                cartLineItem(model, model.items, !editable, onQuantityChange, onRemoveItem)(this, index)
            }
            item(key = "summary") {
                cartSummaryItem(model)(this)
            }
            // The minimum item appears only when the model has a below-minimum message, but its
            // builder receives the whole model.
            model.belowMinimumMessage?.let {
                item(key = "minimum") {
                    cartMinimumItem(model)(this)
                }
            }
            // The checkout button appears only when the model allows checkout. Otherwise only the
            // summary and the empty-cart button follow the lines.
            if (model.canCheckout) {
                item(key = "checkout") {
                    CartContentCheckoutButton(onCheckout, model, !editable)(this)
                }
            }
            // The empty-cart button is present whenever the cart has lines, whatever canCheckout
            // is.
            item(key = "empty-cart") {
                CartContentEmptyCartButton(emptyDialog, !editable)(this)
            }
        }
        // The other-carts link is added whether the cart is empty or not.
        if (model.hasOtherCarts) {
            item(key = "other-carts") {
                CartContentOtherCartLink(onOtherCartsClick)(this)
            }
        }
    }

    // On confirm, the dialog is hidden before the callback runs, so it closes even if the callback
    // changes the model.
    if (isEmptyDialogVisible) {
        ConfirmDialog(
            title = stringResource(R.string.customer_cart_empty_cart_confirm_title),
            description = stringResource(R.string.customer_cart_empty_cart_confirm_description),
            confirmText = stringResource(R.string.customer_cart_empty_cart_action),
            onConfirm = {
                isEmptyDialogVisible = false
                onEmptyCartConfirmed()
            },
            onCancel = { isEmptyDialogVisible = false }
        )
    }
}

/**
 * Label at the start and value at the end of a full-width row. emphasis switches both the text
 * style and the weight for both sides. Top alignment keeps the value level with the first line of
 * a wrapping label.
 */
@Composable
private fun SummaryRow(label: String, value: String, emphasis: Boolean = false) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            label,
            style = if (emphasis) MaterialTheme.typography.titleMedium else MaterialTheme.typography.bodyMedium,
            fontWeight = if (emphasis) FontWeight.Bold else FontWeight.Normal,
        )
        Text(
            value,
            style = if (emphasis) MaterialTheme.typography.titleMedium else MaterialTheme.typography.bodyMedium,
            fontWeight = if (emphasis) FontWeight.Bold else FontWeight.Normal,
        )
    }
}

@Composable
internal fun SummaryCard(cart: CartPageModel) {
    val heading = stringResource(R.string.customer_cart_summary_heading)
    // Screen readers get the summary heading as the card's content description.
    InfoCard(Modifier.semantics { contentDescription = heading }) {
        SummaryRow(
            stringResource(R.string.customer_cart_items_total),
            priceText(cart.itemsTotalMinor, cart.currency),
        )
        // The discount row appears only for a positive discount. A zero or negative value hides
        // it.
        if (cart.discountTotalMinor > 0) {
            SummaryRow(
                stringResource(R.string.customer_cart_discount_total),
                discountText(cart.discountTotalMinor, cart.currency),
            )
        }
        // Pickup always shows the no-fee text. Otherwise deliveryFeeLabel gets deliveryFee = 0 only when
        // free delivery applied, else null; if it returns null, the fee is printed from
        // deliveryFeeMinor, and a missing fee prints as zero.
        val deliveryValue = when {
            // For example, a non-pickup cart with freeDeliveryApplied true passes deliveryFee 0.
            // If deliveryFeeLabel returns a label, that label is shown; if not, deliveryFeeMinor
            // is printed.
            cart.isPickup -> stringResource(R.string.customer_cart_pickup_no_fee)
            else ->
                deliveryFeeLabel(
                    deliveryLater = cart.deliveryPaused,
                    deliveryFee = if (cart.freeDeliveryApplied) 0L else null,
                    currency = cart.currency,
                ) ?: priceText(cart.deliveryFeeMinor ?: 0L, cart.currency)
        }
        SummaryRow(stringResource(R.string.customer_cart_delivery_line), deliveryValue)
        // The total shown is totalMinor as given by the model; it is not recomputed from the rows
        // above.
        SummaryRow(
            stringResource(R.string.customer_cart_total),
            priceText(cart.totalMinor, cart.currency),
            emphasis = true,
        )
        // The cash-on-delivery note is always shown, with no condition.
        Text(
            stringResource(R.string.customer_cart_cash_on_delivery),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Warning box with a message and a progress bar. A null progress draws an empty bar instead of
 * hiding it.
 */
@Composable
internal fun MinimumBar(message: String, progress: Float?) {
    // The label is read outside the semantics lambda because stringResource can only be called
    // from composable code.
    val barLabel = stringResource(R.string.customer_cart_minimum_bar_label)
    Column(
        Modifier
            .fillMaxWidth()
            .background(MaterialTheme.dorlarenColors.warningSoft, RoundedCornerShape(DorlarenRadius.medium))
            .padding(DorlarenSpacing.md),
        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            message,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.dorlarenColors.warningText,
        )
        LinearProgressIndicator(
            progress = { progress ?: 0f },
            modifier = Modifier
                .fillMaxWidth()
                .semantics { contentDescription = barLabel },
            color = MaterialTheme.colorScheme.primary,
            trackColor = MaterialTheme.dorlarenColors.surface2,
        )
    }
}

/**
 * Turns page-level add-to-cart notices from the ViewModel into snackbars. The action button opens
 * the cart the notice belongs to.
 */
@Composable
fun PageCartToast(
    viewModel: PageCartViewModel,
    snackbarHostState: SnackbarHostState,
    addedMessage: String,
    closedMessage: String,
    viewCartLabel: String,
    onOpenCart: (String) -> Unit,
) {
    val added by viewModel.added.collectAsState()
    // Shows a snackbar for each new notice and marks it as shown once dismissed.
    LaunchedEffect(added) {
        // A null notice means nothing is pending, so the effect ends without showing anything.
        val notice = added ?: return@LaunchedEffect
        // Notices flagged closedByHours get the closed message instead of the added one.
        val message = if (notice.closedByHours) closedMessage else addedMessage
        // showSnackbar suspends until the snackbar is dismissed, times out or its action is
        // pressed. If added changes before then, this effect is cancelled and restarted, so the
        // lines below never run for the replaced notice.
        val result = snackbarHostState.showSnackbar(
            message = message,
            actionLabel = viewCartLabel,
            withDismissAction = false,
            duration = SnackbarDuration.Long,
        )
        // The notice is reported as shown after either outcome, before the action is handled.
        viewModel.noticeShown(notice)
        // Only a press on the view-cart action opens the cart. A timeout or swipe just ends the
        // effect.
        if (result == SnackbarResult.ActionPerformed) {
            onOpenCart(notice.cartId)
        }
    }
}

@Composable
fun PageCartBar(
    failure: ActionFailure?,
    failureFallback: String,
    model: FloatingCartModel?,
    storeName: String,
    minimumMinor: Long?,
    onOpenCart: (String) -> Unit,
) {
    // With neither a failure nor a cart, nothing is composed at all.
    if (failure == null && model == null) return
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = DorlarenSpacing.lg, vertical = DorlarenSpacing.sm),
        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
    ) {
        // The server message takes precedence over the fallback text, and the notice sits above
        // the cart bar.
        failure?.let { AlertNotice(it.serverMessage ?: failureFallback) }
        // The open callback gets the cart id from the floating model, not from the page.
        model?.let { FloatingCartBar(it, storeName, minimumMinor) { onOpenCart(it.cartId) } }
    }
}

@Composable
private fun FloatingCartBar(
    cart: FloatingCartModel,
    storeName: String,
    minimumMinor: Long?,
    onClick: () -> Unit,
) {
    // Example for remaining: with a minimum of 1500 and a total of 1200, remaining is 300. With a
    // total of 1500 or more, takeIf yields null and the below-minimum line is hidden.
    val total = priceText(cart.totalMinor, cart.currency)
    // Amount still missing to reach the minimum order, or null when it is reached or there is none.
    val remaining = minimumMinor?.takeIf { cart.totalMinor < it }?.let { it - cart.totalMinor }
    // The spoken description joins the item count, store name and total. It stands in for the
    // visual children, which have no semantics of their own here.
    val description = listOf(
        pluralStringResource(R.plurals.customer_floating_cart_item_count, cart.itemCount, formatCount(cart.itemCount)),
        storeName,
        total,
    ).joinedParts()
    Surface(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = DorlarenSize.buttonLarge)
            .semantics {
                // The description and button role are set on the whole surface, so it is read as
                // one button.
                contentDescription = description
                role = Role.Button
            },
        shape = RoundedCornerShape(DorlarenRadius.extraLarge),
        color = MaterialTheme.colorScheme.primary,
        contentColor = MaterialTheme.colorScheme.onPrimary,
    ) {
        Column(
            modifier = Modifier.padding(horizontal = DorlarenSpacing.lg, vertical = DorlarenSpacing.sm),
            verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A circle in the content color with the count drawn in primary, which inverts the
                // bar's colors.
                Box(
                    modifier = Modifier
                        .size(DorlarenSize.icon)
                        .background(MaterialTheme.colorScheme.onPrimary, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = bidiIsolate(formatCount(cart.itemCount)),
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
                // weight(1f) lets the store name fill the middle and pushes the total and arrow to
                // the end.
                Text(
                    storeName,
                    modifier = Modifier.weight(1f),
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyLarge,
                )
                Text(total, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyLarge)
                // The arrow is decorative. It is auto-mirrored, so it flips in right-to-left
                // layouts.
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, modifier = Modifier.size(DorlarenSize.icon))
            }
            // The line with the amount still missing is shown only while the total is below a
            // known minimum.
            if (remaining != null) {
                Text(
                    stringResource(R.string.customer_floating_cart_below_minimum, priceText(remaining, cart.currency)),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
