/*
 * Shows one cart and lets the customer edit it. CartScreen gets a view model for this scope and
 * cart, starts its load, and switches on the load state to show a blank page, a failure with
 * retry, a not-found state or the cart's contents. Quantity changes, removals and emptying the
 * cart go straight to the view model, and its busy flag turns editing off while a change runs.
 * CartLine draws one item: an unavailable notice with a remove button, a price-change message or
 * neither, then a stepper suited to how the item is measured.
 */
package com.dorlaren.customer.ui.cart

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dorlaren.customer.data.AVAILABILITY_PRICE_CHANGED
import com.dorlaren.customer.data.CartPageOutcome
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.ui.browse.BrowseScope
import com.dorlaren.customer.ui.browse.BrowseFailure
import com.dorlaren.customer.ui.browse.LoadState
import com.dorlaren.customer.ui.components.NotFoundState
import com.dorlaren.customer.ui.components.ScreenTopBar
import com.dorlaren.customer.ui.components.ScrollingPage
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.dorlaren.core.theme.DorlarenRadius
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.theme.dorlarenColors
import com.dorlaren.core.ui.formatCount
import com.dorlaren.customer.R
import com.dorlaren.customer.data.CartItemModel
import com.dorlaren.customer.data.QuantityControl
import com.dorlaren.customer.ui.components.InfoCard
import com.dorlaren.customer.ui.components.QuantityStepper
import com.dorlaren.customer.ui.components.joinedParts
import com.dorlaren.customer.ui.components.priceText
import com.dorlaren.customer.ui.effects.dorlarenPress

@Composable
internal fun CartScreen(repository: CustomerRepository, scope: BrowseScope, cartId: String, onOpenStore: (String) -> Unit, onCheckout: (String) -> Unit, onOpenCarts: () -> Unit, onBrowseCategories: () -> Unit, onCountChanged: () -> Unit, onBack: () -> Unit, onHome: () -> Unit) {
    // The key joins the scope key and cart id, so scope key "x" and cart "c1" give "cart-x-c1".
    // Each scope and cart pair gets its own view model. The initializer runs only when no view
    // model exists yet for that key, so the repository, town id and callback it captures come from
    // the first composition under that key.
    val vm: CartPageViewModel = viewModel(key = "cart-${scope.key}-$cartId", initializer = { CartPageViewModel(repository.carts, cartId, scope.townId, onCountChanged) })
    // State picks which branch to show, busy turns editing off, and failure is passed to the cart
    // content; all three recompose the screen when they emit.
    val pageState by vm.state.collectAsState()
    val busy by vm.busy.collectAsState()
    val failure by vm.failure.collectAsState()
    // Keyed on the view model, so the effect calls load when it enters composition or when a
    // different instance comes back. Plain recompositions do not call load again.
    LaunchedEffect(vm) { vm.load() }
    val colors = MaterialTheme.colorScheme
    // The top bar gets an empty title and only provides the back action.
    Scaffold(topBar = { ScreenTopBar("", onBack) }, containerColor = colors.background) { padding ->
        val modifier = Modifier
            .padding(padding)
        // Binding the delegated state to a local lets the branches smart-cast it to Failed or
        // Loaded.
        when (val state = pageState) {
            // While loading, the page is an empty scrolling area that still applies the scaffold
            // padding.
            LoadState.Loading ->
                ScrollingPage(modifier) {
                }
            is LoadState.Failed ->
                ScrollingPage(modifier) {
                    CartScreenFailedContent(state, vm)
                }
            is LoadState.Loaded -> when (val outcome = state.value) {
                // A missing cart replaces the whole page with a not-found state whose only way out
                // is home.
                CartPageOutcome.NotFound -> NotFoundState(onHome, modifier)
                is CartPageOutcome.Found -> {
                    val cart = outcome.cart
                    // Editing is allowed only while the view model is not busy, so a second change
                    // cannot start before the first one ends.
                    CartContent(
                        model = cart,
                        editable = !busy,
                        failure = failure,
                        onOpenStore = onOpenStore,
                        onCheckout = onCheckout,
                        onOtherCartsClick = onOpenCarts,
                        onBrowseCategories = onBrowseCategories,
                        onQuantityChange = vm::changeQuantity,
                        onRemoveItem = vm::removeItem,
                        onEmptyCartConfirmed = vm::emptyCart,
                        modifier = modifier,
                    )
                }
            }
        }
    }

}

// The failed first load of the cart page, with a retry that loads it again.
@Composable
private fun CartScreenFailedContent(state: LoadState.Failed, vm: CartPageViewModel) {
    // Retry calls the same load as the first attempt, so a success replaces this failure with the
    // loaded page.
    BrowseFailure(state, stringResource(R.string.customer_cart_load_error), vm::load)
}

