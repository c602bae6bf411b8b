/*
 * Runs the screen that links or changes the account email through a code sent to that address.
 * AccountEmailScreen builds the view model and watches two flows: its LoginUiState and the
 * session's signed-in flag. It passes the state and callbacks into AccountEmailContent, which
 * keeps no state of its own. EmailForm picks the email field or the code field by uiState.step.
 * One submit callback serves both steps: it calls requestOtp on the EMAIL step and verifyOtp on
 * any other step. EmailAction only changes which strings are shown, not the flow.
 */
package com.dorlaren.customer.ui.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dorlaren.core.auth.LoginStep
import com.dorlaren.core.auth.LoginUiState
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.core.ui.fieldErrorModifier
import com.dorlaren.customer.R
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.CustomerSessionStore
import com.dorlaren.customer.data.EmailAction
import com.dorlaren.customer.ui.components.ScreenTopBar
import com.dorlaren.customer.ui.effects.dorlarenPress

const val EMAIL_CODE_LENGTH = 6

/** Link or change the email. Both go through the same 6-digit code flow. */
@Composable
fun AccountEmailScreen(
    session: CustomerSessionStore,
    repository: CustomerRepository,
    action: EmailAction,
    onBack: () -> Unit,
    onDone: () -> Unit,
) {
    // The viewModel initializer runs only when the current ViewModelStoreOwner has no instance
    // stored yet. A later recomposition with a different action or repository reuses the first
    // view model.
    val vm: AccountEmailViewModel = viewModel { AccountEmailViewModel(repository, action) }
    // Each emission of uiState recomposes the screen, and the onSubmit lambda below is rebuilt
    // with the new step.
    val state by vm.uiState.collectAsState()
    // Returns silently on sign-out.
    val signedIn by session.signedIn.collectAsState()
    // The effect restarts whenever signedIn changes. If the user is already signed out on first
    // composition, onBack runs at once, and it runs again on each later switch to false.
    LaunchedEffect(signedIn) { if (!signedIn) onBack() }

    // Only the verify path receives onDone, so leaving the screen after success is left to the
    // view model's verifyOtp.
    AccountEmailContent(
        action = action,
        uiState = state,
        onEmailChanged = vm::onEmailChanged,
        onCodeChanged = vm::onCodeChanged,
        onSubmit = { if (state.step == LoginStep.EMAIL) vm.requestOtp() else vm.verifyOtp(onDone) },
        onBackToEmail = vm::backToEmail,
        onResend = vm::resendOtp,
        onBack = onBack,
    )
}

/**
 * The when is used as an expression, so it must cover every EmailAction. Adding a new action fails
 * to compile here and in the other whens until it gets its own strings.
 */
private fun titleRes(action: EmailAction): Int = when (action) {
    EmailAction.Link -> R.string.customer_link_email_title
    EmailAction.Change -> R.string.customer_link_email_change_title
}

/**
 * Every callback defaults to a no-op, so this can render from just an action and a LoginUiState.
 * Taps then do nothing.
 */
@Composable
fun AccountEmailContent(
    action: EmailAction,
    uiState: LoginUiState,
    onEmailChanged: (String) -> Unit = {},
    onCodeChanged: (String) -> Unit = {},
    onSubmit: () -> Unit = {},
    onBackToEmail: () -> Unit = {},
    onResend: () -> Unit = {},
    onBack: () -> Unit = {},
) {
    // The Scaffold padding is applied before verticalScroll, so content starts below the top bar.
    // The inner horizontal and vertical padding comes after it, so that spacing scrolls with the
    // content.
    Scaffold(
        topBar = { ScreenTopBar(title = stringResource(titleRes(action)), onBack = onBack) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = DorlarenSpacing.lg, vertical = DorlarenSpacing.xxl),
            verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
        ) {
            // The intro line depends only on the action, not on the step, so it stays visible on
            // both the email and code steps.
            Text(
                text = stringResource(
                    when (action) {
                        EmailAction.Link -> R.string.customer_link_email_benefit
                        EmailAction.Change -> R.string.customer_link_email_change_intro
                    },
                ),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            EmailForm(
                action = action,
                uiState = uiState,
                onEmailChanged = onEmailChanged,
                onCodeChanged = onCodeChanged,
                onSubmit = onSubmit,
                onBackToEmail = onBackToEmail,
                onResend = onResend,
            )
        }
    }
}

