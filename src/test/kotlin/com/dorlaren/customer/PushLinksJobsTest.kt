/*
 * Drives the customer app under Robolectric through incoming links, push messages, device
 * registration and the notification prompt, then checks the rules behind those journeys directly
 * against the parsing and policy classes. Journey tests seed the test server through placeOrder,
 * start MainActivity with an intent through launchWith, and poll UI or server state with
 * waitUntil. The one activity controller held in linked is torn down before each new launch and
 * after each test. Server collections such as devices and users are read only under server.lock,
 * and pushes reach the app through StandInPushDelivery, either directly or through server.onPush.
 */
package com.dorlaren.customer

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.dorlaren.core.network.NetworkClient
import com.dorlaren.customer.data.AppLink
import com.dorlaren.customer.data.AppLinks
import com.dorlaren.customer.data.CheckoutDraft
import com.dorlaren.customer.data.CustomerDeviceRegistration
import com.dorlaren.customer.data.CustomerPush
import com.dorlaren.customer.data.DorlarenCustomerApi
import com.dorlaren.customer.data.IncomingTarget
import com.dorlaren.customer.data.NotificationPromptMemory
import com.dorlaren.customer.data.NotificationPromptPolicy
import com.dorlaren.customer.data.NotificationSystem
import com.dorlaren.customer.data.OrderCreateRequest
import com.dorlaren.customer.data.PushTokenSource
import com.dorlaren.customer.data.ReviewOutcome
import com.dorlaren.customer.push.CustomerNotifications
import com.dorlaren.customer.ui.IncomingLinks
import com.google.firebase.messaging.StandInPushDelivery
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** J27 (incoming links), J28 (pushes), J29 (device registration), J30 (notification permission). */
class PushLinksJobsTest : AppTest() {
    /**
     * The activity most recently started by launchWith, kept so the next launch and closeLinked
     * can tear it down; null until a test calls launchWith.
     */
    private var linked: ActivityController<MainActivity>? = null

    /** Launches MainActivity with [intent], as Android does for a link or a tapped notification. */
    private fun launchWith(intent: Intent): ActivityController<MainActivity> {
        // Destroys the previous activity first, so at most one MainActivity started here is alive
        // and reacting to state at a time.
        linked?.pause()?.stop()?.destroy()
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { linked = it }
    }

    /** Lets loads in flight land first: one resuming after the test would leave Compose stuck for the next. */
    @After fun closeLinked() {
        // Twenty-five rounds of a 20 ms sleep plus idle give loads still in flight about half a
        // second to land before the activity is destroyed.
        repeat(25) { Thread.sleep(20); compose.idle() }
        linked?.pause()?.stop()?.destroy()
        compose.idle()
    }

    /**
     * Builds a link on the test server's own origin; j27 relies on the app opening pages for such
     * links.
     */
    private fun view(path: String) = Intent(Intent.ACTION_VIEW, Uri.parse(server.baseUrl + path))

    /** Signs in and places a pickup order from abu-salim through the app's repository; its id. */
    private fun placeOrder(email: String): String = runBlocking {
        signIn(email)
        server.openStore("abu-salim")
        val carts = app.repository.carts
        // Adds three of the HUMMUS item to the store's cart; each getOrThrow fails the setup at
        // the first failed repository step, so later steps never act on missing data.
        val cartId = carts.addToCart(server.id("abu-salim"), HUMMUS, 3, emptyList()).getOrThrow()
        val draft = CheckoutDraft().apply { fulfilment = "pickup" }
        // The cast expects a review that is ready; any other ReviewOutcome throws
        // ClassCastException and fails the setup.
        val review = carts.loadReview(cartId, draft, server.id("nazareth")).getOrThrow() as ReviewOutcome.Ready
        // Passes the review's expected total back, so the order is placed at the amount the review
        // computed.
        val request = OrderCreateRequest(cartId, "pickup", null, "Sami", "0501234567", null, review.model.expectedTotalMinor)
        // The key is built from the email, so each test's order gets its own key.
        carts.placeOrder(request, "key-$email").getOrThrow().id
    }

