package com.dorlaren.customer

import org.junit.Test

/**
 * The README's start command (not a test: run with -Dtest=AppStart): the stand-in API server and
 * the app under Robolectric; prints the texts on the screen once it has settled.
 */
class AppStart : AppTest() {
    @Test fun start() {
        server.logRequests = true
        launch()
        var shown = compose.texts()
        // Settled: the same texts for a while (network answers come from background threads).
        var still = 0
        while (still < 10) {
            Thread.sleep(50)
            val now = compose.texts()
            if (now == shown) still++ else { shown = now; still = 0 }
        }
        println("---- screen (API at ${server.baseUrl}) ----")
        shown.forEach(::println)
    }
}
