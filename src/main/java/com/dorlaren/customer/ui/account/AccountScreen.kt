/*
 * Builds the account page from a session store, a repository and callbacks that the caller
 * supplies for navigation, links, notices and account actions. AccountScreen reads sign-in state
 * and theme from the session, and reads profile, name-edit and unread-count state from an
 * AccountViewModel kept for this screen. While signed in, an effect loads the profile and unread
 * count and refreshes the notification permission. The profile state then picks a loading view, an
 * error with retry, or ProfileCard, whose name-edit callbacks go back to the view model. LinkRows
 * draws any list of LinkRow entries as one tappable card, and sign-out asks for confirmation
 * unless a loaded profile has an email.
 */
package com.dorlaren.customer.ui.account

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.outlined.OpenInNew
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dorlaren.core.auth.UserResponse
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.theme.dorlarenColors
import com.dorlaren.core.ui.DorlarenCard
import com.dorlaren.core.ui.ThemePreferenceSection
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.customer.R
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.CustomerSessionStore
import com.dorlaren.customer.data.EmailAction
import com.dorlaren.customer.data.WebLinks
import com.dorlaren.customer.ui.NotificationPermission
import com.dorlaren.customer.ui.auth.LoginSection
import com.dorlaren.customer.ui.auth.LoginViewModel
import com.dorlaren.customer.ui.cart.ConfirmDialog
import com.dorlaren.customer.ui.components.AlertNotice
import com.dorlaren.customer.ui.components.ErrorState
import com.dorlaren.customer.ui.components.LinkAction
import com.dorlaren.customer.ui.components.LoadingState
import com.dorlaren.customer.ui.components.PrimaryAction
import com.dorlaren.customer.ui.components.ScreenTopBar
import com.dorlaren.customer.ui.components.ScrollingPage
import com.dorlaren.customer.ui.components.SecondaryAction
import com.dorlaren.customer.ui.components.SectionTitle
import com.dorlaren.customer.ui.effects.dorlarenPress

/**
 * The account page: sign-in while signed out; the profile (name, email, phone), the customer's
 * pages and sign-out while signed in; town, language, theme and the site links in both cases.
 * A [pendingNotice] left by the email or delete flow shows on top until dismissed.
 */
