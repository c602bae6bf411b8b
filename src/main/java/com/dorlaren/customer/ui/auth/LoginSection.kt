/*
 * Renders a two-step sign-in form: the user enters an email, then a code. LoginSection collects
 * the view model's state flow and wraps its handlers in remembered lambdas. It passes both to
 * LoginSectionContent, which holds no state and draws everything from one LoginUiState snapshot.
 * The current step decides which field, button label and footer controls appear. The submit lambda
 * reads the latest state when it runs, so it either requests a code or verifies one. TermsConsent
 * appears only on the code step, and only when terms are required.
 */
package com.dorlaren.customer.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AlternateEmail
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.Pin
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDirection

import com.dorlaren.customer.R
import com.dorlaren.core.auth.LoginStep
import com.dorlaren.core.auth.LoginUiState
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.core.ui.fieldErrorModifier
import com.dorlaren.customer.ui.effects.dorlarenPress

/** Login step body. */
@Composable
fun LoginSection(
    viewModel: LoginViewModel,
    onTermsClick: (() -> Unit)?,
    onPrivacyClick: (() -> Unit)?,
    onSignedIn: () -> Unit,
) {
    // The State object is kept alongside the delegated `ui`. Because `ui` is a local delegated
    // property, every read of it inside onSubmit goes through state.getValue, so the lambda sees
    // the current step rather than the one from its first composition.
    val state = viewModel.uiState.collectAsState()
    val ui by state
    // Each method reference is remembered against the viewModel key. LoginSectionContent therefore
    // gets the same lambda instances across recompositions until the view model itself changes.
    val onEmailChanged = remember(viewModel) { viewModel::onEmailChanged }
    val onCodeChanged = remember(viewModel) { viewModel::onCodeChanged }
    val onTermsAcceptedChanged = remember(viewModel) { viewModel::onTermsAcceptedChanged }
    // A single submit handler serves both steps. It is rebuilt only when the viewModel, onSignedIn
    // or the state holder changes, not on every state emission.
    val onSubmit = remember(viewModel, onSignedIn, state) {
        {
            // For example, with step EMAIL a tap calls requestOtp. With step OTP it calls
            // verifyOtp and hands it onSignedIn for the view model to invoke.
            if (ui.step == LoginStep.EMAIL) {
                viewModel.requestOtp()
            } else {
                viewModel.verifyOtp(onSignedIn)
            }
        }
    }
    val onBackToEmail = remember(viewModel) { viewModel::backToEmail }
    val onResend = remember(viewModel) { viewModel::resendOtp }

    LoginSectionContent(
        uiState = ui,
        onEmailChanged = onEmailChanged,
        onCodeChanged = onCodeChanged,
        onTermsAcceptedChanged = onTermsAcceptedChanged,
        onSubmit = onSubmit,
        onBackToEmail = onBackToEmail,
        onResend = onResend,
        onTermsClick = onTermsClick,
        onPrivacyClick = onPrivacyClick,
    )
}

/**
 * Takes all data as a parameter and reports all events through callbacks that default to no-ops.
 * It can be drawn from any LoginUiState without a view model, and any callback left out simply
 * does nothing.
 */
