/*
 * Rebuilds calls to the cart screen's composables from captured arguments plus a Composer and a
 * flags word. Each restart lambda hands its arguments to its composable in the order received and
 * replaces the caller's flags with updateChangedFlags(changed or 1), so bit 0 is always set in the
 * word the composable gets. Where a composable takes a second Int, that value is passed unchanged
 * or only through updateChangedFlags. r8Lambda2 leads to cartContentLambda49 and from there to
 * CartContent, while r8Lambda1 hands its arguments and a LazyListScope to
 * cartContentLambda44Lambda43. No state is held here, and each call depends only on its arguments.
 */
package com.dorlaren.customer.ui.cart

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import com.dorlaren.customer.data.CardImage
import com.dorlaren.customer.data.CartCardModel
import com.dorlaren.customer.data.CartItemModel
import com.dorlaren.customer.data.CartPageModel
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.FloatingCartModel
import com.dorlaren.customer.ui.browse.ActionFailure
import com.dorlaren.customer.ui.browse.BrowseActions
import com.dorlaren.customer.ui.browse.BrowseScope

// Restart lambdas: each one re-invokes its composable with the caller's change flags
// marked as forced, so the composable is recomposed with the same arguments.

private fun cartScreenLambda32(state: State<ActionFailure>): ActionFailure {
    // Reads the value when called, so each call returns what the state holds at that moment.
    // Inside composition the read is recorded, and a later write to the state invalidates the
    // reader.
    return state.value;
}

/**
 * Same read as cartScreenLambda32, for an AddedNotice state. Nothing is cached, so two calls on
 * either side of a state write can return different notices.
 */
private fun pageCartToastLambda62(state: State<AddedNotice>): AddedNotice {
    return state.value;
}

/**
 * Passes its eleven arguments to cartContentLambda44Lambda43 in the order received, with the
 * LazyListScope last. It adds no logic, so any change to that function's parameter list has to be
 * mirrored here.
 */
fun r8Lambda1(
    model: com.dorlaren.customer.data.CartPageModel,
    failure: ActionFailure,
    function: Function1<String, Unit>,
    function1: Function0<Unit>,
    z: Boolean,
    function2: Function2<String, Int, Unit>,
    function3: Function1<String, Unit>,
    function4: Function1<String, Unit>,
    state: MutableState<Boolean>,
    function5: Function0<Unit>,
    scope: LazyListScope
): Unit {
    return cartContentLambda44Lambda43(
        model,
        failure,
        function,
        function1,
        z,
        function2,
        function3,
        function4,
        state,
        function5,
        scope
    );
}

/**
 * The fifteen arguments go unchanged to cartContentLambda49, which does the flag adjustment before
 * calling CartContent.
 */
fun r8Lambda2(
    model: com.dorlaren.customer.data.CartPageModel,
    z: Boolean,
    failure: ActionFailure,
    function: Function1<String, Unit>,
    function1: Function1<String, Unit>,
    function2: Function0<Unit>,
    function3: Function0<Unit>,
    function4: Function2<String, Int, Unit>,
    function5: Function1<String, Unit>,
    function6: Function0<Unit>,
    modifier: Modifier,
    i: Int,
    i1: Int,
    composer: Composer,
    i2: Int
): Unit {
    return cartContentLambda49(
        model,
        z,
        failure,
        function,
        function1,
        function2,
        function3,
        function4,
        function5,
        function6,
        modifier,
        i,
        i1,
        composer,
        i2
    );
}

private fun cartCardLambda24(
    model: CartCardModel,
    busy: Boolean,
    onOpen: Function0<Unit>,
    onRemove: Function1<String, Unit>,
    changed: Int,
    composer: Composer,
    changed1: Int
): Unit {
    // Worked flags: a caller word of 6 becomes 6 or 1 = 7, and a word of 7 stays 7, since setting
    // bit 0 twice changes nothing. updateChangedFlags then rewrites the result for the composable.
    CartCard(model, busy, onOpen, onRemove, composer, updateChangedFlags(changed or 1));
    return Unit;
}

