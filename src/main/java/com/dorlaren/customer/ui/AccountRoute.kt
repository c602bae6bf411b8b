/*
 * Wires the account screen into navigation. The extension function must run inside a NavHost
 * destination, because it casts the current view-model store owner to NavBackStackEntry and the
 * cast throws otherwise. It builds an AccountRoute from its dependencies and invokes it at once.
 * The route turns the NavHostController and the shared notice state into remembered callbacks,
 * reads the pending notice, and passes everything to AccountScreen. The notice state belongs to
 * the caller, so dismissing it here clears it for every other reader of that state too.
 */
package com.dorlaren.customer.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.CustomerSessionStore
import com.dorlaren.customer.data.EmailAction
import com.dorlaren.customer.data.WebLinks
import com.dorlaren.customer.ui.account.AccountNotice
import com.dorlaren.customer.ui.account.AccountScreen
import com.dorlaren.customer.ui.browse.BrowseActions

/** The account destination as AppNavHost calls it; the entry is this destination's. */
@Composable
internal fun AnimatedContentScope.accountRoute(
    browse: BrowseActions,
    session: CustomerSessionStore,
    repository: CustomerRepository,
    webLinks: WebLinks,
    canSwitchLanguage: Boolean,
    navController: NavHostController,
    switchLanguage: () -> Unit,
    onOpenUrl: (String) -> Unit,
    town: String,
    notificationPermission: NotificationPermission,
    accountNotice: MutableState<AccountNotice?>,
) = AccountRoute(
    browse, session, repository, webLinks, canSwitchLanguage, navController, switchLanguage, onOpenUrl, town,
    notificationPermission, accountNotice,
).invoke(this, LocalViewModelStoreOwner.current as NavBackStackEntry)

/** Content of the account destination. */
internal class AccountRoute(
    private val actions: BrowseActions,
    private val session: CustomerSessionStore,
    private val repository: CustomerRepository,
    private val webLinks: WebLinks,
    private val canChooseLanguage: Boolean,
    private val navController: NavHostController,
    private val openLanguage: () -> Unit,
    private val onOpenUrl: (String) -> Unit,
    private val townName: String,
    private val notificationPermission: NotificationPermission,
    private val accountNoticeState: MutableState<AccountNotice?>,
) {
    // Runs on every recomposition. The remember keys keep each callback the same object while its
    // key is the same instance, so AccountScreen receives stable lambdas.
    @Composable
    operator fun invoke(
        contentScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val onChangeTown: Function0<Unit> = actions.onChangeTown
        // Reading value here subscribes this composition to the state. Any write to it, such as
        // onDismissNotice setting null, recomposes this route with the new notice.
        val pendingNotice: AccountNotice? = accountNoticeState.value
        // Copied into a local so remember can key on this controller instance. A different
        // NavHostController instance rebuilds the navigation lambdas below.
        val controller = this.navController
        val onFavorites: () -> Unit = remember(controller) { { controller.navigate("favorites") } }
        // The wrapper is rebuilt only when openLanguage changes.
        val openLanguageFn = this.openLanguage
        val onLanguage: () -> Unit = remember(openLanguageFn) { { openLanguageFn.invoke() } }
        val onBack: () -> Unit = remember(controller) { { controller.popBackStack() } }
        val onAddresses: () -> Unit = remember(controller) { { controller.navigate("addresses") } }
        val onNotifications: () -> Unit = remember(controller) { { controller.navigate("notifications") } }
        val noticeState = this.accountNoticeState
        // Keyed on the state holder, not its value, so the lambda survives notice changes. Calling
        // it empties the shared notice.
        val onDismissNotice: () -> Unit = remember(noticeState) { { noticeState.value = null } }
        // The destination string comes from Routes.accountEmail for the chosen action.
        val onEmailAction: (EmailAction) -> Unit =
            remember(controller) { { action: EmailAction -> controller.navigate(Routes.accountEmail(action)) } }
        val onDeleteAccount: () -> Unit = remember(controller) { { controller.navigate("account/delete") } }
        // Arguments are positional, so their order must match AccountScreen's parameter list.
        // onChangeTown and onOpenUrl are passed through unwrapped.
        AccountScreen(session, repository, webLinks, canChooseLanguage, onFavorites, onLanguage, onBack, onOpenUrl, townName, onChangeTown, onAddresses, onNotifications, notificationPermission, pendingNotice, onDismissNotice, onEmailAction, onDeleteAccount)
    }
}