@Composable
internal fun AccountScreen(
    session: CustomerSessionStore,
    repository: CustomerRepository,
    webLinks: WebLinks,
    canChooseLanguage: Boolean,
    onFavorites: () -> Unit,
    onLanguage: () -> Unit,
    onBack: () -> Unit,
    onOpenUrl: (String) -> Unit,
    townName: String,
    onChangeTown: () -> Unit,
    onAddresses: () -> Unit,
    onNotifications: () -> Unit,
    notificationPermission: NotificationPermission,
    pendingNotice: AccountNotice?,
    onDismissNotice: () -> Unit,
    onEmailAction: (EmailAction) -> Unit,
    onDeleteAccount: () -> Unit,
) {
    // viewModel keeps one instance per owner and class, so the initializer runs only on first use;
    // a different repository passed later is not taken up by the existing instance.
    val model: AccountViewModel = viewModel { AccountViewModel(repository) }
    // The login flow has its own view model, so its email and code steps keep their state apart
    // from the profile state.
    val login: LoginViewModel = viewModel { LoginViewModel(repository) }
    // collectAsState with no initial value reads StateFlows, so each change here recomposes the
    // page with the new value.
    val signedIn by session.signedIn.collectAsState()
    val theme by session.themePreference.collectAsState()
    val profile by model.profile.collectAsState()
    val nameEdit by model.nameEdit.collectAsState()
    val unread by model.unreadNotifications.collectAsState()

    // Runs each time the page is shown and on every sign-in, so a changed email or name is fresh.
    LaunchedEffect(signedIn) {
        // On sign-out the effect restarts but does nothing, so the last loaded profile stays in
        // the model until the next sign-in reloads it.
        if (signedIn) {
            model.loadProfile()
            model.loadUnreadNotifications()
            // Refreshed here so the permission row's on or off status matches the system setting
            // each time the signed-in page appears.
            notificationPermission.refresh()
        }
    }

    // A link whose address is blank in WebLinks is left out.
    fun external(url: String?): (() -> Unit)? = url?.let { link -> { onOpenUrl(link) } }

    // The back arrow in the top bar calls onBack; leaving the page is up to the caller.
    Scaffold(
        topBar = { ScreenTopBar(stringResource(R.string.customer_account_title), onBack) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        ScrollingPage(Modifier.padding(padding)) {
            // The notice stays as long as the caller keeps passing it; the close action only calls
            // onDismissNotice, and the caller clears it. It is always drawn with success styling.
            pendingNotice?.let { notice ->
                AlertNotice(
                    message = stringResource(notice.message),
                    success = true,
                    actionLabel = stringResource(R.string.customer_common_close),
                    onAction = onDismissNotice,
                )
            }

            // Signed out, the page shows the sign-in flow in place of the profile and the
            // customer's pages.
            if (!signedIn) {
                Text(
                    stringResource(R.string.customer_account_signed_out_desc),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Back to the email step once signed in, so a later sign-out starts clean.
                LoginSection(
                    viewModel = login,
                    onTermsClick = external(webLinks.terms),
                    onPrivacyClick = external(webLinks.privacy),
                    onSignedIn = login::backToEmail,
                )
            } else {
                // Copying the delegated state into a local lets the Failed and Loaded branches
                // smart-cast it.
                when (val current = profile) {
                    // While loading, the link rows below still show, so only the profile card
                    // waits for the network.
                    ProfileState.Loading -> LoadingState()
                    is ProfileState.Failed -> ErrorState(
                        message = stringResource(R.string.customer_account_load_error),
                        onRetry = model::loadProfile,
                    )
                    is ProfileState.Loaded -> ProfileCard(
                        user = current.user,
                        nameEdit = nameEdit,
                        onEditName = model::startEditingName,
                        onSaveName = model::saveName,
                        onCancelName = model::cancelEditingName,
                        onEmailAction = onEmailAction,
                        onLostDevice = external(webLinks.lostDevice),
                    )
                }
                // The unread status appears only for a count above zero; for example 3 unread
                // gives the count label filled with "3", and 0 gives no status text.
                LinkRows(
                    listOf(
                        LinkRow(R.string.customer_account_favorites_link, external = false, onClick = onFavorites),
                        LinkRow(R.string.customer_account_addresses_link, external = false, onClick = onAddresses),
                        LinkRow(
                            R.string.customer_account_notifications_link,
                            external = false,
                            status = if (unread > 0) stringResource(R.string.customer_notifications_unread_count_label, unread.toString()) else null,
                            onClick = onNotifications,
                        ),
                        // Asks for the permission, or opens the settings, as the prompt policy decides.
                        LinkRow(
                            R.string.customer_notifications_permission_link,
                            external = false,
                            status = stringResource(
                                if (notificationPermission.enabled) R.string.customer_notifications_on else R.string.customer_notifications_off,
                            ),
                            onClick = notificationPermission::onRowTapped,
                        ),
                    ),
                )
            }

            // The town section and everything below it show whether or not the customer is signed
            // in.
            SectionTitle(stringResource(R.string.customer_account_town_label))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(bidiIsolate(townName), modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
                LinkAction(stringResource(R.string.customer_account_change_town), onChangeTown)
            }
            // The language row is offered only when the caller allows choosing a language.
            if (canChooseLanguage) {
                LinkRows(listOf(LinkRow(R.string.customer_account_language_link, external = false, onClick = onLanguage)))
            }
            // The choice is written straight to the session store and comes back through the theme
            // flow read at the top, which redraws the selection.
            ThemePreferenceSection(selected = theme, onSelect = session::setThemePreference)

            // Each row is built only when external returns a click action, which needs a non-null
            // address; if all six are null the list is empty and LinkRows draws nothing.
            LinkRows(
                listOfNotNull(
                    external(webLinks.terms)?.let { LinkRow(R.string.customer_account_terms_link, external = true, onClick = it) },
                    external(webLinks.privacy)?.let { LinkRow(R.string.customer_account_privacy_link, external = true, onClick = it) },
                    external(webLinks.contact)?.let { LinkRow(R.string.customer_account_contact_link, external = true, onClick = it) },
                    external(webLinks.join)?.let { LinkRow(R.string.customer_account_join_merchant_link, external = true, onClick = it) },
                    external(webLinks.merchantApp)?.let { LinkRow(R.string.customer_account_merchant_app_link, external = true, onClick = it) },
                    external(webLinks.lostDevice)?.let { LinkRow(R.string.customer_account_lost_device_link, external = true, onClick = it) },
                ),
            )

            // Sign-out and delete are offered only while signed in.
            if (signedIn) {
                // Without an email the account can't be reached again, so sign-out asks first.
                val hasEmail = (profile as? ProfileState.Loaded)?.user?.email != null
                // rememberSaveable keeps the dialog open across configuration changes; as the flag
                // sits inside the signed-in branch, signing out drops it and it starts false
                // again.
                var confirmSignOut by rememberSaveable { mutableStateOf(false) }
                // If the profile is still loading or has failed, hasEmail is false, so even an
                // account that has an email gets the confirmation in that case.
                SecondaryAction(
                    stringResource(R.string.customer_account_sign_out),
                    onClick = { if (hasEmail) model.signOut() else confirmSignOut = true },
                    modifier = Modifier.fillMaxWidth(),
                )
                // Deleting is left entirely to the caller's flow, which can report back through
                // pendingNotice.
                LinkAction(stringResource(R.string.customer_account_delete_link), onDeleteAccount)
                if (confirmSignOut) {
                    // Confirming clears the flag before signing out, so the dialog closes even if
                    // signing out takes a while.
                    ConfirmDialog(
                        title = stringResource(R.string.customer_account_sign_out_confirm_title),
                        description = stringResource(R.string.customer_account_sign_out_device_warning),
                        confirmText = stringResource(R.string.customer_account_sign_out_button),
                        onConfirm = {
                            confirmSignOut = false
                            model.signOut()
                        },
                        onCancel = { confirmSignOut = false },
                        cancelText = stringResource(R.string.customer_account_cancel),
                    )
                }
            }
        }
    }
}

/** Name (editable), email (link or change) and phone of the signed-in customer. */
@Composable
private fun ProfileCard(
    user: UserResponse,
    nameEdit: NameEditState,
    onEditName: () -> Unit,
    onSaveName: (String) -> Unit,
    onCancelName: () -> Unit,
    onEmailAction: (EmailAction) -> Unit,
    onLostDevice: (() -> Unit)?,
) {
    // The card holds the name, then either the email or the device-only notice, then the phone
    // when there is one.
    DorlarenCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(DorlarenSpacing.lg),
            verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
        ) {
            SectionTitle(stringResource(R.string.customer_account_name_label))
            // Whether the editor is open, and whether it is busy, comes from the view model's
            // nameEdit state, not from this card.
            if (nameEdit.editing) {
                // The draft starts from the saved name each time the editor opens.
                var draft by rememberSaveable(nameEdit.editing) { mutableStateOf(user.name.orEmpty()) }
                // A message string from the server wins over a resource; for example errorMessage
                // "Too long" with errorRes set shows "Too long", and when both are null no error
                // shows.
                val error = nameEdit.errorMessage ?: nameEdit.errorRes?.let { stringResource(it) }
                // The field and both buttons are disabled while a save is in progress, so the
                // draft can't change or be sent twice.
                OutlinedTextField(
                    value = draft,
                    onValueChange = { draft = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.customer_account_name_label)) },
                    singleLine = true,
                    enabled = !nameEdit.busy,
                    isError = error != null,
                    supportingText = error?.let { { Text(it) } },
                )
                Row(horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm)) {
                    // The draft is passed as typed; any checking of it happens in saveName, which
                    // reports back through nameEdit.
                    PrimaryAction(stringResource(R.string.customer_account_save_name), { onSaveName(draft) }, enabled = !nameEdit.busy)
                    SecondaryAction(stringResource(R.string.customer_account_cancel), onCancelName, enabled = !nameEdit.busy)
                }
            } else {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A null name shows as empty text beside the edit link.
                    Text(user.name.orEmpty(), modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
                    LinkAction(stringResource(R.string.customer_account_edit_name), onEditName)
                }
                // The saved message shows only after leaving the editor and while the state keeps
                // saved set.
                if (nameEdit.saved) {
                    Text(
                        stringResource(R.string.customer_account_name_updated),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.dorlarenColors.successText,
                    )
                }
            }

            // Copying the email to a local lets the null check smart-cast it for the row below.
            val email = user.email
            if (email != null) {
                SectionTitle(stringResource(R.string.customer_account_email_label))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(bidiIsolate(email), modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
                    LinkAction(stringResource(R.string.customer_link_email_change_title), { onEmailAction(EmailAction.Change) })
                }
            } else {
                // An account without an email lives only on this device.
                SectionTitle(stringResource(R.string.customer_account_device_title))
                Text(stringResource(R.string.customer_account_device_desc), style = MaterialTheme.typography.bodyMedium)
                // The warning stays as long as the account has no email; adding one changes the
                // card to the email row on the next profile load.
                AlertNotice(stringResource(R.string.customer_account_device_warning), warning = true)
                // Linking an email and changing it both go through onEmailAction; the card only
                // says which of the two is meant.
                PrimaryAction(
                    stringResource(R.string.customer_account_device_add_email),
                    { onEmailAction(EmailAction.Link) },
                    Modifier.fillMaxWidth(),
                )
                // The lost-device link shows only when WebLinks has a lostDevice address.
                onLostDevice?.let { LinkAction(stringResource(R.string.customer_account_device_lost_device), it) }
            }

            // The phone section shows only when the response carries a masked phone.
            user.phone_masked?.let { phone ->
                SectionTitle(stringResource(R.string.customer_account_phone_label))
                Text(bidiIsolate(phone), style = MaterialTheme.typography.bodyLarge)
            }
        }
    }
}