/**
 * i and i1 are the two flags words CartContent takes, and only the first gets bit 0 forced.
 */
private fun cartContentLambda49(
    model: com.dorlaren.customer.data.CartPageModel,
    z: Boolean,
    failure: ActionFailure,
    function: Function1<String, Unit>,
    function1: Function1<String, Unit>,
    function2: Function0<Unit>,
    function3: Function0<Unit>,
    function4: Function2<String, Int, Unit>,
    function5: Function1<String, Unit>,
    function6: Function0<Unit>,
    modifier: Modifier,
    i: Int,
    i1: Int,
    composer: Composer,
    i2: Int
): Unit {
    // The order matches CartContent's: model, busy flag, failure, the seven callbacks, modifier,
    // then composer and both flags words. Swapping any two callbacks of the same type would still
    // compile but would wire the wrong actions.
    CartContent(
        model,
        z,
        failure,
        function,
        function1,
        function2,
        function3,
        function4,
        function5,
        function6,
        modifier,
        composer,
        updateChangedFlags(i or 1),
        updateChangedFlags(i1)
    );
    return Unit;
}

private fun cartLineLambda50(
    currency: String,
    model: CartItemModel,
    busy: Boolean,
    onChangeQuantity: Function2<String, Int, Unit>,
    onRemove: Function1<String, Unit>,
    changed: Int,
    composer: Composer,
    changed1: Int
): Unit {
    // currency comes first and goes to CartLine together with the item model, the busy flag and
    // the quantity and removal callbacks.
    CartLine(
        currency,
        model,
        busy,
        onChangeQuantity,
        onRemove,
        composer,
        updateChangedFlags(changed or 1)
    );
    return Unit;
}

private fun cartScreenLambda34(
    repository: CustomerRepository,
    scope: BrowseScope,
    s: String,
    function: Function1<String, Unit>,
    function1: Function1<String, Unit>,
    function2: Function0<Unit>,
    function3: Function0<Unit>,
    function4: Function0<Unit>,
    function5: Function0<Unit>,
    function6: Function0<Unit>,
    changed: Int,
    composer: Composer,
    changed1: Int
): Unit {
    // The repository and BrowseScope are forwarded as the same references, so the restarted screen
    // works against the same data source. s and the seven callbacks follow in the order captured.
    CartScreen(
        repository,
        scope,
        s,
        function,
        function1,
        function2,
        function3,
        function4,
        function5,
        function6,
        composer,
        updateChangedFlags(changed or 1)
    );
    return Unit;
}

private fun cartsTabLambda13(
    repository: CustomerRepository,
    scope: BrowseScope,
    actions: BrowseActions,
    function: Function0<Unit>,
    function1: Function0<Unit>,
    modifier: Modifier,
    changed: Int,
    changed1: Int,
    composer: Composer,
    changed2: Int
): Unit {
    // changed1 follows the forced word without updateChangedFlags, as CartsTab's second Int
    // argument.
    CartsTab(
        repository,
        scope,
        actions,
        function,
        function1,
        modifier,
        composer,
        updateChangedFlags(changed or 1),
        changed1
    );
    return Unit;
}

private fun confirmDialogLambda27(
    title: String,
    description: String,
    confirmText: String,
    onConfirm: Function0<Unit>,
    onCancel: Function0<Unit>,
    z: Boolean,
    s3: String,
    changed: Int,
    changed1: Int,
    composer: Composer,
    changed2: Int
): Unit {
    // z and s3 sit between the callbacks and the flags, and changed1 again passes through
    // untouched.
    ConfirmDialog(
        title,
        description,
        confirmText,
        onConfirm,
        onCancel,
        z,
        s3,
        composer,
        updateChangedFlags(changed or 1),
        changed1
    );
    return Unit;
}

