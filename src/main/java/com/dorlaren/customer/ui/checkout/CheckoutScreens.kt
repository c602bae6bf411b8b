/*
 * Builds the four numbered checkout screens (contact, code check, delivery or pickup, review) plus
 * the private forms and labels they share. Each screen gets a view model keyed by browse scope and
 * cart, so every step works on the same CheckoutDraft for that cart. Each screen collects the
 * model's state streams and branches on LoadState and then on the loaded outcome. Typed text lives
 * in saveable local state and goes to a model method only on submit; errors and busy flags come
 * back through the streams. Step changes arrive as one-shot events that are passed on to the
 * navigation callbacks.
 */
package com.dorlaren.customer.ui.checkout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.theme.dorlarenColors
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.core.ui.formatCount
import com.dorlaren.customer.R
import com.dorlaren.customer.data.CheckoutDeliveryModel
import com.dorlaren.customer.data.CheckoutDraft
import com.dorlaren.customer.data.CheckoutEntry
import com.dorlaren.customer.data.CheckoutReviewModel
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.DeliveryOutcome
import com.dorlaren.customer.data.FULFILMENT_DELIVERY
import com.dorlaren.customer.data.FULFILMENT_PICKUP
import com.dorlaren.customer.data.RegistrationHelpRelay
import com.dorlaren.customer.data.ReviewOutcome
import com.dorlaren.customer.data.WebLinks
import com.dorlaren.customer.ui.browse.BrowseFailure
import com.dorlaren.customer.ui.browse.BrowseLoading
import com.dorlaren.customer.ui.browse.BrowseScope
import com.dorlaren.customer.ui.browse.LoadState
import com.dorlaren.customer.ui.components.AlertNotice
import com.dorlaren.customer.ui.components.ChoiceLine
import com.dorlaren.customer.ui.components.ChoiceStyle
import com.dorlaren.customer.ui.components.InfoCard
import com.dorlaren.customer.ui.components.LinkAction
import com.dorlaren.customer.ui.components.LocalNow
import com.dorlaren.customer.ui.components.NotFoundState
import com.dorlaren.customer.ui.components.OneShotEventEffect
import com.dorlaren.customer.ui.components.OneShotEvents
import com.dorlaren.customer.ui.components.PrimaryAction
import com.dorlaren.customer.ui.components.ScreenTopBar
import com.dorlaren.customer.ui.components.ScrollingPage
import com.dorlaren.customer.ui.components.SecondaryAction
import com.dorlaren.customer.ui.components.SectionTitle
import com.dorlaren.customer.ui.components.TotalRow
import com.dorlaren.customer.ui.components.discountText
import com.dorlaren.customer.ui.components.priceText
import kotlinx.coroutines.delay

/**
 * Step 1: contact details. A signed-in customer with a readable cart is sent on to Delivery; a
 * guest gives an email, phone and name and gets a code. Without an email the customer can ask
 * for registration help instead.
 */