@Composable
fun LoginSectionContent(
    uiState: LoginUiState,
    onEmailChanged: (String) -> Unit = {},
    onCodeChanged: (String) -> Unit = {},
    onTermsAcceptedChanged: (Boolean) -> Unit = {},
    onSubmit: () -> Unit = {},
    onBackToEmail: () -> Unit = {},
    onResend: () -> Unit = {},
    onTermsClick: (() -> Unit)? = null,
    onPrivacyClick: (() -> Unit)? = null,
) {
    val ui = uiState
    val isEmailStep = ui.step == LoginStep.EMAIL
    // On the EMAIL step this is always false. On the OTP step it follows termsRequired, and it
    // also feeds the submit check further down.
    val showTerms = ui.step == LoginStep.OTP && ui.termsRequired

    Column(modifier = Modifier.fillMaxWidth()) {
        if (ui.step == LoginStep.OTP) {
            // Only the code step shows these two lines: the address the code went to, and a hint
            // beneath it.
            Text(
                text = stringResource(R.string.customer_login_code_sent_to, bidiIsolate(ui.email)),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            Text(
                text = stringResource(R.string.customer_login_spam_hint),
                modifier = Modifier.padding(top = DorlarenSpacing.xs, bottom = DorlarenSpacing.md),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        // Form-level error, shown as the field's supporting text.
        val formError = ui.errorMessage ?: ui.errorRes?.let { stringResource(it) }
        // formError prefers the raw errorMessage and falls back to errorRes. When both are null,
        // supportingText is null, so the field shows no supporting row and isError is false.
        val supportingText: (@Composable () -> Unit)? = formError?.let { err ->
            {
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
                    // The weight makes a long message wrap within the remaining width beside the
                    // icon instead of pushing the icon aside.
                    Text(text = err, modifier = Modifier.weight(1f))
                }
            }
        }
        // The same error-driven modifier goes to whichever of the two fields is shown, so both
        // steps mark errors the same way.
        val fieldModifier = fieldErrorModifier(formError)

        if (isEmailStep) {
            // Forcing left-to-right text direction keeps an email address in reading order even
            // under a right-to-left layout. The keyboard's Done action runs the same onSubmit as
            // the button.
            OutlinedTextField(
                value = ui.email, onValueChange = onEmailChanged, modifier = fieldModifier,
                label = { Text(stringResource(R.string.customer_login_email)) },
                leadingIcon = { Icon(Icons.Outlined.AlternateEmail, contentDescription = null) },
                singleLine = true, supportingText = supportingText,
                isError = formError != null,
                textStyle = MaterialTheme.typography.bodyLarge.copy(textDirection = TextDirection.Ltr),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { onSubmit() }),
            )
        } else {
            // The code field shares the same styling and Done behaviour, but it edits ui.code and
            // asks for a numeric keyboard.
            OutlinedTextField(
                value = ui.code, onValueChange = onCodeChanged, modifier = fieldModifier,
                label = { Text(stringResource(R.string.customer_login_code)) },
                leadingIcon = { Icon(Icons.Outlined.Pin, contentDescription = null) },
                singleLine = true, supportingText = supportingText,
                isError = formError != null,
                textStyle = MaterialTheme.typography.bodyLarge.copy(textDirection = TextDirection.Ltr),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { onSubmit() }),
            )
        }

        if (showTerms) {
            Spacer(Modifier.height(DorlarenSpacing.lg))
            TermsConsent(
                checked = ui.termsAccepted,
                onCheckedChange = onTermsAcceptedChanged,
                onTermsClick = onTermsClick,
                onPrivacyClick = onPrivacyClick,
            )
        }

        Spacer(Modifier.height(DorlarenSpacing.xl))
        // Loading always disables submission. Otherwise the rule depends on the step. For example,
        // on OTP with code "123456", termsRequired true and termsAccepted false, showTerms is
        // true, so canSubmit stays false until the box is checked.
        val canSubmit = !ui.isLoading && if (isEmailStep) {
            ui.email.isNotBlank()
        } else {
            ui.code.isNotBlank() && (!showTerms || ui.termsAccepted)
        }
        // The same canSubmit flag drives both the button's enabled state and the press effect
        // modifier.
        Button(
            onClick = onSubmit,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = DorlarenSize.buttonLarge)
                .dorlarenPress(enabled = canSubmit),
            enabled = canSubmit,
        ) {
            // While loading, a spinner tinted for the primary surface replaces the label. The
            // button is already disabled because canSubmit is false.
            if (ui.isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(DorlarenSize.icon),
                    color = MaterialTheme.colorScheme.onPrimary,
                )
            } else {
                Text(
                    text = stringResource(
                        if (isEmailStep) R.string.customer_login_send_code else R.string.customer_login_verify,
                    ),
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
        }

        if (ui.step == LoginStep.OTP) {
            Spacer(Modifier.height(DorlarenSpacing.sm))
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // canResend switches between a resend button and a countdown line. The countdown
                // line formats countdownSeconds into its string resource.
                if (ui.canResend) {
                    TextButton(
                        onClick = onResend,
                        modifier = Modifier
                            .heightIn(min = DorlarenSize.touch)
                            .dorlarenPress(),
                    ) { Text(stringResource(R.string.customer_login_resend)) }
                } else {
                    Text(
                        text = stringResource(R.string.customer_login_resend_countdown, ui.countdownSeconds),
                        modifier = Modifier.padding(vertical = DorlarenSpacing.md),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // On the code step, the option to return and edit the email is always shown,
                // whatever the resend state.
                TextButton(
                    onClick = onBackToEmail,
                    modifier = Modifier
                        .heightIn(min = DorlarenSize.touch)
                        .dorlarenPress(),
                ) { Text(stringResource(R.string.customer_login_change_email)) }
            }
        }
    }
}

/** Consent checkbox for the code step, with optional links to the Terms
 *  and Privacy pages. */
@Composable
private fun TermsConsent(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    onTermsClick: (() -> Unit)?,
    onPrivacyClick: (() -> Unit)?,
) {
    // Shows an intro line, the checkbox row, and then a row of links for whichever of the two link
    // callbacks were supplied.
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = stringResource(R.string.customer_login_terms_intro),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        // toggleable is applied to the whole row with Role.Checkbox, so tapping the label also
        // flips consent. It reports the new value through onCheckedChange.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = DorlarenSize.touch)
                .dorlarenPress()
                .toggleable(
                    value = checked,
                    role = Role.Checkbox,
                    onValueChange = onCheckedChange,
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The Checkbox gets a null onCheckedChange, so it only displays state. The row stays
            // the single click target, and one tap produces exactly one toggle.
            Checkbox(checked = checked, onCheckedChange = null)
            Spacer(Modifier.size(DorlarenSpacing.sm))
            Text(
                text = stringResource(R.string.customer_login_terms_checkbox),
                style = MaterialTheme.typography.bodyLarge,
            )
        }
        // The links row is left out entirely when both callbacks are null. Inside it, each link
        // button appears only if its own callback is non-null.
        if (onTermsClick != null || onPrivacyClick != null) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
                verticalAlignment = Alignment.Top,
            ) {
                if (onTermsClick != null) {
                    TextButton(
                        onClick = onTermsClick,
                        modifier = Modifier
                            .heightIn(min = DorlarenSize.touch)
                            .dorlarenPress(),
                    ) { Text(stringResource(R.string.customer_login_terms_link)) }
                }
                if (onPrivacyClick != null) {
                    TextButton(
                        onClick = onPrivacyClick,
                        modifier = Modifier
                            .heightIn(min = DorlarenSize.touch)
                            .dorlarenPress(),
                    ) { Text(stringResource(R.string.customer_login_privacy_link)) }
                }
            }
        }
    }
}
