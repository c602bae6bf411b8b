package com.dorlaren.customer

import org.junit.Test

/** J1 (the region and its language) and J2 (the update gate), from the app's start. */
class StartTest : AppTest() {
    @Test fun regionLoadsIntoTheTownChoiceAndAFailedLoadRecoversOnRetry() {
        server.stop()
        launch()
        compose.waitForText("No connection")
        server.start()
        compose.click("Retry")
        // No town is stored yet: the region's towns by governorate, in its first language.
        compose.waitForText("Choose your town")
        compose.waitForText("المنطقة الشمالية (4)")
    }

    @Test fun aRequiredUpdateBlocksTheAppAndANewerOptionalOneShowsTheBanner() {
        server.setAppVersions(latestVersionCode = 13, minSupportedVersionCode = 12)
        launch()
        compose.waitForText("Update required")
        check(compose.findByText("Choose your town") == null) { "the app showed behind the update page" }

        server.setAppVersions(latestVersionCode = 13, minSupportedVersionCode = 9)
        launch()
        compose.waitForText("A new version is available")
        compose.waitForText("Choose your town")
    }
}
