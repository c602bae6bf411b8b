package com.dorlaren.customer.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.CustomerSessionStore
import com.dorlaren.customer.data.EmailAction
import com.dorlaren.customer.ui.account.AccountEmailScreen
import com.dorlaren.customer.ui.account.AccountNotice

/** The account email destination as AppNavHost calls it; the entry is this destination's. */
@Composable
internal fun AnimatedContentScope.accountEmailRoute(
    session: CustomerSessionStore,
    repository: CustomerRepository,
    navController: NavHostController,
    accountNotice: MutableState<AccountNotice?>,
) = AppNavHostAccountEmailRoute(session, repository, navController, accountNotice)
    .invoke(LocalViewModelStoreOwner.current as NavBackStackEntry)

/**
 * Body of the account email destination inside [AppNavHost]: links or changes the account's email. When the flow
 * ends, [accountNotice] is set to the matching notice and the destination is popped.
 */
internal class AppNavHostAccountEmailRoute(
    private val session: CustomerSessionStore,
    private val repository: CustomerRepository,
    private val navController: NavHostController,
    private val accountNotice: MutableState<AccountNotice?>,
) {
    @Composable
    operator fun invoke(entry: NavBackStackEntry) {
        // The argument must equal an EmailAction entry name exactly, case included. Anything else
        // maps to null.
        val action = entry.arguments?.getString("action")?.let { name ->
            EmailAction.entries.firstOrNull { it.name == name }
        }
        // Missing or unknown action: nothing is shown.
        if (action == null) return
        AccountEmailScreen(
            session = session,
            repository = repository,
            action = action,
            onBack = { navController.popBackStack() },
            onDone = {
                // Only react while this entry is still the resumed destination.
                if (entry.isResumed()) {
                    // This `when` has no else branch, so a new EmailAction entry will not compile
                    // until it is given its own AccountNotice here.
                    accountNotice.value = when (action) {
                        EmailAction.Link -> AccountNotice.EmailLinked
                        EmailAction.Change -> AccountNotice.EmailChanged
                    }
                    // The notice is written before the pop, so it is already set by the time this
                    // entry leaves the back stack. The isResumed check above keeps a late or
                    // repeated onDone from popping whatever destination has replaced this one.
                    navController.popBackStack()
                }
            },
        )
    }
}
