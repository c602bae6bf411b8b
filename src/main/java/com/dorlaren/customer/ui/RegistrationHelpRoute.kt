package com.dorlaren.customer.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.RegistrationHelpRelay
import com.dorlaren.customer.ui.browse.BrowseScope
import com.dorlaren.customer.ui.checkout.CheckoutDraftsHolder
import com.dorlaren.customer.ui.checkout.RegistrationHelpScreensKt

/** Content of the registration-help destination. */
internal class RegistrationHelpRoute(
    private val repository: CustomerRepository,
    private val scope: BrowseScope,
    private val draftsHolder: CheckoutDraftsHolder,
    private val navController: NavHostController,
) : Function4<@ParameterName(
    name = "\$this\$composable"
) AnimatedContentScope, @ParameterName(
    name = "it"
) NavBackStackEntry, Composer, Int, Unit> {
    /**
     * Help form destination; it reads no arguments, and its relay comes from draftsHolder, the
     * same object the checkout and confirmation destinations use.
     */
    override operator fun invoke(
        `$this$composable`: AnimatedContentScope,
        it: NavBackStackEntry,
        composer: Composer,
        changed: Int,
    ) {
        if (isTraceInProgress()) {
            traceEventStart(
                1607098505,
                changed,
                -1,
                "com.dorlaren.customer.ui.AppNavHost.<anonymous>.<anonymous>.<anonymous>.<anonymous> (CustomerApp.kt:673)",
            )
        }
        val relay: RegistrationHelpRelay = draftsHolder.registrationHelp
        // Each cached callback sits in its own group so the remembered slots keep the same order
        // on every recomposition; any added or removed callback must keep start and end paired.
        composer.startReplaceGroup(-1764583519)
        // changedInstance compares by identity, so a different controller object rebuilds the
        // callback even if it compares equal.
        val invalid = composer.changedInstance(this.navController)
        val controller = this.navController
        var remembered: Any? = composer.rememberedValue()
        if (invalid or (remembered == Composer.Companion.Empty)) {
            // Replace the help form with the confirmation so back does not return to it.
            val value: Function0<Unit> = {
                controller.navigate("registration-help/confirmation") {
                    // Pops the form entry and anything above it before the confirmation is pushed.
                    popUpTo("registration-help") {
                        inclusive = true
                    }
                }
            }
            composer.updateRememberedValue(value)
            remembered = value
        }
        composer.endReplaceGroup()
        val onSubmitted: Function0<Unit> = remembered as Function0<Unit>
        composer.startReplaceGroup(-1764575675)
        val invalid1 = composer.changedInstance(this.navController)
        val controller1 = this.navController
        var remembered1: Any? = composer.rememberedValue()
        if (invalid1 or (remembered1 == Composer.Companion.Empty)) {
            val value1: Function0<Unit> = { controller1.popBackStack() }
            composer.updateRememberedValue(value1)
            remembered1 = value1
        }
        composer.endReplaceGroup()
        RegistrationHelpScreensKt.RegistrationHelpScreen(repository, scope, relay, onSubmitted, remembered1 as Function0<Unit>, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
