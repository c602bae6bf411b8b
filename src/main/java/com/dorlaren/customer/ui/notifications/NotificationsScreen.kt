/*
 * Renders the customer's notification list and sends each tap to the order or store that
 * notification is about. NotificationsScreen gets a view model keyed by the browse scope. It
 * collects the view model's load state, action failure and session-expiry flows, plus the
 * signed-in flag. From these it picks one of three bodies: the account prompt, a loading or
 * failure page, or a lazy list. The list stacks, in this order, an optional permission row, an
 * action-failure notice, a mark-all button, an empty notice, the lines and a Load more item.
 * Tapping a line first reports its id to the view model, then navigates through BrowseActions;
 * notificationText turns each content kind and moment into a localized sentence.
 */
package com.dorlaren.customer.ui.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dorlaren.core.theme.DorlarenRadius
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.theme.dorlarenColors
import com.dorlaren.core.ui.DorlarenCard
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.customer.R
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.NotificationContent
import com.dorlaren.customer.data.NotificationModel
import com.dorlaren.customer.data.NotificationMoment
import com.dorlaren.customer.data.NotificationReason
import com.dorlaren.customer.ui.NotificationPermission
import com.dorlaren.customer.ui.browse.BrowseActions
import com.dorlaren.customer.ui.browse.ActionFailure
import com.dorlaren.customer.ui.browse.BrowseScope
import com.dorlaren.customer.ui.browse.CustomerTarget
import com.dorlaren.customer.ui.browse.LoadState
import com.dorlaren.customer.ui.components.AlertNotice
import com.dorlaren.customer.ui.components.ErrorState
import com.dorlaren.customer.ui.components.LoadingState
import com.dorlaren.customer.ui.components.ScreenTopBar
import com.dorlaren.customer.ui.components.ScrollingPage
import com.dorlaren.customer.ui.components.SupportIdLine
import com.dorlaren.customer.ui.effects.dorlarenPress
import com.dorlaren.customer.ui.orders.cancellationReasonText
import com.dorlaren.customer.ui.orders.SignedOutPrompt
import com.dorlaren.customer.ui.orders.orderNumberText
import com.dorlaren.customer.ui.orders.text
import kotlinx.coroutines.flow.StateFlow

/**
 * The notifications screen — permission prompt, mark-all control, notification lines, Load more —
 * driven by [NotificationsViewModel]. Signed-out or expired sessions get the account prompt instead.
 */