@Composable
internal fun CheckoutEmailScreen(
    repository: CustomerRepository,
    scope: BrowseScope,
    cartId: String,
    draft: CheckoutDraft,
    relay: RegistrationHelpRelay,
    onGoStep: (CheckoutStep) -> Unit,
    onOpenHelp: () -> Unit,
    onAfterHelp: () -> Unit,
    onExitCheckout: () -> Unit,
    goHome: () -> Unit,
) {
    // A clock function from the composition; calling now() gives the current instant, so tests can
    // supply a fixed time.
    val now = LocalNow.current
    // One model per cart; the draft it fills is the cart's shared draft.
    val model: CheckoutEmailViewModel = viewModel(key = "checkout-email-${scope.key}-$cartId") {
        // nowMillis is handed over as a function rather than a value, so the model reads a fresh
        // time each time it needs one.
        CheckoutEmailViewModel(repository, draft, cartId, nowMillis = { now().toEpochMilli() })
    }
    // The form, the field errors, a general failure and the busy flag come as separate streams, so
    // each one recomposes this screen on its own.
    val entry by model.entry.collectAsState()
    val errors by model.errors.collectAsState()
    val failure by model.failure.collectAsState()
    val busy by model.busy.collectAsState()
    // Forwards only Go events from the model; this screen reacts to no other event type.
    CheckoutStepEvents(model.events, onGoStep)

    // The fields start from what the draft already holds, so coming back keeps the entries.
    var email by rememberSaveable { mutableStateOf(model.prefill.email.orEmpty()) }
    // rememberSaveable reads the prefill only on first composition; after a rotation or process
    // restore the saved text wins over the model's prefill.
    var phone by rememberSaveable { mutableStateOf(model.prefill.customerPhone.orEmpty()) }
    var name by rememberSaveable { mutableStateOf(model.prefill.customerName.orEmpty()) }
    // Null until the entry has loaded as a Form, so the top bar title is empty while loading, on
    // failure and on the non-form outcomes.
    val storeName = ((entry as? LoadState.Loaded)?.value as? CheckoutEntry.Form)?.storeName

    Scaffold(
        topBar = { ScreenTopBar(title = storeName.orEmpty(), onBack = onExitCheckout) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        val modifier = Modifier.padding(padding)
        // Loading shows a spinner, Failed offers a retry through model::load, and Loaded branches
        // again on what the server said about the cart.
        when (val current = entry) {
            LoadState.Loading -> ScrollingPage(modifier) { BrowseLoading() }
            is LoadState.Failed -> ScrollingPage(modifier) {
                BrowseFailure(current, stringResource(R.string.customer_checkout_email_load_error), model::load)
            }
            is LoadState.Loaded -> when (val value = current.value) {
                // The cart is unknown, so the only way out offered is home.
                CheckoutEntry.NotFound -> NotFoundState(goHome, modifier)
                // The step event moves on to Delivery; the page stays blank meanwhile.
                CheckoutEntry.SkipToDelivery -> ScrollingPage(modifier) { BrowseLoading() }
                is CheckoutEntry.Form -> ScrollingPage(modifier) {
                    StepLabel(CheckoutStep.Email)
                    StepHeading(stringResource(R.string.customer_checkout_email_heading))
                    Text(
                        text = stringResource(R.string.customer_checkout_email_reason_line),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // Shown above the fields, and only for a failure the model reports rather than
                    // a field error.
                    failure?.let { AlertNotice(message = it.resolve()) }
                    // The fields lock while the code request runs.
                    FormField(
                        value = email,
                        onValueChange = { email = it },
                        label = stringResource(R.string.customer_checkout_email_email_label),
                        errorText = errors.email?.let { stringResource(it) },
                        enabled = !busy,
                        keyboardType = KeyboardType.Email,
                        imeAction = ImeAction.Next,
                    )
                    FormField(
                        value = phone,
                        onValueChange = { phone = it },
                        label = stringResource(R.string.customer_checkout_email_phone_label),
                        errorText = errors.phone?.let { stringResource(it) },
                        enabled = !busy,
                        keyboardType = KeyboardType.Phone,
                        imeAction = ImeAction.Next,
                    )
                    FormField(
                        value = name,
                        onValueChange = { name = it },
                        label = stringResource(R.string.customer_checkout_email_name_label),
                        errorText = errors.name?.let { stringResource(it) },
                        enabled = !busy,
                        imeAction = ImeAction.Done,
                    )
                    Text(
                        text = stringResource(R.string.customer_checkout_email_terms_notice),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // Sends the three raw field values; checking them and filling the draft is
                    // left to the model, which answers through errors, failure, busy or a Go
                    // event.
                    PrimaryAction(
                        stringResource(R.string.customer_checkout_email_submit_button),
                        { model.submit(email, phone, name) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !busy,
                    )
                    // No email: registration by phone. A request still pending links to its
                    // confirmation instead of a new form.
                    InfoCard {
                        Text(
                            text = stringResource(R.string.customer_checkout_email_no_email_explain),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // Asks the relay for a request still open at this instant; any non-null
                        // answer counts as pending, whatever it holds.
                        if (relay.pending(now().toEpochMilli()) != null) {
                            Text(
                                text = stringResource(R.string.customer_checkout_email_no_email_pending_line),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                            // Opens the confirmation of the existing request instead of a new help
                            // form.
                            LinkAction(stringResource(R.string.customer_checkout_email_no_email_pending_link), onAfterHelp)
                        } else {
                            LinkAction(stringResource(R.string.customer_checkout_email_no_email_button), onOpenHelp)
                        }
                    }
                    LinkAction(stringResource(R.string.customer_checkout_exit_to_cart), onExitCheckout)
                }
            }
        }
    }
}

/**
 * Step 2: the code sent to the email of step 1, and the terms when the server asks for them.
 * Without a pending code the model sends the flow back to step 1.
 */
@Composable
internal fun CheckoutVerifyScreen(
    repository: CustomerRepository,
    scope: BrowseScope,
    cartId: String,
    draft: CheckoutDraft,
    webLinks: WebLinks,
    onOpenUrl: (String) -> Unit,
    onGoStep: (CheckoutStep) -> Unit,
    onExitCheckout: () -> Unit,
) {
    // Same clock source as the Email step, so both steps agree on the time.
    val now = LocalNow.current
    val model: CheckoutVerifyViewModel = viewModel(key = "checkout-verify-${scope.key}-$cartId") {
        // No cart id here: the pending code and address come from the shared draft alone.
        CheckoutVerifyViewModel(repository, draft, nowMillis = { now().toEpochMilli() })
    }
    val state by model.state.collectAsState()
    CheckoutStepEvents(model.events, onGoStep)

    // The code always starts empty; it is never read back from the draft.
    var code by rememberSaveable { mutableStateOf("") }
    var termsAccepted by rememberSaveable { mutableStateOf(false) }
    // The terms box appears once the server has asked for consent and then stays.
    var termsAsked by rememberSaveable { mutableStateOf(false) }
    // Keyed on the error itself, so this runs each time the terms error changes; a null error
    // leaves termsAsked as it was.
    LaunchedEffect(state.termsError) { if (state.termsError != null) termsAsked = true }
    // Whole seconds until a resend is allowed, counted down from the state's deadline.
    val remaining = remember { mutableIntStateOf(0) }
    // Restarts whenever the deadline changes and cancels the previous loop. The count rounds up:
    // 2500 ms left shows 3, then 2 (1500 ms) and 1 (500 ms), then 0 once the time has passed. So
    // the label never reads 0 while a resend is still blocked.
    LaunchedEffect(state.resendAvailableAt) {
        // No deadline counts as the epoch, which is always in the past, so the loop runs once,
        // sets 0 and stops.
        val availableAt = state.resendAvailableAt ?: 0L
        do {
            val left = availableAt - now().toEpochMilli()
            remaining.intValue = if (left <= 0) 0 else ((left + 999) / 1000).toInt()
            // Ticks once a second but computes every value from the clock, so a late tick cannot
            // drift the count.
            if (left > 0) delay(1000)
        } while (left > 0)
    }

    Scaffold(
        topBar = { ScreenTopBar(title = "", onBack = onExitCheckout) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        ScrollingPage(modifier = Modifier.padding(padding)) {
            StepLabel(CheckoutStep.Verify)
            StepHeading(stringResource(R.string.customer_checkout_verify_heading))
            // Left out when the model has no address. The address is bidi-isolated so a
            // right-to-left sentence around it keeps its order.
            model.email?.let { address ->
                Text(
                    text = stringResource(R.string.customer_checkout_verify_sent_to, bidiIsolate(address)),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            Text(
                text = stringResource(R.string.customer_checkout_verify_spam_hint),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            state.message?.let { AlertNotice(message = it.resolve()) }
            // A separate success notice, shown while the model's resent flag is set.
            if (state.resent) {
                AlertNotice(message = stringResource(R.string.customer_checkout_verify_resend_success), success = true)
            }
            // The code error comes as a resolvable message, unlike the resource ids of the Email
            // step. The NumberPassword keyboard offers digits and masks them.
            FormField(
                value = code,
                onValueChange = { code = it },
                label = stringResource(R.string.customer_checkout_verify_code_label),
                errorText = state.codeError?.resolve(),
                enabled = !state.busy,
                keyboardType = KeyboardType.NumberPassword,
                imeAction = ImeAction.Done,
            )
            // The box appears only after termsAsked has been set by the effect above; until then
            // the customer sees no terms at all.
            if (termsAsked) {
                // radio = false makes the line act as a checkbox that toggles the local flag; the
                // trailing content block is empty.
                ChoiceLine(
                    label = stringResource(R.string.customer_checkout_verify_terms_checkbox_label),
                    selected = termsAccepted,
                    radio = false,
                    enabled = !state.busy,
                    onClick = { termsAccepted = !termsAccepted },
                ) {}
                // The server's terms error is shown under the box in the error colour, rather than
                // as a field error.
                state.termsError?.let {
                    Text(
                        text = it.resolve(),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.error,
                    )
                }
                // The documents open outside the app; a link without an address is left out.
                Row(horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm)) {
                    // Each document link is added only when the corresponding address is present.
                    webLinks.terms?.let { url -> LinkAction(stringResource(R.string.customer_account_terms_link), { onOpenUrl(url) }) }
                    webLinks.privacy?.let { url -> LinkAction(stringResource(R.string.customer_account_privacy_link), { onOpenUrl(url) }) }
                }
            }
            PrimaryAction(
                stringResource(R.string.customer_checkout_verify_submit_button),
                { model.verify(code, termsAccepted) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.busy,
            )
            // The countdown label shows the seconds left; the button opens once it reaches zero.
            TextButton(
                onClick = model::resend,
                enabled = !state.busy && verifyRemaining(remaining) == 0,
            ) {
                // The label composable reads the same counter as the button, so text and enabled
                // state stay in step.
                CheckoutVerifyResendLabel(remaining)
            }
            // Returns to step 1, where a different address can be entered and a new code
            // requested.
            LinkAction(stringResource(R.string.customer_checkout_verify_change_email), { onGoStep(CheckoutStep.Email) })
            LinkAction(stringResource(R.string.customer_checkout_exit_to_cart), onExitCheckout)
        }
    }
}

/** Seconds still to wait before a resend; never below zero. */
internal fun verifyRemaining(remaining: MutableIntState): Int = remaining.intValue.coerceAtLeast(0)

/**
 * Step 3: delivery or pickup, and for delivery one of the saved addresses (or a new one on the
 * address step). The choice is checked with the server before Review.
 */
@Composable
internal fun CheckoutDeliveryScreen(
    repository: CustomerRepository,
    scope: BrowseScope,
    cartId: String,
    draft: CheckoutDraft,
    onGoStep: (CheckoutStep) -> Unit,
    onExitCheckout: () -> Unit,
    goHome: () -> Unit,
) {
    // Unlike the first two steps, this model gets the town of the browse scope and no clock.
    val model: CheckoutDeliveryViewModel = viewModel(key = "checkout-delivery-${scope.key}-$cartId") {
        CheckoutDeliveryViewModel(repository, draft, cartId, scope.townId)
    }
    val state by model.state.collectAsState()
    val selection by model.selection.collectAsState()
    val message by model.message.collectAsState()
    val busy by model.busy.collectAsState()
    CheckoutStepEvents(model.events, onGoStep)

    // Used only for the top bar title; null outside a Ready outcome.
    val ready = (state as? LoadState.Loaded)?.value as? DeliveryOutcome.Ready
    Scaffold(
        topBar = { ScreenTopBar(title = ready?.model?.storeName.orEmpty(), onBack = onExitCheckout) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        val modifier = Modifier.padding(padding)
        when (val current = state) {
            LoadState.Loading -> ScrollingPage(modifier) { BrowseLoading() }
            is LoadState.Failed -> ScrollingPage(modifier) {
                BrowseFailure(current, stringResource(R.string.customer_checkout_delivery_load_error), model::load)
            }
            is LoadState.Loaded -> when (val outcome = current.value) {
                // The cart is unknown, so only the way home is offered.
                DeliveryOutcome.NotFound -> NotFoundState(goHome, modifier)
                // The step event returns to Email; nothing to show meanwhile.
                DeliveryOutcome.SessionEnded -> ScrollingPage(modifier) { BrowseLoading() }
                is DeliveryOutcome.Ready -> ScrollingPage(modifier) {
                    // The form gets plain values and callbacks, never the view model itself; the
                    // selection and message streams stay in this screen.
                    DeliveryForm(
                        model = outcome.model,
                        selection = selection,
                        message = message?.resolve(),
                        busy = busy,
                        onSelectFulfilment = model::selectFulfilment,
                        onSelectAddress = model::selectAddress,
                        onAddAddress = { onGoStep(CheckoutStep.Address) },
                        onContinue = model::submit,
                        onExitCheckout = onExitCheckout,
                    )
                }
            }
        }
    }
}

/**
 * Draws the fulfilment choice, the address list and the continue button from a server model plus
 * the current selection; it holds no state of its own. Choosing a fulfilment or an address, and
 * continuing, are sent up as callbacks. The early return after the alert skips every control below
 * it.
 */
@Composable
private fun DeliveryForm(
    model: CheckoutDeliveryModel,
    selection: DeliverySelection,
    message: String?,
    busy: Boolean,
    onSelectFulfilment: (String) -> Unit,
    onSelectAddress: (String) -> Unit,
    onAddAddress: () -> Unit,
    onContinue: () -> Unit,
    onExitCheckout: () -> Unit,
) {
    StepLabel(CheckoutStep.Delivery)
    StepHeading(stringResource(R.string.customer_checkout_delivery_heading))
    // A store that offers neither can take no order; only the way back is left.
    if (!model.deliveryAvailable && !model.pickupAvailable) {
        AlertNotice(message = stringResource(R.string.customer_checkout_delivery_no_fulfilment_available))
        LinkAction(stringResource(R.string.customer_checkout_delivery_back_to_cart), onExitCheckout)
        return
    }
    // Both options stay visible; one the store does not offer is disabled, and its reason is given
    // in the muted line underneath.
    ChoiceLine(
        label = stringResource(R.string.customer_checkout_delivery_delivery_option),
        selected = selection.fulfilment == FULFILMENT_DELIVERY,
        radio = true,
        enabled = model.deliveryAvailable && !busy,
        onClick = { onSelectFulfilment(FULFILMENT_DELIVERY) },
        style = ChoiceStyle.Tile,
    ) {}
    if (!model.deliveryAvailable) {
        MutedLine(stringResource(R.string.customer_checkout_delivery_delivery_unavailable))
    }
    ChoiceLine(
        label = stringResource(R.string.customer_checkout_delivery_pickup_option),
        selected = selection.fulfilment == FULFILMENT_PICKUP,
        radio = true,
        enabled = model.pickupAvailable && !busy,
        onClick = { onSelectFulfilment(FULFILMENT_PICKUP) },
        style = ChoiceStyle.Tile,
    ) {}
    // The branch landmark is shown only where pickup is offered and the model has one.
    if (model.pickupAvailable) {
        MutedLine(stringResource(R.string.customer_checkout_delivery_pickup_hint))
        model.branchLandmark?.let { MutedLine(it) }
    } else {
        MutedLine(stringResource(R.string.customer_checkout_delivery_pickup_unavailable))
    }
    // Addresses matter only for delivery.
    if (selection.fulfilment == FULFILMENT_DELIVERY) {
        // The heading and the add-address link are always there for delivery, even with an empty
        // list.
        SectionTitle(stringResource(R.string.customer_checkout_delivery_addresses_heading))
        if (model.addresses.isEmpty()) {
            MutedLine(stringResource(R.string.customer_checkout_delivery_no_addresses))
        }
        // The selected id is compared against each address; if it matches none of them, nothing
        // shows as chosen.
        model.addresses.forEach { address ->
            // An address in a town the store does not serve stays visible but cannot be chosen.
            ChoiceLine(
                label = listOfNotNull(address.label, address.landmark, address.townName)
                    .filter { it.isNotBlank() }
                    .joinToString(", "),
                selected = selection.addressId == address.id,
                radio = true,
                enabled = address.isServed && !busy,
                onClick = { onSelectAddress(address.id) },
                style = ChoiceStyle.Box,
            ) {
                // The fee is in minor units and formatted in the model's currency.
                val fee = address.deliveryFeeMinor
                // The unserved tag takes precedence over any fee; a served address with no fee
                // shows no extra line.
                when {
                    !address.isServed -> MutedLine(stringResource(R.string.customer_checkout_delivery_address_unserved_tag))
                    fee != null -> MutedLine(
                        stringResource(R.string.customer_checkout_delivery_delivery_fee_line, priceText(fee, model.currency)),
                    )
                }
            }
        }
        LinkAction(stringResource(R.string.customer_checkout_delivery_add_address_action), onAddAddress)
    }
    // The model's message, already resolved by the screen, is shown just above the button.
    message?.let { AlertNotice(message = it) }
    // Continue is enabled whenever nothing is in flight; checking that a choice was made is left
    // to the model's submit.
    PrimaryAction(
        stringResource(R.string.customer_checkout_delivery_continue_button),
        onContinue,
        modifier = Modifier.fillMaxWidth(),
        enabled = !busy,
    )
    LinkAction(stringResource(R.string.customer_checkout_delivery_back_to_cart), onExitCheckout)
}

/**
 * Step 4: the server's totals for the chosen fulfilment, a coupon, the contact when the draft
 * lacks it, a note, and Place order. [onOrderPlaced] gets the order's tracking URL, empty when the
 * server gave none.
 */
@Composable
internal fun CheckoutReviewScreen(
    repository: CustomerRepository,
    scope: BrowseScope,
    cartId: String,
    draft: CheckoutDraft,
    onGoStep: (CheckoutStep) -> Unit,
    onOrderPlaced: (String) -> Unit,
    onExitCheckout: () -> Unit,
    goHome: () -> Unit,
) {
    // The saved-state handle keeps a pending order key across process death.
    val model: CheckoutReviewViewModel = viewModel(key = "checkout-review-${scope.key}-$cartId") {
        // createSavedStateHandle works here because it runs inside the viewModel factory, where
        // the creation extras are available.
        CheckoutReviewViewModel(repository, draft, cartId, scope.townId, createSavedStateHandle())
    }
    val state by model.state.collectAsState()
    val prefill by model.prefill.collectAsState()
    val contactErrors by model.contactErrors.collectAsState()
    val message by model.message.collectAsState()
    val couponError by model.couponError.collectAsState()
    val busy by model.busy.collectAsState()
    val couponBusy by model.couponBusy.collectAsState()
    // This screen handles events itself instead of using CheckoutStepEvents, because that helper
    // drops Placed.
    OneShotEventEffect(model.events) { event ->
        when (event) {
            is CheckoutEvent.Go -> onGoStep(event.step)
            is CheckoutEvent.Placed -> onOrderPlaced(event.trackingUrl.orEmpty())
        }
    }

    val ready = (state as? LoadState.Loaded)?.value as? ReviewOutcome.Ready
    // Back here returns to the Delivery step instead of leaving checkout as the earlier steps do.
    Scaffold(
        topBar = { ScreenTopBar(title = ready?.model?.storeName.orEmpty(), onBack = { onGoStep(CheckoutStep.Delivery) }) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        val modifier = Modifier.padding(padding)
        when (val current = state) {
            LoadState.Loading -> ScrollingPage(modifier) { BrowseLoading() }
            is LoadState.Failed -> ScrollingPage(modifier) {
                BrowseFailure(current, stringResource(R.string.customer_checkout_review_load_error), model::load)
            }
            is LoadState.Loaded -> when (val outcome = current.value) {
                // The cart is unknown, so only the way home is offered.
                ReviewOutcome.NotFound -> NotFoundState(goHome, modifier)
                // Both send the flow to another step; nothing to show meanwhile.
                ReviewOutcome.BackToDelivery, ReviewOutcome.SessionEnded -> ScrollingPage(modifier) { BrowseLoading() }
                is ReviewOutcome.Ready -> ScrollingPage(modifier) {
                    // needsContact and note are read straight from the model rather than from
                    // streams, so changes to them reach the form only when something else
                    // recomposes.
                    ReviewForm(
                        model = outcome.model,
                        needsContact = model.needsContact,
                        initialNote = model.note,
                        prefill = prefill,
                        contactErrors = contactErrors,
                        message = message?.resolve(),
                        couponError = couponError?.resolve(),
                        busy = busy,
                        couponBusy = couponBusy,
                        onApplyCoupon = model::applyCoupon,
                        onRemoveCoupon = model::removeCoupon,
                        onPlace = model::place,
                        onChangeDelivery = { onGoStep(CheckoutStep.Delivery) },
                        onExitCheckout = onExitCheckout,
                    )
                }
            }
        }
    }
}

/**
 * Shows the review model's items, fulfilment, optional contact fields, coupon, note and totals,
 * and keeps the note, coupon, name and phone text in saveable local state. Place order hands these
 * three texts to onPlace; coupon apply and remove go through their own callbacks. Most controls
 * lock while busy, and every coupon control also locks while couponBusy.
 */
@Composable
private fun ReviewForm(
    model: CheckoutReviewModel,
    needsContact: Boolean,
    initialNote: String,
    prefill: ReviewPrefill,
    contactErrors: ReviewFieldErrors,
    message: String?,
    couponError: String?,
    busy: Boolean,
    couponBusy: Boolean,
    onApplyCoupon: (String) -> Unit,
    onRemoveCoupon: () -> Unit,
    onPlace: (note: String, name: String, phone: String) -> Unit,
    onChangeDelivery: () -> Unit,
    onExitCheckout: () -> Unit,
) {
    // The initial note is read once; a later value of initialNote does not replace what is saved.
    var note by rememberSaveable { mutableStateOf(initialNote) }
    // The coupon text always starts empty and is kept only on this screen.
    var coupon by rememberSaveable { mutableStateOf("") }
    // The contact fields follow the prefill until the customer types in them.
    var name by rememberSaveable(prefill.name) { mutableStateOf(prefill.name.orEmpty()) }
    // Same rule for the phone, keyed on prefill.phone.
    var phone by rememberSaveable(prefill.phone) { mutableStateOf(prefill.phone.orEmpty()) }

    StepLabel(CheckoutStep.Review)
    StepHeading(stringResource(R.string.customer_checkout_review_heading))
    // Every blocker message from the server is shown as a warning; whether ordering is possible is
    // decided by canCheckout on the button below.
    model.blockerMessages.forEach { AlertNotice(message = it, warning = true) }

    InfoCard {
        SectionTitle(stringResource(R.string.customer_checkout_review_items_heading))
        model.items.forEach { item ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.md)) {
                Column(Modifier.weight(1f)) {
                    // The quantity or weight goes through formatCount before it is placed next to
                    // the name.
                    Text(
                        stringResource(R.string.customer_quantity_named, formatCount(item.quantityOrWeight), item.name),
                        style = MaterialTheme.typography.bodyLarge,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // Option parts are joined into one muted line and left out when there are
                    // none.
                    if (item.optionsParts.isNotEmpty()) MutedLine(item.optionsParts.joinToString(", "))
                    if (item.isUnavailable) {
                        Text(
                            stringResource(R.string.customer_cart_item_unavailable),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.dorlarenColors.warningText,
                        )
                    }
                }
                // Line price is unit price times quantity, worked out here: a unit of 250 minor
                // units times 3 shows 750. An item without a unit price shows no price.
                item.unitPriceMinor?.let { unit ->
                    Text(priceText(unit * item.quantityOrWeight, model.currency), style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
        // Editing items leaves checkout for the cart.
        LinkAction(stringResource(R.string.customer_checkout_review_edit_items_link), onExitCheckout)
    }

    InfoCard {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            SectionTitle(stringResource(R.string.customer_checkout_review_delivery_heading), Modifier.weight(1f))
            LinkAction(stringResource(R.string.customer_checkout_review_change_delivery_link), onChangeDelivery)
        }
        // Any fulfilment value other than delivery is shown as pickup.
        if (model.fulfilment == FULFILMENT_DELIVERY) {
            Text(stringResource(R.string.customer_checkout_delivery_delivery_option), fontWeight = FontWeight.SemiBold)
            model.addressTownName?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
            model.addressLandmark?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
        } else {
            Text(stringResource(R.string.customer_checkout_review_pickup_address_line), fontWeight = FontWeight.SemiBold)
            model.pickupLandmark?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
        }
    }

    // The contact fields show only when the draft has no name or phone yet.
    if (needsContact) {
        FormField(
            value = name,
            onValueChange = { name = it },
            label = stringResource(R.string.customer_checkout_email_name_label),
            errorText = contactErrors.name?.let { stringResource(it) },
            enabled = !busy,
            imeAction = ImeAction.Next,
        )
        FormField(
            value = phone,
            onValueChange = { phone = it },
            label = stringResource(R.string.customer_checkout_email_phone_label),
            errorText = contactErrors.phone?.let { stringResource(it) },
            enabled = !busy,
            keyboardType = KeyboardType.Phone,
            imeAction = ImeAction.Next,
        )
    }

    InfoCard {
        SectionTitle(stringResource(R.string.customer_checkout_review_coupon_heading))
        val applied = model.appliedCouponCode
        // With a code applied, the input is replaced by the code and a remove button; without one,
        // the input and apply button show.
        if (applied != null) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // The code is bidi-isolated so it keeps its own order inside right-to-left text.
                Text(bidiIsolate(applied), Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                SecondaryAction(
                    stringResource(R.string.customer_checkout_review_coupon_remove_button),
                    onRemoveCoupon,
                    enabled = !couponBusy && !busy,
                )
            }
        } else {
            FormField(
                value = coupon,
                onValueChange = { coupon = it },
                label = stringResource(R.string.customer_checkout_review_coupon_label),
                errorText = couponError,
                enabled = !couponBusy && !busy,
                imeAction = ImeAction.Done,
            )
            // Sends the raw typed code; its result comes back through the model's coupon streams.
            SecondaryAction(
                stringResource(R.string.customer_checkout_review_coupon_apply_button),
                { onApplyCoupon(coupon) },
                enabled = !couponBusy && !busy,
            )
        }
        // With the input field hidden, a coupon error has nowhere else to go, so it shows as a
        // notice under the applied code.
        if (applied != null) couponError?.let { AlertNotice(message = it) }
    }

    FormField(
        value = note,
        onValueChange = { note = it },
        label = stringResource(R.string.customer_checkout_review_note_label),
        enabled = !busy,
        singleLine = false,
    )

    // Every amount is taken from the server model in minor units; the only amount worked out on
    // this screen is the line price above.
    InfoCard {
        TotalRow(stringResource(R.string.customer_cart_items_total), priceText(model.itemsTotalMinor, model.currency))
        // The discount rows appear only for amounts above zero.
        if (model.discountTotalMinor > 0) {
            TotalRow(stringResource(R.string.customer_cart_discount_total), discountText(model.discountTotalMinor, model.currency))
        }
        if (model.couponDiscountMinor > 0) {
            TotalRow(stringResource(R.string.customer_cart_coupon_discount_total), discountText(model.couponDiscountMinor, model.currency))
        }
        // For delivery, a null fee leaves out the fee row; for pickup the row always shows the
        // no-fee text.
        if (model.fulfilment == FULFILMENT_DELIVERY) {
            model.deliveryFeeMinor?.let {
                TotalRow(stringResource(R.string.customer_cart_delivery_line), priceText(it, model.currency))
            }
        } else {
            TotalRow(stringResource(R.string.customer_cart_delivery_line), stringResource(R.string.customer_cart_pickup_no_fee))
        }
        // The total comes as given by the model and is not summed from the rows above.
        TotalRow(stringResource(R.string.customer_cart_total), priceText(model.totalMinor, model.currency), bold = true)
        MutedLine(stringResource(R.string.customer_checkout_review_payment_line))
    }
    Text(
        text = stringResource(R.string.customer_checkout_review_acceptance_notice),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    message?.let { AlertNotice(message = it) }
    // Off while an order or a coupon change is in flight; the model also ignores a second tap.
    PrimaryAction(
        stringResource(R.string.customer_checkout_review_confirm_button),
        { onPlace(note, name, phone) },
        modifier = Modifier.fillMaxWidth(),
        enabled = !busy && !couponBusy && model.canCheckout,
    )
    LinkAction(stringResource(R.string.customer_checkout_exit_to_cart), onExitCheckout)
}

/** Passes each step event of a checkout model on to the navigation. */
@Composable
private fun CheckoutStepEvents(events: OneShotEvents<CheckoutEvent>, onGoStep: (CheckoutStep) -> Unit) {
    // Only Go events move the flow; any other event kind is ignored here.
    OneShotEventEffect(events) { event ->
        if (event is CheckoutEvent.Go) onGoStep(event.step)
    }
}

/** "Step n of 4" above a numbered step's heading; the address step has no number. */
@Composable
private fun StepLabel(step: CheckoutStep) {
    // A step without a number, such as the address step, shows no label at all.
    val number = step.number ?: return
    // The number and the step count are both formatted with formatCount before they are put into
    // the label.
    Text(
        text = stringResource(R.string.customer_checkout_step_label, formatCount(number), formatCount(CHECKOUT_STEP_COUNT)),
        style = MaterialTheme.typography.labelMedium,
        color = MaterialTheme.dorlarenColors.textMuted,
    )
}

@Composable
private fun MutedLine(text: String) {
    // Small secondary text used for hints, tags and the fee lines of the forms above.
    Text(text, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
}
