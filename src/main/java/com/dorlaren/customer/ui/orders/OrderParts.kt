/*
 * Builds the Compose pieces of an order screen: text helpers that turn statuses, cancellation
 * reasons, times, quantities and order numbers into localized strings, a progress bar of order
 * steps, a card of ordered lines, and a card for the delivery or pickup place with store hours.
 * OrderStatusBar either shows one alert for an order that ended without delivery, or picks the
 * delivery or pickup step list, finds where the status falls in it and renders each step as
 * completed, current or upcoming. Store names, reasons and times shown inside localized strings
 * are wrapped with bidiIsolate or ltrIsolate so their text direction does not disturb the
 * surrounding sentence.
 */
package com.dorlaren.customer.ui.orders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.RadioButtonChecked
import androidx.compose.material.icons.outlined.RadioButtonUnchecked
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.res.stringResource
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.theme.dorlarenColors
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.core.ui.ltrIsolate
import com.dorlaren.customer.R
import com.dorlaren.customer.data.CancellationReason
import com.dorlaren.customer.data.OrderLine
import com.dorlaren.customer.data.OrderPlace
import com.dorlaren.customer.data.OrderStatus
import com.dorlaren.customer.data.OrderStatus.*
import com.dorlaren.customer.data.WallTime
import com.dorlaren.customer.ui.components.AlertNotice
import com.dorlaren.customer.ui.components.ExpandableCard
import com.dorlaren.customer.ui.components.InfoCard
import com.dorlaren.customer.ui.components.SectionTitle
import com.dorlaren.customer.ui.components.joinedParts
import com.dorlaren.customer.ui.components.priceText
import com.dorlaren.customer.ui.components.weekdayNameRes

/**
 * List order drives the progress bar: a step's index relative to the current status decides
 * whether it shows as completed, current or upcoming.
 */
private val DELIVERY_STEPS = listOf(PendingMerchant, Accepted, Preparing, OutForDelivery, Delivered)
/**
 * Same as the delivery list except the fourth step, which is ReadyForPickup instead of
 * OutForDelivery.
 */
private val PICKUP_STEPS = listOf(PendingMerchant, Accepted, Preparing, ReadyForPickup, Delivered)

/**
 * The store name is isolated before it is inserted, so a name in the other script direction keeps
 * its own direction inside the headline.
 */
@Composable
fun statusHeadline(status: OrderStatus, storeName: String): String = stringResource(statusHeadlineRes(status), storeName.bidiIsolate())

private fun statusHeadlineRes(status: OrderStatus): Int =
    when (status) {
        // Unknown shares the pending wording, so an unrecognized status reads as awaiting the
        // merchant.
        PendingMerchant, Unknown -> R.string.customer_track_status_pending_merchant
        Accepted -> R.string.customer_track_status_accepted
        Preparing -> R.string.customer_track_status_preparing
        ReadyForPickup -> R.string.customer_track_status_ready_for_pickup
        OutForDelivery -> R.string.customer_track_status_out_for_delivery
        Delivered -> R.string.customer_track_status_delivered
        Closed -> R.string.customer_track_status_closed
        CancelledByCustomer -> R.string.customer_track_status_cancelled_by_customer
        CancelledByMerchant -> R.string.customer_track_status_cancelled_by_merchant
        ExpiredNoResponse -> R.string.customer_track_status_expired_no_response
        Objected -> R.string.customer_track_status_objected
        Disputed -> R.string.customer_track_status_disputed
    }

@Composable
fun cancellationReasonText(reason: CancellationReason?): String? = when (reason ?: return null) {
    CancellationReason.OutOfStock -> stringResource(R.string.customer_track_reasons_out_of_stock)
    CancellationReason.OutsideDeliveryArea -> stringResource(R.string.customer_track_reasons_outside_delivery_area)
    CancellationReason.StoreBusy -> stringResource(R.string.customer_track_reasons_store_busy)
    CancellationReason.OrderError -> stringResource(R.string.customer_track_reasons_order_error)
    CancellationReason.CustomerDidNotCollect -> stringResource(R.string.customer_track_reasons_customer_did_not_collect)
    CancellationReason.Other -> stringResource(R.string.customer_track_reasons_other)
}

@Composable
fun WallTime.text(): String = stringResource(R.string.customer_date_time_pair, date, time)

/**
 * Uses Int.toString, so the result has no grouping separators and no locale-specific digits.
 */