private fun emptyCartsLambda15(
    onBrowse: Function0<Unit>,
    onRetry: Function0<Unit>,
    changed: Int,
    composer: Composer,
    changed1: Int
): Unit {
    // Only the two callbacks are captured, so a restart redraws the empty state with the same
    // browse and retry actions.
    EmptyCarts(onBrowse, onRetry, composer, updateChangedFlags(changed or 1));
    return Unit;
}

private fun floatingCartBarLambda75(
    model: FloatingCartModel,
    storeName: String,
    total: Long?,
    onOpen: Function0<Unit>,
    changed: Int,
    composer: Composer,
    changed1: Int
): Unit {
    // total is a nullable Long and is forwarded as is, so a null reaches FloatingCartBar
    // unchanged.
    FloatingCartBar(
        model,
        storeName,
        total,
        onOpen,
        composer,
        updateChangedFlags(changed or 1)
    );
    return Unit;
}

private fun minimumBarLambda61(
    text: String,
    amount: Float?,
    changed: Int,
    composer: Composer,
    changed1: Int
): Unit {
    // amount may be null and is forwarded without any default put in its place.
    MinimumBar(text, amount, composer, updateChangedFlags(changed or 1));
    return Unit;
}

private fun pageCartBarLambda65(
    failure: ActionFailure,
    storeName: String,
    model: FloatingCartModel,
    s1: String,
    total: Long?,
    onAction: Function1<String, Unit>,
    changed: Int,
    composer: Composer,
    changed1: Int
): Unit {
    PageCartBar(
        failure,
        storeName,
        model,
        s1,
        total,
        onAction,
        composer,
        updateChangedFlags(changed or 1)
    );
    return Unit;
}

/**
 * Makes the same call as pageCartBarLambda65, so either lambda restarts PageCartBar in the same
 * way.
 */
private fun pageCartBarLambda71(
    failure: ActionFailure,
    storeName: String,
    model: FloatingCartModel,
    s1: String,
    total: Long?,
    onAction: Function1<String, Unit>,
    changed: Int,
    composer: Composer,
    changed1: Int
): Unit {
    PageCartBar(
        failure,
        storeName,
        model,
        s1,
        total,
        onAction,
        composer,
        updateChangedFlags(changed or 1)
    );
    return Unit;
}

private fun pageCartToastLambda64(
    model: PageCartViewModel,
    state: SnackbarHostState,
    s: String,
    s1: String,
    s2: String,
    onAction: Function1<String, Unit>,
    changed: Int,
    composer: Composer,
    changed1: Int
): Unit {
    // The SnackbarHostState is the same object the caller holds, so whatever snackbar that host
    // currently has stays with the restarted toast.
    PageCartToast(model, state, s, s1, s2, onAction, composer, updateChangedFlags(changed or 1));
    return Unit;
}

private fun pictureBoxLambda26(
    image: CardImage,
    modifier: Modifier,
    scale: ContentScale,
    changed: Int,
    changed1: Int,
    composer: Composer,
    changed2: Int
): Unit {
    // image, modifier and scale are forwarded as given, and changed1 is PictureBox's second Int,
    // keeping its bits unchanged.
    PictureBox(
        image,
        modifier,
        scale,
        composer,
        updateChangedFlags(changed or 1),
        changed1
    );
    return Unit;
}

private fun summaryCardLambda55(
    model: CartPageModel,
    changed: Int,
    composer: Composer,
    changed1: Int
): Unit {
    // With a single model argument, the restart depends only on that CartPageModel and the forced
    // flags.
    SummaryCard(model, composer, updateChangedFlags(changed or 1));
    return Unit;
}

private fun summaryRowLambda52(
    label: String,
    value: String,
    emphasis: Boolean,
    changed: Int,
    changed1: Int,
    composer: Composer,
    changed2: Int
): Unit {
    // emphasis is forwarded as given, and changed1 follows the forced word untouched, like the
    // other composables here that take two Int flags.
    SummaryRow(label, value, emphasis, composer, updateChangedFlags(changed or 1), changed1);
    return Unit;
}
