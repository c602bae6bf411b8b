package com.dorlaren.customer

import com.dorlaren.stubs.api.CustomerApiServer
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

/**
 * Base of the job tests: the stand-in API server runs for the class, the app points at it through
 * its base-URL setting, and [launch] starts MainActivity as Android would.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /** Made with the test, before the activity, so it sees every Compose root. */
    protected val compose = ComposeDriver()
    private var activity: ActivityController<MainActivity>? = null

    /** Launches MainActivity (closing one that a previous launch of the test left open). */
    protected fun launch(): MainActivity {
        closeActivity()
        return Robolectric.buildActivity(MainActivity::class.java).setup().also { activity = it }.get()
    }

    private fun closeActivity() {
        activity?.pause()?.stop()?.destroy()
        activity = null
        compose.idle()
    }

    @After fun closeApp() {
        closeActivity()
        compose.close()
    }

    companion object {
        lateinit var server: CustomerApiServer

        @BeforeClass @JvmStatic fun startServer() {
            server = CustomerApiServer(0).also { it.start() }
            System.setProperty(CustomerApplication.BASE_URL_PROPERTY, server.baseUrl)
        }

        @AfterClass @JvmStatic fun stopServer() = server.stop()
    }
}
