/*
 * Two Compose screens for the registration-help flow. The intake screen keeps the typed name and
 * phone in saveable local state and draws its errors, busy flag and message from the ViewModel's
 * state flow. It hands both raw values to submit. When the ViewModel's sent flow turns true, it
 * acknowledges the event and calls onSent. The same relay is given to the ViewModel and to the
 * confirmation screen, which asks the relay for a pending request at the current time and shows
 * that request's phone, or leaves through onChangeNumber if none exists.
 */
package com.dorlaren.customer.ui.checkout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel

import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.theme.dorlarenColors
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.customer.R
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.RegistrationHelpRelay
import com.dorlaren.customer.ui.browse.BrowseScope
import com.dorlaren.customer.ui.components.LinkAction
import com.dorlaren.customer.ui.components.LocalNow
import com.dorlaren.customer.ui.components.PrimaryAction
import com.dorlaren.customer.ui.components.AlertNotice
import com.dorlaren.customer.ui.components.ScreenTopBar
import com.dorlaren.customer.ui.components.ScrollingPage

/**
 * Registration-help intake: explains the steps, collects a name and phone number and submits
 * them through [RegistrationHelpViewModel]. Once the request is sent, [onSent] is called.
 */
@Composable
internal fun RegistrationHelpScreen(
    repository: CustomerRepository,
    scope: BrowseScope,
    relay: RegistrationHelpRelay,
    onSent: () -> Unit,
    onBack: () -> Unit,
) {
    // The clock comes from a composition local. The lambda below captures it during the
    // composition that first creates the ViewModel, and it reads the time each time the ViewModel
    // calls it.
    val now = LocalNow.current
    // Keying on scope.key gives each browse scope its own ViewModel and state. The factory block
    // runs only when no instance with that key exists yet, so later repository or relay arguments
    // are not picked up by an existing instance.
    val model: RegistrationHelpViewModel = viewModel(key = "registration-help-${scope.key}") {
        RegistrationHelpViewModel(
            repository = repository,
            relay = relay,
            townId = scope.townId,
            nowMillis = { now().toEpochMilli() },
        )
    }
    val state by model.state.collectAsState()
    val sent by model.sent.collectAsState()
    // The effect restarts whenever sent changes. sentHandled is called before onSent so the
    // ViewModel is told the event was consumed before navigation leaves this screen.
    LaunchedEffect(sent) {
        if (sent) {
            model.sentHandled()
            onSent()
        }
    }

    // The phone field starts from the number the ViewModel prefills.
    var name by rememberSaveable { mutableStateOf("") }
    // rememberSaveable runs its initializer only when no saved value exists. prefillPhone is
    // therefore read once, and a later change to it never overwrites what the user typed.
    var phone by rememberSaveable { mutableStateOf(model.prefillPhone) }

    Scaffold(
        topBar = { ScreenTopBar(title = "", onBack = onBack) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        ScrollingPage(modifier = Modifier.padding(padding)) {
            StepHeading(stringResource(R.string.customer_registration_help_title))
            Column(
                verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs),
                horizontalAlignment = Alignment.Start,
            ) {
                // The three explanation strings are drawn in this fixed order, each as its own
                // Text.
                listOf(
                    R.string.customer_registration_help_explain_step1,
                    R.string.customer_registration_help_explain_step2,
                    R.string.customer_registration_help_explain_step3,
                ).forEach { line ->
                    Text(
                        text = stringResource(line),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            // The notice is shown only while the state carries a non-null message.
            state.message?.let { AlertNotice(message = it.resolve()) }
            // Disabled while busy, so the value cannot change during a submission in progress.
            FormField(
                value = name,
                onValueChange = { name = it },
                label = stringResource(R.string.customer_registration_help_name_label),
                errorText = state.nameError?.resolve(),
                enabled = !state.busy,
            )
            // The phone keyboard and the Done action apply here. The raw text goes to submit
            // unchanged, so any error shown under the field comes back through state.phoneError.
            FormField(
                value = phone,
                onValueChange = { phone = it },
                label = stringResource(R.string.customer_registration_help_phone_label),
                errorText = state.phoneError?.resolve(),
                enabled = !state.busy,
                keyboardType = KeyboardType.Phone,
                imeAction = ImeAction.Done,
                true,
                helperText = stringResource(R.string.customer_registration_help_phone_helper),
            )
            Text(
                text = stringResource(R.string.customer_registration_help_terms_notice),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Sends the current local name and phone. Disabling the button while busy blocks
            // repeated taps during a pending request.
            PrimaryAction(
                stringResource(R.string.customer_registration_help_submit_button),
                { model.submit(name, phone) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.busy,
            )
        }
    }
}

/**
 * Acknowledgement after a registration-help submission, showing the submitted phone number.
 * Without a pending request there is nothing to show, so [onChangeNumber] is called instead.
 */
@Composable
internal fun RegistrationHelpConfirmationScreen(
    relay: RegistrationHelpRelay,
    onChangeNumber: () -> Unit,
    onBrowse: () -> Unit,
    onBack: () -> Unit,
) {
    val now = LocalNow.current
    // The pending request is queried with the current epoch millis on every recomposition and is
    // not remembered between them.
    val pending = relay.pending(now().toEpochMilli())
    // Keyed on the null check, this runs on entry and again each time pending switches between
    // null and non-null. That way onChangeNumber fires once per switch to null instead of on every
    // recomposition.
    LaunchedEffect(pending == null) {
        if (pending == null) onChangeNumber()
    }
    // Drawing nothing while the redirect happens also lets pending be treated as non-null for the
    // rest of this function.
    if (pending == null) return
    Scaffold(
        topBar = { ScreenTopBar(title = "", onBack = onBack) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        ScrollingPage(modifier = Modifier.padding(padding)) {
            // The icon is decorative, so a null contentDescription keeps screen readers from
            // announcing it.
            Icon(
                imageVector = Icons.Filled.CheckCircle,
                contentDescription = null,
                modifier = Modifier.size(DorlarenSize.touch).align(Alignment.Start),
                tint = MaterialTheme.dorlarenColors.success,
            )
            StepHeading(stringResource(R.string.customer_registration_help_confirmation_title))
            // The pending phone is passed through bidiIsolate before being formatted into the
            // explanation string.
            Text(
                text = stringResource(
                    R.string.customer_registration_help_confirmation_explanation,
                    bidiIsolate(pending.phone),
                ),
                style = MaterialTheme.typography.bodyLarge,
            )
            Text(
                text = stringResource(R.string.customer_registration_help_confirmation_waiting_notice),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Uses the same callback as the automatic redirect that runs when nothing is pending.
            LinkAction(
                stringResource(R.string.customer_registration_help_confirmation_change_number),
                onChangeNumber,
            )
            LinkAction(
                stringResource(R.string.customer_registration_help_confirmation_browse_button),
                onBrowse,
            )
        }
    }
}
