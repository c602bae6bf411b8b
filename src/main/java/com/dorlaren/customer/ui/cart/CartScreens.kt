package com.dorlaren.customer.ui.cart

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.ui.formatCount
import com.dorlaren.customer.R
import com.dorlaren.customer.data.CartCardModel
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.ui.browse.ActionFailure
import com.dorlaren.customer.ui.browse.BrowseActions
import com.dorlaren.customer.ui.browse.BrowseFailure
import com.dorlaren.customer.ui.browse.BrowseLoading
import com.dorlaren.customer.ui.browse.BrowseScope
import com.dorlaren.customer.ui.browse.LoadState
import com.dorlaren.customer.ui.components.AlertNotice
import com.dorlaren.customer.ui.components.ScreenTitle

@Composable
fun CartsTab(
    repository: CustomerRepository,
    scope: BrowseScope,
    actions: BrowseActions,
    onCountChanged: () -> Unit,
    onBrowseHome: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keyed by scope.key so each scope gets its own CartsViewModel. The factory runs only when
    // that key has no model yet, so later changes to the captured town, currency or callback
    // within the same key are not picked up.
    val model: CartsViewModel =
        viewModel(
            key = "carts-${scope.key}",
            factory =
                viewModelFactory {
                    initializer {
                        CartsViewModel(
                            repository.carts,
                            scope.townId,
                            scope.currency,
                            onCountChanged,
                        )
                    }
                },
        )
    val state: LoadState<List<CartCardModel>> by model.state.collectAsState()
    val deleting: String? by model.deleting.collectAsState()
    val failure: ActionFailure? by model.failure.collectAsState()
    // Keyed on the model, so load runs once per model instance and again when a new scope key
    // yields a new model.
    LaunchedEffect(model) {
        model.load()
    }
    Column(
        modifier = modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(DorlarenSpacing.lg),
        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.lg),
    ) {
        when (val current = state) {
            LoadState.Loading -> {
                ScreenTitle(stringResource(R.string.customer_carts_title))
                BrowseLoading()
            }

            is LoadState.Failed -> {
                ScreenTitle(stringResource(R.string.customer_carts_title))
                // model::load serves as the retry action.
                BrowseFailure(current, stringResource(R.string.customer_carts_load_error), model::load)
            }

            is LoadState.Loaded -> {
                val carts = current.value
                // The count is passed twice: once to choose the plural form and once, formatted,
                // as the text argument.
                ScreenTitle(pluralStringResource(R.plurals.customer_carts_title_with_count, carts.size, formatCount(carts.size)))
                // Action failures are shown only once carts have loaded, above the list or the
                // empty view.
                failure?.let { AlertNotice(failureText(it, R.string.customer_carts_action_error)) }
                if (carts.isNotEmpty()) {
                    Text(
                        stringResource(R.string.customer_carts_one_order_per_store),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    carts.forEach { cart ->
                        key(cart.cartId) {
                            // Only the card whose id matches deleting shows the in-progress
                            // delete; null matches no card.
                            CartCard(cart, deleting == cart.cartId, { actions.onOpenCart(cart.cartId) }, model::delete)
                        }
                    }
                } else {
                    EmptyCarts(actions.onOpenCategories, onBrowseHome)
                }
            }
        }
    }
}

private val CartPictureSize = 64.dp

// Prefers the server's message and falls back to the given string resource.
@Composable
internal fun failureText(
    failure: ActionFailure,
    id: Int,
): String = failure.serverMessage ?: stringResource(id)
