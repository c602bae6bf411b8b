/*
 * End-to-end tests of the account page and the pages it opens: each job launches the app in a
 * town, opens Account through its icon and acts on the screen by text and semantics, then checks
 * the app's session and the server's state. The rule tests drive the login and email-change view
 * models, and a notification prompt policy over fakes, without going through the screens. The
 * file-level ComposeDriver helpers click through semantics actions instead of touches, and poll
 * with wall-clock deadlines until text disappears or a condition holds. Two more helpers find and
 * tap views in the latest dialog's window. status calls the server over a plain HttpURLConnection,
 * outside the app's own client.
 */
package com.dorlaren.customer

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.dorlaren.core.auth.LoginStep
import com.dorlaren.core.theme.ThemePreference
import com.dorlaren.customer.data.EmailAction
import com.dorlaren.customer.data.NotificationPromptMemory
import com.dorlaren.customer.data.NotificationPromptPolicy
import com.dorlaren.customer.data.NotificationSystem
import com.dorlaren.customer.ui.account.AccountEmailViewModel
import com.dorlaren.customer.ui.auth.LoginViewModel
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.maplibre.android.maps.MapView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Clicks the node whose content description is [description] (icon buttons). */
private fun ComposeDriver.clickIcon(description: String) {
    // The first clickable node in nodes() order whose content description contains the text
    // matches; a partial match is enough. On failure, the error lists the texts currently shown.
    val node = nodes().firstOrNull { n ->
        n.config.getOrNull(SemanticsActions.OnClick) != null &&
            n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains(description)
    } ?: error("no clickable node described '$description'; shown: ${texts()}")
    // The OnClick action is invoked directly rather than through injected touches, and idle then
    // lets recomposition and effects run before the next step.
    node.config[SemanticsActions.OnClick].action!!.invoke()
    idle()
}

/** Clicks the last clickable node with [text], e.g. a dialog's button over a screen's one of the same name. */
private fun ComposeDriver.clickLast(text: String) {
    // The text must match one of the node's texts exactly. The last match is chosen because a
    // dialog's nodes come after the screen's, and last throws if nothing matches.
    val node = nodes().last { n ->
        n.config.getOrNull(SemanticsActions.OnClick) != null && n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text }
    }
    node.config[SemanticsActions.OnClick].action!!.invoke()
    idle()
}

/** Polls (running the main looper) until [text] is gone, e.g. after background work. */
private fun ComposeDriver.waitForNoText(text: String, timeoutMs: Long = 5000) {
    // The deadline is wall-clock time, 5000 ms by default, checked every 20 ms; on timeout the
    // failure lists the texts still shown.
    val end = System.currentTimeMillis() + timeoutMs
    while (findByText(text) != null) {
        check(System.currentTimeMillis() < end) { "'$text' still shown: ${texts()}" }
        Thread.sleep(20)
    }
}

/** Runs the main looper until [done] holds (background calls resume on it). */
private fun ComposeDriver.until(done: () -> Boolean) {
    // Unlike waitForNoText, this loop calls idle on every pass, so callbacks posted to the main
    // looper run between checks; the timeout is fixed at 5 s.
    val end = System.currentTimeMillis() + 5000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        idle()
        Thread.sleep(10)
    }
}

/** The first view in the open dialog's window that [match]es. */
private fun dialogView(match: (View) -> Boolean): View? {
    // Searches depth-first in pre-order: the view itself if it matches, then each child in index
    // order, returning the first hit.
    fun find(v: View): View? = v.takeIf(match) ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    // The search starts from the decor view of the most recently shown dialog's window.
    return find(ShadowDialog.getLatestDialog().window!!.decorView)
}

/** Taps the stand-in MapView in the open dialog (the point picker); the map moves its centre there. */
private fun ComposeDriver.tapMap() {
    val map = dialogView { it is MapView } ?: error("no map view")
    // A down followed by an up at (40, 40) with zero timestamps forms a single tap at that point
    // of the map view.
    listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { map.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 40f, 40f, 0)) }
    idle()
}

/** J19, J21–J25: the account page and the pages it opens, from the app's start. */
class AccountJobsTest : AppTest() {
    /** The status of a plain [method] call to [path] made with [token], as another client would. */
    private fun status(method: String, path: String, token: String?): Int =
        (URL("${server.baseUrl}/$path").openConnection() as HttpURLConnection).run {
            // The token goes into a string template, so a null token is sent as "Bearer null";
            // reading responseCode sends the request.
            requestMethod = method
            setRequestProperty("Authorization", "Bearer $token")
            responseCode
        }

