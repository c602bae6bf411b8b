/*
 * Lets a FavoritesViewModel be passed as a (String) -> Unit callback that calls its remove.
 */
package com.dorlaren.customer.ui.favorites

import kotlin.jvm.internal.FunctionReferenceImpl

/*
 * Bound function reference to FavoritesViewModel.remove.
 */
internal class FavoritesViewModelRemoveReference(receiver: Any) : FunctionReferenceImpl(
    1,
    receiver,
    FavoritesViewModel::class.java,
    "remove",
    "remove(Ljava/lang/String;)V",
    0,
), (String) -> Unit {
    /**
     * Casts the stored receiver on each call, so a non-FavoritesViewModel receiver fails only when
     * invoked.
     */
    override fun invoke(p0: String) {
        (receiver as FavoritesViewModel).remove(p0)
    }
}
