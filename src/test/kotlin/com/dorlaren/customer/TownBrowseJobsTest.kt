package com.dorlaren.customer

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.dorlaren.core.geo.GovernorateSummary
import com.dorlaren.core.geo.TownEntry
import com.dorlaren.core.geo.TownList
import com.dorlaren.core.geo.TranslatedText
import com.dorlaren.core.position.PositionProvider
import com.dorlaren.core.position.PositionResult
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.customer.data.SearchFilters
import com.dorlaren.customer.data.SearchQuery
import com.dorlaren.customer.data.SearchSort
import com.dorlaren.customer.ui.browse.ActiveFilterTagId
import com.dorlaren.customer.ui.browse.CategoryTab
import com.dorlaren.customer.ui.browse.PRICE_RANGE
import com.dorlaren.customer.ui.browse.PriceBounds
import com.dorlaren.customer.ui.browse.PriceKey
import com.dorlaren.customer.ui.browse.PriceThumb
import com.dorlaren.customer.ui.browse.SearchInputs
import com.dorlaren.customer.ui.browse.SearchResultsTab
import com.dorlaren.customer.ui.browse.SearchViewModel
import com.dorlaren.customer.ui.browse.StoreFilters
import com.dorlaren.customer.ui.browse.keyStep
import com.dorlaren.customer.ui.browse.moveThumb
import com.dorlaren.customer.ui.browse.priceRangeFor
import com.dorlaren.customer.ui.town.LocateState
import com.dorlaren.customer.ui.town.TownPickerViewModel
import kotlinx.coroutines.CompletableDeferred
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlin.math.abs

