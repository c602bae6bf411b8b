/*
 * Drives the cart and checkout jobs end to end. Each screen test first puts carts on the class's
 * shared API server through the app's repository, then launches MainActivity and works the Compose
 * tree by its semantics: it taps nodes by text or description and polls for the texts each step
 * should show. The private helpers build on each other. clickable finds a node, tap runs its click
 * action and idles Compose, scrollTo pages the list, and openCartPage and toPickupReview chain
 * taps through fixed screens. The last two tests call the data layer's rules directly, with no
 * activity.
 */
package com.dorlaren.customer

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.dorlaren.customer.data.distributeFlatMinor
import com.dorlaren.customer.data.isLikelyEmail
import com.dorlaren.customer.data.isLikelyPhone
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

/** J9 (carts and badge), J10 (one cart), J11 (checkout), J12 (registration help), and their rules. */
class CartCheckoutJobsTest : AppTest() {
    /**
     * The Abu Salim store's name as its cards and cart page show it; tap and wait match it by
     * exact text.
     */
    private val abuSalim = "مطعم أبو سليم"
    /**
     * Seed variant ids used in add. The hummus comes to 15.00 a plate, as the 2 × 15 and 4 × 15
     * sums below rely on.
     */
    private val hummus = "32000000-0000-4000-8000-000000000003"
    private val lemonade = "32000000-0000-4000-8000-000000000005"
    private val taboon = "32000000-0000-4000-8000-000000000006"

    /**
     * The server lives for the whole class (a companion object in AppTest). Without this reset,
     * the lemonade price or availability set by one test would carry into the tests that run after
     * it.
     */
    @After fun restoreSeed() {
        // 1200 minor units is 12.00 a lemonade, the price the tests start from: 4 × 12 = 48.00 in
        // the total-changed test.
        server.setVariantPrice(lemonade, 1200)
        server.setProductAvailable("lemonade", true)
    }

    /**
     * Adds through the repository, not the UI, so the cart exists on the server before launch. It
     * returns the cart id, which cartRulesMinimumCountsAndFlatSplit keeps.
     */
    private fun add(store: String, variant: String, quantity: Int) =
        runBlocking { app.repository.carts.addToCart(server.id(store), variant, quantity, emptyList()).getOrThrow() }

    /**
     * All screen waits here allow 15 s, because server answers arrive on background threads.
     */
    private fun wait(text: String, substring: Boolean = false) = compose.waitForText(text, substring, timeoutMs = 15000)

    /** Waits (running the main looper) until the nav bar's cart badge reads [label]. */
    private fun waitForBadge(label: String) {
        // Polls every 20 ms for up to 15 s. On a timeout it fails and lists the descriptions it
        // did see.
        val end = System.currentTimeMillis() + 15000
        // The badge carries its count only in a content description, so the poll looks there and
        // not at texts.
        while (label !in descriptions()) {
            check(System.currentTimeMillis() < end) { "badge is not '$label': ${descriptions()}" }
            Thread.sleep(20)
        }
    }

    /**
     * Flattens every node's content descriptions into one list; a node without any adds nothing.
     */
    private fun descriptions() = compose.nodes().flatMap { it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }

    /**
     * A node matches only if it has a click action and its texts or descriptions include label as
     * a whole entry; part of a string does not match. If nothing matches, the failure lists the
     * shown texts.
     */
    private fun clickable(label: String, last: Boolean = false): SemanticsNode = compose.nodes().filter { n ->
        n.config.getOrNull(SemanticsActions.OnClick) != null &&
            (n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()).contains(label)
    }.let { if (last) it.lastOrNull() else it.firstOrNull() } ?: error("nothing clickable labelled '$label'; shown: ${compose.texts()}")

    /** Taps by text or description; [last] picks the latest match (a dialog's button over the page's). */
    private fun tap(label: String, last: Boolean = false, times: Int = 1) {
        // The node is found once and its action is called times times before Compose idles. A
        // double tap therefore runs the same handler twice before any recomposition, which the
        // single-order check depends on.
        val node = clickable(label, last)
        repeat(times) { node.config[SemanticsActions.OnClick].action!!.invoke() }
        compose.idle()
    }