@Composable
internal fun NotificationsScreen(
    repository: CustomerRepository,
    signedIn: StateFlow<Boolean>,
    scope: BrowseScope,
    actions: BrowseActions,
    notificationPermission: NotificationPermission?,
    onBack: () -> Unit,
    onOpenAccount: () -> Unit,
) {
    // The key includes scope.key, so each browse scope gets its own view model. The factory lambda
    // runs only when no view model with that key exists yet, so later changes to repository,
    // signedIn or timezone do not rebuild it.
    val viewModel: NotificationsViewModel = viewModel(key = "notifications-${scope.key}") {
        NotificationsViewModel(repository, signedIn, scope.timezone)
    }
    // The screen collects signedIn itself, so it can swap to the account prompt as soon as the
    // flag flips, whatever the view model's state is.
    val isSignedIn by signedIn.collectAsState()
    val state by viewModel.state.collectAsState()
    val failure by viewModel.failure.collectAsState()
    val sessionExpired by viewModel.sessionExpired.collectAsState()

    Scaffold(
        topBar = { ScreenTopBar(stringResource(R.string.customer_notifications_title), onBack) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        val modifier = Modifier.padding(innerPadding)
        // Either condition overrides the load state: even a Loaded list is hidden while signed out
        // or expired. return@Scaffold ends the content lambda so no load-state branch runs.
        if (!isSignedIn || sessionExpired) {
            ScrollingPage(modifier) {
                SignedOutContent(onOpenAccount = onOpenAccount)
            }
            return@Scaffold
        }
        // Only offered while the permission is refused.
        val onPermissionRowTapped: (() -> Unit)? =
            if (notificationPermission != null && notificationPermission.refused) notificationPermission::onRowTapped else null
        // Binding the delegated state to a local val gives one snapshot for this pass, and lets it
        // smart-cast to Failed and Loaded, which a `by` property cannot.
        when (val current = state) {
            LoadState.Loading -> ScrollingPage(modifier) {
                // The loading and failure pages sit outside the lazy list, so they draw the
                // permission row themselves when it is offered.
                LoadingContent(onNudge = onPermissionRowTapped)
            }
            is LoadState.Failed -> ScrollingPage(modifier) {
                // Retry calls load, which requests the first page again rather than the next one.
                LoadFailedContent(
                    failed = current,
                    onNudge = onPermissionRowTapped,
                    onReload = viewModel::load,
                )
            }
            is LoadState.Loaded -> {
                val data = current.value
                // Scaffold's inner padding is applied after fillMaxSize. contentPadding adds
                // spacing inside the scrollable area, so the first and last items are inset but
                // still scroll under the edges.
                LazyColumn(
                    modifier = Modifier.fillMaxSize().then(modifier),
                    contentPadding = PaddingValues(DorlarenSpacing.lg),
                    verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
                ) {
                    // Every item has a fixed string key, so rows keep their identity and scroll
                    // position as optional rows appear or vanish above them.
                    onPermissionRowTapped?.let { onTap ->
                        item(key = "permission-off") {
                            PermissionOffRow(onClick = onTap)
                        }
                    }
                    // The action failure is a separate flow from the load state, so a failed
                    // load-more or mark-all shows above the lines already loaded instead of
                    // replacing them.
                    failure?.let { failed ->
                        item(key = "action-failed") { ActionFailedRow(failed) }
                    }
                    // The button follows the reported unreadCount, not the loaded lines: with 0
                    // unread it is hidden even if unread lines exist on unloaded pages, and it
                    // shows if unread lines exist only there.
                    if (data.unreadCount > 0) {
                        item(key = "mark-all") {
                            OutlinedButton(onClick = viewModel::markAllRead, modifier = Modifier.dorlarenPress()) {
                                Text(stringResource(R.string.customer_notifications_mark_all_read))
                            }
                        }
                    }
                    // An empty first page still lets the Load more item below appear when
                    // nextCursor is set, so both can show together.
                    if (data.lines.isEmpty()) {
                        item(key = "empty") {
                            EmptyNotices(
                                title = stringResource(R.string.customer_notifications_empty_title),
                                body = stringResource(R.string.customer_notifications_empty_body),
                            )
                        }
                    }
                    // Keys are built from line ids, so ids must be unique across all loaded pages;
                    // LazyColumn rejects duplicate keys.
                    items(data.lines.size, key = { index -> "line-${data.lines[index].id}" }) { index ->
                        val line = data.lines[index]
                        // open runs before navigation, so the view model learns of the tap before
                        // the screen changes.
                        NotificationRow(
                            line = line,
                            onClick = { viewModel.open(line.id); openNotified(line, actions) },
                        )
                    }
                    // A null cursor means there are no more pages. The whole loaded data is passed
                    // on, not just the cursor.
                    if (data.nextCursor != null) {
                        item(key = "more") {
                            LoadMoreItem(data, onLoadMore = viewModel::loadMore)
                        }
                    }
                }
            }
        }
    }
}

/** Opens what a tapped line is about: its order, or the store that opened. */
private fun openNotified(line: NotificationModel, actions: BrowseActions) = when (val content = line.content) {
    is NotificationContent.OrderUpdate -> actions.onOpenOrder(content.orderId)
    is NotificationContent.StoreOpened -> actions.onOpenTarget(CustomerTarget.Store(content.storeId))
}

/** The account prompt for a signed-out or expired session. */
@Composable
private fun SignedOutContent(onOpenAccount: () -> Unit) {
    SignedOutPrompt(stringResource(R.string.customer_notifications_signed_out_message), onOpenAccount)
}

/** The first page is loading; the permission row still leads when it is offered. */
@Composable
private fun LoadingContent(onNudge: (() -> Unit)?) {
    // When it is offered, the permission row is drawn above the spinner, matching its place at the
    // top of the loaded list.
    onNudge?.let { PermissionOffRow(onClick = it) }
    LoadingState()
}

/** The first page failed: a retry notice, with the support id when the error carried one. */
@Composable
private fun LoadFailedContent(failed: LoadState.Failed, onNudge: (() -> Unit)?, onReload: () -> Unit) {
    onNudge?.let { PermissionOffRow(onClick = it) }
    ErrorState(message = stringResource(R.string.customer_notifications_load_error), onRetry = onReload)
    // The support id line appears only when the failed load carried a request id.
    failed.requestId?.let { SupportIdLine(it) }
}

/** A failed load-more or mark-all; the server's message wins over the general text. */
@Composable
private fun ActionFailedRow(failed: ActionFailure) {
    // With no server message, the general error description is shown instead.
    AlertNotice(failed.serverMessage ?: stringResource(R.string.customer_error_general_description))
}

/** Shown while notification permission is refused. */
@Composable
private fun PermissionOffRow(onClick: () -> Unit) {
    DorlarenCard(modifier = Modifier.fillMaxWidth()) {
        // Padding comes after clickable, so the padded area is part of the tap target. heightIn
        // keeps the row at least the touch size even when the text is short.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = DorlarenSize.touch)
                .dorlarenPress()
                .clickable(role = Role.Button, onClick = onClick)
                .padding(DorlarenSpacing.md),
            verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs),
        ) {
            Text(
                stringResource(R.string.customer_notifications_off_title),
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                stringResource(R.string.customer_notifications_off_hint),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/** One notification line: unread lines get a badge and semi-bold text. */
@Composable
private fun NotificationRow(line: NotificationModel, onClick: () -> Unit) {
    // The card repeats the permission row's touch target and press effect, with tighter vertical
    // padding.
    DorlarenCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = DorlarenSize.touch)
                .dorlarenPress()
                .clickable(role = Role.Button, onClick = onClick)
                .padding(horizontal = DorlarenSpacing.md, vertical = DorlarenSpacing.sm),
            verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs),
        ) {
            // The text takes weight(1f), so it fills the width left after the badge and wraps
            // there instead of pushing the badge off the row.
            Row(
                horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (line.unread) {
                    UnreadBadge()
                }
                Text(
                    notificationText(line.content),
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = if (line.unread) FontWeight.SemiBold else FontWeight.Normal,
                    modifier = Modifier.weight(1f),
                )
            }
            // A line with no timestamp has no second text; its time is formatted by the shared
            // text() extension.
            line.at?.let {
                Text(
                    it.text(),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/**
 * A small pill shown only on unread lines. The background is set before the padding so its colour
 * fills the padded area, and maxLines = 1 stops the label from wrapping beside long notification
 * text.
 */
@Composable
private fun UnreadBadge() {
    val colors = MaterialTheme.dorlarenColors
    Text(
        stringResource(R.string.customer_notifications_unread_badge),
        modifier = Modifier
            .background(colors.infoSoft, RoundedCornerShape(DorlarenRadius.small))
            .padding(horizontal = DorlarenSpacing.sm, vertical = DorlarenSpacing.xs),
        style = MaterialTheme.typography.labelSmall,
        color = colors.infoText,
        maxLines = 1,
    )
}

/**
 * One notification, in the customer's language. A listed cancellation reason without a label
 * leaves the reason part empty.
 */
@Composable
fun notificationText(content: NotificationContent): String = when (content) {
    is NotificationContent.StoreOpened ->
        stringResource(R.string.customer_notifications_store_opened, content.storeName.bidiIsolate())
    is NotificationContent.OrderUpdate -> {
        // The order number is formatted once here, and every moment's string except the
        // store-closed cancellation uses it.
        val number = orderNumberText(content.orderNumber)
        when (content.moment) {
            NotificationMoment.Accepted -> stringResource(R.string.customer_notifications_order_accepted, number)
            // One moment covers two wordings: a pickup order reads as ready for pickup, otherwise
            // as out for delivery.
            NotificationMoment.OutOrReady -> stringResource(
                if (content.pickup) R.string.customer_notifications_order_ready_for_pickup
                else R.string.customer_notifications_order_out_for_delivery,
                number,
            )
            NotificationMoment.Delivered -> stringResource(R.string.customer_notifications_order_delivered, number)
            // With no reason the text is the plain cancellation. NoResponse reads as expired,
            // StoreClosed as a system cancellation, and Listed adds the reason's label text.
            NotificationMoment.Cancelled -> when (val reason = content.reason) {
                null -> stringResource(R.string.customer_notifications_order_cancelled, number)
                NotificationReason.NoResponse ->
                    stringResource(R.string.customer_notifications_order_expired, number)
                // The system-cancelled string takes no format argument, so this text omits the
                // order number.
                NotificationReason.StoreClosed ->
                    stringResource(R.string.customer_notifications_order_system_cancelled)
                is NotificationReason.Listed -> stringResource(
                    R.string.customer_notifications_order_cancelled_with_reason,
                    number,
                    cancellationReasonText(reason.reason) ?: "",
                )
            }
        }
    }
}
