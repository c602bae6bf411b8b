package com.dorlaren.customer

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import com.dorlaren.customer.data.BuyBarKind
import com.dorlaren.customer.data.ProductPageModel
import com.dorlaren.customer.data.ProductPageOutcome
import com.dorlaren.customer.data.StorePageOutcome
import com.dorlaren.customer.data.buyBarKind
import com.dorlaren.customer.data.canAddToCart
import com.dorlaren.customer.data.liveTotalMinor
import com.dorlaren.customer.ui.product.ProductSelection
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** J7 (store page), J8 (product page and add to cart), J20 (favorites), and the rules they rest on. */
class StoreProductJobsTest : AppTest() {
    private val zone = "Asia/Jerusalem"

    /** Home, scrolled to the store card [name] (its first text) with [state] (Open/Closed), opened. */
    private fun openStoreFromHome(name: String, state: String) {
        compose.waitForText("Home")
        compose.scrollUntil(name, state)
        compose.clickNode(name, state)
    }

    @Test fun j7_aStoreOpensWithHoursTownsSectionsReviewsHeartAndCallAndAClosedOneTakesAnOpenAlert() {
        inTown()
        server.openStore("abu-salim")
        server.closeStore("zaytouna")
        signIn("j7@example.com")
        launch()
        openStoreFromHome("مطعم أبو سليم", "Open")
        compose.waitUntil("the store's heart") { compose.heart() == ToggleableState.Off }
        compose.clickLabel("Favorites")
        compose.waitUntil("the heart to turn on") { compose.heart() == ToggleableState.On }

        compose.scrollUntil("Call store")
        compose.click("Call store")
        check(shadowOf(app).nextStartedActivity.data.toString() == "tel:+97246012345")
        compose.scrollUntil("Opening hours", "Open today")
        compose.clickNode("Opening hours", "Open today")
        compose.assertTextShown("10:00–23:00", substring = true)
        compose.scrollUntil("Delivers to", "Also delivers to 1 other town")
        compose.clickNode("Delivers to", "Also delivers to 1 other town")
        compose.assertTextShown("كفر كنا")
        // The section strip, then the rows by section and the reviews with their tag counts.
        compose.scrollUntil("مقبلات")
        compose.scrollUntil("شيش طاووق", "⁨45.00 ₪⁩")
        compose.scrollUntil("⁨طعام لذيذ⁩ · ⁨1⁩")
        compose.scrollUntil("شكرًا سامي، بالهناء!")

        compose.clickLabel("Back")
        openStoreFromHome("مخبز الزيتونة", "Closed")
        compose.waitForClosedStoreBlock("Notify me when it opens")
        compose.assertTextShown("Closed now. Opens", substring = true)
        compose.click("Notify me when it opens")
        compose.waitForText("We'll let you know when it opens.")
        // Opened again, the page reads the alert back from the server; then it is cancelled.
        compose.clickLabel("Back")
        openStoreFromHome("مخبز الزيتونة", "Closed")
        compose.waitForClosedStoreBlock("Cancel alert")
        compose.click("Cancel alert")
        compose.waitForText("Notify me when it opens")
    }

    @Test fun j8_aProductWithVariantOptionsAndQuantityGoesIntoTheCartAndTheCartBarShowsIt() {
        inTown()
        server.openStore("abu-salim")
        launch()
        compose.waitForText("Deals")
        compose.scrollUntil("شيش طاووق", "مطعم أبو سليم")
        compose.clickNode("شيش طاووق", "مطعم أبو سليم")
        compose.scrollUntil("⁨ساندويش⁩")
        compose.clickNode("⁨ساندويش⁩")
        // The bread is a required choice: no add until it is made.
        check(!compose.enabled("Add to cart · ⁨24.00 ₪⁩")) { "Add was enabled without the required bread" }
        compose.scrollUntil("بطاطا")
        compose.clickNode("صاج")
        compose.clickNode("بطاطا")
        compose.clickLabel("Increase")
        compose.clickNode("Add to cart · ⁨70.00 ₪⁩")
        compose.waitForText("Added to cart")
        compose.waitUntil("the store's cart bar") { compose.nodes().any { it.holds(arrayOf("⁨1⁩", "مطعم أبو سليم")) } }
        compose.click("View cart")
        compose.waitForText("⁨ساندويش⁩ · ⁨صاج⁩ · ⁨بطاطا⁩")
        compose.assertTextShown("⁨2⁩")
    }

