package com.dorlaren.customer.ui.cart

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dorlaren.customer.data.CartPageOutcome
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.ui.browse.BrowseScope
import com.dorlaren.customer.ui.browse.LoadState
import com.dorlaren.customer.ui.components.NotFoundState
import com.dorlaren.customer.ui.components.ScreenTopBar
import com.dorlaren.customer.ui.components.ScrollingPage

@Composable
fun CartScreen(repository: CustomerRepository, scope: BrowseScope, cartId: String, onOpenStore: (String) -> Unit, onCheckout: (String) -> Unit, onOpenCarts: () -> Unit, onBrowseCategories: () -> Unit, onCountChanged: () -> Unit, onBack: () -> Unit, onHome: () -> Unit) {
    // The key joins scope and cart id, so each cart in each scope gets its own view model instead
    // of reusing one built for an earlier cartId. The initializer runs only when no instance
    // exists under that key.
    val vm: CartPageViewModel = viewModel(key = "cart-${scope.key}-$cartId", initializer = { CartPageViewModel(repository.carts, cartId, scope.townId, onCountChanged) })
    val pageState by vm.state.collectAsState()
    val busy by vm.busy.collectAsState()
    val failure by vm.failure.collectAsState()
    // Keyed on vm, so load runs once per instance rather than on every recomposition, and runs
    // again when the key yields a new instance.
    LaunchedEffect(vm) { vm.load() }
    val colors = MaterialTheme.colorScheme
    Scaffold(topBar = { ScreenTopBar("", onBack) }, containerColor = colors.background) { padding ->
        val modifier = Modifier
            .padding(padding)
        when (val state = pageState) {
            // While loading, the page stays empty under the top bar.
            LoadState.Loading ->
                ScrollingPage(modifier) {
                }
            is LoadState.Failed ->
                ScrollingPage(modifier) {
                    CartScreenFailedContent(state, vm)
                }
            is LoadState.Loaded -> when (val outcome = state.value) {
                // A missing cart replaces the whole page, offering only the way home.
                CartPageOutcome.NotFound -> NotFoundState(onHome, modifier)
                is CartPageOutcome.Found -> {
                    val cart = outcome.cart
                    CartContent(
                        cart = cart,
                        busy = busy,
                        failure = failure,
                        onOpenStore = onOpenStore,
                        onCheckout = onCheckout,
                        onOpenCarts = onOpenCarts,
                        onBrowseCategories = onBrowseCategories,
                        onMutateCart = vm::mutateCart,
                        onMarkReady = vm::markReady,
                        onClearCart = vm::clearCart,
                        modifier = modifier,
                    )
                }
            }
        }
    }

}
