package com.dorlaren.customer.ui.orders

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dorlaren.customer.R
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.OrderStatus
import com.dorlaren.customer.data.TrackingCancelRefusedException
import com.dorlaren.customer.data.TrackingModel
import com.dorlaren.customer.data.TrackingOutcome
import com.dorlaren.customer.data.timeText
import com.dorlaren.customer.data.toTelHref
import com.dorlaren.customer.ui.browse.BrowseScope
import com.dorlaren.customer.ui.browse.LoadState
import com.dorlaren.customer.ui.cart.ConfirmDialog
import com.dorlaren.customer.ui.components.AlertNotice
import com.dorlaren.customer.ui.components.DangerAction
import com.dorlaren.customer.ui.components.InfoCard
import com.dorlaren.customer.ui.components.LinkAction
import com.dorlaren.customer.ui.components.LoadingState
import com.dorlaren.customer.ui.components.LocalNow
import com.dorlaren.customer.ui.components.PrimaryAction
import com.dorlaren.customer.ui.components.ScreenTopBar
import com.dorlaren.customer.ui.components.ScrollingPage
import com.dorlaren.customer.ui.components.SecondaryAction
import com.dorlaren.customer.ui.components.SectionTitle
import kotlinx.coroutines.flow.StateFlow

/**
 * The tracking page of one order, opened by its tracking token: status steps, items, totals and
 * the place, with cancel while the store has not answered. A bad, revoked or expired token shows
 * its own message.
 */
@Composable
internal fun TrackScreen(
    repository: CustomerRepository,
    signedIn: StateFlow<Boolean>,
    browseScope: BrowseScope,
    token: String,
    onOpenStore: (String) -> Unit,
    onOpenUrl: (String) -> Unit,
    onOpenAccount: () -> Unit,
    onBack: () -> Unit,
    onGoHome: () -> Unit,
) {
    val now = LocalNow.current
    // One model per token and scope; currency and timezone come from the scope.
    val viewModel: TrackViewModel = viewModel(key = "track-${browseScope.key}-$token") {
        TrackViewModel(repository.orders, token, browseScope.currency, browseScope.timezone, now)
    }
    val isSignedIn by signedIn.collectAsState()
    val state by viewModel.state.collectAsState()
    val updatedAt by viewModel.updatedAt.collectAsState()
    val refreshing by viewModel.refreshing.collectAsState()
    val refreshFailed by viewModel.refreshFailed.collectAsState()
    val failure by viewModel.failure.collectAsState()
    val sessionEnded by viewModel.sessionEnded.collectAsState()
    val cancelling by viewModel.cancelling.collectAsState()

    // Each return to the page reads again: the first resume loads, later ones refresh an active
    // order.
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner, viewModel) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.resume()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        TrackScreenDisposeResult(lifecycleOwner, observer)
    }

    Scaffold(
        topBar = { ScreenTopBar(title = stringResource(R.string.customer_track_title), onBack = onBack) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        val modifier = Modifier.padding(padding)
        when (val current = state) {
            LoadState.Loading -> ScrollingPage(modifier) { LoadingState() }
            is LoadState.Failed -> ScrollingPage(modifier) { TrackFailedContent(current, viewModel) }
            is LoadState.Loaded -> when (val outcome = current.value) {
                is TrackingOutcome.Found -> ScrollingPage(modifier) {
                    TrackContent(
                        order = outcome.order,
                        // The time of the last good read, in the scope's timezone.
                        updatedTime = updatedAt?.let { timeText(it.toString(), browseScope.timezone) },
                        refreshFailed = refreshFailed,
                        refreshing = refreshing,
                        failure = failure,
                        sessionEnded = sessionEnded,
                        cancelling = cancelling,
                        signedIn = isSignedIn,
                        onRefresh = viewModel::refresh,
                        onCancel = viewModel::cancel,
                        onOpenStore = onOpenStore,
                        onOpenUrl = onOpenUrl,
                        onOpenAccount = onOpenAccount,
                    )
                }
                TrackingOutcome.Revoked -> TrackErrorPage(
                    stringResource(R.string.customer_track_error_revoked_title),
                    stringResource(R.string.customer_track_error_revoked_desc),
                    TrackErrorExit.Home(onGoHome),
                    modifier,
                )
                TrackingOutcome.Expired -> TrackErrorPage(
                    stringResource(R.string.customer_track_error_expired_title),
                    stringResource(R.string.customer_track_error_expired_desc),
                    TrackErrorExit.Home(onGoHome),
                    modifier,
                )
                TrackingOutcome.Invalid -> TrackErrorPage(
                    stringResource(R.string.customer_track_error_invalid_title),
                    stringResource(R.string.customer_track_error_invalid_desc),
                    TrackErrorExit.Home(onGoHome),
                    modifier,
                )
                // Throttling passes; only this outcome offers a retry.
                is TrackingOutcome.Throttled -> TrackErrorPage(
                    stringResource(R.string.customer_track_error_throttled_title),
                    outcome.message,
                    TrackErrorExit.Retry(viewModel::load),
                    modifier,
                )
            }
        }
    }
}