    private fun openAccount(): MainActivity {
        // After the town is set, the app is started, and Home may take up to 10 s before the
        // Account icon is tapped; the activity is returned so tests can press back.
        inTown()
        val activity = launch()
        compose.waitForText("Home", timeoutMs = 10000)
        compose.clickIcon("Account")
        return activity
    }

    @Test fun signsInWithTheEmailedCodeAcceptingTheTerms() {
        openAccount()
        compose.typeInto("Email", "new@example.com")
        compose.click("Send code")
        compose.waitForText("Code")
        // The code typed is the last one the test server issued for this address.
        compose.typeInto("Code", server.lastOtpCode("new@example.com")!!)
        compose.click("Sign in")
        // A new account must accept the terms first.
        compose.waitForText("To finish signing in, accept the terms.")
        compose.click("I agree to the terms of use and privacy policy")
        compose.click("Sign in")
        compose.waitForText("Sign out")
        // The profile wraps the email in Unicode directional isolate marks (U+2068 and U+2069), so
        // this exact match finds the profile line and not the form field, which holds the bare
        // address.
        compose.waitForText("\u2068new@example.com\u2069") // the profile's, not the form's field
    }

    @Test fun accountPageEditsTheNameShowsUnreadOpensLinksSwitchesThemeAndSignsOut() {
        signIn("name@example.com")
        server.sendNotification("name@example.com", "zaytouna")
        openAccount()
        // One notification was sent before the page opened, so exactly one is unread.
        compose.waitForText("1 unread")
        compose.waitForText("Edit name")
        compose.click("Edit name")
        // The name is typed with surrounding spaces, and the page then shows "Rana", so the saved
        // name is trimmed.
        compose.typeInto("Name", "  Rana  ")
        compose.click("Save")
        compose.waitForText("Name updated.")
        compose.assertTextShown("Rana")
        compose.click("Dark")
        check(app.session.themePreference.value == ThemePreference.Dark)
        compose.click("Privacy policy")
        // Opening the privacy policy starts an activity whose data is the test server's /privacy
        // address.
        check(shadowOf(app).nextStartedActivity.data.toString() == "${server.baseUrl}/privacy")
        val token = app.session.sessionToken
        compose.click("Sign out")
        compose.waitForText("Send code")
        // The token was captured before sign-out; the server's 401 for it shows the session ended
        // on the server too, not only in the app.
        check(!app.session.signedIn.value && status("GET", "v1/me", token) == 401) { "the session was not ended" }
    }

    @Test fun changesTheAccountEmailWithACode() {
        signIn("old@example.com")
        openAccount()
        compose.waitForText("old@example.com", substring = true)
        compose.click("Change email")
        compose.typeInto("New email", "changed@example.com")
        compose.click("Send code")
        compose.waitForText("Code")
        compose.typeInto("Code", server.lastOtpCode("changed@example.com")!!)
        compose.click("Change email")
        compose.waitForText("Your email has been changed.")
        // The email is matched exactly inside the isolate marks, separating the profile line from
        // the sentence of the code step.
        compose.waitForText("\u2068changed@example.com\u2069") // the profile's, not the code step's sentence
        check(app.session.userEmail == "changed@example.com")
    }

    @Test fun deletesTheAccountAfterConfirming() {
        signIn("gone@example.com")
        openAccount()
        compose.waitForText("Sign out")
        compose.click("Delete account")
        compose.click("Delete my account")
        compose.waitForText("Your account has been deleted.")
        compose.assertTextShown("Send code")
        check(!app.session.signedIn.value)
    }

