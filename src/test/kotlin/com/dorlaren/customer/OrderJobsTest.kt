/*
 * Drives the order jobs: tracking by link, the orders list, the order page, review, complaint and
 * objection. placeOrder signs in and creates a pickup order through the app's repository, and
 * server calls then move it through its states. Some tests open screens and click through the
 * Compose tree; others call the repository, a view model or the data rules directly. A tracking
 * link opens a second MainActivity that the base class does not track, so this class closes it
 * after each test. Photo picking is imitated with a content provider plus streams registered on
 * Robolectric's content resolver, both keyed by the names in the photos map.
 */
package com.dorlaren.customer

import android.app.Activity
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.OpenableColumns
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.dorlaren.customer.data.CheckoutDraft
import com.dorlaren.customer.data.ComplaintResponse
import com.dorlaren.customer.data.ComplaintState
import com.dorlaren.customer.data.ContentResolverPhotoReader
import com.dorlaren.customer.data.ObjectionPageOutcome
import com.dorlaren.customer.data.OrderCreateRequest
import com.dorlaren.customer.data.OrderStatus
import com.dorlaren.customer.data.PhotoRead
import com.dorlaren.customer.data.ReviewOutcome
import com.dorlaren.customer.data.ReviewPageOutcome
import com.dorlaren.customer.data.TrackingCancelRefusedException
import com.dorlaren.customer.data.TrackingOutcome
import com.dorlaren.customer.data.isOpen
import com.dorlaren.customer.data.photoRefusal
import com.dorlaren.customer.ui.browse.LoadState
import com.dorlaren.customer.ui.orders.ReviewViewModel
import com.dorlaren.customer.ui.orders.complaintState
import java.io.IOException
import java.io.InputStream
import java.time.Duration
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowContentResolver

/** J13–J18: tracking, the orders list, the order page, review, complaint and objection. */
class OrderJobsTest : AppTest() {
    private var linked: ActivityController<MainActivity>? = null

    @After fun closeLinked() {
        // Closed here and idled, so that its pending work does not spill into the next test.
        linked?.pause()?.stop()?.destroy()
        compose.idle()
    }

    /** Signs in as [email] and places a pickup order of three hummus plates at Abu Salim through the app's repository. */
    private fun placeOrder(email: String): String = runBlocking {
        // Signs in as email first. Each later call in the test therefore acts as the most recently
        // placed order's customer, which the cancel-refusal test depends on.
        signIn(email)
        server.openStore("abu-salim")
        val carts = app.repository.carts
        // Three plates at 15.00 make 45.00, which passes the 40.00 minimum and is the total the
        // tests later look for.
        val cartId = carts.addToCart(server.id("abu-salim"), HUMMUS_VARIANT, 3, emptyList()).getOrThrow()
        val draft = CheckoutDraft().apply { fulfilment = "pickup" }
        // The review is loaded to get expectedTotalMinor. The order request then carries that
        // total, the one the server compares against its own.
        val review = carts.loadReview(cartId, draft, server.id("nazareth")).getOrThrow() as ReviewOutcome.Ready
        val request = OrderCreateRequest(cartId, "pickup", null, "Rana", "0521234567", null, review.model.expectedTotalMinor)
        // A new random UUID string goes with each call.
        carts.placeOrder(request, UUID.randomUUID().toString()).getOrThrow().id
    }

    private fun delivered(orderId: String) = orderId.also {
        // The server calls come in the order a delivery takes: accept, send out, deliver. The id
        // is passed back so the call can wrap placeOrder.
        server.acceptOrder(it); server.sendOutOrder(it); server.deliverOrder(it)
    }

