/*
 * Bridges the delete-account route to DeleteAccountScreen. It passes a back callback and a
 * deletion callback that records a notice in the shared accountNotice state before leaving the
 * page. The route function has an expression body, so it returns whatever invoke returns, which is
 * Unit.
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
import com.dorlaren.customer.ui.account.AccountNotice
import com.dorlaren.customer.ui.account.DeleteAccountScreen

/** The delete-account destination as AppNavHost calls it; the entry is this destination's. */
@Composable
internal fun AnimatedContentScope.accountDeleteRoute(
    session: CustomerSessionStore,
    repository: CustomerRepository,
    navController: NavHostController,
    accountNotice: MutableState<AccountNotice?>,
) = with(DeleteAccountDestination(session, repository, navController, accountNotice)) {
    invoke(LocalViewModelStoreOwner.current as NavBackStackEntry)
}

/** Delete-account page. */
internal class DeleteAccountDestination(
    private val session: CustomerSessionStore,
    private val repository: CustomerRepository,
    private val navController: NavHostController,
    private val accountNotice: MutableState<AccountNotice?>,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        // Keyed on all three captured values, so a new entry, notice holder or controller gives a
        // fresh lambda rather than one that checks, writes to or pops a stale one.
        val onDeleted: () -> Unit = remember(entry, accountNotice, navController) {
            {
                // Ignore the callback unless this entry is resumed, so a repeated
                // call doesn't pop twice.
                if (entry.isResumed()) {
                    // The notice is written before popping, so it is already set by the time the
                    // previous destination comes back into view.
                    accountNotice.value = AccountNotice.AccountDeleted
                    navController.popBackStack()
                }
            }
        }
        DeleteAccountScreen(
            session = session,
            repository = repository,
            onBack = onBack,
            onDeleted = onDeleted,
        )
    }
}
