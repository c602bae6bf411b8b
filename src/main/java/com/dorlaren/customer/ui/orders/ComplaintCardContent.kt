/*
 * Renders one complaint as a card and sends every user action back to ComplaintViewModel, keyed by
 * complaint id. The caller supplies the complaint, the current reply draft, a busy flag and any
 * failure, and the card only reads them. Typing goes through setMessageDraft, so the text field
 * shows whatever draft the caller passes back in. Reopen and withdraw take two steps: a button
 * sets local confirmation state, then a dialog drawn after the card calls the view model only on
 * confirm. While busy is true, the reply field and all three buttons are disabled.
 */
package com.dorlaren.customer.ui.orders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight

import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.theme.dorlarenColors
import com.dorlaren.core.ui.DorlarenCard
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.customer.R
import com.dorlaren.customer.data.ComplaintCategory
import com.dorlaren.customer.data.ComplaintResponse
import com.dorlaren.customer.data.ComplaintState
import com.dorlaren.customer.data.isOpen
import com.dorlaren.customer.data.isResolved
import com.dorlaren.customer.data.wallTime
import com.dorlaren.customer.ui.cart.ConfirmDialog
import com.dorlaren.customer.ui.checkout.FormField
import com.dorlaren.customer.ui.components.AlertNotice
import com.dorlaren.customer.ui.components.DangerAction
import com.dorlaren.customer.ui.components.SecondaryAction
import com.dorlaren.customer.ui.components.SectionTitle

/**
 * A single complaint's card body: category and status, text and photos,
 * decision, message thread and actions.
 */