    /** Opens the tracking link as Android hands it to the app. */
    private fun openTrackingLink(token: String) {
        inTown()
        // The link is built from the server's base URL, so the app reads it through the same API.
        // A town is stored first, as the app expects.
        linked = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("${server.baseUrl}/track/$token"))).setup()
    }

    /** From the start to the Orders tab. */
    private fun openOrdersTab(): MainActivity {
        // The town is set before launch, so the app starts at its tabs and not at the town picker.
        inTown()
        return launch().also {
            compose.waitForText("Orders")
            compose.click("Orders")
        }
    }

    /** From the start to the order's page: Orders tab, the list ([past] or active), Track order. */
    private fun openOrder(past: Boolean = false): MainActivity = openOrdersTab().also {
        // A delivered order is listed under Past, while a pending one stays on the default, active
        // list.
        if (past) { compose.waitForText("Past"); compose.click("Past") }
        compose.waitForText("Track order")
        compose.click("Track order")
        compose.waitForText("Order #", substring = true)
    }

    @Test fun j13_trackingLinkShowsStepsTotalsAndStoreAndCancelsAPendingOrder() {
        val orderId = placeOrder("track@example.com")
        openTrackingLink(server.trackingToken(orderId)!!)
        compose.waitForText("to accept your order", substring = true)
        // Just placed and not yet accepted, so the order is in its first step and can still be
        // cancelled.
        compose.assertTextShown("Status: Sent")
        compose.assertTextShown("Ready for pickup")
        compose.assertTextShown("45.00", substring = true)
        compose.assertTextShown("مطعم أبو سليم")
        compose.click("Cancel order")
        // The first click opens the confirmation; clickLast presses the dialog's button with the
        // same label.
        compose.clickLast("Cancel order")
        compose.waitForText("You cancelled your order from", substring = true)
        check(server.orderStatus(orderId) == "cancelled_by_customer")

        // A link the customer turned off shows its own message.
        val second = placeOrder("track@example.com")
        val old = server.trackingToken(second)!!
        // The app turns off the second order's link, so the token read before still exists but no
        // longer works.
        runBlocking { app.repository.orders.revokeTrackingLink(second).getOrThrow() }
        // The first link's activity is closed before a new one is opened over the same field.
        linked?.pause()?.stop()?.destroy()
        openTrackingLink(old)
        compose.waitForText("Link turned off")
    }

    @Test fun j14_ordersTabListsActiveAndPastOrdersAndCancelsAfterConfirming() {
        // One delivered order for the Past list, and one pending order that can be cancelled from
        // the active list.
        delivered(placeOrder("list@example.com"))
        val pending = placeOrder("list@example.com")
        openOrdersTab()
        compose.waitForText("Cancel order")
        compose.click("Cancel order")
        compose.waitForText("Cancel this order?")
        compose.clickLast("Cancel order")
        // With the only pending order cancelled, the active list is empty. The cancelled order
        // moves to Past, next to the delivered one.
        compose.waitForText("No active orders")
        check(server.orderStatus(pending) == "cancelled_by_customer")
        compose.click("Past")
        compose.waitForText("You cancelled your order from", substring = true)
        compose.assertTextShown("delivered your order", substring = true)
    }

    @Test fun j14_ordersTabAsksASignedOutUserToSignIn() {
        // No signIn here, so the orders tab asks the user to sign in.
        openOrdersTab()
        compose.waitForText("Sign in to see your orders.")
        compose.click("Account")
        compose.waitForText("Sign in to see your orders, addresses and favorites.")
    }

    @Test fun j15_orderPageSharesAndTurnsOffItsTrackingLinkCallsTheStoreAndCancels() {
        val orderId = placeOrder("detail@example.com")
        val activity = openOrder()
        compose.assertTextShown("Items")
        compose.assertTextShown("45.00", substring = true)
        // The token the order has now; the new-link step must replace it.
        val first = server.trackingToken(orderId)!!
        // A link is active: a new one asks first, then shows once.
        compose.click("Get new link")
        compose.waitForText("Get a new tracking link?")
        compose.clickLast("Get new link")
        compose.waitForText("Your new link")
        val issued = server.trackingToken(orderId)!!
        // The server holds a different token after the new-link step, and the page shows that new
        // one.
        check(issued != first)
        compose.assertTextShown(issued, substring = true)
        compose.click("Copy link")
        compose.waitForText("Link copied")
        // The new link's re-read may still run: an action started meanwhile is dropped, not queued.
        repeat(20) { Thread.sleep(50); compose.idle() }
        compose.click("Turn off link")
        compose.clickLast("Turn off")
        compose.waitForText("Tracking link turned off.")
        // Read again: the page now tells the link is off.
        compose.waitForText("The tracking link is turned off.")
        // Once the link is off, the server has no token for the order.
        check(server.trackingToken(orderId) == null)
        compose.click("Call store")
        // Call store starts an activity whose data is a tel: URI. Robolectric records it instead
        // of dialling.
        check(shadowOf(activity).nextStartedActivity.data.toString().startsWith("tel:"))
        compose.click("Cancel order")
        compose.clickLast("Cancel order")
        compose.waitForText("You cancelled your order from", substring = true)
        check(server.orderStatus(orderId) == "cancelled_by_customer")
    }

    @Test fun j16_reviewWithStarsTextAndTagsIsSavedAndEdited() {
        val orderId = delivered(placeOrder("review@example.com"))
        // The order is also closed on the server before its page is opened for a review.
        server.closeOrder(orderId)
        openOrder(past = true)
        compose.click("Rate this order")
        compose.waitForText("Send review")
        // Stars are tapped by their descriptions, since they carry no text.
        compose.clickDescribed("Rate 4 of 5")
        compose.typeInto("Your review (optional)", "Warm and fresh")
        compose.click("طعام لذيذ")
        compose.click("Send review")
        // Saved: back on the order's page, which shows the review.
        compose.waitForText("Your review")
        compose.assertTextShown("Warm and fresh")

        compose.click("Edit")
        compose.waitForText("Edit review")
        compose.click("Edit review")
        compose.clickDescribed("Rate 2 of 5")
        compose.typeInto("Your review (optional)", "Cold this time")
        compose.click("Save review")
        // The edit screen is gone once the save has landed; the page then shows the new text.
        compose.waitForGone("Save review")
        compose.waitForText("Cold this time")
    }

    @Test fun j17_complaintWithPhotosIsSentGetsMessagesIsReopenedAndWithdrawn() {
        val orderId = delivered(placeOrder("complaint@example.com"))
        // Every name in photos gets the same four bytes of 7s. The server copy checked below must
        // equal them.
        photos.forEach { (name, _) -> shadowOf(app.contentResolver).registerInputStream(photoUri(name), ByteArray(4) { 7 }.inputStream()) }
        ShadowContentResolver.registerProviderInternal(PHOTO_AUTHORITY, PhotoProvider())
        val activity = openOrder(past = true)
        compose.click("Report a problem")
        compose.waitForText("Send complaint")
        compose.click("Missing items")
        compose.typeInto("Tell us what happened", "The bread was missing")
        // A good photo and a wrong type, then one too large.
        pickPhotos(activity, "good.png", "notes.pdf")
        compose.waitForText("This file type isn't supported.")
        // 11 MiB is refused as too large, so one photo remains selected.
        pickPhotos(activity, "huge.jpg")
        compose.waitForText("This photo is too large.")
        compose.assertTextShown("Photos selected: 1")
        compose.click("Send complaint")
        compose.waitForText("Withdraw complaint")
        check(server.complaintPhotos(orderId).single().contentEquals(ByteArray(4) { 7 }))

        // A reply from the store, set on the server; it shows once the page reads the complaint
        // again after the customer's message.
        server.replyToComplaint(orderId, "Sorry, we will send it")
        compose.typeInto("Message", "Thank you")
        compose.click("Send message")
        compose.waitForText("Sorry, we will send it")
        compose.assertTextShown("Thank you")
        compose.assertTextShown("In progress")

        // Decided against the customer: reopened (read again on return), then withdrawn.
        server.closeComplaint(orderId, resolved = false)
        activity.onBackPressedDispatcher.onBackPressed()
        compose.waitForText("Report a problem")
        compose.click("Report a problem")
        compose.waitForText("Reopen complaint")
        compose.click("Reopen complaint")
        // Each action asks for confirmation, and clickLast presses the dialog's button with the
        // same label.
        compose.clickLast("Reopen complaint")
        compose.waitForText("Withdraw complaint")
        compose.click("Withdraw complaint")
        compose.clickLast("Withdraw complaint")
        compose.waitForText("Withdrawn")
    }

    @Test fun j18_objectionOnADeliveredOrderIsFiledAndWithdrawn() {
        val orderId = delivered(placeOrder("objection@example.com"))
        openOrder(past = true)
        compose.click("Didn't get this order?")
        compose.waitForText("Send report")
        compose.assertTextShown("Time left to report:", substring = true)
        compose.click("Wrong item")
        compose.typeInto("Details (optional)", "Got falafel")
        compose.click("Send report")
        compose.waitForText("You reported a problem with this order.")
        // Filing the objection changes the order's status on the server, and withdrawing it
        // restores delivered.
        check(server.orderStatus(orderId) == "objected")
        compose.click("Withdraw report")
        compose.clickLast("Withdraw report")
        compose.waitForText("Send report")
        check(server.orderStatus(orderId) == "delivered")
    }

    @Test fun orderStatusesReadFromTheWireWithOnlyAnUnansweredOrderCancellable() {
        // Every known status reads back from its own wire value. Unknown is left out because it
        // has no value of its own.
        OrderStatus.entries.filter { it != OrderStatus.Unknown }.forEach { check(OrderStatus.fromWire(it.wire) == it) { it } }
        check(OrderStatus.fromWire(null) == OrderStatus.Unknown && OrderStatus.fromWire("") == OrderStatus.Unknown)
        // An unrecognised value maps to Unknown, which is not terminal.
        check(OrderStatus.fromWire("shipped") == OrderStatus.Unknown && !OrderStatus.Unknown.terminal)
        // In declaration order, the only status that can be cancelled is the one still waiting on
        // the store.
        check(OrderStatus.entries.filter { it.canCancel } == listOf(OrderStatus.PendingMerchant))
        check(OrderStatus.entries.filter { it.endedWithoutDelivery }.map { it.wire } ==
            listOf("cancelled_by_customer", "cancelled_by_merchant", "expired_no_response"))
        check(OrderStatus.Delivered.terminal && OrderStatus.Closed.terminal && !OrderStatus.OutForDelivery.terminal)
    }

    @Test fun trackingTellsBadRevokedAndThrottledLinksApartAndCancelsOnlyTheCustomersPendingOrder() = runBlocking {
        val orders = app.repository.orders
        suspend fun outcome(token: String) = orders.loadTracking(token, "ILS", "Asia/Jerusalem").getOrThrow()
        // A blank token and an unknown token are both Invalid; neither is an error.
        check(outcome(" ") == TrackingOutcome.Invalid && outcome("no-such-token") == TrackingOutcome.Invalid)

        val theirs = placeOrder("someone@example.com")
        val theirToken = server.trackingToken(theirs)!!
        check((outcome(theirToken) as TrackingOutcome.Found).order.status == OrderStatus.PendingMerchant)
        // Another customer, with a pending order of their own at the same store, can't cancel it.
        val mine = placeOrder("other@example.com")
        val refused = orders.cancelFromTracking(theirToken).exceptionOrNull() as TrackingCancelRefusedException
        // The refusal reports OrderNotFound for another customer's order, and both orders stay
        // pending.
        check(refused.reason == TrackingCancelRefusedException.Reason.OrderNotFound)
        check(server.orderStatus(theirs) == "pending_merchant" && server.orderStatus(mine) == "pending_merchant")
        // Once the store accepted, no one can.
        server.acceptOrder(mine)
        val late = orders.cancelFromTracking(server.trackingToken(mine)!!).exceptionOrNull() as TrackingCancelRefusedException
        check(late.reason == TrackingCancelRefusedException.Reason.NotPending && server.orderStatus(mine) == "accepted")

        // A replaced link reads as revoked; a link read too often in a minute is throttled.
        val replaced = server.trackingToken(mine)!!
        // Issuing a new link for the order makes the token read above Revoked.
        orders.issueTrackingLink(mine).getOrThrow()
        check(outcome(replaced) == TrackingOutcome.Revoked)
        val current = server.trackingToken(mine)!!
        // Sixty reads with their results ignored. Only the 61st is checked: it must be Throttled.
        repeat(60) { outcome(current) }
        check(outcome(current) is TrackingOutcome.Throttled)
    }

    @Test fun objectionReviewAndTrackingWindowsCloseWithTime() = runBlocking {
        val orders = app.repository.orders
        val orderId = delivered(placeOrder("windows@example.com"))
        val open = (orders.loadObjectionPage(orderId, "Asia/Jerusalem").getOrThrow() as ObjectionPageOutcome.Found).page
        // Just after delivery an objection is allowed, and its deadline is set.
        check(open.canObject && open.deadline != null)
        // 48 hours after delivery the objection window has closed and the order with it.
        server.advanceClock(Duration.ofHours(49))
        // Forty-nine hours is past the 48-hour window. The order has closed by then, so a review
        // becomes possible.
        check(!(orders.loadObjectionPage(orderId, "Asia/Jerusalem").getOrThrow() as ObjectionPageOutcome.Found).page.canObject)
        check((orders.loadReviewPage(orderId).getOrThrow() as ReviewPageOutcome.Found).page.canReview)
        // The review window is 7 days from closing; the tracking link lasts 7 days after the end.
        server.advanceClock(Duration.ofDays(8))
        check(!(orders.loadReviewPage(orderId).getOrThrow() as ReviewPageOutcome.Found).page.canReview)
        check(orders.loadTracking(server.trackingToken(orderId)!!, "ILS", "Asia/Jerusalem").getOrThrow() == TrackingOutcome.Expired)
    }

    @Test fun reviewDraftKeepsStarsInOneToFiveAndTagsWithinTheBudget() {
        val orderId = delivered(placeOrder("stars@example.com"))
        server.closeOrder(orderId)
        val model = ReviewViewModel(app.repository.orders, orderId)
        // 6 and 0 are outside 1 to 5 and are ignored, so the 5 stays. This works before load has
        // run.
        model.setStars(5); model.setStars(6); model.setStars(0)
        check(model.draft.value.stars == 5)
        model.load()
        val end = System.currentTimeMillis() + 5000
        // Idles until the review page loads, for up to 5 s, because the tag budget is only known
        // then.
        while (model.state.value !is LoadState.Loaded && System.currentTimeMillis() < end) compose.idle()
        val tags = listOf("tasty", "fast", "packed", "kind").map(server::id)
        // Four tags are toggled but only the first three are kept, in the order they were toggled.
        tags.forEach(model::toggleTag)
        check(model.draft.value.tagIds == tags.take(3)) { "the seed's budget is 3 tags" }
        // Toggling a chosen tag again removes it. The other two keep their order, and a slot is
        // free again.
        model.toggleTag(tags[0])
        check(model.draft.value.tagIds == tags.subList(1, 3))
    }

    @Test fun complaintStatesAndPhotoRefusals() = runBlocking {
        fun state(status: String, withdrawn: Boolean = false) = complaintState(ComplaintResponse("c", status = status, withdrawn = withdrawn))
        // Wire statuses map to states, and resolved_later counts as Closed.
        check(state("open") == ComplaintState.Open && state("in_progress") == ComplaintState.InProgress)
        check(state("awaiting_party") == ComplaintState.AwaitingParty && state("resolved_later") == ComplaintState.Closed)
        // The withdrawn flag wins over the status.
        check(state("open", withdrawn = true) == ComplaintState.Withdrawn)
        check(isOpen(ComplaintResponse("c", status = "awaiting_party")) && !isOpen(ComplaintResponse("c", status = "open", withdrawn = true)))

        val types = listOf("image/jpeg", "image/png")
        // The type is matched regardless of case. A missing size passes here, and a size equal to
        // the cap (10) is allowed.
        check(photoRefusal("IMAGE/PNG", 10, types, 10) == null && photoRefusal("image/png", null, types, 10) == null)
        check(photoRefusal("image/png", 11, types, 10) == PhotoRead.TooLarge)
        // A GIF that is also too large is reported as the wrong type, so the type is checked
        // before the size.
        check(photoRefusal("", 1, types, 10) == PhotoRead.WrongType && photoRefusal("image/gif", 11, types, 10) == PhotoRead.WrongType)

        // The reader: a parameter on the type is cut off; a stream past the cap is too large even
        // when the provider gave no size; a failing stream is unreadable.
        ShadowContentResolver.registerProviderInternal(PHOTO_AUTHORITY, PhotoProvider())
        // Streams are registered on the resolver, while types and sizes come from PhotoProvider
        // through the photos map.
        val resolver = shadowOf(app.contentResolver)
        resolver.registerInputStream(photoUri("good.png"), ByteArray(4).inputStream())
        // Twelve bytes against a cap of 10, with no size from the provider: the reader has to
        // count the stream itself.
        resolver.registerInputStream(photoUri("unsized.png"), ByteArray(12).inputStream())
        resolver.registerInputStreamSupplier(photoUri("broken.png")) { object : InputStream() { override fun read(): Int = throw IOException() } }
        val reader = ContentResolverPhotoReader(app.contentResolver)
        // good.png's type has a parameter after a semicolon, and the reader cuts it off.
        check((reader.read(photoUri("good.png").toString(), types, 10) as PhotoRead.Ready).photo.mimeType == "image/png")
        check(reader.read(photoUri("unsized.png").toString(), types, 10) == PhotoRead.TooLarge)
        check(reader.read(photoUri("broken.png").toString(), types, 10) == PhotoRead.Unreadable)
    }

    /** Answers the photo picker the complaint form started, as the system picker does. */
    private fun pickPhotos(activity: MainActivity, vararg names: String) {
        // The click starts an activity for a result; Robolectric records it and it is answered
        // below.
        compose.click("Add photos")
        val request = shadowOf(activity).nextStartedActivityForResult
        // The first name builds the clip and the rest are added as items, so at least one name is
        // needed.
        val clip = ClipData.newRawUri(null, photoUri(names.first()))
        names.drop(1).forEach { clip.addItem(ClipData.Item(photoUri(it))) }
        // Delivers RESULT_OK with the clip to the recorded request, as a multi-select picker
        // would.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
        compose.idle()
    }

    private fun photoUri(name: String) = Uri.parse("content://$PHOTO_AUTHORITY/$name")

    /** The picked files' types and sizes, as a gallery's provider reports them. */
    private class PhotoProvider : ContentProvider() {
        override fun onCreate() = true
        // Gives the type exactly as listed, parameter included for good.png. getValue throws for a
        // name not in photos.
        override fun getType(uri: Uri) = photos.getValue(uri.lastPathSegment!!).first
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply {
                // One row holding the name and its size; unsized.png reports a null size.
                addRow(arrayOf(uri.lastPathSegment, photos.getValue(uri.lastPathSegment!!).second))
            }
        // Writes do nothing: the tests only read.
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    /**
     * Shared by the tests, the provider and the picker helper.
     */
    companion object {
        /** The seed's hummus plate (Abu Salim), 15.00 after its discount: three pass the store's 40.00 minimum. */
        const val HUMMUS_VARIANT = "32000000-0000-4000-8000-000000000003"
        const val PHOTO_AUTHORITY = "test.photos"
        /**
         * Maps each file name to its type and its size in bytes. huge.jpg is 11 MiB, and
         * unsized.png has no size.
         */
        val photos = mapOf<String, Pair<String, Long?>>(
            "good.png" to ("image/png; charset=binary" to 4L),
            "notes.pdf" to ("application/pdf" to 4L),
            "huge.jpg" to ("image/jpeg" to 11L * 1024 * 1024),
            "unsized.png" to ("image/png" to null),
            "broken.png" to ("image/png" to 4L),
        )
    }
}

