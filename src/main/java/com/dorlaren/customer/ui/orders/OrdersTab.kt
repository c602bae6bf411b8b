/*
 * Renders the customer's orders screen from a view model created per browse scope. OrdersTab
 * collects four flows from that view model: the load state, whether the session ended, the id of
 * the order being cancelled, and the last action failure. From these it shows a signed-out prompt,
 * a loading or failure view, or a tabbed Active and Past list of order cards. Cancelling takes two
 * steps: a card's cancel button stores the order id in saveable state, which opens a confirm
 * dialog, and only confirming calls the view model's cancel.
 */
package com.dorlaren.customer.ui.orders

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ReceiptLong
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.theme.dorlarenColors
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.customer.R
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.OrderCardModel
import com.dorlaren.customer.data.OrdersListModel
import com.dorlaren.customer.ui.browse.BrowseActions
import com.dorlaren.customer.ui.browse.BrowseFailure
import com.dorlaren.customer.ui.browse.BrowseLoading
import com.dorlaren.customer.ui.browse.BrowseScope
import com.dorlaren.customer.ui.browse.CustomerTarget
import com.dorlaren.customer.ui.browse.LoadState
import com.dorlaren.customer.ui.cart.ConfirmDialog
import com.dorlaren.customer.ui.components.AlertNotice
import com.dorlaren.customer.ui.components.EmptyState
import com.dorlaren.customer.ui.components.InfoCard
import com.dorlaren.customer.ui.components.DorlarenTabItem
import com.dorlaren.customer.ui.components.DorlarenTabs
import com.dorlaren.customer.ui.components.LinkAction
import com.dorlaren.customer.ui.components.PrimaryAction
import com.dorlaren.customer.ui.components.ScreenTitle
import com.dorlaren.customer.ui.components.SecondaryAction
import com.dorlaren.customer.ui.components.priceText
import kotlinx.coroutines.flow.StateFlow

/**
 * The Orders root — Active and Past lists.
 */
@Composable
internal fun OrdersTab(
    repository: CustomerRepository,
    signedIn: StateFlow<Boolean>,
    scope: BrowseScope,
    actions: BrowseActions,
    onOpenAccount: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The key includes the scope key, so each scope gets its own OrdersViewModel built with that
    // scope's currency and timezone. The initializer runs only when no view model with this key
    // exists yet, so the first repository, currency and timezone seen for a key stay in use.
    val viewModel: OrdersViewModel = viewModel(
        key = "orders-${scope.key}",
        initializer = { OrdersViewModel(repository.orders, scope.currency, scope.timezone) },
    )
    val isSignedIn by signedIn.collectAsState()
    val state by viewModel.state.collectAsState()
    val sessionEnded by viewModel.sessionEnded.collectAsState()
    val cancellingId by viewModel.cancelling.collectAsState()
    val actionFailure by viewModel.failure.collectAsState()
    // rememberSaveable keeps the chosen tab across configuration changes and process recreation.
    // The value equal to ACTIVE_TAB shows the Active list, and any other value shows Past.
    var selectedTab by rememberSaveable { mutableIntStateOf(ACTIVE_TAB) }
    // Holds the id of the order awaiting confirmation. A non-null value shows the dialog at the
    // end of OrdersTab. Because the value is saveable, a pending dialog reappears after
    // recreation.
    var cancelTargetId by rememberSaveable { mutableStateOf<String?>(null) }

    // The effect restarts whenever isSignedIn changes, so each switch to signed in triggers a
    // load. While signed out nothing is loaded, and the prompt below hides whatever list was
    // loaded before.
    LaunchedEffect(viewModel, isSignedIn) { if (isSignedIn) viewModel.load() }

    Column(
        modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(DorlarenSpacing.lg),
        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.lg),
    ) {
        ScreenTitle(stringResource(R.string.customer_orders_title))
        // An action failure is shown above everything else, even above the signed-out prompt. When
        // the failure carries no server message, a generic description is shown instead.
        actionFailure?.let {
            AlertNotice(it.serverMessage ?: stringResource(R.string.customer_error_general_description))
        }

        // sessionEnded from the view model wins over a signed-in flow that still reads true.
        // return@Column ends only the Column's content, so the confirm dialog after the Column is
        // still composed if cancelTargetId is set.
        if (!isSignedIn || sessionEnded) {
            SignedOutPrompt(stringResource(R.string.customer_orders_signed_out_message), onOpenAccount)
            return@Column
        }

        when (val loaded = state) {
            LoadState.Loading -> BrowseLoading()
            is LoadState.Failed -> BrowseFailure(loaded, stringResource(R.string.customer_orders_load_error), { viewModel.load() })
            is LoadState.Loaded -> {
                val data = loaded.value
                // Badge counts come straight from the list sizes, whichever tab is selected. For
                // example, 2 active and 5 past orders show badges of 2 and 5.
                DorlarenTabs(
                    listOf(
                        DorlarenTabItem(stringResource(R.string.customer_orders_active_tab), data.active.size),
                        DorlarenTabItem(stringResource(R.string.customer_orders_past_tab), data.past.size),
                    ),
                    selectedTab,
                    { selectedTab = it },
                )

                if (selectedTab == ACTIVE_TAB) {
                    if (data.active.isEmpty()) {
                        EmptyOrders(R.string.customer_orders_empty_active, actions.onOpenCategories)
                    } else {
                        // Only Active cards get the real cancelling flag and a handler. A card
                        // whose id equals cancellingId has its cancel button disabled until the
                        // view model reports another value.
                        data.active.forEach { order ->
                            OrderCard(
                                order = order,
                                currency = data.currency,
                                cancelling = cancellingId == order.id,
                                actions = actions,
                                onCancel = { cancelTargetId = order.id },
                            )
                        }
                    }
                } else {
                    // Past cards pass cancelling as false and an empty cancel handler. The empty
                    // state here gets null, so no browse link is shown.
                    if (data.past.isEmpty()) EmptyOrders(R.string.customer_orders_empty_past, null)
                    else data.past.forEach { OrderCard(it, data.currency, false, actions, {}) }
                }
            }
        }
    }

    // On confirm, the target is cleared before cancel is called, so the dialog closes in the same
    // step. Dismissing only clears the target and sends nothing to the view model.
    cancelTargetId?.let { orderId ->
        ConfirmDialog(
            title = stringResource(R.string.customer_track_cancel_dialog_title),
            description = stringResource(R.string.customer_track_cancel_dialog_desc),
            confirmText = stringResource(R.string.customer_track_cancel_confirm),
            cancelText = stringResource(R.string.customer_track_cancel_cancel),
            onConfirm = {
                cancelTargetId = null
                viewModel.cancel(orderId)
            },
            onCancel = { cancelTargetId = null },
        )
    }
}

