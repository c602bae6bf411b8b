package com.dorlaren.core.session

import com.dorlaren.core.network.AuthInterceptor
import com.dorlaren.customer.data.CustomerSessionStore
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The session headers, and the session cleared by a 401 on a call that carried it. */
@RunWith(RobolectricTestRunner::class)
class SessionRulesTest {
    private val store = CustomerSessionStore(RuntimeEnvironment.getApplication())
    private var sentRequest: Request? = null
    private var whileSent: () -> Unit = {}

    /** Sends one call through the app's AuthInterceptor to a "service" answering [code]. */
    private fun send(code: Int, request: Request = Request.Builder().url("https://customer-api.example/v1/me").build()) {
        OkHttpClient.Builder()
            .addInterceptor(AuthInterceptor(store))
            .addInterceptor { chain ->
                sentRequest = chain.request()
                whileSent()
                Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(code).message("")
                    .body("""{"error":{"code":"unauthorized"}}""".toResponseBody()).build()
            }
            .build().newCall(request).execute().close()
    }

    @Test fun a401ClearsTheSessionItCarriedAndNothingElseDoes() {
        store.saveSession("t1", "s1", "u1", "a@example.com", "r1", "he")
        store.setTownId("town-1")
        store.registeredDeviceId = "device-1"
        val installation = store.getOrCreateInstallationId()
        val guest = store.guestId

        // A call carries the token and the chosen language, unless it names its own language.
        send(403)
        assertEquals("Bearer t1", sentRequest!!.header("Authorization"))
        assertEquals("he", sentRequest!!.header("Accept-Language"))
        send(200, Request.Builder().url("https://customer-api.example/v1/me").header("Accept-Language", "ar").build())
        assertEquals("ar", sentRequest!!.header("Accept-Language"))
        assertEquals("t1", store.sessionToken)

        // A 401 for a token replaced while the call was out leaves the newer session signed in.
        whileSent = { store.sessionToken = "t2" }
        send(401)
        whileSent = {}
        assertEquals("t2", store.sessionToken)
        assertTrue(store.signedIn.value)

        // A 401 for the current token signs out: the session's keys go, the install's own stay.
        send(401)
        assertNull(store.sessionToken)
        assertFalse(store.signedIn.value)
        assertNull(store.userId)
        assertNull(store.userEmail)
        assertNull(store.registeredDeviceId)
        assertEquals(installation, store.getOrCreateInstallationId())
        assertEquals(guest, store.guestId)
        assertEquals("town-1", store.townId.value)
        assertEquals("he", store.preferredLanguage)

        // Without a token a call carries no Authorization, and its 401 clears nothing.
        store.userEmail = "guest@example.com"
        send(401)
        assertNull(sentRequest!!.header("Authorization"))
        assertEquals("guest@example.com", store.userEmail)
    }
}
