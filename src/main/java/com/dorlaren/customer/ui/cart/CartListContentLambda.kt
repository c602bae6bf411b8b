/*
 * Wraps the cart list's inputs in an object usable as a LazyListScope function, so buildCartList
 * builds the list body when the scope invokes it.
 */
package com.dorlaren.customer.ui.cart

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.dorlaren.customer.data.CartPageModel
import com.dorlaren.customer.ui.browse.ActionFailure

// Forwards the captured arguments and the list scope to buildCartList.
class CartListContentLambda(
    val model: CartPageModel?,
    val failure: ActionFailure?,
    val onOpen: (String) -> Unit,
    val onRetry: () -> Unit,
    val enabled: Boolean,
    val content: (@Composable () -> Unit)?,
    val onRemove: (String) -> Unit,
    val onQuantityChange: (String) -> Unit,
    val confirmingEmpty: MutableState<Boolean>,
    val onClear: () -> Unit,
) : (LazyListScope) -> Unit {
    override operator fun invoke(scope: LazyListScope) {
        // The arguments are positional, and onRemove and onQuantityChange share the type (String)
        // -> Unit, so swapping them would still compile but wire the wrong action.
        buildCartList(model, failure, onOpen, onRetry, enabled, content, onRemove, onQuantityChange, confirmingEmpty, onClear, scope)
    }
}
