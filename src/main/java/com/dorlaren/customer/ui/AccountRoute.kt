package com.dorlaren.customer.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.CustomerSessionStore
import com.dorlaren.customer.data.EmailAction
import com.dorlaren.customer.data.WebLinks
import com.dorlaren.customer.ui.account.AccountNotice
import com.dorlaren.customer.ui.account.AccountScreenKt
import com.dorlaren.customer.ui.browse.BrowseActions

/** Content of the account destination. */
internal class AccountRoute(
    private val actions: BrowseActions,
    private val session: CustomerSessionStore,
    private val repository: CustomerRepository,
    private val webLinks: WebLinks,
    private val canChooseLanguage: Boolean,
    private val navController: NavHostController,
    private val openLanguage: () -> Unit,
    private val onOpenUrl: (String) -> Unit,
    private val townName: String,
    private val notificationPermission: NotificationPermission,
    private val accountNoticeState: MutableState<AccountNotice?>,
) : Function4<@ParameterName(
    name = "\$this\$composable"
) AnimatedContentScope, @ParameterName(
    name = "it"
) NavBackStackEntry, Composer, Int, Unit> {
    /**
     * Builds the account screen; navigation callbacks are cached per controller instance, so the
     * screen gets the same lambda objects across recompositions unless the controller changes.
     */
    override operator fun invoke(
        `$this$composable`: AnimatedContentScope,
        it: NavBackStackEntry,
        composer: Composer,
        changed: Int,
    ) {
        if (isTraceInProgress()) {
            traceEventStart(
                -2073870273,
                changed,
                -1,
                "com.dorlaren.customer.ui.AppNavHost.<anonymous>.<anonymous>.<anonymous>.<anonymous> (CustomerApp.kt:499)",
            )
        }
        // Taken from actions on each composition rather than cached.
        val onChangeTown: Function0<Unit> = actions.onChangeTown
        // Reading the state value here ties this content to it: setting a notice or clearing it
        // recomposes the route.
        val pendingNotice: AccountNotice? = accountNoticeState.value
        val session2: CustomerSessionStore = this.session
        val repository2: CustomerRepository = this.repository
        val webLinks2: WebLinks = this.webLinks
        val canChooseLanguage2: Boolean = this.canChooseLanguage
        // Group order is fixed: favorites, language, back, addresses, notifications, notice and
        // delete each keep their own slot, so reordering one or making it conditional must keep
        // every start paired with its end.
        composer.startReplaceGroup(-1764851791)
        val invalid = composer.changedInstance(this.navController)
        val controller = this.navController
        var remembered: Any? = composer.rememberedValue()
        if (invalid or (remembered == Composer.Companion.Empty)) {
            val value: Function0<Unit> = { controller.navigate("favorites") }
            composer.updateRememberedValue(value)
            remembered = value
        }
        composer.endReplaceGroup()
        val onFavorites: Function0<Unit> = remembered as Function0<Unit>
        composer.startReplaceGroup(-1764843529)
        // changed compares with equals, unlike the controller checks that compare identity; an
        // equal openLanguage keeps the old wrapper.
        val invalid1 = composer.changed(this.openLanguage)
        val openLanguageFn = this.openLanguage
        var remembered1: Any? = composer.rememberedValue()
        if (invalid1 or (remembered1 == Composer.Companion.Empty)) {
            val value1: Function0<Unit> = { openLanguageFn.invoke() }
            composer.updateRememberedValue(value1)
            remembered1 = value1
        }
        composer.endReplaceGroup()
        val onLanguage: Function0<Unit> = remembered1 as Function0<Unit>
        composer.startReplaceGroup(-1764841947)
        val invalid2 = composer.changedInstance(this.navController)
        val controller2 = this.navController
        var remembered2: Any? = composer.rememberedValue()
        if (invalid2 or (remembered2 == Composer.Companion.Empty)) {
            val value2: Function0<Unit> = { controller2.popBackStack() }
            composer.updateRememberedValue(value2)
            remembered2 = value2
        }
        composer.endReplaceGroup()
        val onBack: Function0<Unit> = remembered2 as Function0<Unit>
        // onOpenUrl, townName and the permission are passed through unchanged; only lambdas that
        // capture the controller, openLanguage or the notice state are built here.
        val onOpenUrl: Function1<String, Unit> = this.onOpenUrl
        val townName: String = this.townName
        composer.startReplaceGroup(-1764849103)
        val invalid3 = composer.changedInstance(this.navController)
        val controller3 = this.navController
        var remembered3: Any? = composer.rememberedValue()
        if (invalid3 or (remembered3 == Composer.Companion.Empty)) {
            val value3: Function0<Unit> = { controller3.navigate("addresses") }
            composer.updateRememberedValue(value3)
            remembered3 = value3
        }
        composer.endReplaceGroup()
        val onAddresses: Function0<Unit> = remembered3 as Function0<Unit>
        composer.startReplaceGroup(-1764846283)
        val invalid4 = composer.changedInstance(this.navController)
        val controller4 = this.navController
        var remembered4: Any? = composer.rememberedValue()
        if (invalid4 or (remembered4 == Composer.Companion.Empty)) {
            val value4: Function0<Unit> = { controller4.navigate("notifications") }
            composer.updateRememberedValue(value4)
            remembered4 = value4
        }
        composer.endReplaceGroup()
        val onNotifications: Function0<Unit> = remembered4 as Function0<Unit>
        val notificationPermission: NotificationPermission = this.notificationPermission
        composer.startReplaceGroup(-1764835011)
        // Rebuilt only when a different state holder is passed; the callback sets the value to
        // null, which recomposes this route with no pending notice until something sets one again.
        val invalid5 = composer.changed(this.accountNoticeState)
        val noticeState = this.accountNoticeState
        var remembered5: Any? = composer.rememberedValue()
        if (invalid5 or (remembered5 == Composer.Companion.Empty)) {
            val value5: Function0<Unit> = { noticeState.value = null }
            composer.updateRememberedValue(value5)
            remembered5 = value5
        }
        composer.endReplaceGroup()
        val onDismissNotice: Function0<Unit> = remembered5 as Function0<Unit>
        composer.startReplaceGroup(-1764833064)
        val invalid6 = composer.changedInstance(this.navController)
        val controller6 = this.navController
        var remembered6: Any? = composer.rememberedValue()
        if (invalid6 or (remembered6 == Composer.Companion.Empty)) {
            // The route is built when the action fires, so one cached callback serves every
            // EmailAction value.
            val value6: Function1<EmailAction, Unit> = { action: EmailAction -> controller6.navigate(Routes.accountEmail(action)) }
            composer.updateRememberedValue(value6)
            remembered6 = value6
        }
        composer.endReplaceGroup()
        val onEmailAction: Function1<EmailAction, Unit> = remembered6 as Function1<EmailAction, Unit>
        composer.startReplaceGroup(-1764830250)
        val invalid7 = composer.changedInstance(this.navController)
        val controller7 = this.navController
        var remembered7: Any? = composer.rememberedValue()
        if (invalid7 or (remembered7 == Composer.Companion.Empty)) {
            val value7: Function0<Unit> = { controller7.navigate("account/delete") }
            composer.updateRememberedValue(value7)
            remembered7 = value7
        }
        composer.endReplaceGroup()
        val onDeleteAccount: Function0<Unit> = remembered7 as Function0<Unit>
        AccountScreenKt.AccountScreen(session2, repository2, webLinks2, canChooseLanguage2, onFavorites, onLanguage, onBack, onOpenUrl, townName, onChangeTown, onAddresses, onNotifications, notificationPermission, pendingNotice, onDismissNotice, onEmailAction, onDeleteAccount, composer, 0, 0, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
