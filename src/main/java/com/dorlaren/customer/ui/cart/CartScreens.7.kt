package com.dorlaren.customer.ui.cart

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.customer.data.FloatingCartModel
import com.dorlaren.customer.ui.browse.ActionFailure
import com.dorlaren.customer.ui.components.AlertNotice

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
        val notice = added ?: return@LaunchedEffect
        // A store closed by its hours swaps only the message; the view-cart action stays.
        val message = if (notice.closedByHours) closedMessage else addedMessage
        val result = snackbarHostState.showSnackbar(
            message = message,
            actionLabel = viewCartLabel,
            withDismissAction = false,
            duration = SnackbarDuration.Long,
        )
        // showSnackbar suspends until the snackbar is dismissed or its action is tapped. If
        // `added` changes first, this coroutine is cancelled and the old notice is never marked
        // shown. Marking comes before opening the cart, so it happens whether or not the action
        // was used.
        viewModel.noticeShown(notice)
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
    timestamp: Long?,
    onOpenCart: (String) -> Unit,
) {
    // With neither a failure nor a cart there is nothing to show, so no padded column is laid out.
    if (failure == null && model == null) return
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = DorlarenSpacing.lg, vertical = DorlarenSpacing.sm),
        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
    ) {
        // A failure without a server message falls back to the supplied text.
        failure?.let { AlertNotice(it.serverMessage ?: failureFallback) }
        model?.let { FloatingCartBar(it, storeName, timestamp) { onOpenCart(it.cartId) } }
    }
}
