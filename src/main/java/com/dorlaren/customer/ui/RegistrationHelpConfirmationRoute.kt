package com.dorlaren.customer.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorlaren.customer.data.RegistrationHelpRelay
import com.dorlaren.customer.ui.checkout.CheckoutDraftsHolder
import com.dorlaren.customer.ui.checkout.RegistrationHelpScreensKt

/** Content of the registration-help confirmation destination. */
internal class RegistrationHelpConfirmationRoute(
    private val draftsHolder: CheckoutDraftsHolder,
    private val navController: NavHostController,
    private val goHome: () -> Unit,
) : Function4<@ParameterName(
    name = "\$this\$composable"
) AnimatedContentScope, @ParameterName(
    name = "it"
) NavBackStackEntry, Composer, Int, Unit> {
    /**
     * Confirmation destination; back pops it, while "submit another" swaps it for a new form
     * instead of stacking one on top.
     */
    override operator fun invoke(
        `$this$composable`: AnimatedContentScope,
        it: NavBackStackEntry,
        composer: Composer,
        changed: Int,
    ) {
        if (isTraceInProgress()) {
            traceEventStart(
                903702248,
                changed,
                -1,
                "com.dorlaren.customer.ui.AppNavHost.<anonymous>.<anonymous>.<anonymous>.<anonymous> (CustomerApp.kt:687)",
            )
        }
        // Taken from draftsHolder, not from this entry's arguments, so it is the same relay object
        // the form route used.
        val relay: RegistrationHelpRelay = draftsHolder.registrationHelp
        composer.startReplaceGroup(-1764563519)
        val invalid = composer.changedInstance(this.navController)
        val controller = this.navController
        var remembered: Any? = composer.rememberedValue()
        if (invalid or (remembered == Composer.Companion.Empty)) {
            // Go back to a fresh help form, dropping the confirmation from the back stack.
            val value: Function0<Unit> = {
                controller.navigate("registration-help") {
                    // With the form route popping itself on submit, form, confirmation, form again
                    // leaves one help entry on the stack each round instead of a growing chain.
                    popUpTo("registration-help/confirmation") {
                        inclusive = true
                    }
                }
            }
            composer.updateRememberedValue(value)
            remembered = value
        }
        composer.endReplaceGroup()
        val onSubmitAnother: Function0<Unit> = remembered as Function0<Unit>
        // Passed as given; only callbacks that capture the controller are cached here.
        val goHome: Function0<Unit> = this.goHome
        composer.startReplaceGroup(-1764554427)
        val invalid1 = composer.changedInstance(this.navController)
        val controller1 = this.navController
        var remembered1: Any? = composer.rememberedValue()
        if (invalid1 or (remembered1 == Composer.Companion.Empty)) {
            val value1: Function0<Unit> = { controller1.popBackStack() }
            composer.updateRememberedValue(value1)
            remembered1 = value1
        }
        composer.endReplaceGroup()
        RegistrationHelpScreensKt.RegistrationHelpConfirmationScreen(relay, onSubmitAnother, goHome, remembered1 as Function0<Unit>, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