fun quantityText(quantity: Int): String = quantity.toString()

fun orderNumberText(number: Int): String = number.toString()

@Composable
fun Int.orderNumberTag(): String = stringResource(R.string.customer_order_number_tag, orderNumberText(this)).bidiIsolate()

@Composable
fun OrderStatusBar(
    status: OrderStatus,
    isDelivery: Boolean,
    stepTimes: Map<OrderStatus, String>,
    cancelReason: String?,
    modifier: Modifier = Modifier,
) {
    // An order that ended without delivery gets a single notice and no steps; the reason line is
    // left out when cancelReason is null.
    if (status.endedWithoutDelivery) {
        AlertNotice(
            message = cancelReason?.let { stringResource(R.string.customer_order_status_bar_cancelled_reason, it.bidiIsolate()) },
            title = stringResource(
                if (status == ExpiredNoResponse) R.string.customer_order_status_bar_expired_title
                else R.string.customer_order_status_bar_cancelled_title,
            ),
            modifier = modifier,
        )
        return
    }

    // Not-found statuses give -1 and fall back to step 0, so the first step shows as current.
    // Closed gives steps.size, 5, so every index is below it and all five steps show completed.
    val steps = if (isDelivery) DELIVERY_STEPS else PICKUP_STEPS
    // A closed order counts as past every step, so all steps show as completed.
    val rawIdx = if (status == Closed) steps.size else steps.indexOf(status)
    val idx = if (rawIdx < 0) 0 else rawIdx
    // Clamping keeps the Closed index 5 inside the list, so the headline names the last step,
    // Delivered. For a delivery order at Preparing, idx is 2: steps 0 and 1 are completed, 2 is
    // current, 3 and 4 are upcoming.
    val current = steps[idx.coerceAtMost(steps.lastIndex)]

    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm)) {
        Text(
            text = stringResource(R.string.customer_order_status_bar_current_status, stringResource(stepLabelRes(current))),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
        )
        steps.forEachIndexed { i, step ->
            val state = when {
                i < idx -> StepState.Completed
                i == idx -> StepState.Current
                else -> StepState.Upcoming
            }
            // A step with no entry in stepTimes shows no time.
            StatusStep(listLabel = stringResource(stepLabelRes(step)), state = state, time = stepTimes[step])
        }
    }
}

@Composable
private fun StatusStep(listLabel: String, state: StepState, time: String?) {
    val dorlaren = MaterialTheme.dorlarenColors
    // The state is exposed as a state description so a screen reader announces it with the label,
    // since the icon carries no description.
    val stateDescription = stringResource(
        when (state) {
            StepState.Completed -> R.string.customer_order_status_bar_step_state_completed
            StepState.Current -> R.string.customer_order_status_bar_step_state_current
            StepState.Upcoming -> R.string.customer_order_status_bar_step_state_upcoming
        },
    )
    // Merging descendants makes the icon, label and time read as one item.
    Row(Modifier.fillMaxWidth().semantics(mergeDescendants = true) { this.stateDescription = stateDescription }, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm)) {
        val icon = when (state) {
            StepState.Completed -> Icons.Filled.CheckCircle
            StepState.Current -> Icons.Filled.RadioButtonChecked
            StepState.Upcoming -> Icons.Outlined.RadioButtonUnchecked
        }
        // Completed and current steps share the brand tint; only upcoming steps are muted.
        val tint = if (state == StepState.Upcoming) dorlaren.textMuted else dorlaren.textBrand
        Icon(icon, null, Modifier.size(DorlarenSize.iconSmall), tint = tint)
        Text(
            text = listLabel,
            modifier = Modifier.weight(1f),
            color = if (state == StepState.Upcoming) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface,
            fontWeight = if (state == StepState.Current) FontWeight.Bold else FontWeight.Normal,
            style = MaterialTheme.typography.bodyMedium,
        )
        // Times are isolated so their digits and separators keep their order inside the row.
        time?.let { Text(it.bidiIsolate(), color = dorlaren.textMuted, style = MaterialTheme.typography.bodySmall) }
    }
}

/**
 * Each line becomes a localized quantity-and-name phrase before joinedParts combines them; calling
 * stringResource inside map works because map is inline.
 */
@Composable
fun itemsSummary(items: List<OrderLine>): String =
    items
        .map { stringResource(R.string.customer_quantity_named, quantityText(it.quantity), it.name) }
        .joinedParts()