@Composable
private fun EmailForm(
    action: EmailAction,
    uiState: LoginUiState,
    onEmailChanged: (String) -> Unit,
    onCodeChanged: (String) -> Unit,
    onSubmit: () -> Unit,
    onBackToEmail: () -> Unit,
    onResend: () -> Unit,
) {
    // Any step other than LoginStep.EMAIL counts as the code step, so the code field, the resend
    // row and the edit-email button show for all of them.
    val isEmailStep = uiState.step == LoginStep.EMAIL
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top) {
        if (!isEmailStep) {
            // This line appears only on the code step. It formats the entered email, passed
            // through bidiIsolate, into the code-sent string.
            Text(
                text = stringResource(
                    R.string.customer_link_email_code_sent_to,
                    bidiIsolate(uiState.email),
                ),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(bottom = DorlarenSpacing.md),
            )
        }
        // A raw errorMessage wins over the errorRes resource. When both are null, errorText is
        // null and both fields drop their error state.
        val errorText = uiState.errorMessage ?: uiState.errorRes?.let { stringResource(it) }
        // With no error, supportingText stays null, so the field gets no supporting slot rather
        // than an empty one.
        val supportingText: (@Composable () -> Unit)? = errorText?.let {
            @Composable {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
                    verticalAlignment = Alignment.Top,
                ) {
                    Icon(
                        imageVector = Icons.Outlined.ErrorOutline,
                        contentDescription = null,
                        modifier = Modifier.size(DorlarenSize.iconSmall),
                        tint = MaterialTheme.colorScheme.error,
                    )
                    // weight(1f) gives the message the width left beside the fixed-size icon, so
                    // long errors wrap instead of pushing the icon out.
                    Text(it, modifier = Modifier.weight(1f))
                }
            }
        }
        if (isEmailStep) {
            // The text direction is forced to Ltr so the address keeps left-to-right order in
            // right-to-left layouts. The keyboard Done action calls onSubmit directly, without the
            // submitEnabled check that the button applies.
            OutlinedTextField(
                value = uiState.email,
                onValueChange = onEmailChanged,
                modifier = fieldErrorModifier(errorText),
                textStyle = MaterialTheme.typography.bodyLarge.copy(textDirection = TextDirection.Ltr),
                label = {
                    Text(
                        stringResource(
                            when (action) {
                                EmailAction.Link -> R.string.customer_link_email_email_label
                                EmailAction.Change -> R.string.customer_link_email_change_new_email_label
                            },
                        ),
                    )
                },
                placeholder = { Text("name@example.com") },
                leadingIcon = { Icon(imageVector = Icons.Outlined.Email, contentDescription = null) },
                isError = errorText != null,
                supportingText = supportingText,
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { onSubmit() }),
            )
        } else {
            // Raw input goes straight to onCodeChanged. No length limit or digit filter is applied
            // here; the Number keyboard only sets which keys are offered.
            OutlinedTextField(
                value = uiState.code,
                onValueChange = onCodeChanged,
                modifier = fieldErrorModifier(errorText),
                textStyle = MaterialTheme.typography.bodyLarge.copy(textDirection = TextDirection.Ltr),
                label = { Text(stringResource(R.string.customer_login_code_label)) },
                leadingIcon = { Icon(imageVector = Icons.Outlined.Lock, contentDescription = null) },
                isError = errorText != null,
                supportingText = supportingText,
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { onSubmit() }),
            )
        }
        // Spacing before the button is fixed, so the button does not jump when supporting text
        // appears.
        Spacer(modifier = Modifier.height(DorlarenSpacing.xl))
        // The if expression is the right-hand operand of &&. For example, with isLoading false,
        // step EMAIL and email "  ", isNotBlank is false, so the button is disabled. While
        // loading, it is disabled on every step.
        val submitEnabled = !uiState.isLoading && if (isEmailStep) {
            uiState.email.isNotBlank()
        } else {
            uiState.code.isNotBlank()
        }
        // dorlarenPress receives the same flag, so the press effect matches the button's enabled
        // state.
        Button(
            onClick = onSubmit,
            enabled = submitEnabled,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = DorlarenSize.buttonLarge)
                .dorlarenPress(enabled = submitEnabled),
        ) {
            // The spinner replaces the label only while loading. The button keeps its minimum
            // height, so its size stays steady.
            if (uiState.isLoading) {
                CircularProgressIndicator(modifier = Modifier.size(DorlarenSize.icon), color = MaterialTheme.colorScheme.onPrimary)
            } else {
                Text(
                    text = stringResource(
                        when {
                            // The email step always shows the send-code label. On the code step,
                            // the confirm label depends on whether the action links or changes the
                            // email.
                            isEmailStep -> R.string.customer_link_email_send_code
                            action == EmailAction.Link -> R.string.customer_link_email_confirm
                            else -> R.string.customer_link_email_change_confirm
                        },
                    ),
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
        // This section exists only on the code step and stacks its two buttons centred under the
        // submit button.
        if (!isEmailStep) {
            Spacer(modifier = Modifier.height(DorlarenSpacing.sm))
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // canResend chooses between the resend button and a countdown text. The countdown
                // shows uiState.countdownSeconds, so how fast it ticks is set by whatever updates
                // that state.
                if (uiState.canResend) {
                    TextButton(
                        onClick = onResend,
                        modifier = Modifier
                            .heightIn(min = DorlarenSize.touch)
                            .dorlarenPress(),
                    ) { Text(stringResource(R.string.customer_login_resend)) }
                } else {
                    Text(
                        text = stringResource(
                            R.string.customer_login_resend_countdown,
                            uiState.countdownSeconds,
                        ),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(vertical = DorlarenSpacing.md),
                    )
                }
                // Going back to the email step stays available on the code step even while a
                // request is loading, since this button has no enabled check.
                TextButton(
                    onClick = onBackToEmail,
                    modifier = Modifier
                        .heightIn(min = DorlarenSize.touch)
                        .dorlarenPress(),
                ) { Text(stringResource(R.string.customer_link_email_edit_email)) }
            }
        }
    }
}