// A single cart row with its picture, name, options, price, unavailable notice,
// price-change message and quantity control.
@Composable
internal fun CartLine(
    currency: String,
    item: CartItemModel,
    busy: Boolean,
    onChangeQuantity: (String, Int) -> Unit,
    onRemove: (String) -> Unit,
) {
    // These theme colours give the danger and warning backgrounds and text. The options line
    // instead uses the Material colour scheme.
    val colors = MaterialTheme.dorlarenColors
    InfoCard {
        Row(horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.md)) {
            PictureBox(item.image, Modifier.size(CartPictureSize))
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs),
            ) {
                Text(
                    text = item.name,
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.SemiBold,
                )
                // The options line appears only when there are parts to join, so items with no
                // options have no blank line.
                if (item.optionsParts.isNotEmpty()) {
                    Text(
                        text = item.optionsParts.joinedParts(),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // A null unit price leaves out the price line completely.
                item.unitPriceMinor?.let {
                    Text(
                        text = priceText(it, currency),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }

                when {
                    // The unavailable check comes first, so an unavailable item shows only its
                    // notice even if it is also flagged as price-changed. When neither case holds,
                    // nothing is drawn here.
                    item.isUnavailable -> Column(
                        Modifier
                            .fillMaxWidth()
                            .background(colors.dangerSoft, RoundedCornerShape(DorlarenRadius.medium))
                            .padding(DorlarenSpacing.sm),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(
                            text = androidx.compose.ui.res.stringResource(
                                R.string.customer_cart_item_unavailable,
                            ),
                            style = MaterialTheme.typography.bodySmall,
                            color = colors.dangerText,
                        )
                        // This button calls the same onRemove with the same item id as the remove
                        // button in the bottom row. It is disabled while the view model is busy.
                        TextButton(
                            onClick = { onRemove(item.id) },
                            enabled = !busy,
                            modifier = Modifier.heightIn(min = DorlarenSize.touch).dorlarenPress(enabled = !busy),
                        ) {
                            Text(
                                text = androidx.compose.ui.res.stringResource(
                                    R.string.customer_cart_remove,
                                ),
                                color = colors.dangerText,
                            )
                        }
                    }
                    // If the flag says the price changed but the message is null, no message is
                    // drawn.
                    item.availabilityFlag == AVAILABILITY_PRICE_CHANGED ->
                        item.priceChangedMessage?.let { message ->
                            Text(
                                text = message,
                                style = MaterialTheme.typography.bodySmall,
                                color = colors.warningText,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(
                                        colors.warningSoft,
                                        RoundedCornerShape(DorlarenRadius.medium),
                                    )
                                    .padding(DorlarenSpacing.sm),
                            )
                        }
                }
                // An unreadable quantity control disables the stepper; say why.
                if (item.quantityControl is QuantityControl.Unreadable && !item.isUnavailable) {
                    // This note is left out for unavailable items, so those items show only the
                    // unavailable notice.
                    Text(
                        text = androidx.compose.ui.res.stringResource(R.string.customer_cart_action_error),
                        style = MaterialTheme.typography.bodySmall,
                        color = colors.dangerText,
                    )
                }

                Row(
                    Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    // The item's quantity control sets the stepper's minimum, step and label. The
                    // value always comes from quantityOrWeight.
                    when (val control = item.quantityControl) {
                        is QuantityControl.Weight -> {
                            // Gram-measured items step by the control's own grams. For example,
                            // with a minimum of 100 and a step of 50, a value of 250 can go down
                            // to 200 or up to 300. The label is the formatted count with the grams
                            // unit string.
                            QuantityStepper(
                                value = item.quantityOrWeight,
                                min = control.minGrams,
                                step = control.stepGrams,
                                onChange = { onChangeQuantity(item.id, it) },
                                valueText = stringResource(
                                    R.string.customer_value_with_unit,
                                    formatCount(item.quantityOrWeight),
                                    stringResource(R.string.customer_product_grams_unit),
                                ),
                                enabled = !busy,
                            )
                        }
                        // Per-item and unreadable controls share a minimum of 1 and a step of 1.
                        // Only PerItem can be enabled, so an unreadable control stays disabled
                        // even when the view model is not busy.
                        QuantityControl.PerItem,
                        QuantityControl.Unreadable -> QuantityStepper(
                            value = item.quantityOrWeight,
                            min = 1,
                            step = 1,
                            onChange = { onChangeQuantity(item.id, it) },
                            valueText = formatCount(item.quantityOrWeight),
                            enabled = !busy && control == QuantityControl.PerItem,
                        )
                    }
                    // This remove button is shown for every item, so an unavailable item has two
                    // remove buttons that do the same thing.
                    TextButton(
                        onClick = { onRemove(item.id) },
                        enabled = !busy,
                        modifier = Modifier.heightIn(min = DorlarenSize.touch).dorlarenPress(enabled = !busy),
                    ) {
                        Text(
                            text = androidx.compose.ui.res.stringResource(R.string.customer_cart_remove),
                            color = colors.dangerText,
                        )
                    }
                }
            }
        }
    }
}
