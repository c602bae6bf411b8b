/*
 * Composes the app's own texts under each AppLanguage in a bare ComponentActivity and checks the
 * layout direction each language gives plus the counted forms and number grouping. Each scope's
 * LocalLayoutDirection is captured during composition, and the texts composed in the Arabic scope
 * are read back through ComposeDriver.
 */
package com.dorlaren.customer

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import com.dorlaren.customer.data.AppLanguage
import com.dorlaren.customer.ui.AppLanguageScope
import com.dorlaren.customer.ui.checkout.UiText
import com.dorlaren.customer.ui.checkout.resolve
import com.dorlaren.customer.ui.town.TownResultCount
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The app's own texts read under the region's language (J1), with their counts (J3). */
@RunWith(RobolectricTestRunner::class)
class ResourceRulesTest {
    private val compose = ComposeDriver()
    /**
     * A fresh activity per test, closed in close together with the driver.
     */
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup()

    @After fun close() {
        activity.pause().stop().destroy()
        compose.close()
    }

    @Test fun anRtlLanguageLaysOutRightToLeftAndCountedTextsPickTheirFormWithLatinGroupedNumbers() {
        val directions = mutableMapOf<AppLanguage, LayoutDirection>()
        activity.get().setContent {
            Column {
                // Records the direction each language scope provides; the assertion expects
                // exactly Arabic and Hebrew in the map, both Rtl.
                AppLanguage.entries.forEach { language ->
                    AppLanguageScope(language) { directions[language] = LocalLayoutDirection.current }
                }
                AppLanguageScope(AppLanguage.Arabic) {
                    Column {
                        TownResultCount(1)
                        TownResultCount(1234)
                        // Resolves a counted resource with 1500, which the expected text shows as
                        // 1,500.
                        Text(UiText.ResCount(R.string.customer_registration_help_rate_limited, 1500).resolve())
                    }
                }
            }
        }
        // The expected texts are English even inside the Arabic scope: the singular for 1, the
        // plural for 1,234, with Latin digits grouped by commas.
        assertEquals(
            listOf("1 town", "1,234 towns", "Too many requests. Try again in 1,500 min."),
            compose.texts(),
        )
        assertEquals(mapOf(AppLanguage.Arabic to LayoutDirection.Rtl, AppLanguage.Hebrew to LayoutDirection.Rtl), directions)
    }
}
