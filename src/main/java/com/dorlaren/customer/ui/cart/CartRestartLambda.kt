/*
 * Holds every argument of a cart composition together with two change masks, so that invoking it
 * with a Composer reruns recomposeCart with the same inputs.
 */
package com.dorlaren.customer.ui.cart

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

import com.dorlaren.customer.data.CartPageModel
import com.dorlaren.customer.ui.browse.ActionFailure

// Forwards the captured arguments to recomposeCart.
class CartRestartLambda(
    val model: CartPageModel?,
    val enabled: Boolean,
    val failure: ActionFailure?,
    val onAction: ((String) -> Unit)?,
    val onStore: (String) -> Unit,
    val onRetry: () -> Unit,
    val onBack: () -> Unit,
    val content: (@Composable () -> Unit)?,
    val onQuantityChange: ((String) -> Unit)?,
    val onClear: () -> Unit,
    val modifier: Modifier,
    val changed: Int,
    val changedMask: Int,
) : (Composer, Int) -> Unit {
    override operator fun invoke(composer: Composer, changed: Int) {
        // The changed parameter shadows the property. this.changed passes the captured value,
        // while the bare changed at the end is the one supplied at invocation, after the composer.
        recomposeCart(model, enabled, failure, onAction, onStore, onRetry, onBack, content, onQuantityChange, onClear, modifier, this.changed, changedMask, composer, changed)
    }
}