    @Test fun j20_heartsSaveAStoreAndAProductThatFavoritesListsAndRemovesAndAnEndedSessionAsksToSignIn() {
        inTown()
        server.openStore("abu-salim")
        signIn("j20@example.com")
        launch()
        openStoreFromHome("مطعم أبو سليم", "Open")
        compose.waitUntil("the store's heart") { compose.heart() == ToggleableState.Off }
        compose.clickLabel("Favorites")
        compose.waitUntil("the store's heart to turn on") { compose.heart() == ToggleableState.On }
        compose.scrollUntil("شيش طاووق", "⁨45.00 ₪⁩")
        compose.clickNode("شيش طاووق", "⁨45.00 ₪⁩")
        compose.waitUntil("the product's heart") { compose.heart() == ToggleableState.Off }
        compose.clickLabel("Favorites")
        compose.waitUntil("the product's heart to turn on") { compose.heart() == ToggleableState.On }
        compose.clickLabel("Back")
        compose.clickLabel("Back")

        compose.clickLabel("Account")
        compose.waitForText("Favorites")
        compose.click("Favorites")
        compose.waitForText("مطعم أبو سليم")
        compose.clickNode("Products", "(1)")
        compose.waitForText("شيش طاووق")
        compose.click("Remove")
        compose.waitForText("No favorites yet")
        compose.clickNode("Stores", "(1)")
        compose.assertTextShown("مطعم أبو سليم")
        // The session runs out: the next call ends it and the page asks to sign in.
        server.advanceClock(Duration.ofDays(31))
        try {
            compose.click("Remove")
            compose.waitForText("Sign in to save your favorites.")
        } finally {
            server.advanceClock(Duration.ofDays(-31))
        }
    }

    private fun product(key: String, town: String = "nazareth"): ProductPageModel = runBlocking {
        (app.repository.loadProductPage(server.id(key), server.id(town), zone).getOrThrow() as ProductPageOutcome.Found).product
    }

    private fun store(key: String, town: String = "nazareth"): StorePageOutcome.Found = runBlocking {
        app.repository.loadStorePage(server.id(key), server.id(town), zone).getOrThrow() as StorePageOutcome.Found
    }

    @Test fun productChoicesSetThePriceAndWhetherItCanBeAdded() {
        val shish = product("shish-tawook")
        val (bread, extras) = shish.optionGroups
        val start = ProductSelection.initial(shish)
        check(start.variantId == shish.defaultVariantId && start.quantityOrWeight == 1)
        check(!canAddToCart(shish, start.variantId, start.singleChoices)) { "a required single choice was not asked for" }
        val sandwich = start.copy(
            variantId = shish.variants[1].id,
            quantityOrWeight = 2,
            singleChoices = mapOf(bread.fieldKey to bread.options[1].id),
            multiOptionIds = setOf(extras.options[0].id),
        )
        check(canAddToCart(shish, sandwich.variantId, sandwich.singleChoices))
        // (24.00 discounted + 3.00 bread + 8.00 fries) × 2
        check(liveTotalMinor(shish, sandwich.variantId, sandwich.quantityOrWeight, sandwich.selectedOptionIds) == 7000L)

        // By weight: starts at the minimum grams, priced per kilogram.
        val tomatoes = product("tomatoes")
        val weighed = ProductSelection.initial(tomatoes)
        check(weighed.quantityOrWeight == 500)
        check(liveTotalMinor(tomatoes, weighed.variantId, 750, emptyList()) == 450L)

        check(buyBarKind(shish) == BuyBarKind.Add)
        check(buyBarKind(product("kibbeh")) == BuyBarKind.Unavailable)
        // Price on request, or a store that takes no orders: the bar offers a call instead.
        check(buyBarKind(product("birthday-cake")) == BuyBarKind.Call)
        server.setStoreAcceptsOrders("zaytouna", false)
        try {
            check(buyBarKind(product("taboon-bread")) == BuyBarKind.Call)
        } finally {
            server.setStoreAcceptsOrders("zaytouna", true)
        }
    }

    @Test fun anUnavailableProductOffersSimilarOnesInTownAndAnAvailableOneNone() {
        check(product("orange-juice", "umm-al-fahm").similarInTown.isEmpty())
        server.setProductAvailable("orange-juice", false)
        try {
            check(product("orange-juice", "umm-al-fahm").similarInTown.map { it.name } == listOf("ليموناضة بالنعناع"))
        } finally {
            server.setProductAvailable("orange-juice", true)
        }
    }

    @Test fun theStorePageReadsOpenStateHoursSectionsAndOtherDeliveryTowns() {
        server.openStore("abu-salim")
        val open = store("abu-salim")
        check(!open.store.looksClosed)
        check(open.groups.map { it.name } == listOf("مشاوي", "مقبلات", "مشروبات"))
        check(open.store.otherDeliveryTowns.map { it.name to it.feeMinor } == listOf("كفر كنا" to 1500L))
        check(store("abu-salim", "kafr-kanna").store.otherDeliveryTowns.map { it.name } == listOf("الناصرة"))

        server.closeStore("zaytouna")
        val closed = store("zaytouna")
        check(closed.store.looksClosed && closed.store.nextOpensAtTime == "06:00")
        // Friday (5) has no hours, so the next opening is never on a Friday.
        check(closed.store.openingDays[5].periods.isEmpty() && closed.store.nextOpensAtWeekday != 5)
        check(closed.store.openingDays[0].periods == listOf("06:00" to "14:00"))
        // No sections: the rows go by category.
        check(closed.groups.map { it.name } == listOf("مخابز"))
        check(runBlocking { app.repository.loadStorePage("not-an-id", server.id("nazareth"), zone).getOrThrow() } == StorePageOutcome.NotFound)
    }

