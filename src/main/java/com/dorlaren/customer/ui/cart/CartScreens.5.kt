package com.dorlaren.customer.ui.cart

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.customer.R
import com.dorlaren.customer.data.CartPageModel
import com.dorlaren.customer.ui.browse.ActionFailure

@Composable
private fun CartContent(
    model: CartPageModel,
    editable: Boolean,
    failure: ActionFailure?,
    onHeaderAction: (String) -> Unit,
    onCheckout: (String) -> Unit,
    onOtherCartsClick: () -> Unit,
    onBrowseStores: () -> Unit,
    onQuantityChange: (String, Int) -> Unit,
    onRemoveItem: (String) -> Unit,
    onEmptyCartConfirmed: () -> Unit,
    modifier: Modifier,
) {
    // Whether the "empty cart" confirmation dialog is shown; survives configuration changes.
    var isEmptyDialogVisible by rememberSaveable { mutableStateOf(false) }
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(DorlarenSpacing.lg),
        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
    ) {
        item(key = "header") {
            CartHeaderItem(onHeaderAction = onHeaderAction, model = model)
        }
        // These keys follow position, not content, so a notice inserted at the front shifts every
        // later key.
        items(model.noticeMessages.size, key = { index -> "notice-$index" }) { index ->
            CartNoticeItem(model.noticeMessages[index])
        }
        if (failure != null) {
            item(key = "failure") {
                CartFailureItem(failure)
            }
        }
        if (model.items.isEmpty()) {
            item(key = "empty") {
                CartEmptyItem(model, onHeaderAction, onBrowseStores)
            }
        } else {
            // Keys must be unique within the list, so two items sharing an id would fail. The
            // "item-" prefix keeps an id from clashing with fixed keys such as "header" or
            // "summary".
            items(items = model.items, key = { "item-${it.id}" }) { item ->
                CartItemRow(item, model, editable, onQuantityChange, onRemoveItem)
            }
            item(key = "summary") {
                CartSummaryItem(model)
            }
            model.belowMinimumMessage?.let {
                item(key = "minimum") {
                    CartMinimumItem(model)
                }
            }
            if (model.canCheckout) {
                item(key = "checkout") {
                    CartCheckoutItem(onCheckout, model, editable)
                }
            }
            // This only opens the confirmation; the cart is emptied on confirm.
            item(key = "empty-cart") {
                CartEmptyCartItem({ isEmptyDialogVisible = true }, editable)
            }
        }
        // Shown for both empty and non-empty carts.
        if (model.hasOtherCarts) {
            item(key = "other-carts") {
                CartOtherCartsItem(onOtherCartsClick)
            }
        }
    }

    // The dialog sits outside the list, so it stays shown even if the button's row scrolls away.
    if (isEmptyDialogVisible) {
        // Confirming hides the dialog before emptying the cart, so it cannot be confirmed twice.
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