/** J3 (choose a town), J26 (language), J4 (home), J5 (categories) and J6 (search), from the app's start. */
class TownBrowseJobsTest : AppTest() {
    private fun node(match: (SemanticsNode) -> Boolean) = compose.nodes().lastOrNull(match)
    private fun SemanticsNode.has(text: String) =
        config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } ||
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains(text)

    /** Taps the last clickable node showing or described by [text] (e.g. the second "See all"). */
    private fun tap(text: String) {
        val target = node { it.config.getOrNull(SemanticsActions.OnClick) != null && it.has(text) }
            ?: error("nothing to tap labelled '$text'; shown: ${compose.texts()}")
        target.config[SemanticsActions.OnClick].action!!.invoke()
        compose.idle()
    }

    /** Waits (answers come from background threads) until [text] is no longer shown. */
    private fun gone(text: String) {
        val end = System.currentTimeMillis() + 5000
        while (compose.findByText(text) != null && System.currentTimeMillis() < end) Thread.sleep(20)
        check(compose.findByText(text) == null) { "'$text' still shown: ${compose.texts()}" }
    }

    /**
     * Scrolls the screen's vertical list down until [text] shows (a LazyColumn composes only what is
     * visible), giving answers from background threads time to land.
     */
    private fun scrollTo(text: String) {
        repeat(60) {
            if (compose.findByText(text) != null) return
            Thread.sleep(50)
            node { it.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange) != null }!!
                .config[SemanticsActions.ScrollBy].action!!.invoke(0f, 150f)
            compose.idle()
        }
        compose.assertTextShown(text)
    }

    /** Types into the screen's text field; the search's 400 ms quiet period is let pass. */
    private fun type(value: String) {
        node { it.config.getOrNull(SemanticsActions.SetText) != null }!!
            .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450))
        compose.idle()
    }

    private fun placeDeviceAt(latitude: Double, longitude: Double) {
        val fix = Location(LocationManager.GPS_PROVIDER).also {
            it.latitude = latitude
            it.longitude = longitude
            it.time = System.currentTimeMillis()
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
    }

    @Test fun j3ChooseTownByLocationOrListOutOfCoverageAndBrowseAnother() {
        val activity = launch()
        compose.waitForText("Choose your town")
        // Locate me, permission denied.
        compose.click("Use my location")
        val ask = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, IntArray(ask.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        compose.waitForText("Location permission denied. Choose your town from the list.")
        // Granted, far from every town: the out-of-coverage list, searchable.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        placeDeviceAt(31.25, 34.79)
        compose.click("Use my location")
        compose.waitForText("Not in your area yet")
        compose.waitForText("Towns we serve") // the searchable list comes with its answer
        type("باقه")
        compose.click("باقة الغربية")
        compose.waitForText("Search products and stores")
        compose.assertTextShown("باقة الغربية")

        // From home, change town: locate me near Kafr Kanna marks it nearest in its opened group.
        tap("باقة الغربية")
        placeDeviceAt(32.745, 35.34)
        compose.click("Use my location")
        scrollTo("كفر كنا")
        compose.waitForText("Nearest")
        compose.click("كفر كنا")
        compose.waitForText("Deals")
        compose.assertTextShown("كفر كنا")

        // Browse another town: its home under the banner; back to mine, then make it mine.
        repeat(2) {
            tap("كفر كنا")
            compose.click("Browse another town")
            compose.waitForText("منطقة حيفا (2)")
            compose.click("منطقة حيفا (2)")
            compose.click("أم الفحم")
            compose.waitForText("You're browsing another town.")
            compose.waitForText("about \u206824.5\u2069 km", substring = true) // from Umm al-Fahm, on its home's answer
            if (it == 0) compose.click("Back to my town") else compose.click("Make \u2068أم الفحم\u2069 my town")
            gone("You're browsing another town.")
        }
        compose.waitForText("أم الفحم")
        assertEquals(server.id("umm-al-fahm"), app.session.townId.value)
    }

    @Test fun j26LanguageSwitchKeepsEnglishTextsAndTurnsNamesAndLayout() {
        launch()
        compose.waitForText("Choose your town")
        compose.click("Change language")
        compose.click("עברית")
        compose.waitForText("מחוז הצפון (4)")
        compose.click("מחוז הצפון (4)")
        compose.click("נצרת")
        compose.waitForText("מאפיית הזית", substring = true)
        compose.assertTextShown("Search products and stores")
        // While another town is browsed, its name follows too.
        tap("נצרת")
        compose.click("Browse another town")
        compose.waitForText("מחוז חיפה (2)")
        compose.click("מחוז חיפה (2)")
        compose.click("אום אל-פחם")
        compose.waitForText("You're browsing another town.")

        tap("Language")
        // Right to left: the back arrow stands at the right edge.
        val back = node { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("Back") == true }!!
        check(back.boundsInRoot.left > 160f) { "back arrow at ${back.boundsInRoot}" }
        compose.click("العربية")
        compose.waitForText("مطعم أبو سليم", substring = true)
        compose.waitForText("Make \u2068أم الفحم\u2069 my town")
        compose.waitForText("الناصرة") // the header's own town, read again in Arabic
    }

    @Test fun j4HomeShowsDealsCategoriesStoreGroupsAndPopularAndAnEmptyTown() {
        inTown("nazareth")
        launch()
        compose.waitForText("Deals")
        // A rail card is the rail's card width, so its picture and store name have room.
        compose.waitForText("كعك بالسمسم")
        val railCard = node { it.config.getOrNull(SemanticsActions.OnClick) != null && it.has("كعك بالسمسم") }!!
        val railCardWidth = DorlarenSize.productRailCard.value * app.resources.displayMetrics.density
        check(abs(railCard.boundsInRoot.width - railCardWidth) < 1f) { "rail card at ${railCard.boundsInRoot}" }
        val seen = mutableListOf<String>()
        repeat(20) {
            seen += compose.texts()
            node { it.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange) != null }!!
                .config[SemanticsActions.ScrollBy].action!!.invoke(0f, 150f)
        }
        val expected = listOf(
            "Deals", "كعك بالسمسم", "Categories", "مطاعم", "In your town", "مطعم أبو سليم", "Delivers to you", "خضار السهل",
            "Pickup nearby", "مخبز الزيتونة", "Popular nearby", "شيش طاووق",
        )
        // In this order, each after the one before.
        var at = 0
        expected.forEach { text -> at = seen.subList(at, seen.size).indexOf(text).also { check(it >= 0) { "no '$text' after; seen $seen" } } + at }

        // Baqa's only store stops delivering there: its home is empty and offers another town.
        server.setDeliversTo("madina-juice", "baqa", false)
        try {
            inTown("baqa")
            launch()
            compose.waitForText("No stores here yet")
            compose.click("Change town")
            compose.waitForText("Browse another town")
        } finally {
            server.setDeliversTo("madina-juice", "baqa", true)
        }
    }

    @Test fun j5CategoriesOpenACategoryWhoseTabsFilterSortAndPage() {
        server.maxPageSize = 2
        try {
            inTown("nazareth")
            launch()
            scrollTo("Categories")
            tap("See all")
            compose.waitForText("طعام")
            gone("للبيت") // a sector with no store in town
            compose.click("مطاعم")
            compose.waitForText("شيش طاووق")
            compose.click("On sale")
            compose.waitForText("Filters (1)")
            compose.waitForText("حمص") // the filtered answer; the badge shows at once
            gone("شيش طاووق")
            compose.click("Filters (1)")
            compose.click("Lowest price")
            compose.waitForText("Sort: Lowest price")
            compose.click("Clear all")
            compose.click("Show results")
            compose.waitForText("شيش طاووق")

            compose.click("Stores")
            compose.waitForText("مطعم أبو سليم")
            server.closeStore("abu-salim")
            compose.click("Open now")
            compose.waitForText("No stores match these filters.")
            compose.click("Clear filters")
            compose.waitForText("مطعم أبو سليم")

            // Two a page: the third product comes with the next page as the list scrolls.
            compose.click("Products")
            compose.waitForText("حمص")
            gone("كبة مقلية")
            scrollTo("كبة مقلية")
        } finally {
            server.maxPageSize = 1000
            server.followStoreHours("abu-salim")
        }
    }

    @Test fun j6SearchProductsAndStoresWithFiltersAndDiscounts() {
        inTown("nazareth")
        launch()
        compose.waitForText("Deals")
        compose.click("Search")
        compose.waitForText("(10)")
        type("حمص")
        compose.waitForText("(1)")
        // One letter is shown but not searched: the results stay.
        type("ح")
        compose.assertTextShown("حمص")
        compose.assertTextShown("(1)")
        tap("Clear")
        compose.waitForText("(10)")

        // Price range: the maximum thumb to 10 ₪ leaves the products at 10 ₪ or less.
        compose.click("Filters")
        node { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("Maximum price") == true }!!
            .config[SemanticsActions.SetProgress].action!!.invoke(10f)
        compose.waitForText("Up to \u206810.00 ₪\u2069")
        compose.waitForText("Show 4 results") // the count comes from a background request
        compose.click("Show 4 results")
        gone("شيش طاووق")
        scrollTo("خيار")

        tap("Up to \u206810.00 ₪\u2069") // the price tag lifts the limit
        compose.waitForText("(10)")

        compose.click("Stores")
        compose.click("Delivers to my town")
        compose.waitForText("Filters (1)")
        // The bakery in Kafr Kanna delivers nowhere: two stores of three.
        compose.waitUntil("two stores of three") { node { it.has("Stores") }?.has("(2)") == true }
        scrollTo("خضار السهل")

        // Discounts from home: search with only the discount filter.
        compose.click("Home")
        compose.click("See all")
        compose.waitForText("Filters (1)")
        compose.waitForText("حمص") // the discount search's answer; the badge was already shown
        gone("شيش طاووق")
    }

    // ── Rules the jobs rest on ──────────────────────────────────────────────────

    @Test fun aStoredTownThatIsNoLongerServedIsForgottenAndTheChoiceShows() {
        inTown("arraba") // inactive
        launch()
        compose.waitForText("Choose your town")
        assertEquals(null, app.session.townId.value)
    }

    @Test fun locateIgnoresRepeatTapsAndAHandPickDropsItsLateAnswer() {
        val fix = CompletableDeferred<PositionResult>()
        var asked = 0
        val device = object : PositionProvider {
            override fun hasPermission() = true
            override suspend fun locate(precise: Boolean): PositionResult = fix.also { asked++ }.await()
        }
        val picker = TownPickerViewModel(app.repository, app.session, device, "ar", "ar")
        picker.locate()
        picker.locate()
        assertEquals(1, asked)
        picker.select(server.id("nazareth"))
        fix.complete(PositionResult.Found(32.745, 35.34))
        repeat(20) { Thread.sleep(20); compose.idle() }
        assertEquals(null, picker.nearestTownId.value)
        assertEquals(LocateState.Idle, picker.locate.value)
    }

    @Test fun townsGroupByGovernorateOrderAndSearchFoldsSpellingsAndOtherLanguageNames() {
        val north = GovernorateSummary("north", TranslatedText("الشمال"), sort_order = 2)
        val haifa = GovernorateSummary("haifa", TranslatedText("حيفا"), sort_order = 1)
        val nazareth = TownEntry("1", "الناصرة", north)
        val list = TownList(
            listOf(
                TownEntry("2", "كفر كنا", north), nazareth, TownEntry("3", "إكسال", haifa, searchNames = listOf("אכסאל")),
                TownEntry("4", "الناصره", haifa), TownEntry("5", "قرية", null),
            ),
            "ar",
        )
        // By sort order, towns by name, the towns without a governorate last and without a heading.
        assertEquals(listOf("haifa", "north", null), list.groups.map { it.governorateId })
        assertEquals(listOf("الناصرة", "كفر كنا"), list.groups[1].towns.map { it.name })
        assertTrue(list.groups[2].headingless)
        fun ids(query: String) = list.groupsMatching(query).flatMap { g -> g.towns.map { it.id } }
        assertEquals(listOf("3"), ids("اكسال")) // hamza
        assertEquals(listOf("3"), ids("אכס")) // the name in the other language
        assertEquals(listOf("4", "1"), ids("النّاصرة")) // marks and ta marbuta
        assertEquals(listOf("north"), list.groupsMatching("كنا").map { it.governorateId }) // empty groups go
        // Two towns one name: the picker names their governorate.
        assertTrue(list.isShared(nazareth))
        assertFalse(list.isShared(list.towns[0]))
    }

    @Test fun priceRangeGrowsPastTheDearestPriceThumbsStayAStepApartAndBadBoundsDrop() {
        assertEquals(PRICE_RANGE, priceRangeFor(listOf(null, 990)))
        assertEquals(1010, priceRangeFor(listOf(1000)).max)
        assertEquals(1250, priceRangeFor(listOf(1234)).max)
        val bounds = PriceBounds(100, 200)
        assertEquals(190, moveThumb(PriceThumb.Min, 250, bounds))
        assertEquals(110, moveThumb(PriceThumb.Max, 43, bounds))
        assertEquals(110, keyStep(PriceThumb.Min, PriceKey.Left, bounds, rtl = true))
        assertEquals(90, keyStep(PriceThumb.Min, PriceKey.Left, bounds, rtl = false))
        assertEquals(150, keyStep(PriceThumb.Min, PriceKey.PageUp, bounds, rtl = false))

        val search = SearchViewModel(app.repository, server.id("nazareth"), "Asia/Jerusalem", "ILS")
        fun bounds() = search.inputs.value.let { it.priceMin to it.priceMax }
        search.setPriceRange(30.0, 10.0)
        assertEquals(30.0 to null, bounds()) // crossed: the maximum goes
        search.setPriceRange(-5.0, Double.NaN)
        assertEquals(null to null, bounds())
    }

    @Test fun filterBadgeAndTagsCountOnlyWhatTheListOffers() {
        val products = SearchInputs(hasDiscount = true, minRating = 4, sort = SearchSort.Cheapest, categoryId = "c", priceMax = 10.0)
        assertEquals(4, products.activeCount) // not the rating
        assertEquals(listOf(ActiveFilterTagId.Sort, ActiveFilterTagId.Category, ActiveFilterTagId.Price), products.activeTags)
        val stores = products.copy(tab = SearchResultsTab.Stores)
        assertEquals(2, stores.activeCount) // rating and price; no store sort by price, no category
        assertEquals(listOf(ActiveFilterTagId.Price), stores.activeTags)

        val category = StoreFilters(hasDiscount = true, availableOnly = true, sort = SearchSort.Priciest)
        assertEquals(3, category.activeCount(CategoryTab.Products))
        assertEquals(0, category.activeCount(CategoryTab.Stores))
        assertEquals(null, SearchQuery.stores(SearchFilters(townId = "t", sort = SearchSort.Priciest))["sort"])
    }
}