/** Shown when signed out or the session has ended; offers the sign-in gate. */
@Composable
fun SignedOutPrompt(message: String, onOpenAccount: () -> Unit) {
    // The button is labelled with the account title string and simply invokes the caller's
    // onOpenAccount.
    Column(verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md)) {
        Text(message, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        PrimaryAction(stringResource(R.string.customer_account_title), onOpenAccount)
    }
}

@Composable
private fun EmptyOrders(titleRes: Int, onBrowse: (() -> Unit)?) {
    // Both empty lists share one description. The browse link is added only when a callback is
    // supplied.
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        EmptyState(
            icon = Icons.AutoMirrored.Outlined.ReceiptLong,
            title = stringResource(titleRes),
            description = stringResource(R.string.customer_orders_empty_description),
            illustrationKey = "nothing_here",
        )
        onBrowse?.let {
            LinkAction(stringResource(R.string.customer_orders_browse_categories), onClick = it)
        }
    }
}

@Composable
private fun OrderCard(
    order: OrderCardModel,
    currency: String,
    cancelling: Boolean,
    actions: BrowseActions,
    onCancel: () -> Unit,
) {
    InfoCard {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(order.storeName, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
                // The order number text comes from orderNumberTag applied to storeOrderNumber.
                Text(order.storeOrderNumber.orderNumberTag(), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.dorlarenColors.textMuted)
            }
            // The pill's wording comes from statusHeadline with the store name. Its colour follows
            // status.active alone.
            StatusPill(statusHeadline(order.status, order.storeName), order.status.active)
        }
        Text(itemsSummary(order.items), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            // A missing creation time gives an empty string, which is still passed through
            // bidiIsolate.
            Text(
                order.createdAt?.let { it.text() }.orEmpty().bidiIsolate(),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.dorlarenColors.textMuted,
            )
            // The total is formatted with the list-level currency passed in, not with a value from
            // the order.
            Text(priceText(order.totalMinor, currency), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            LinkAction(stringResource(R.string.customer_orders_track_order), { actions.onOpenOrder(order.id) })
            // The when has no else branch. An active order that cannot be cancelled, or an
            // inactive one with an empty storeId, shows only the track link.
            when {
                order.status.active && order.canCancel -> SecondaryAction(
                    text = stringResource(R.string.customer_track_cancel_button),
                    onClick = onCancel,
                    enabled = !cancelling,
                )
                // Reorder opens the order's store as a browse target rather than recreating the
                // order.
                !order.status.active && order.storeId.isNotEmpty() -> LinkAction(
                    stringResource(R.string.customer_orders_reorder),
                    { actions.onOpenTarget(CustomerTarget.Store(order.storeId)) },
                )
            }
        }
    }
}

/** A status chip. */
@Composable
fun StatusPill(text: String, active: Boolean) {
    // Active orders use the success colours. All other orders use the neutral surface with strong
    // neutral text.
    val colors = MaterialTheme.dorlarenColors
    Text(
        text,
        modifier = Modifier
            .background(if (active) colors.successSoft else colors.surface2, CircleShape)
            .padding(horizontal = DorlarenSpacing.sm, vertical = DorlarenSpacing.xs),
        style = MaterialTheme.typography.labelMedium,
        fontWeight = FontWeight.SemiBold,
        color = if (active) colors.successText else colors.textNeutralStrong,
    )
}

/**
 * This is the index of the Active tab, the first entry in the list built by OrdersTab, and it is
 * also the starting selection.
 */
private const val ACTIVE_TAB = 0
private const val PAST_TAB = 1