    @Test fun theOpenAlertIsForSignedInCustomersAndAFailedOneSaysSo() {
        inTown()
        server.closeStore("zaytouna")
        launch()
        openStoreFromHome("مخبز الزيتونة", "Closed")
        compose.waitForText("خبز طابون وكعك طازج كل صباح")
        check(compose.heart() == null) { "a guest got the heart" }
        compose.scrollUntil("Call store")
        check(compose.findByText("Notify me when it opens") == null) { "a guest got the open alert" }
        // Signing in brings the alert onto the page shown (it sits above the store's facts).
        signIn("alert@example.com")
        compose.scrollToKey("notify-open")
        compose.waitForText("Notify me when it opens")
        server.stop()
        try {
            compose.click("Notify me when it opens")
            compose.waitForText("Couldn't set the alert. Try again.")
        } finally {
            server.start()
        }
    }

    @Test fun aFailedFavoriteToggleKeepsTheHeartAndSaysSo() {
        inTown()
        server.openStore("abu-salim")
        signIn("heart@example.com")
        launch()
        compose.waitForText("Deals")
        compose.scrollUntil("شيش طاووق", "مطعم أبو سليم")
        compose.clickNode("شيش طاووق", "مطعم أبو سليم")
        compose.waitUntil("the product's heart") { compose.heart() == ToggleableState.Off }
        // The title row with the heart stays in view, and the notice below it comes in.
        compose.scrollToKey("title")
        server.stop()
        try {
            compose.clickLabel("Favorites")
            compose.waitForText("Couldn't update your favorites. Try again.")
            check(compose.heart() == ToggleableState.Off)
        } finally {
            server.start()
        }
        compose.clickLabel("Favorites")
        compose.waitUntil("the heart to turn on") { compose.heart() == ToggleableState.On }
        check(compose.findByText("Couldn't update your favorites. Try again.") == null)
    }
}

private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

/** A card or row whose first text is [texts]' first and that holds the others. */
private fun SemanticsNode.holds(texts: Array<out String>) = texts().firstOrNull() == texts[0] && texts().containsAll(texts.toList())

private fun SemanticsNode.clickable() = config.getOrNull(SemanticsActions.OnClick) != null

/** Clicks the card or row whose first text is [texts]' first and that holds the others. */
private fun ComposeDriver.clickNode(vararg texts: String) {
    val node = nodes().firstOrNull { it.clickable() && it.holds(texts) }
        ?: error("no clickable node with ${texts.toList()}; shown: ${texts()}")
    check(!node.disabled()) { "${texts.toList()} is disabled" }
    node.config[SemanticsActions.OnClick].action!!.invoke()
    idle()
}

private fun SemanticsNode.disabled() = config.getOrNull(SemanticsProperties.Disabled) != null

/** Whether the clickable node whose first text is [text] is enabled. */
private fun ComposeDriver.enabled(text: String) = !nodes().first { it.clickable() && it.texts().firstOrNull() == text }.disabled()

/** Clicks the node whose content description is [label] (icon buttons, the heart). */
private fun ComposeDriver.clickLabel(label: String) {
    val node = nodes().firstOrNull { it.clickable() && it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains(label) }
        ?: error("no clickable node labelled '$label'; shown: ${texts()}")
    node.config[SemanticsActions.OnClick].action!!.invoke()
    idle()
}

/** The favorite heart's state, null when the page shows none. */
private fun ComposeDriver.heart(): ToggleableState? = nodes().firstOrNull {
    it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains("Favorites")
}?.config?.getOrNull(SemanticsProperties.ToggleableState)

/** On the closed bakery's page, brings the notice and alert block into view and waits for [text] (read after the page). */
private fun ComposeDriver.waitForClosedStoreBlock(text: String) {
    waitForText("خبز طابون وكعك طازج كل صباح")
    scrollToKey("status")
    waitForText(text)
}

/** Scrolls down (once the list is there) until a node's first text is [texts]' first and it holds the others. */
private fun ComposeDriver.scrollUntil(vararg texts: String) {
    repeat(60) {
        val shown = nodes()
        if (shown.any { it.holds(texts) }) return
        val list = shown.firstOrNull { it.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange) != null }
        // Answers land from background threads meanwhile.
        Thread.sleep(50)
        list?.config?.get(SemanticsActions.ScrollBy)?.action?.invoke(0f, 300f)
    }
    error("no node with ${texts.toList()}; shown: ${texts()}")
}
