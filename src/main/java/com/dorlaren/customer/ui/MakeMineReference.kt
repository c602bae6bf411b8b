/*
 * A zero-argument function bound to one BrowsingTownViewModel, carrying the name and JVM signature
 * of makeMine.
 */
package com.dorlaren.customer.ui

import com.dorlaren.customer.ui.town.BrowsingTownViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to BrowsingTownViewModel.makeMine.
private class MakeMineReference(
    town: BrowsingTownViewModel,
) : () -> Unit, FunctionReferenceImpl(0, town, BrowsingTownViewModel::class.java, "makeMine", "makeMine()V", 0) {
  /**
   * The receiver is held untyped by the base class, so it is cast back first.
   */
  override fun invoke() {
    (receiver as BrowsingTownViewModel).makeMine()
  }
}
