package com.dorlaren.customer

import com.dorlaren.stubs.api.CustomerApiServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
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

    protected val app: CustomerApplication get() = RuntimeEnvironment.getApplication() as CustomerApplication

    /** Stores the seed town [townKey] as the user's own, as choosing it in the picker does (J3). */
    protected fun inTown(townKey: String = "nazareth") = app.session.setTownId(server.id(townKey))

    /** Signs in through the app's repository with the code the server sent, as J19 does. */
    protected fun signIn(email: String) = runBlocking {
        val otp = app.repository.requestOtp(email).getOrThrow()
        app.repository.verifyOtp(email, server.lastOtpCode(email)!!, otp.request_id, termsAccepted = true).getOrThrow()
    }

    /** Launches MainActivity (closing one that a previous launch of the test left open). */
    protected fun launch(): MainActivity {
        closeActivity()
        return Robolectric.buildActivity(MainActivity::class.java).setup().also { activity = it }.get()
    }

    private fun closeActivity() {
        // Answers still on their way post to the main thread; let them land before the activity
        // goes, or Robolectric drops them at the test's end and Compose stalls for later tests.
        if (activity != null) repeat(10) { Thread.sleep(30); compose.idle() }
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