@Composable
private fun ColumnScope.TrackContent(
    order: TrackingModel,
    updatedTime: String?,
    refreshFailed: Boolean,
    refreshing: Boolean,
    failure: TrackFailure?,
    sessionEnded: Boolean,
    cancelling: Boolean,
    signedIn: Boolean,
    onRefresh: () -> Unit,
    onCancel: () -> Unit,
    onOpenStore: (String) -> Unit,
    onOpenUrl: (String) -> Unit,
    onOpenAccount: () -> Unit,
) {
    // Saveable, so an open cancel dialog survives configuration changes.
    var confirmingCancel by rememberSaveable { mutableStateOf(false) }
    Text(
        text = statusHeadline(order.status, order.storeName),
        modifier = Modifier.fillMaxWidth().semantics { heading() },
        style = MaterialTheme.typography.headlineSmall,
        color = MaterialTheme.colorScheme.onBackground,
    )
    InfoCard {
        TrackStatusHeader(refreshFailed, order.status.terminal, updatedTime, order, onRefresh, refreshing)
    }
    if (order.status == OrderStatus.Accepted) {
        Text(
            text = stringResource(R.string.customer_track_status_accepted_contact_notice),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
    InfoCard {
        // Steps without a recorded time show none.
        OrderStatusBar(
            status = order.status,
            isDelivery = order.isDelivery,
            stepTimes = order.stepTimes.mapNotNull { (step, time) -> time?.let { step to it } }.toMap(),
            cancelReason = cancellationReasonText(order.cancellationReason),
        )
    }
    order.systemCancellationNotice?.let { AlertNotice(message = it, info = true) }
    // A refused cancel shows the server's words, else the reason's own text.
    failure?.let {
        AlertNotice(
            message = it.serverMessage ?: stringResource(
                when (it.reason) {
                    TrackingCancelRefusedException.Reason.NotPending -> R.string.customer_track_cancel_not_pending
                    TrackingCancelRefusedException.Reason.OrderNotFound -> R.string.customer_track_cancel_order_not_found
                    null -> R.string.customer_error_general_description
                },
            ),
        )
    }
    // Cancelling needs the account; an ended session asks to sign in again.
    if (sessionEnded) {
        AlertNotice(
            message = stringResource(R.string.customer_orders_signed_out_message),
            actionLabel = stringResource(R.string.customer_account_title),
            onAction = onOpenAccount,
        )
    }
    // An order that ended without delivery suggests other stores.
    if (order.status.endedWithoutDelivery && order.alternativeStores.isNotEmpty()) {
        SectionTitle(stringResource(R.string.customer_track_alternative_stores_heading))
        order.alternativeStores.forEach { store ->
            LinkAction(store.name.value, { onOpenStore(store.id) })
        }
    }
    OrderLinesCard(
        stringResource(R.string.customer_track_items_heading),
        order.items,
        order.currency,
        LineQuantity.BeforeName,
    )
    InfoCard {
        SectionTitle(stringResource(R.string.customer_track_summary_heading))
        TrackTotals(order)
        Text(
            text = stringResource(R.string.customer_track_cash_on_delivery),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
    OrderPlaceCard(
        isDelivery = order.isDelivery,
        place = order.place,
        heading = stringResource(
            if (order.isDelivery) R.string.customer_track_delivery_address_heading
            else R.string.customer_track_pickup_location_heading,
        ),
        showMethod = true,
        hideWhenEmpty = true,
    )
    order.storePhone?.let { phone ->
        val callLabel = stringResource(R.string.customer_track_call_store_aria, order.storeName)
        SecondaryAction(
            stringResource(R.string.customer_track_call_store),
            { onOpenUrl(toTelHref(phone)) },
            Modifier.fillMaxWidth().semantics { contentDescription = callLabel },
        )
    }
    // Only an order the store has not answered can be cancelled, and only when signed in.
    if (order.status == OrderStatus.PendingMerchant) {
        DangerAction(
            stringResource(R.string.customer_track_cancel_button),
            { if (signedIn) confirmingCancel = true else onOpenAccount() },
            Modifier.fillMaxWidth(),
            loading = cancelling,
        )
    }
    // The flag is cleared before the cancel call, so the dialog closes whatever that call does.
    if (confirmingCancel) {
        ConfirmDialog(
            title = stringResource(R.string.customer_track_cancel_dialog_title),
            description = stringResource(R.string.customer_track_cancel_dialog_desc),
            confirmText = stringResource(R.string.customer_track_cancel_confirm),
            onConfirm = { confirmingCancel = false; onCancel() },
            onCancel = { confirmingCancel = false },
            cancelText = stringResource(R.string.customer_track_cancel_cancel),
        )
    }
}

/** A token that shows no order: its title, what happened, and the way out. */
@Composable
private fun TrackErrorPage(title: String, description: String?, exit: TrackErrorExit, modifier: Modifier) {
    ScrollingPage(modifier) {
        Text(
            text = title,
            modifier = Modifier.fillMaxWidth().semantics { heading() },
            style = MaterialTheme.typography.headlineSmall,
            color = MaterialTheme.colorScheme.onBackground,
        )
        description?.let {
            Text(it, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        when (exit) {
            is TrackErrorExit.Retry -> PrimaryAction(stringResource(R.string.customer_retry), exit.onRetry)
            is TrackErrorExit.Home -> PrimaryAction(stringResource(R.string.customer_track_error_home_button), exit.onHome)
        }
    }
}