    /** The push tokens the server holds for [email]'s account. */
    private fun deviceTokens(email: String): List<String> = synchronized(server.lock) {
        // Joins each device to its user by userId and keeps the tokens whose user's email matches;
        // a device whose user is unknown is skipped.
        server.devices.values.filter { server.users[it.userId]?.email == email }.map { it.token }
    }

    private fun waitUntil(what: String, done: () -> Boolean) {
        // Five-second deadline; the failure message lists the texts on screen, so a timeout shows
        // what the app was showing instead.
        val end = System.currentTimeMillis() + 5000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out: $what; shown: ${compose.texts()}" }
            // Idling Compose inside the loop lets recomposition and effects run, so the condition
            // can change between polls.
            compose.idle()
            Thread.sleep(20)
        }
    }

    /** Clicks the node whose content description is [description] (icon buttons). */
    private fun ComposeDriver.clickDescribed(description: String) {
        // first throws NoSuchElementException when no clickable node's description contains the
        // text; matching is by substring, so among several matches the earliest in nodes() order
        // wins.
        val node = nodes().first { n ->
            n.config.getOrNull(SemanticsActions.OnClick) != null &&
                n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains(description)
        }
        // The !! expects the OnClick entry to carry an action.
        node.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Scrolls the page's list down until [text] is composed. */
    private fun ComposeDriver.scrollTo(text: String) {
        // At most 15 steps of 250 pixels; if the text never appears the helper returns silently,
        // and the click that follows is what fails.
        repeat(15) {
            if (findByText(text) != null) return
            // Uses the last node offering ScrollBy; when there is none, the step only idles.
            nodes().lastOrNull { it.config.getOrNull(SemanticsActions.ScrollBy) != null }
                ?.let { it.config[SemanticsActions.ScrollBy].action!!.invoke(0f, 250f) }
            idle()
        }
    }

    /**
     * Robolectric shadow of the system NotificationManager, fetched on each access; it lists
     * posted notifications and switches notifications on or off.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /** Taps [notification] as Android does: its content intent starts the app, which runs singleTop. */
    private fun tap(notification: Notification, activity: ActivityController<MainActivity>) {
        // Sending the content PendingIntent records an activity start on the application shadow;
        // nextStartedActivity takes that intent and newIntent delivers it to the running activity.
        notification.contentIntent.send()
        activity.newIntent(shadowOf(app).nextStartedActivity)
    }

    /**
     * Starts from a tracking link, then hands the same activity an order link and a link on a path
     * the app does not take.
     */
    @Test fun j27_aTrackingLinkAtLaunchAndAnOrderLinkLaterOpenTheirPages() {
        val orderId = placeOrder("links@example.com")
        inTown()
        val activity = launchWith(view("/track/${server.trackingToken(orderId)}"))
        compose.waitForText("Track order")
        activity.newIntent(view("/orders/$orderId"))
        compose.waitForText("Tracking link")
        // A link on another path is not the app's: the order stays open.
        activity.newIntent(view("/stores/$orderId"))
        // Checked right after newIntent with no wait: the order page must still be shown.
        compose.assertTextShown("Tracking link")
    }

    @Test fun j28_aPushIsShownOnTheChannelAndItsTapOpensTheOrderOrTheStore() {
        val orderId = placeOrder("push@example.com")
        inTown()
        // Routes each push the server sends into the app's messaging path; reset in finally so
        // later tests get no deliveries.
        server.onPush = { StandInPushDelivery.deliverMessage(app, it.data) }
        try {
            val activity = launchWith(Intent(app, MainActivity::class.java))
            // Waits until the app's registration has reached the server before the order changes
            // state.
            waitUntil("device registered") { deviceTokens("push@example.com").isNotEmpty() }
            server.acceptOrder(orderId)
            // single() also asserts that exactly one notification was posted for the accepted
            // order.
            val accepted = notifications.allNotifications.single()
            check(accepted.channelId == CustomerNotifications.CHANNEL_ID)
            check(accepted.extras.getCharSequence(Notification.EXTRA_TITLE).toString() == "مطعم أبو سليم")
            tap(accepted, activity)
            compose.waitForText("Status: Accepted")
            server.sendNotification("push@example.com", "abu-salim")
            // Picks the new notification by identity, since the accepted one is still posted.
            tap(notifications.allNotifications.single { it !== accepted }, activity)
            compose.waitForText("مشاوي ومقبلات على الفحم")
        } finally {
            server.onPush = null
        }
    }

    @Test fun j29_signingInRegistersTheDeviceANewTokenTooAndSigningOutUnregistersIt() {
        inTown()
        launch()
        signIn("device@example.com")
        waitUntil("device registered") { deviceTokens("device@example.com").isNotEmpty() }
        // Hands the app a renewed token; the wait below needs the token on the server and the
        // session's registeredDeviceId pointing at that device.
        val renewed = StandInPushDelivery.deliverNewToken(app)
        // The app holds the new device's id once its registration is done; signing out deletes that one.
        waitUntil("new token registered") {
            renewed in deviceTokens("device@example.com") &&
                synchronized(server.lock) { server.devices[app.session.registeredDeviceId]?.token } == renewed
        }
        compose.clickDescribed("Account")
        compose.waitForText("device@example.com", substring = true) // with the profile, Sign out signs out at once
        compose.click("Sign out")
        waitUntil("signed out") { !app.session.isLoggedIn }
        // Only the renewed token is checked to be gone from the account.
        check(renewed !in deviceTokens("device@example.com")) { "signing out left the device registered" }
    }

    @Test fun j30_theFirstOrderAsksForNotificationsAndTheAnswerRefreshesTheirState() {
        signIn("prompt@example.com")
        inTown()
        server.openStore("abu-salim")
        // Seeds the cart through the repository, so the UI flow starts from an existing cart.
        runBlocking { app.repository.carts.addToCart(server.id("abu-salim"), HUMMUS, 3, emptyList()).getOrThrow() }
        // Notifications off is the state in which the policy asks after an order.
        notifications.setNotificationsEnabled(false)
        val activity = launch()
        compose.waitForText("Cart")
        compose.click("Cart")
        compose.waitForText("مطعم أبو سليم")
        compose.click("مطعم أبو سليم")
        compose.waitForText("Total")
        // Checkout can sit below the visible part of the list, so the list is scrolled until it is
        // composed.
        compose.scrollTo("Checkout")
        compose.click("Checkout")
        compose.waitForText("Delivery or pickup")
        compose.click("Pickup")
        compose.click("Continue")
        compose.waitForText("Review your order")
        compose.typeInto("Name", "Sami")
        compose.typeInto("Phone", "0501234567")
        compose.click("Place order")
        compose.waitForText("Track order")
        // Reads the request made after the order was placed; its requestCode and permissions are
        // needed to answer it below.
        val request = shadowOf(activity).lastRequestedPermission
        check(request.requestedPermissions.toList() == listOf(Manifest.permission.POST_NOTIFICATIONS))
        // The answer arrives while the account page shows the state it read on opening.
        activity.onBackPressedDispatcher.onBackPressed()
        compose.clickDescribed("Account")
        compose.waitForText("Off")
        // The system state changes before the result arrives, so the page's refresh on the result
        // reads On.
        notifications.setNotificationsEnabled(true)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        compose.waitForText("On")
    }

    // ── The rules these jobs rest on ──────────────────────────────────────────────

    @Test fun aPushNeedsAKindTitleBodyAndTheIdItsKindRoutesTo() {
        // A complete order push; each map in the list below breaks one requirement: no kind, a
        // blank title, no body, an empty order id, an unknown kind, and a store push with an empty
        // store id even though an order id is present.
        val order = mapOf("kind" to "order_accepted", "title" to "T", "body" to "B", "order_id" to "o1")
        check(CustomerPush.parse(order)?.target == IncomingTarget.Order("o1"))
        val store = mapOf("kind" to "store_opened", "title" to "T", "body" to "B", "store_id" to "s1")
        check(CustomerPush.parse(store)?.target == IncomingTarget.Store("s1"))
        listOf(
            order - "kind", order + ("title" to " "), order - "body", order + ("order_id" to ""),
            order + ("kind" to "promotion"), store + ("store_id" to "") + ("order_id" to "o1"),
        ).forEach { check(CustomerPush.parse(it) == null) { "parsed $it" } }
    }

    /**
     * The first delivery lacks a title and is dropped; the second is well formed but arrives while
     * notifications are disabled; neither posts.
     */
    @Test fun theMessagingServicePostsNothingForAPushItDropsOrWhileNotificationsAreOff() {
        val push = mapOf("kind" to "order_delivered", "title" to "T", "body" to "B", "order_id" to "o1")
        StandInPushDelivery.deliverMessage(app, push - "title")
        notifications.setNotificationsEnabled(false)
        StandInPushDelivery.deliverMessage(app, push)
        check(notifications.allNotifications.isEmpty())
    }

    /**
     * Opens from the notification's own intent with nobody signed in; the order route ends on the
     * orders tab's sign-in message.
     */
    @Test fun aTappedOrderNotificationWhileSignedOutOpensTheOrdersTab() {
        inTown()
        StandInPushDelivery.deliverMessage(app, mapOf("kind" to "order_accepted", "title" to "T", "body" to "B", "order_id" to "o1"))
        notifications.allNotifications.single().contentIntent.send()
        launchWith(shadowOf(app).nextStartedActivity)
        compose.waitForText("Sign in to see your orders.")
    }

    @Test fun appLinksTakeOnlyTrackAndOrderPathsOnTheWebOrigin() {
        // Only https on the configured host and default port is taken: scheme and host match
        // case-insensitively and the order id is lowercased, while http, port 8443, another host,
        // user info, a trailing slash, a shorter token, a percent escape, a non-UUID order id,
        // another path, a relative path, blank and null are refused.
        val links = AppLinks("https://customer-api.example")
        val id = "0F8FAD5B-D9CB-469F-A165-70867728950E"
        check(links.parse("https://customer-api.example/track/Ab_-1234") == AppLink.Track("Ab_-1234"))
        check(links.parse("HTTPS://Customer-API.example:443/orders/$id") == AppLink.Order(id.lowercase()))
        listOf(
            "http://customer-api.example/track/Ab_-1234", "https://customer-api.example:8443/track/Ab_-1234",
            "https://other.example/track/Ab_-1234", "https://me@customer-api.example/track/Ab_-1234",
            "https://customer-api.example/track/Ab_-1234/", "https://customer-api.example/track/Ab_-123",
            "https://customer-api.example/track/Ab%2D-1234", "https://customer-api.example/orders/1234",
            "https://customer-api.example/stores/$id", "/track/Ab_-1234", " ", null,
        ).forEach { check(links.parse(it) == null) { "took $it" } }
        // A base given without a scheme accepts nothing.
        check(AppLinks("customer-api.example").parse("https://customer-api.example/track/Ab_-1234") == null)
    }

    @Test fun anIncomingIntentIsReadOnceAndOnlyAsAViewNotFromHistory() {
        val links = IncomingLinks(AppLinks("https://customer-api.example"))
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://customer-api.example/track/Ab_-1234"))
        // Neither an ACTION_SEND nor an intent launched from history is read.
        links.take(Intent(link).setAction(Intent.ACTION_SEND))
        links.take(Intent(link).addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY))
        check(links.trackingToken == null)
        links.take(link)
        check(links.trackingToken == "Ab_-1234")
        // After the token is marked opened, the same intent is not read a second time.
        links.trackingTokenOpened()
        links.take(link)
        check(links.trackingToken == null) { "the same intent was read twice" }
    }

    @Test fun deviceRegistrationIsSkippedSignedOutOrWithoutATokenAndSignOutForgetsTheId() = runBlocking {
        // A separate API client on the app's session lets each registration be driven directly
        // with a chosen token.
        val api = NetworkClient.createApi(DorlarenCustomerApi::class.java, NetworkClient.okHttpClient(app.session, false), server.baseUrl)
        fun registration(token: String?) = CustomerDeviceRegistration(api, app.session, tokenSource(token), "1.8.0")
        // Registering while signed out must not put its token on the server.
        registration("signed-out-token").register()
        signIn("rules@example.com")
        // A null token and a blank token both skip registration.
        registration(null).register()
        registration(" ").register()
        check(deviceTokens("rules@example.com").isEmpty()) { "registered without a token" }
        check(synchronized(server.lock) { server.devices.values.none { it.token == "signed-out-token" } })
        val devices = registration("rules-token")
        check(devices.register().isSuccess && deviceTokens("rules@example.com") == listOf("rules-token"))
        // Already gone on the server: the failed delete still forgets the id.
        synchronized(server.lock) { server.devices.clear() }
        devices.unregister()
        check(app.session.registeredDeviceId == null)
    }

    private fun tokenSource(token: String?) = object : PushTokenSource {
        override suspend fun token() = token
    }

    /**
     * NotificationSystem whose answers come from asks, enabled and canAsk; settingsOpened counts
     * openSettings calls.
     */
    private class Platform(var asks: Boolean = true, var enabled: Boolean = false, var canAsk: Boolean = false) : NotificationSystem {
        var settingsOpened = 0
        override val asksPermission get() = asks
        override fun areEnabled() = enabled
        override fun canAskAgain() = canAsk
        override fun openSettings() { settingsOpened++ }
    }

    /**
     * Prompt memory held in a field, starting as never asked.
     */
    private class Memory : NotificationPromptMemory {
        override var asked = false
    }

    @Test fun theAppAsksOnceAfterAnOrderOnlyWhileNotificationsAreOffOnAnAskingSystem() {
        val policy = NotificationPromptPolicy(Platform(), Memory())
        // On a fresh policy nothing counts as refused; the first order asks, after which
        // wasRefused is true and a second order does not ask.
        check(!policy.wasRefused() && policy.askAfterOrderPlaced() && policy.wasRefused())
        check(!policy.askAfterOrderPlaced()) { "asked after a second order" }
        // No ask when notifications are already on, nor on a system that does not ask for the
        // permission, where wasRefused is true from the start.
        check(!NotificationPromptPolicy(Platform(enabled = true), Memory()).askAfterOrderPlaced())
        val older = NotificationPromptPolicy(Platform(asks = false), Memory())
        check(!older.askAfterOrderPlaced() && older.wasRefused())
    }

    @Test fun thePermissionRowAsksWhileTheSystemStillCanElseOpensTheSettings() {
        val platform = Platform()
        val policy = NotificationPromptPolicy(platform, Memory())
        // First tap asks; with canAskAgain false the next tap opens settings; once canAsk is true
        // it asks again; once enabled, a tap opens settings.
        check(policy.askOnRowTapped())
        check(!policy.askOnRowTapped() && platform.settingsOpened == 1)
        platform.canAsk = true
        check(policy.askOnRowTapped())
        platform.enabled = true
        check(!policy.askOnRowTapped() && platform.settingsOpened == 2)
    }

    private companion object {
        /**
         * Item id of the product added to the carts in these tests.
         */
        const val HUMMUS = "32000000-0000-4000-8000-000000000003"
    }
}