/** A card of [LinkRow]s; external links carry an open-outside glyph, the others a chevron. */
@Composable
private fun LinkRows(rows: List<LinkRow>) {
    // An empty list draws no card at all rather than an empty one.
    if (rows.isEmpty()) return
    DorlarenCard(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // Each row is one clickable Button-role target, at least the touch size tall, with the
            // label taking the spare width.
            rows.forEach { row ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = DorlarenSize.touch)
                        .dorlarenPress()
                        .clickable(role = Role.Button, onClick = row.onClick)
                        .padding(horizontal = DorlarenSpacing.lg, vertical = DorlarenSpacing.md),
                    horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        stringResource(row.label),
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.bodyLarge,
                        fontWeight = FontWeight.Medium,
                    )
                    // The optional status text sits between the label and the icon, as with the
                    // unread count and the permission state.
                    row.status?.let {
                        Text(it, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.dorlarenColors.textBrand)
                    }
                    // The glyph is decorative, so it has no content description and screen readers
                    // read only the label and status.
                    Icon(
                        imageVector = if (row.external) Icons.AutoMirrored.Outlined.OpenInNew else Icons.AutoMirrored.Outlined.KeyboardArrowRight,
                        contentDescription = null,
                        modifier = Modifier.size(DorlarenSize.iconSmall),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}
