package com.dorlaren.customer

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.dorlaren.core.theme.ThemePreference
import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.maplibre.android.maps.MapView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Clicks the node whose content description is [description] (icon buttons). */
private fun ComposeDriver.clickIcon(description: String) {
    val node = nodes().firstOrNull { n ->
        n.config.getOrNull(SemanticsActions.OnClick) != null &&
            n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains(description)
    } ?: error("no clickable node described '$description'; shown: ${texts()}")
    node.config[SemanticsActions.OnClick].action!!.invoke()
    idle()
}

/** Clicks the last clickable node with [text], e.g. a dialog's button over a screen's one of the same name. */
private fun ComposeDriver.clickLast(text: String) {
    val node = nodes().last { n ->
        n.config.getOrNull(SemanticsActions.OnClick) != null && n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text }
    }
    node.config[SemanticsActions.OnClick].action!!.invoke()
    idle()
}

/** Scrolls the lazy list that holds the item keyed [key] until that item is composed. */
private fun ComposeDriver.scrollToKey(key: Any) {
    val list = nodes().first { it.config.getOrNull(SemanticsProperties.IndexForKey) != null }
    val index = list.config[SemanticsProperties.IndexForKey](key)
    list.config[SemanticsActions.ScrollToIndex].action!!.invoke(index)
    idle()
}

/** Polls (running the main looper) until [text] is gone, e.g. after background work. */
private fun ComposeDriver.waitForNoText(text: String, timeoutMs: Long = 5000) {
    val end = System.currentTimeMillis() + timeoutMs
    while (findByText(text) != null) {
        check(System.currentTimeMillis() < end) { "'$text' still shown: ${texts()}" }
        Thread.sleep(20)
    }
}

/** Taps the stand-in MapView in the open dialog (the point picker); the map moves its centre there. */
private fun ComposeDriver.tapMap() {
    fun find(v: View): MapView? = v as? MapView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    val map = find(ShadowDialog.getLatestDialog().window!!.decorView) ?: error("no map view")
    listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { map.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 40f, 40f, 0)) }
    idle()
}

/** J19, J21–J25: the account page and the pages it opens, from the app's start. */
class AccountJobsTest : AppTest() {
    private fun openAccount(): MainActivity {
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
        compose.typeInto("Code", server.lastOtpCode("new@example.com")!!)
        compose.click("Sign in")
        compose.waitForText("I agree", substring = true)
        println(compose.texts())
        compose.click(compose.texts().first { it.startsWith("I agree") })
        compose.click("Sign in")
        compose.waitForText("Sign out")
        compose.assertTextShown("new@example.com", substring = true)
    }

    @Test fun accountPageEditsTheNameShowsUnreadOpensLinksSwitchesThemeAndSignsOut() {
        signIn("name@example.com")
        server.sendNotification("name@example.com", "zaytouna")
        openAccount()
        compose.waitForText("1 unread")
        compose.click("Edit name")
        compose.typeInto("Name", "  Rana  ")
        compose.click("Save")
        compose.waitForText("Name updated.")
        compose.assertTextShown("Rana")
        compose.click("Dark")
        check(app.session.themePreference.value == ThemePreference.Dark)
        compose.click("Privacy policy")
        println(org.robolectric.Shadows.shadowOf(app).nextStartedActivity?.data)
        compose.click("Sign out")
        compose.waitForText("Send code")
        check(!app.session.signedIn.value)
    }

    @Test fun changesTheAccountEmailWithACode() {
        signIn("old@example.com")
        openAccount()
        compose.waitForText("old@example.com", substring = true)
        compose.click("Change email")
        compose.typeInto("New email", "changed@example.com")
        compose.click("Send code")
        compose.typeInto("Code", server.lastOtpCode("changed@example.com")!!)
        compose.click("Change email")
        compose.waitForText("Your email has been changed.")
        compose.waitForText("changed@example.com", substring = true)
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

    @Test fun addressesAreAddedOnTheMapEditedWithLocateMeAndDeleted() {
        signIn("home@example.com")
        openAccount()
        compose.click("My addresses")
        compose.waitForText("No saved addresses")
        compose.click("Add address")
        compose.waitForText("New address")
        compose.click("Pick on map")
        compose.tapMap()
        compose.click("Confirm location")
        compose.waitForText("32.7", substring = true)
        compose.typeInto("Directions", "Blue gate")
        compose.typeInto("Phone number", "0501234567")
        compose.click("Save address")
        compose.waitForText("Blue gate")
        compose.assertTextShown("Default")

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val location = app.getSystemService(LocationManager::class.java)
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(location).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 32.75; longitude = 35.34; time = 1 })
        compose.click("Edit")
        compose.waitForText("Edit address")
        compose.click("Pick on map")
        compose.click("Use my location")
        compose.click("Confirm location")
        compose.waitForText("32.75000, 35.34000")
        compose.typeInto("Directions", "Red gate")
        compose.click("Save address")
        compose.waitForText("Red gate")
        compose.assertTextShown("كفر كنا", substring = true) // the town found at the located point

        compose.click("Delete")
        compose.clickLast("Delete")
        compose.waitForText("No saved addresses")
    }

    @Test fun notificationsListLoadMoreOpenTheirStoreAndMarkAllRead() {
        signIn("bell@example.com")
        server.sendNotification("bell@example.com", "zaytouna")
        server.advanceClock(Duration.ofSeconds(2))
        repeat(20) { server.sendNotification("bell@example.com", "sahl") }
        val activity = openAccount()
        compose.waitForText("21 unread")
        compose.click("Notifications")
        compose.waitForText("Mark all as read")
        compose.scrollToKey("more")
        compose.click("Load more")
        compose.waitForText("الزيتونة", substring = true)
        check(compose.findByText("Load more") == null) { "the last page still offers more" }
        compose.click(compose.texts().first { "الزيتونة" in it })
        compose.waitForText("مخبز الزيتونة")
        check(runBlocking { app.repository.unreadNotificationCount() }.getOrThrow() == 20) { "the opened line was not marked read" }
        activity.onBackPressedDispatcher.onBackPressed()
        compose.scrollToKey("mark-all")
        compose.click("Mark all as read")
        compose.waitForNoText("New")
        compose.assertTextShown("خضار السهل", substring = true)
        check(runBlocking { app.repository.unreadNotificationCount() }.getOrThrow() == 0)
    }
}