@Composable
internal fun ComplaintCard(
    complaint: ComplaintResponse,
    messageDraft: String,
    busy: Boolean,
    failure: ComplaintFailure?,
    timezone: String,
    viewModel: ComplaintViewModel,
    onOpenUrl: (String) -> Unit,
) {
    // Both flags are keyed on complaint.id, so they reset to false when this call site is given a
    // different complaint. A confirmation left open for one complaint therefore never shows up for
    // another.
    val confirmingWithdraw = remember(complaint.id) { mutableStateOf(false) }
    val confirmingReopen = remember(complaint.id) { mutableStateOf(false) }
    // Computed once per recomposition. It picks the status label, shows the decision block only
    // for Closed, and offers withdraw only for Open.
    val state = complaintState(complaint)
    DorlarenCard {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The category travels as a wire value and is mapped through
            // ComplaintCategory.fromWire before the string lookup. weight(1f) gives this label the
            // leftover width, so the status pill keeps its natural size at the row's end.
            Text(
                text = stringResource(
                    complaintCategoryRes(
                        ComplaintCategory.fromWire(complaint.category),
                    ),
                ),
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyLarge,
            )
            // The pill's highlight comes from isOpen(complaint), the same check that gates the
            // reply field, not from the derived state.
            StatusPill(
                text = stringResource(complaintStatusRes(state)),
                active = isOpen(complaint),
            )
        }
        // Optional text: when it is null, nothing is drawn.
        complaint.text?.let {
            Text(text = it, style = MaterialTheme.typography.bodyMedium)
        }
        // The heading and gallery appear only when there is at least one photo. onOpenUrl is
        // passed on unchanged to ComplaintPhotos.
        if (complaint.photos.isNotEmpty()) {
            SectionTitle(stringResource(R.string.customer_complaint_photos_heading))
            ComplaintPhotos(complaint, onOpenUrl)
        }
        // Decision: resolved / unresolved.
        if (state == ComplaintState.Closed && complaint.outcome != null) {
            // This needs both a Closed state and a non-null outcome. A Closed complaint without an
            // outcome shows no decision block at all.
            Column(verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs)) {
                Text(
                    text = stringResource(R.string.customer_complaint_decision_label),
                    color = MaterialTheme.dorlarenColors.textMuted,
                    style = MaterialTheme.typography.labelMedium,
                )
                // The resolved or unresolved wording comes from isResolved(complaint); outcome
                // only has to be non-null for the block to appear.
                Text(
                    text = stringResource(
                        if (isResolved(complaint)) {
                            R.string.customer_complaint_outcomes_resolved
                        } else {
                            R.string.customer_complaint_outcomes_unresolved
                        },
                    ),
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // The summary is optional and is drawn only when present.
                complaint.decision_summary?.let {
                    Text(text = it, style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
        // Thread; replies are allowed while the complaint is open.
        SectionTitle(stringResource(R.string.customer_complaint_thread_heading))
        // The thread heading is always shown, and an empty thread gets a placeholder line instead
        // of a bare heading.
        if (complaint.messages.isEmpty()) {
            Text(
                text = stringResource(R.string.customer_complaint_thread_empty),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        } else {
            // mergeDescendants makes accessibility services treat each message's text and
            // timestamp as a single item.
            complaint.messages.forEach { message ->
                Column(
                    modifier = Modifier.semantics(mergeDescendants = true) { },
                    verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs),
                ) {
                    Text(text = message.text, style = MaterialTheme.typography.bodyMedium)
                    // created_at is converted with wallTime using the caller's timezone, so every
                    // timestamp on the card uses the same zone as the reopen deadline.
                    Text(
                        text = bidiIsolate(
                            wallTime(message.created_at, timezone).text(),
                        ),
                        color = MaterialTheme.dorlarenColors.textMuted,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
        // Shared-action failure for this card.
        failure?.let {
            // A message from the server takes priority. Otherwise a local string is chosen by
            // which action failed.
            AlertNotice(
                message = it.serverMessage
                    ?: stringResource(complaintFailureRes(it.action)),
            )
        }
        if (isOpen(complaint)) {
            // Each change is sent to the view model under this complaint's id, so drafts for
            // different complaints stay separate.
            FormField(
                value = messageDraft,
                onValueChange = {
                    viewModel.setMessageDraft(complaint.id, it)
                },
                label = stringResource(
                    R.string.customer_complaint_message_text_label,
                ),
                enabled = !busy,
            )
            // isNotBlank rejects whitespace-only drafts: for example, a draft of "   " leaves the
            // button disabled.
            SecondaryAction(
                text = stringResource(
                    R.string.customer_complaint_add_message_button,
                ),
                onClick = { viewModel.addMessage(complaint.id) },
                enabled = !busy && messageDraft.isNotBlank(),
            )
        }
        // Reopen is offered whenever a deadline is present, whatever the state. The hint shows
        // that deadline in the caller's timezone.
        complaint.reopen_deadline_at?.let { deadline ->
            Text(
                text = stringResource(
                    R.string.customer_complaint_reopen_hint,
                    bidiIsolate(wallTime(deadline, timezone).text()),
                ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            // This only opens the confirmation. viewModel.reopen runs from the dialog below.
            SecondaryAction(
                text = stringResource(
                    R.string.customer_complaint_reopen_button,
                ),
                onClick = { confirmingReopen.value = true },
                enabled = !busy,
            )
        }
        // Withdraw is tied to the Open state value, while the reply field uses isOpen(complaint).
        if (state == ComplaintState.Open) {
            DangerAction(
                text = stringResource(
                    R.string.customer_complaint_withdraw_button,
                ),
                onClick = { confirmingWithdraw.value = true },
                enabled = !busy,
            )
        }
    }
    // The confirmations close before the action runs, whatever it returns.
    if (confirmingReopen.value) {
        // The dialogs sit outside DorlarenCard, so they are not part of the card's layout. Reopen
        // passes destructive = false.
        ConfirmDialog(
            title = stringResource(R.string.customer_complaint_reopen_confirm_title),
            description = stringResource(R.string.customer_complaint_reopen_confirm_desc),
            confirmText = stringResource(R.string.customer_complaint_reopen_button),
            onConfirm = {
                confirmingReopen.value = false
                viewModel.reopen(complaint.id)
            },
            onCancel = { confirmingReopen.value = false },
            destructive = false,
        )
    }
    if (confirmingWithdraw.value) {
        // Withdraw omits destructive, so it takes ConfirmDialog's default for that parameter.
        ConfirmDialog(
            title = stringResource(R.string.customer_complaint_withdraw_confirm_title),
            description = stringResource(R.string.customer_complaint_withdraw_confirm_desc),
            confirmText = stringResource(R.string.customer_complaint_withdraw_button),
            onConfirm = {
                confirmingWithdraw.value = false
                viewModel.withdraw(complaint.id)
            },
            onCancel = { confirmingWithdraw.value = false },
        )
    }
}