    /** Scrolls the page's list down until [text] is composed. */
    private fun scrollTo(text: String) {
        repeat(20) {
            // Stops as soon as the text is composed, so a text already on screen causes no scroll.
            if (compose.findByText(text) != null) return
            // Takes the last node that can scroll and has a vertical range, which is the page's
            // list rather than an outer container, and moves it down 250 px per round.
            compose.nodes().lastOrNull { it.config.getOrNull(SemanticsActions.ScrollBy) != null && it.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange) != null }
                ?.let { it.config[SemanticsActions.ScrollBy].action!!.invoke(0f, 250f) }
            // After 20 rounds without the text, the assert below fails with the shown texts.
            compose.idle()
        }
        compose.assertTextShown(text)
    }

    /**
     * Cart tab, then the store's card, then the cart page. "Remove" is waited for because only the
     * page's lines show it.
     */
    private fun openCartPage() {
        wait("Cart")
        tap("Cart")
        wait(abuSalim)
        tap(abuSalim)
        wait("Remove")
    }

    /** From the cart page to the review step of a signed-in customer picking up. */
    private fun toPickupReview() {
        // The caller must have signed in already: after Checkout, the flow here goes straight to
        // the delivery choice with no email step.
        openCartPage()
        scrollTo("Checkout")
        tap("Checkout")
        wait("Pickup")
        tap("Pickup")
        // Pickup needs no address, so Continue leads directly to the review step.
        tap("Continue")
        wait("Place order")
    }

    @Test fun cartsTabListsOneCardPerStoreAndEmptiesOneAfterConfirming() {
        // Two stores: Abu Salim open and the bakery closed. The closed one still gets a card,
        // marked Closed.
        inTown()
        server.openStore("abu-salim")
        server.closeStore("zaytouna")
        add("abu-salim", hummus, 2)
        add("abu-salim", lemonade, 1)
        add("zaytouna", taboon, 3)
        launch()
        // The badge counts lines, not quantities: 2 lines at Abu Salim plus 1 at the bakery make
        // 3, where the quantities would make 6. Deleting the bakery's cart drops it to 2.
        waitForBadge("Cart, 3 items")
        tap("Cart")
        wait("Carts (2)")
        // Each card: its store, open or closed, and its lines with the quoted items total.
        compose.assertTextShown(abuSalim)
        compose.assertTextShown("مخبز الزيتونة")
        compose.assertTextShown("Closed")
        compose.assertTextShown("2 items", substring = true)
        compose.assertTextShown("48.00", substring = true)
        tap("Delete cart from مخبز الزيتونة")
        wait("Delete this cart?")
        // last picks the dialog's Delete cart button over the card's control with the same label.
        tap("Delete cart", last = true)
        wait("Cart (1)")
        check(compose.findByText("مخبز الزيتونة") == null)
        waitForBadge("Cart, 2 items")
    }

    @Test fun cartPageChangesQuantityRemovesALineShowsTheMinimumAndEmpties() {
        inTown()
        server.openStore("abu-salim")
        add("abu-salim", lemonade, 1)
        add("abu-salim", hummus, 2)
        // The price goes from 12.00 to 13.00 after the lemonade was added, so its line shows a
        // price-changed note at 13.00.
        server.setVariantPrice(lemonade, 1300)
        launch()
        openCartPage()
        // The lemonade's price moved after it was added: its line, and no other, says so.
        val note = "تغير السعر منذ إضافته إلى السلة، السعر الآن 13.00 ₪"
        wait(note)
        // The note must appear exactly once and between the lemonade's name and the hummus's name.
        // This also shows the lemonade line comes first, which the first-match tap("Remove") below
        // relies on.
        compose.texts().let { check(it.count { t -> t == note } == 1 && it.indexOf(note) in it.indexOf("ليموناضة بالنعناع")..it.indexOf("حمص")) { "note not on the lemonade line: $it" } }
        // Removing the lemonade leaves 30.00, under the store's 40.00 minimum: a bar, no Checkout.
        tap("Remove")
        wait("⁨40.00 ₪⁩") // 2 × 15 + 10 delivery
        check(compose.findByText("ليموناضة بالنعناع") == null)
        scrollTo("Empty cart")
        compose.assertTextShown("(40.00 ₪)", substring = true)
        check(compose.findByText("Checkout") == null)
        // Three plates: 3 × 15 + 10 delivery = 55.00. The 45.00 of items clears the 40.00 minimum,
        // so Checkout comes back.
        tap("Increase")
        wait("⁨55.00 ₪⁩")
        scrollTo("Checkout")
        tap("Checkout")
        wait("Your details")
        tap("Back to cart")
        scrollTo("Empty cart")
        tap("Empty cart")
        wait("Empty this cart?")
        // Confirms in the dialog. The page's own Empty cart control is the first match, so last is
        // needed.
        tap("Empty cart", last = true)
        wait("Your cart from $abuSalim is empty.")
    }

    @Test fun checkoutFromEmailToPlacedOrderOpensItsTracking() {
        inTown()
        server.openStore("abu-salim")
        add("abu-salim", hummus, 4)
        launch()
        openCartPage()
        scrollTo("Checkout")
        tap("Checkout")
        // Email step: every field is checked before a code is asked for.
        wait("Send code")
        // Invalid email and phone with a blank name: one Send code tap must raise all three errors
        // together.
        compose.typeInto("Email", "sara@")
        compose.typeInto("Phone", "12")
        tap("Send code")
        listOf("Enter a valid email address.", "Enter a valid phone number.", "Enter your name.").forEach(compose::assertTextShown)
        compose.typeInto("Email", "sara@example.com")
        compose.typeInto("Phone", "050-123-4567")
        compose.typeInto("Name", "Sara")
        tap("Send code")
        // Verify step: a wrong or blank code is refused; a new customer must accept the terms.
        wait("Enter your code")
        // A well-formed but wrong code: the server refuses it.
        compose.typeInto("Code", "000000")
        tap("Verify")
        wait("That code isn't right.")
        compose.typeInto("Code", server.lastOtpCode("sara@example.com")!!)
        tap("Verify")
        wait("I agree to the terms of use and privacy policy")
        check(compose.findByText("That code isn't right.") == null)
        // A blank code is refused on the client, and the error that the right code had cleared
        // comes back.
        compose.typeInto("Code", " ")
        tap("Verify")
        compose.assertTextShown("That code isn't right.")
        compose.typeInto("Code", server.lastOtpCode("sara@example.com")!!)
        // A new customer sees the terms box; Verify goes through only once it is ticked.
        tap("I agree to the terms of use and privacy policy")
        tap("Verify")
        // Delivery step: a choice is needed; delivery needs an address, added on the address step.
        wait("Delivery or pickup")
        // Continue with no choice made: the error asks for a delivery address.
        tap("Continue")
        compose.assertTextShown("Choose a delivery address.")
        tap("Delivery")
        tap("Add address")
        wait("Use this address")
        compose.typeInto("Directions", "Green door")
        tap("Use this address")
        wait("Delivery fee", substring = true)
        tap("Continue")
        // Review: the coupon's discount, a note, and one order however often Place order is tapped.
        wait("Place order")
        // WELCOME10 takes 10% off the 60.00 of items, which is the 6 in the total below.
        compose.typeInto("Coupon code", "WELCOME10")
        tap("Apply")
        wait("Coupon discount")
        compose.assertTextShown("⁨64.00 ₪⁩") // 4 × 15 − 6 coupon + 10 delivery
        compose.typeInto("Note for the store (optional)", "Ring twice")
        // Tapped twice before any recomposition. The server-side count below must still be one
        // order.
        tap("Place order", times = 2)
        wait("to accept your order", substring = true)
        compose.assertTextShown("⁨64.00 ₪⁩")
        // Counts the orders the server holds for this email, so a second order from the double tap
        // would show up here.
        assertEquals(1, server.orderIds("sara@example.com").size)
    }

    @Test fun registrationHelpFromTheEmailStepSendsNameAndPhone() {
        inTown()
        server.openStore("abu-salim")
        add("abu-salim", hummus, 4)
        launch()
        openCartPage()
        scrollTo("Checkout")
        tap("Checkout")
        wait("I don't have an email")
        tap("I don't have an email")
        wait("Register by phone")
        compose.typeInto("Name", "Sara")
        compose.typeInto("Phone number", "0521112233")
        tap("Request a call")
        wait("Request sent")
        compose.assertTextShown("We'll call ⁨0521112233⁩ to finish your registration.")
        check("0521112233" in server.registrationHelpPhones())
        // Back on the email step, the pending request is shown instead of a new form.
        tap("Back")
        wait("Your phone registration is being reviewed.")
    }

    @Test fun reviewCouponsAndContactAreCheckedBeforeTheOrder() {
        inTown()
        server.openStore("abu-salim")
        // Signing in before launch lets toPickupReview skip the email and code steps.
        signIn("coupon@example.com")
        add("abu-salim", hummus, 4)
        launch()
        toPickupReview()
        // An empty coupon field is refused before any request is sent.
        tap("Apply")
        compose.assertTextShown("Enter a coupon code.")
        compose.typeInto("Coupon code", "NOPE")
        tap("Apply")
        wait("رمز القسيمة غير صالح")
        // The lowercase form of the code is accepted.
        compose.typeInto("Coupon code", "welcome10")
        tap("Apply")
        wait("Coupon discount")
        // Here "Remove" is the applied coupon's control, and the first match on the review page.
        // Removing it brings back the Apply button.
        tap("Remove")
        wait("Apply")
        check(compose.findByText("Coupon discount") == null)
        // A new account has no name or phone for the order yet.
        compose.typeInto("Phone", "123")
        tap("Place order")
        compose.assertTextShown("Enter your name.")
        compose.assertTextShown("Enter a valid phone number.")
        assertEquals(0, server.orderIds("coupon@example.com").size)
    }

    @Test fun aTotalChangedSinceReviewIsRefusedAndTheNewTotalShownForASecondTap() {
        inTown()
        server.openStore("abu-salim")
        signIn("total@example.com")
        add("abu-salim", lemonade, 4)
        launch()
        toPickupReview()
        compose.assertTextShown("⁨48.00 ₪⁩")
        compose.typeInto("Name", "Sara")
        compose.typeInto("Phone", "0501234567")
        // The price rises after the review showed 48.00 (4 × 12). Place order sends the old total,
        // the server refuses it, and the page shows 4 × 13 = 52.00.
        server.setVariantPrice(lemonade, 1300)
        tap("Place order")
        wait("تغير المجموع، راجع طلبك")
        wait("⁨52.00 ₪⁩")
        assertEquals(0, server.orderIds("total@example.com").size)
        // The second tap sends the total now shown, and the order goes through.
        tap("Place order")
        wait("to accept your order", substring = true)
        assertEquals(1, server.orderIds("total@example.com").size)
    }

    @Test fun cartRulesMinimumCountsAndFlatSplit() = runBlocking {
        inTown()
        server.openStore("abu-salim")
        val carts = app.repository.carts
        val cartId = add("abu-salim", hummus, 2)
        add("abu-salim", lemonade, 1)
        // The lemonade line stays in the cart, but as unavailable.
        server.setProductAvailable("lemonade", false)
        // An unavailable line counts neither in the badge nor in the totals.
        assertEquals(1, carts.itemCount().getOrThrow())
        // The repository answers Found or NotFound. The cast fails the test if a real cart id is
        // not found.
        val page = (carts.loadCartPage(cartId, server.id("nazareth")).getOrThrow() as com.dorlaren.customer.data.CartPageOutcome.Found).cart
        // Only the two plates count: 2 × 15 = 30.00 after discounts. The 0.9 below is 36.00 /
        // 40.00, so the minimum's progress is measured on the items total before the discount.
        assertEquals(3000L, page.itemsTotalMinor - page.discountTotalMinor)
        check(page.belowMinimumMessage != null && !page.canCheckout)
        assertEquals(0.9f, page.minimumProgress) // the items total (36.00) against the 40.00 minimum
        assertEquals(com.dorlaren.customer.data.CartPageOutcome.NotFound, carts.loadCartPage("not-a-cart", "").getOrThrow())

        // 1000 split evenly three ways is 333.33 each. The spare unit goes to the first share:
        // 334, 333, 333.
        assertEquals(listOf(334L, 333L, 333L), distributeFlatMinor(1000, listOf(1, 1, 1)))
        // With weights 1 and 3, 1001 gives 250.25 and 750.75. Both are rounded down to 250 and
        // 750, and the spare unit goes to the first share, giving 251.
        assertEquals(listOf(251L, 750L), distributeFlatMinor(1001, listOf(1, 3)))
        // When every weight is zero, every share is zero and the 500 is not handed out.
        assertEquals(listOf(0L, 0L), distributeFlatMinor(500, listOf(0, 0)))
        assertEquals(emptyList<Long>(), distributeFlatMinor(500, emptyList()))
    }

    @Test fun checkoutValidationOfEmailAndPhone() {
        // Inputs are trimmed before checking, so the padded address passes.
        listOf("sara@example.com", " a.b@c.co ").forEach { check(isLikelyEmail(it.trim())) { it } }
        listOf("sara@", "sara.example.com", "a@b", "").forEach { check(!isLikelyEmail(it)) { it } }
        listOf("0501234567", "+972 50-123-4567").forEach { check(isLikelyPhone(it)) { it } }
        // Six and sixteen digits both fail, while ten digits or an international form with spaces
        // and dashes pass.
        listOf("123456", "1234567890123456", "phone", "").forEach { check(!isLikelyPhone(it)) { it } }
    }
}