/** Clicks the last clickable node with [text]: a dialog's button over the page's one of the same name. */
private fun ComposeDriver.clickLast(text: String) = clickNode(text) { n ->
    n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text }
}

/** Polls until [text] is no longer shown, e.g. once a saved page has closed. */
private fun ComposeDriver.waitForGone(text: String, timeoutMs: Long = 5000) {
    // Polls every 20 ms until the text is gone, and fails with the shown texts at the timeout.
    val end = System.currentTimeMillis() + timeoutMs
    while (findByText(text) != null) {
        check(System.currentTimeMillis() < end) { "'$text' still shown: ${texts()}" }
        Thread.sleep(20)
    }
}

/** Clicks the node described as [description] (an icon or a star). */
private fun ComposeDriver.clickDescribed(description: String) = clickNode(description) { n ->
    n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains(description)
}

/**
 * Picks the last node that is clickable, not disabled and matched, so a dialog's button wins over
 * the page's. It runs the node's click action and then idles Compose.
 */
private fun ComposeDriver.clickNode(what: String, match: (SemanticsNode) -> Boolean) {
    // Disabled nodes are skipped, so a greyed-out button is never chosen over an active one.
    val node = nodes().lastOrNull { it.config.getOrNull(SemanticsActions.OnClick) != null && SemanticsProperties.Disabled !in it.config && match(it) }
        ?: error("nothing clickable as '$what'; shown: ${texts()}")
    node.config[SemanticsActions.OnClick].action!!.invoke()
    idle()
}
