package com.dorlaren.customer.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorlaren.customer.data.CheckoutDraft
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.RegistrationHelpRelay
import com.dorlaren.customer.ui.browse.BrowseScope
import com.dorlaren.customer.ui.checkout.CheckoutDraftsHolder
import com.dorlaren.customer.ui.checkout.CheckoutScreensKt
import com.dorlaren.customer.ui.checkout.CheckoutStep

/** Content of the checkout e-mail destination; the cart comes from the "cartId" argument. */
internal class CheckoutEmailRoute(
    private val repository: CustomerRepository,
    private val scope: BrowseScope,
    private val draftsHolder: CheckoutDraftsHolder,
    private val goStep: (String, CheckoutStep) -> Unit,
    private val navController: NavHostController,
    private val exitCheckout: (String) -> Unit,
    private val goHome: () -> Unit,
) : Function4<@ParameterName(
    name = "\$this\$composable"
) AnimatedContentScope, @ParameterName(
    name = "entry"
) NavBackStackEntry, Composer, Int, Unit> {
    /**
     * Renders the e-mail step for one cart; every callback handed down below is bound to that
     * cart's id here.
     */
    override operator fun invoke(
        `$this$composable`: AnimatedContentScope,
        it: NavBackStackEntry,
        composer: Composer,
        changed: Int,
    ) {
        // Trace markers run only while a trace is being recorded; this start and the end after the
        // screen call must stay paired.
        if (isTraceInProgress()) {
            traceEventStart(
                -1984472534,
                changed,
                -1,
                "com.dorlaren.customer.ui.AppNavHost.<anonymous>.<anonymous>.<anonymous>.<anonymous> (CustomerApp.kt:658)",
            )
        }
        // A missing "cartId" argument becomes the empty string instead of failing, and that value
        // is what forCart and every callback below receive.
        val cartId: String = it.arguments?.getString("cartId") ?: ""
        val draft: CheckoutDraft = draftsHolder.drafts.forCart(cartId)
        val relay: RegistrationHelpRelay = draftsHolder.registrationHelp
        composer.startReplaceGroup(-1764607781)
        // Rebuilt when either goStep or cartId changes, so a step is never sent for a stale cart.
        val invalid = (composer.changed(this.goStep) or composer.changed(cartId))
        val goStepFn = this.goStep
        var remembered: Any? = composer.rememberedValue()
        if (invalid or (remembered == Composer.Companion.Empty)) {
            val value: Function1<CheckoutStep, Unit> = { step: CheckoutStep ->
                goStepFn.invoke(cartId, step)
            }
            composer.updateRememberedValue(value)
            remembered = value
        }
        composer.endReplaceGroup()
        val stepTo: Function1<CheckoutStep, Unit> = remembered as Function1<CheckoutStep, Unit>
        composer.startReplaceGroup(-1764605671)
        val invalid1 = composer.changedInstance(this.navController)
        val controller1 = this.navController
        var remembered1: Any? = composer.rememberedValue()
        if (invalid1 or (remembered1 == Composer.Companion.Empty)) {
            // Pushes the help form on top of this step without popping anything, so back from the
            // form returns here.
            val value1: Function0<Unit> = { controller1.navigate("registration-help") }
            composer.updateRememberedValue(value1)
            remembered1 = value1
        }
        composer.endReplaceGroup()
        val openHelp: Function0<Unit> = remembered1 as Function0<Unit>
        composer.startReplaceGroup(-1764602426)
        val invalid2 = composer.changedInstance(this.navController)
        val controller2 = this.navController
        var remembered2: Any? = composer.rememberedValue()
        if (invalid2 or (remembered2 == Composer.Companion.Empty)) {
            // Goes straight to the confirmation on top of this step; popping the confirmation
            // lands here again.
            val value2: Function0<Unit> = { controller2.navigate("registration-help/confirmation") }
            composer.updateRememberedValue(value2)
            remembered2 = value2
        }
        composer.endReplaceGroup()
        val afterHelp: Function0<Unit> = remembered2 as Function0<Unit>
        composer.startReplaceGroup(-1764599395)
        // Same rule as stepTo: the cached exit action must be rebuilt when cartId changes, or it
        // would exit the wrong cart.
        val invalid3 = (composer.changed(this.exitCheckout) or composer.changed(cartId))
        val exitCheckoutFn = this.exitCheckout
        var remembered3: Any? = composer.rememberedValue()
        if (invalid3 or (remembered3 == Composer.Companion.Empty)) {
            val value3: Function0<Unit> = { exitCheckoutFn.invoke(cartId) }
            composer.updateRememberedValue(value3)
            remembered3 = value3
        }
        composer.endReplaceGroup()
        val exitCheckout: Function0<Unit> = remembered3 as Function0<Unit>
        val goHome: Function0<Unit> = this.goHome
        CheckoutScreensKt.CheckoutEmailScreen(repository, scope, cartId, draft, relay, stepTo, openHelp, afterHelp, exitCheckout, goHome, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
