/*
 * A zero-argument function bound to one BrowsingTownViewModel, carrying the name and JVM signature
 * of backToMyTown.
 */
package com.dorlaren.customer.ui

import com.dorlaren.customer.ui.town.BrowsingTownViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to BrowsingTownViewModel.backToMyTown.
private class BackToMyTownReference(
    town: BrowsingTownViewModel,
) : () -> Unit, FunctionReferenceImpl(0, town, BrowsingTownViewModel::class.java, "backToMyTown", "backToMyTown()V", 0) {
  /**
   * The base class stores the receiver untyped, so it is cast back before the call.
   */
  override fun invoke() {
    (receiver as BrowsingTownViewModel).backToMyTown()
  }
}