@Composable
fun OrderLinesCard(heading: String, items: List<OrderLine>, currency: String, quantity: LineQuantity) {
    InfoCard {
        SectionTitle(heading)
        items.forEach { line ->
            Row(Modifier.fillMaxWidth().semantics(mergeDescendants = true) { }, verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.md)) {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs)) {
                    if (quantity == LineQuantity.BeforeName) {
                        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm)) {
                            Text(stringResource(R.string.customer_quantity_prefix, quantityText(line.quantity)), color = MaterialTheme.dorlarenColors.textMuted, style = MaterialTheme.typography.bodyLarge)
                            Text(line.name, Modifier.weight(1f), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
                        }
                    } else {
                        Text(line.name, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
                    }
                    // Empty variants, empty option lists and null or empty notes are skipped, so
                    // no blank detail lines appear.
                    if (line.variant.isNotEmpty()) LineDetail(line.variant)
                    if (line.options.isNotEmpty()) LineDetail(line.options.joinedParts())
                    line.note?.takeIf { it.isNotEmpty() }?.let { LineDetail(it) }
                    if (quantity == LineQuantity.AfterDetails) LineDetail(stringResource(R.string.customer_quantity_times, quantityText(line.quantity)))
                }
                Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.Top) {
                    // Amounts are in minor units and formatted with the order currency by
                    // priceText.
                    Text(priceText(line.lineTotalMinor, currency), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
                    // The unit price is added only in BeforeName mode and only for quantities of 2
                    // or more, under the line total.
                    if (quantity == LineQuantity.BeforeName && line.quantity > 1) {
                        Text(priceText(line.unitPriceMinor, currency), color = MaterialTheme.dorlarenColors.textMuted, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
    }
}

@Composable
private fun LineDetail(text: String) {
    Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
}

/**
 * Shows the place card, then for pickup orders a collapsible store-hours card, which delivery
 * orders never show.
 */
@Composable
fun OrderPlaceCard(
    isDelivery: Boolean,
    place: OrderPlace,
    heading: String,
    showMethod: Boolean,
    hideWhenEmpty: Boolean,
) {
    // A delivery place without town or landmark is left out when asked to.
    val addressHidden =
        isDelivery && hideWhenEmpty &&
            place.townName == null &&
            place.landmark == null
    // When hidden, the method badge is dropped too, even if showMethod is true.
    if (!addressHidden) {
        InfoCard {
            SectionTitle(heading)
            if (showMethod) {
                PlaceLine(stringResource(if (isDelivery) R.string.customer_orders_delivery_badge else R.string.customer_orders_pickup_badge))
            }
            place.townName?.let { PlaceLine(it) }
            place.landmark?.let { PlaceLine(it) }
        }
    }
    if (!isDelivery) {
        ExpandableCard(title = stringResource(R.string.customer_store_hours_heading)) {
            // Each day shows its weekday name and either a closed-all-day note when it has no
            // periods, or every period as an opening and closing time range.
            place.openingDays.forEach { day ->
                Row(Modifier.fillMaxWidth().semantics(mergeDescendants = true) { }, verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.SpaceBetween) {
                    Text(stringResource(day.weekday.weekdayNameRes()), style = MaterialTheme.typography.bodyMedium)
                    if (day.periods.isEmpty()) Text(stringResource(R.string.customer_store_closed_all_day), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                    else Row(horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm), verticalAlignment = Alignment.Top) {
                        day.periods.forEach { period ->
                            Text(stringResource(R.string.customer_hours_range, period.first, period.second).ltrIsolate(), style = MaterialTheme.typography.bodyMedium)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun PlaceLine(text: String) {
    // The content description is the text itself, so it is announced exactly as shown.
    Text(text, Modifier.semantics { contentDescription = text }, style = MaterialTheme.typography.bodyMedium)
}

/**
 * PendingMerchant and every status without its own branch share the new-order label.
 */
private fun stepLabelRes(step: OrderStatus): Int =
    when (step) {
        Accepted -> R.string.customer_order_status_bar_step_accepted
        Preparing -> R.string.customer_order_status_bar_step_preparing
        ReadyForPickup -> R.string.customer_order_status_bar_step_ready_for_pickup
        OutForDelivery -> R.string.customer_order_status_bar_step_out_for_delivery
        Delivered -> R.string.customer_order_status_bar_step_delivered
        else -> R.string.customer_order_status_bar_step_new
    }
