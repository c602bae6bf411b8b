package com.dorlaren.core.network

import com.dorlaren.core.update.AppUpdateCheck
import com.dorlaren.core.update.AppUpdateStatus
import com.dorlaren.customer.data.CustomerAppManifestResponse
import java.io.IOException
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLPeerUnverifiedException
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.HttpException

/** The GET retry, the reading of the service's error envelope and the app update check. */
class NetworkRulesTest {
    private var sent = 0
    private val pauses = mutableListOf<Long>()
    private var onPause: () -> Unit = {}

    /** The app's retry with its own backoffs over a "network" that answers [answer] per attempt. */
    private fun client(answer: (attempt: Int) -> Any): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(GetRetryInterceptor(NetworkClient.GET_RETRY_DELAYS_MILLIS) { pauses += it; onPause() })
        .addInterceptor { chain ->
            when (val a = answer(++sent)) {
                is IOException -> throw a
                else -> Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                    .code(a as Int).message("").body("".toResponseBody()).build()
            }
        }
        .build()

    private fun get() = Request.Builder().url("https://customer-api.example/v1/stores").build()

    @Test fun getsAreRetriedAfterATransportBreakOnlyAndNothingElseIs() {
        // Two breaks, then an answer: sent three times, waiting 300 then 1000 ms in 250 ms slices.
        val ok = client { if (it < 3) IOException("reset") else 200 }.newCall(get()).execute()
        assertEquals(200, ok.code)
        assertEquals(3, sent)
        assertEquals(listOf(250L, 50L, 250L, 250L, 250L, 250L), pauses)

        // A GET that keeps failing gives up after its two retries with the failure.
        sent = 0
        assertThrows(IOException::class.java) { client { IOException("down") }.newCall(get()).execute() }
        assertEquals(3, sent)

        // An answered failure, a failure of how the call is protected and a POST are sent once.
        sent = 0
        assertEquals(503, client { 503 }.newCall(get()).execute().code)
        assertThrows(IOException::class.java) { client { SSLPeerUnverifiedException("pin") }.newCall(get()).execute() }
        val post = get().newBuilder().post("{}".toRequestBody("application/json".toMediaType())).build()
        assertThrows(IOException::class.java) { client { IOException("reset") }.newCall(post).execute() }
        assertEquals(3, sent)

        // A call canceled while it waits is not sent again.
        sent = 0
        lateinit var call: Call
        onPause = { call.cancel() }
        call = client { IOException("reset") }.newCall(get())
        assertThrows(IOException::class.java) { call.execute() }
        assertEquals(1, sent)
    }

    private fun answered(code: Int, body: String) = HttpException(
        retrofit2.Response.error<Any>(code, body.toResponseBody("application/json".toMediaType())),
    )

    @Test fun theErrorEnvelopeGivesCodeMessageAndRequestIdAndATransportFailureReadsAsOffline() {
        val closed = answered(409, """{"error":{"code":"store_closed","message":"Closed now","request_id":"req-7"}}""")
        val details = ApiErrorMessage.details(closed)!!
        assertEquals("store_closed", details.code)
        assertEquals("req-7", details.requestId)
        // Read again, as isSessionError and then failedFrom do: the envelope is still there.
        assertEquals("Closed now", ApiErrorMessage.from(closed))
        assertEquals(409, ApiErrorMessage.httpStatusCode(closed))
        assertFalse(ApiErrorMessage.isOffline(closed))

        // A blank message or request id reads as none; the code is still there to branch on.
        val bare = ApiErrorMessage.details(answered(401, """{"error":{"code":"unauthorized","message":" ","request_id":""}}"""))!!
        assertEquals("unauthorized", bare.code)
        assertNull(bare.message)
        assertNull(bare.requestId)

        // A body that is no envelope gives no details rather than a wrong part.
        assertNull(ApiErrorMessage.details(answered(502, "<html>Bad gateway</html>")))
        assertNull(ApiErrorMessage.details(answered(500, """{"error":"boom"}""")))
        assertNull(ApiErrorMessage.details(answered(400, """{"error":{"code":{"x":1}}}""")))

        val offline = IOException("no route")
        assertTrue(ApiErrorMessage.isOffline(offline))
        assertNull(ApiErrorMessage.details(offline))
        assertNull(ApiErrorMessage.httpStatusCode(offline))
    }

    /** The check as the repository runs it for build 11, over the manifest JSON the service sends. */
    private fun checkWith(manifest: String) = runBlocking {
        AppUpdateCheck.check(11) { NetworkClient.json.decodeFromString<CustomerAppManifestResponse>(manifest) }
    }

    @Test fun anUpdateIsRequiredBelowTheMinimumOfferedBelowTheLatestAndOtherwiseTheAppRuns() {
        val url = "https://store.example/dorlaren"
        assertEquals(
            AppUpdateStatus.UpdateRequired(url),
            checkWith("""{"available":true,"version_code":13,"min_supported_version_code":12,"store_url":"$url"}"""),
        )
        assertEquals(
            AppUpdateStatus.UpdateAvailable(url, null),
            checkWith("""{"available":true,"version_code":13,"min_supported_version_code":11,"store_url":"$url"}"""),
        )
        assertEquals(
            AppUpdateStatus.UpToDate,
            checkWith("""{"available":true,"version_code":11,"min_supported_version_code":9,"store_url":"$url"}"""),
        )
        // Without a download link, or while no build is published, nothing blocks the app.
        assertEquals(AppUpdateStatus.UpToDate, checkWith("""{"available":true,"version_code":13,"min_supported_version_code":12}"""))
        assertEquals(
            AppUpdateStatus.UpToDate,
            checkWith("""{"available":false,"version_code":13,"min_supported_version_code":12,"store_url":"$url"}"""),
        )

        // A failed or slow manifest lets the app run; a cancellation is not swallowed.
        runBlocking {
            assertEquals(AppUpdateStatus.UpToDate, AppUpdateCheck.check(11) { throw IOException("offline") })
            assertEquals(AppUpdateStatus.UpToDate, AppUpdateCheck.check(11, timeoutMs = 50) { delay(10_000); error("late") })
        }
        assertThrows(CancellationException::class.java) {
            runBlocking { AppUpdateCheck.check(11) { throw CancellationException("left the screen") } }
        }
    }
}