    @Test fun addressesAreAddedOnTheMapEditedWithLocateMeMadeDefaultAndDeleted() {
        signIn("home@example.com")
        openAccount()
        compose.click("My addresses")
        compose.waitForText("No saved addresses")
        compose.click("Add address")
        compose.waitForText("New address")
        compose.click("Pick on map")
        compose.tapMap()
        compose.click("Confirm location")
        // The coordinates shown after the map tap start with 32.7.
        compose.waitForText("32.7", substring = true)
        compose.typeInto("Directions", "Blue gate")
        compose.typeInto("Phone number", "0501234567")
        compose.click("Save address")
        compose.waitForText("Default") // the list's badge: the form's field holds "Blue gate" too
        compose.assertTextShown("Blue gate")

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val location = app.getSystemService(LocationManager::class.java)
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Location permission is granted, GPS is enabled and a fix at 32.75, 35.34 is simulated,
        // so "Use my location" has a position to move to.
        shadowOf(location).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 32.75; longitude = 35.34; time = 1 })
        compose.click("Edit")
        compose.waitForText("Edit address")
        compose.click("Pick on map")
        compose.click("Use my location")
        compose.click("Confirm location")
        // The confirmed point is shown with five decimal places.
        compose.waitForText("32.75000, 35.34000")
        // The form looks up the town at the new point; typing waits until that lookup has
        // finished.
        compose.waitForNoText("Finding your town…")
        compose.typeInto("Directions", "Red gate")
        compose.click("Save address")
        compose.waitForNoText("Save address") // back on the list, where only the saved card says "Red gate"
        compose.waitForText("Red gate")
        compose.assertTextShown("كفر كنا", substring = true) // the town found at the located point

        compose.click("Add address")
        compose.waitForText("New address")
        compose.typeInto("Directions", "Green door")
        compose.typeInto("Phone number", "0507654321")
        compose.click("Save address")
        compose.waitForText("Make default") // only the list's second card offers it
        compose.click("Make default")
        // Waits until "Default" directly follows "Green door" in the shown texts, meaning the
        // badge has moved to the second card.
        compose.until { compose.texts().let { it.indexOf("Default") == it.indexOf("Green door") + 1 } }
        compose.click("Delete") // the first card's: the default one
        // The confirmation's Compose content lays out right to left, as the region's language does.
        check(dialogView { it is ViewRootForTest }!!.layoutDirection == View.LAYOUT_DIRECTION_RTL) { "the dialog is left to right" }
        // Both the card's button and the dialog's button say "Delete"; clickLast picks the
        // dialog's button.
        compose.clickLast("Delete")
        compose.waitForNoText("Green door")
        compose.assertTextShown("Red gate")
    }

    @Test fun notificationsListLoadMoreOpenTheirStoreAndMarkAllRead() {
        signIn("bell@example.com")
        server.sendNotification("bell@example.com", "zaytouna")
        server.advanceClock(Duration.ofSeconds(2))
        // The clock is advanced between sends, so the single zaytouna notification is older than
        // the 20 sahl ones, making 21 unread.
        repeat(20) { server.sendNotification("bell@example.com", "sahl") }
        val activity = openAccount()
        compose.waitForText("21 unread")
        compose.click("Notifications")
        compose.waitForText("Mark all as read")
        compose.scrollToKey("more")
        compose.click("Load more")
        // The older notification appears only after Load more, and no further page is offered
        // after it.
        compose.waitForText("الزيتونة", substring = true)
        check(compose.findByText("Load more") == null) { "the last page still offers more" }
        compose.click(compose.texts().first { "الزيتونة" in it })
        compose.waitForText("مخبز الزيتونة")
        // Opening that line marks it read, which leaves 20 unread.
        compose.until { runBlocking { app.repository.unreadNotificationCount() }.getOrThrow() == 20 } // the opened line is marked read
        activity.onBackPressedDispatcher.onBackPressed()
        compose.scrollToKey("mark-all")
        compose.click("Mark all as read")
        // Marking all as read removes every "New" badge while keeping the lines themselves.
        compose.waitForNoText("New")
        compose.assertTextShown("خضار السهل", substring = true)
        check(runBlocking { app.repository.unreadNotificationCount() }.getOrThrow() == 0)
    }

    // Rules the jobs rest on.

    @Test fun signInCodeRulesBlankInputsCountdownResendWrongCodeAndTerms() {
        val login = LoginViewModel(app.repository)
        login.requestOtp()
        // Requesting a code with a blank email is refused with the required-email error.
        check(login.uiState.value.errorRes == R.string.customer_login_error_email_required)
        // An email with surrounding spaces is accepted.
        login.onEmailChanged(" rules@example.com ")
        login.requestOtp()
        compose.until { login.uiState.value.step == LoginStep.OTP }
        val first = login.uiState.value
        check(first.countdownSeconds == 30 && !first.canResend)
        login.resendOtp() // refused before the countdown ends
        compose.idle()
        check(login.uiState.value.requestId == first.requestId)
        // Advancing the main looper's clock by 30 s ends the countdown, after which resending is
        // allowed and issues a new request id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        check(login.uiState.value.canResend && login.uiState.value.countdownSeconds == 0)
        login.resendOtp()
        compose.until { login.uiState.value.requestId != first.requestId }

        var signedIn = false
        login.verifyOtp { signedIn = true }
        check(login.uiState.value.errorRes == R.string.customer_login_error_code_required)
        // "000000" is used as a wrong code unless it happens to be the real one, in which case
        // "111111" is used.
        login.onCodeChanged("000000".takeIf { it != server.lastOtpCode("rules@example.com") } ?: "111111")
        login.verifyOtp { signedIn = true }
        compose.until { login.uiState.value.errorMessage != null }
        login.onCodeChanged(server.lastOtpCode("rules@example.com")!!)
        login.verifyOtp { signedIn = true }
        compose.until { login.uiState.value.termsRequired }
        // Even with the correct code, a terms-required answer leaves the app signed out until the
        // terms are accepted.
        check(!signedIn && !app.session.signedIn.value)
        login.onTermsAcceptedChanged(true)
        login.verifyOtp { signedIn = true }
        compose.until { signedIn }
        check(app.session.userEmail == "rules@example.com")
    }

    @Test fun emailChangeRefusesAnAddressWithoutAtAndACodeOfOtherThanSixCharacters() {
        signIn("six@example.com")
        val change = AccountEmailViewModel(app.repository, EmailAction.Change)
        change.onEmailChanged("no-at-sign")
        change.requestOtp()
        check(change.uiState.value.errorRes == R.string.customer_login_error_email_required)
        change.onEmailChanged("six2@example.com")
        change.requestOtp()
        compose.until { change.uiState.value.step == LoginStep.OTP }
        change.onCodeChanged("12345")
        change.verifyOtp {}
        // The check runs right after verifyOtp with no waiting, so the five-character code is
        // refused before any server call.
        check(change.uiState.value.errorRes == R.string.customer_link_email_verify_error)
    }

    @Test fun aSessionEndedOnTheServerIsClearedOnTheNext401() {
        signIn("ended@example.com")
        inTown()
        launch()
        compose.waitForText("Home", timeoutMs = 10000)
        // The session is ended with a direct server call, so the app still holds its token.
        // Opening Account afterwards shows the sign-in form and leaves no token behind.
        check(status("POST", "v1/auth/signout", app.session.sessionToken) == 204)
        compose.clickIcon("Account")
        compose.waitForText("Send code")
        check(app.session.sessionToken == null && !app.session.signedIn.value)
    }

    @Test fun aNameTheServerRefusesKeepsTheEditorOpenWithItsMessage() {
        signIn("blank@example.com")
        openAccount()
        compose.waitForText("Edit name")
        compose.click("Edit name")
        compose.typeInto("Name", "   ")
        compose.click("Save")
        // A name of only spaces reaches the server, and the server's validation message is shown
        // while the editor stays open.
        compose.waitForText("بعض الحقول غير صحيحة") // the server's validation message
        compose.assertTextShown("Cancel")
    }

    @Test fun anAddressWithoutDirectionsIsRefusedHereAndABadPhoneByTheServer() {
        signIn("form@example.com")
        openAccount()
        compose.click("My addresses")
        compose.waitForText("No saved addresses")
        compose.click("Add address")
        compose.waitForText("New address")
        compose.typeInto("Phone number", "12")
        compose.click("Save address")
        // Without directions the save is refused with the app's own message; with directions, the
        // phone number "12" is refused by the server.
        compose.waitForText("Couldn't save the address. Try again.")
        compose.typeInto("Directions", "Blue gate")
        compose.click("Save address")
        compose.waitForText("بعض الحقول غير صحيحة")
        // Neither attempt stored an address.
        check(runBlocking { app.repository.addresses.list() }.getOrThrow().isEmpty())
    }

    @Test fun notificationPromptAsksOnceAfterAnOrderAndThenTheRowOpensSettings() {
        // The fake system always reports that it asks for permission, and counts how often
        // settings are opened.
        val system = object : NotificationSystem {
            override val asksPermission = true
            var enabled = false
            var canAsk = true
            var settingsOpened = 0
            override fun areEnabled() = enabled
            override fun canAskAgain() = canAsk
            override fun openSettings() { settingsOpened++ }
        }
        val memory = object : NotificationPromptMemory { override var asked = false }
        val policy = NotificationPromptPolicy(system, memory)
        check(!policy.wasRefused())
        check(policy.askAfterOrderPlaced())
        // After one prompt following an order, the memory records that it asked, so the policy
        // does not ask again and now treats the permission as refused.
        check(!policy.askAfterOrderPlaced()) // asked once only
        check(policy.wasRefused())
        check(policy.askOnRowTapped()) // the system still lets the app ask
        system.canAsk = false
        // Once the system no longer lets the app ask, a tap on the row opens settings instead of
        // asking.
        check(!policy.askOnRowTapped() && system.settingsOpened == 1)
        system.enabled = true
        // With notifications enabled, nothing counts as refused and no prompt follows an order.
        check(!policy.wasRefused() && !policy.askAfterOrderPlaced())
    }
}
