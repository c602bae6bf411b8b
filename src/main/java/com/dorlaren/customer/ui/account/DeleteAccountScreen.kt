/*
 * Shows the account-deletion confirmation page and hands navigation back to the caller.
 * DeleteAccountScreen builds a DeleteAccountViewModel from the repository, collects its state and
 * the session's signed-in flow, and passes the state and model::confirm to DeleteAccountContent,
 * which only renders them. An effect keyed on the signed-in, busy and deleted flags decides when
 * to call onDeleted or onBack.
 */
package com.dorlaren.customer.ui.account

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dorlaren.core.theme.DorlarenRadius
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.theme.dorlarenColors
import com.dorlaren.customer.R
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.CustomerSessionStore
import com.dorlaren.customer.ui.components.AlertNotice
import com.dorlaren.customer.ui.components.DangerAction
import com.dorlaren.customer.ui.components.ScreenTopBar
import com.dorlaren.customer.ui.components.ScrollingPage
import com.dorlaren.customer.ui.components.SecondaryAction

@Composable
fun DeleteAccountScreen(
    session: CustomerSessionStore,
    repository: CustomerRepository,
    onBack: () -> Unit,
    onDeleted: () -> Unit,
) {
    // The initializer runs only when no model exists yet for this ViewModelStoreOwner, so later
    // recompositions reuse the first model even if another repository is passed.
    val model: DeleteAccountViewModel = viewModel { DeleteAccountViewModel(repository) }
    val state by model.state.collectAsState()
    val signedIn by session.signedIn.collectAsState()
    // Leave the screen once the account is gone, or when signed out while idle.
    LaunchedEffect(signedIn, state.busy, state.deleted) {
        // Deleted wins over signed-out: it calls onDeleted even if the session has already ended.
        // With signedIn false and busy true nothing happens; when busy turns false the effect
        // reruns and calls onBack, unless deleted is true by then.
        if (state.deleted) onDeleted() else if (!signedIn && !state.busy) onBack()
    }
    // Swallow back presses while the deletion is in progress.
    BackHandler(enabled = state.busy) {}
    DeleteAccountContent(state, model::confirm, onBack)
}

/**
 * Holds no state of its own, so it can be called with a state value alone and the callbacks left
 * as no-ops.
 */
@Composable
fun DeleteAccountContent(
    state: DeleteAccountUiState,
    onConfirm: () -> Unit = {},
    onBack: () -> Unit = {},
) {
    Scaffold(
        topBar = { ScreenTopBar(stringResource(R.string.customer_account_delete_confirm_title), onBack, enabled = !state.busy) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        ScrollingPage(Modifier.padding(padding)) {
            // A message string in errorMessage takes priority over the resource id in errorRes,
            // and no notice is shown when both are null.
            Column(
                modifier = Modifier.fillMaxWidth().background(MaterialTheme.dorlarenColors.dangerSoft, RoundedCornerShape(DorlarenRadius.large)).padding(DorlarenSpacing.lg),
                verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
            ) {
                (state.errorMessage ?: state.errorRes?.let { stringResource(it) })?.let { AlertNotice(it) }
                Text(
                    stringResource(R.string.customer_account_delete_warning),
                    color = MaterialTheme.dorlarenColors.dangerText,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyLarge,
                )
                // Uses the same onBack as the top bar, and both are disabled while busy.
                SecondaryAction(stringResource(R.string.customer_account_cancel), onBack, Modifier.fillMaxWidth(), enabled = !state.busy)
                DangerAction(stringResource(R.string.customer_account_delete_button), onConfirm, Modifier.fillMaxWidth(), loading = state.busy)
            }
        }
    }
}
