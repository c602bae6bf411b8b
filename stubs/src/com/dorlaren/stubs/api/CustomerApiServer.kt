// Stand-in for the customer API server (customer/data/DorlarenCustomerApi.kt, core/auth/AuthApi.kt):
// a small in-memory HTTP service on the JDK's com.sun.net.httpserver, seeded from
// /customer-api-seed.json, listening on 127.0.0.1 only. Tests start it in-process; `main` starts it
// for the README's start command. Merchant-side actions are methods that tests call.
package com.dorlaren.stubs.api

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Duration
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.CRC32
import java.util.zip.Deflater
import kotlinx.serialization.SerializationException
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** The same JSON setup as the app's NetworkClient.json. */
internal val ApiJson = Json {
    ignoreUnknownKeys = true
    explicitNulls = false
    encodeDefaults = true
    coerceInputValues = true
}

/** A handled failure, answered with the error envelope `{"error":{"code","message","request_id",...}}`. */
internal class ApiError(
    val status: Int,
    val code: String,
    message: String? = null,
    val extra: Map<String, JsonElement> = emptyMap(),
) : RuntimeException(message)

internal class Reply(val status: Int, val contentType: String?, val body: ByteArray)

internal class Route(val method: String, val segments: List<String>, val handler: Call.() -> Reply)

/** A push the server sent to one registered device (what FCM would carry). */
class SentPush(val deviceToken: String, val data: Map<String, String>)

class CustomerApiServer(port: Int = 0) {
    internal val seed: Seed = Seed.load()
    internal val lock = Any()
    private val routes = mutableListOf<Route>()
    private var http: HttpServer? = null
    private var executor: ExecutorService? = null
    private var boundPort = port
    private var clockOffset: Duration = Duration.ZERO

    /** Logs each call to System.out (the start command turns this on). */
    var logRequests = false

    /** Called with every push sent to a device, e.g. by the messaging stand-in. */
    var onPush: ((SentPush) -> Unit)? = null

    val port: Int get() = boundPort

    val baseUrl: String
        get() {
            check(boundPort != 0) { "start() the server first" }
            return "http://127.0.0.1:$boundPort"
        }

    // State, guarded by lock.
    internal val users = LinkedHashMap<String, User>()
    internal val sessions = HashMap<String, SessionRecord>()
    internal val otps = LinkedHashMap<String, OtpRecord>()
    internal val devices = LinkedHashMap<String, Device>()
    internal val addresses = LinkedHashMap<String, Address>()
    internal val favorites = LinkedHashMap<String, Favorite>()
    internal val notices = mutableListOf<Notice>()
    internal val alerts = LinkedHashMap<String, StoreAlert>()
    internal val helpRequests = mutableListOf<HelpRequest>()
    internal val carts = LinkedHashMap<String, Cart>()
    internal val orders = LinkedHashMap<String, Order>()
    internal val trackingLinks = HashMap<String, TrackingLink>()
    internal val trackReads = HashMap<String, MutableList<Instant>>()
    internal val reviews = mutableListOf<Review>()
    internal val complaints = LinkedHashMap<String, Complaint>()
    internal val pushLog = mutableListOf<SentPush>()
    internal val pendingPushes = mutableListOf<SentPush>()
    internal var termsVersion = 1

    init {
        seedReviews()
        catalogRoutes()
        cartRoutes()
        orderRoutes()
        accountRoutes()
    }

    internal fun now(): Instant = Instant.now().plus(clockOffset).truncatedTo(ChronoUnit.SECONDS)

    internal fun route(method: String, path: String, handler: Call.() -> Reply) {
        routes += Route(method, path.split('/'), handler)
    }

    // ── Lifecycle ───────────────────────────────────────────────────────────────

    /** Listens on 127.0.0.1; a restart after stop() keeps the port, the state and the clock. */
    fun start() {
        if (http != null) return
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), boundPort), 0)
        val pool = Executors.newCachedThreadPool { task -> Thread(task, "customer-api-stand-in").apply { isDaemon = true } }
        server.executor = pool
        server.createContext("/") { exchange -> handle(exchange) }
        // Started from a daemon thread, so its dispatcher thread is a daemon too and a test that
        // never calls stop() does not keep the JVM alive.
        var failure: Throwable? = null
        Thread { runCatching { server.start() }.onFailure { failure = it } }.apply { isDaemon = true; start(); join() }
        failure?.let { pool.shutdownNow(); throw it }
        boundPort = server.address.port
        http = server
        executor = pool
    }

    fun stop() {
        http?.stop(0)
        executor?.shutdownNow()
        http = null
        executor = null
    }

    // ── Test hooks ──────────────────────────────────────────────────────────────

    /** The id of a seeded thing by its seed key (town, store, product, category, tag, …); an id is returned as is. */
    fun id(key: String): String = keyToId[key] ?: key

    /** Moves the server's clock forward (deadlines, expiries, opening hours). */
    fun advanceClock(by: Duration) = locked { clockOffset = clockOffset.plus(by) }

    /** The code of the newest sign-in/email code sent to [email], or null. */
    fun lastOtpCode(email: String): String? = locked {
        otps.values.lastOrNull { it.email.equals(email.trim(), ignoreCase = true) }?.code
    }

    /** From now on every account must accept the terms again at its next sign-in. */
    fun publishNewTerms() = locked { termsVersion++ }

    /** The ids of [email]'s orders, newest first. */
    fun orderIds(email: String): List<String> = locked {
        val user = userByEmail(email) ?: return@locked emptyList()
        orders.values.filter { it.userId == user.id }.sortedByDescending { it.createdAt }.map { it.id }
    }

    fun orderStatus(orderId: String): String? = locked { orders[orderId]?.let { settle(); it.status } }

    /** The order's active tracking token, or null. */
    fun trackingToken(orderId: String): String? = locked { orders[orderId]?.linkToken }

    fun acceptOrder(orderId: String) = locked { merchantMove(orderId, "accepted") }
    fun prepareOrder(orderId: String) = locked { merchantMove(orderId, "preparing") }

    /** Out for delivery, or ready for pickup, by the order's fulfilment. */
    fun sendOutOrder(orderId: String) = locked { merchantMove(orderId, "out") }
    fun deliverOrder(orderId: String) = locked { merchantMove(orderId, "delivered") }
    fun closeOrder(orderId: String) = locked { merchantMove(orderId, "closed") }
    fun cancelOrderByMerchant(orderId: String, reason: String = "out_of_stock") =
        locked { merchantMove(orderId, "cancelled_by_merchant", reason) }
    fun expireOrder(orderId: String) = locked { merchantMove(orderId, "expired_no_response") }
    fun escalateObjection(orderId: String) = locked { merchantMove(orderId, "disputed") }

    /** Opens the store now, whatever its hours say, and sends its store-open alerts. */
    fun openStore(store: String) = locked { storeOf(store).open_override = true; settle() }
    fun closeStore(store: String) = locked { storeOf(store).open_override = false }

    /** The store's hours decide again whether it is open. */
    fun followStoreHours(store: String) = locked { storeOf(store).open_override = null; settle() }

    fun pauseStore(store: String, reason: String? = null, until: Instant? = null) = locked {
        storeOf(store).run { paused = true; pause_reason = reason; pause_until = until?.let(::iso) }
    }
    fun resumeStore(store: String) = locked { storeOf(store).run { paused = false; pause_reason = null; pause_until = null } }
    fun setStoreAcceptsOrders(store: String, accepts: Boolean) = locked { storeOf(store).accepts_orders = accepts }
    fun setStoreDeliveryPaused(store: String, paused: Boolean) = locked { storeOf(store).delivery_paused = paused }
    fun setRegionDeliveryPaused(paused: Boolean) = locked { seed.region.delivery_paused = paused }

    /** Whether [store] delivers to [town] (a town left with no store serving it shows its empty home). */
    fun setDeliversTo(store: String, town: String, delivers: Boolean) = locked {
        storeOf(store).delivery_towns.first { it.town == id(town) }.active = delivers
    }

    /** The most items a listing page holds, whatever limit the app asks (so a short seed still pages). */
    @Volatile var maxPageSize = 1000

    fun setProductAvailable(product: String, available: Boolean) = locked { productOf(product).available = available }

    /** A new price for one variant (id); carts holding it then flag the line "price_changed". */
    fun setVariantPrice(variantId: String, amountMinor: Long, discountedMinor: Long? = null) = locked {
        val variant = seed.products.flatMap { it.variants }.first { it.id == variantId }
        variant.amount_minor = amountMinor
        variant.discounted_minor = discountedMinor
    }

    /** The store's reply to the review written for [orderId]. */
    fun replyToReview(orderId: String, text: String) = locked {
        reviews.first { it.orderId == orderId }.reply = text
    }

    /** The store's message on the order's newest open complaint. */
    fun replyToComplaint(orderId: String, text: String) = locked { merchantComplaintReply(orderId, text) }

    /** Decides the order's newest open complaint. */
    fun closeComplaint(orderId: String, resolved: Boolean, summary: String? = null) =
        locked { merchantCloseComplaint(orderId, resolved, summary) }

    /** The photos uploaded with the order's complaints, in upload order. */
    fun complaintPhotos(orderId: String): List<ByteArray> = locked {
        complaints.values.filter { it.orderId == orderId }.flatMap { c -> c.photos.map { it.bytes } }
    }

    /** A notification (and push) to [email]: an order update when [orderId] is given, else store_opened. */
    fun sendNotification(email: String, store: String, orderId: String? = null, moment: String? = null, reason: String? = null) =
        locked {
            val user = checkNotNull(userByEmail(email)) { "no account for $email" }
            notify(user.id, storeOf(store).id, orderId, if (orderId == null) null else moment ?: "accepted", reason)
        }

    /** The update-check manifest: the newest build and the oldest build still allowed. */
    fun setAppVersions(latestVersionCode: Int, minSupportedVersionCode: Int, latestVersionName: String? = null) = locked {
        seed.app.version_code = latestVersionCode
        seed.app.min_supported_version_code = minSupportedVersionCode
        latestVersionName?.let { seed.app.version_name = it }
    }
    fun setAppUpdateAvailable(available: Boolean) = locked { seed.app.available = available }

    /** Every push sent so far. */
    fun pushes(): List<SentPush> = locked { pushLog.toList() }

    /** The phones of the registration-help requests received so far. */
    fun registrationHelpPhones(): List<String> = locked { helpRequests.map { it.phone } }

    /** Runs [block] under the state lock, then hands new pushes to [onPush] outside it. */
    internal fun <T> locked(block: () -> T): T {
        val result = synchronized(lock) { block() }
        val ready = synchronized(lock) { pendingPushes.toList().also { pendingPushes.clear() } }
        ready.forEach { push -> onPush?.invoke(push) }
        return result
    }

    internal fun storeOf(keyOrId: String): SeedStore = seed.stores.first { it.id == id(keyOrId) }
    internal fun productOf(keyOrId: String): SeedProduct = seed.products.first { it.id == id(keyOrId) }

    private val keyToId: Map<String, String> by lazy {
        buildMap {
            seed.governorates.forEach { put(it.key, it.id) }
            seed.towns.forEach { put(it.key, it.id) }
            seed.sectors.forEach { sector -> put(sector.key, sector.id); sector.categories.forEach { put(it.key, it.id) } }
            seed.stores.forEach { store -> put(store.key, store.id); store.sections.forEach { put(it.key, it.id) } }
            seed.products.forEach { put(it.key, it.id) }
            seed.review_tags.forEach { put(it.key, it.id) }
        }
    }

    // ── HTTP ────────────────────────────────────────────────────────────────────

    private fun handle(exchange: HttpExchange) {
        val requestId = "req_" + UUID.randomUUID().toString().replace("-", "").take(16)
        val language = languageOf(exchange.requestHeaders.getFirst("Accept-Language"))
        try {
            val reply = try {
                dispatch(exchange, requestId)
            } catch (error: ApiError) {
                errorReply(error, language, requestId)
            } catch (error: Exception) {
                System.err.println("customer-api stand-in: ${exchange.requestMethod} ${exchange.requestURI} failed: $error")
                error.printStackTrace()
                errorReply(ApiError(500, "internal_error", error.toString()), language, requestId)
            }
            if (logRequests) println("customer-api stand-in: ${exchange.requestMethod} ${exchange.requestURI} -> ${reply.status}")
            exchange.responseHeaders.add("X-Request-Id", requestId)
            reply.contentType?.let { exchange.responseHeaders.add("Content-Type", it) }
            if (reply.status == 204 || reply.body.isEmpty()) {
                exchange.sendResponseHeaders(reply.status, -1)
            } else {
                exchange.sendResponseHeaders(reply.status, reply.body.size.toLong())
                exchange.responseBody.use { it.write(reply.body) }
            }
        } catch (error: Exception) {
            System.err.println("customer-api stand-in: could not answer ${exchange.requestURI}: $error")
        } finally {
            exchange.close()
        }
    }

    private fun dispatch(exchange: HttpExchange, requestId: String): Reply {
        val method = exchange.requestMethod.uppercase()
        val segments = exchange.requestURI.rawPath.trim('/').split('/')
            .map { URLDecoder.decode(it.replace("+", "%2B"), Charsets.UTF_8) }
        if (method == "GET" && segments.firstOrNull() == "images") return image(segments)
        if (method == "GET" && "/" + segments.joinToString("/") == seed.app.download_path) {
            return Reply(200, "text/plain; charset=utf-8", "Dorlaren customer app ${seed.app.version_name}".encodeToByteArray())
        }
        val matching = routes.mapNotNull { route -> match(route.segments, segments)?.let { route to it } }
        if (matching.isEmpty()) throw ApiError(404, "not_found")
        val (route, params) = matching.firstOrNull { it.first.method == method }
            ?: throw ApiError(405, "method_not_allowed")
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8)
        }
        val body = exchange.requestBody.use { it.readBytes() }
        val call = Call(this, exchange, params, query, body, requestId)
        return locked {
            call.authenticate()
            settle()
            route.handler(call)
        }
    }

    private fun match(pattern: List<String>, path: List<String>): Map<String, String>? {
        if (pattern.size != path.size) return null
        val params = HashMap<String, String>()
        for (i in pattern.indices) {
            val part = pattern[i]
            if (part.startsWith("{")) {
                if (path[i].isEmpty()) return null
                params[part.trim('{', '}')] = path[i]
            } else if (part != path[i]) {
                return null
            }
        }
        return params
    }

    private fun errorReply(error: ApiError, language: String, requestId: String): Reply {
        val message = error.message ?: message(error.code, language) ?: error.code.replace('_', ' ')
        val body = buildJsonObject {
            put("error", buildJsonObject {
                put("code", error.code)
                put("message", message)
                put("request_id", requestId)
                error.extra.forEach { (key, value) -> put(key, value) }
            })
        }
        return Reply(error.status, "application/json; charset=utf-8", ApiJson.encodeToString(body).encodeToByteArray())
    }

    /** The seed's text for [code] in [language], with {name} placeholders filled. */
    internal fun message(code: String, language: String, vararg values: Pair<String, String>): String? {
        var text = seed.messages[code]?.pick(language, seed.region.source_language)?.first ?: return null
        values.forEach { (name, value) -> text = text.replace("{$name}", value) }
        return text
    }

    /** The region language named first in an Accept-Language value, else the source language. */
    internal fun languageOf(header: String?): String {
        val first = header?.split(',')?.firstOrNull()?.substringBefore(';')?.trim()?.substringBefore('-')?.lowercase()
        val code = if (first == "iw") "he" else first
        return code?.takeIf { it in seed.region.languages } ?: seed.region.source_language
    }

    /** Every image path answers with the same solid-colour PNG, except uploaded complaint photos. */
    private fun image(segments: List<String>): Reply = locked {
        if (segments.getOrNull(1) == "complaint") {
            val photo = complaints[segments.getOrNull(2)]?.photos?.firstOrNull { it.id == segments.getOrNull(3) }
                ?: throw ApiError(404, "not_found")
            Reply(200, photo.type, photo.bytes)
        } else {
            Reply(200, "image/png", PLACEHOLDER_PNG)
        }
    }

    private companion object {
        val PLACEHOLDER_PNG: ByteArray = solidPng(16, 16, 0xD9, 0xCF, 0xC1)

        /** A [width]×[height] PNG of one RGB colour. */
        fun solidPng(width: Int, height: Int, red: Int, green: Int, blue: Int): ByteArray {
            val raw = ByteArrayOutputStream()
            repeat(height) {
                raw.write(0)
                repeat(width) { raw.write(red); raw.write(green); raw.write(blue) }
            }
            val deflater = Deflater().apply { setInput(raw.toByteArray()); finish() }
            val packed = ByteArrayOutputStream()
            val buffer = ByteArray(1024)
            while (!deflater.finished()) packed.write(buffer, 0, deflater.deflate(buffer))
            val out = ByteArrayOutputStream()
            out.write(byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A))
            fun chunk(type: String, data: ByteArray) {
                out.write(int32(data.size))
                val typed = type.encodeToByteArray() + data
                out.write(typed)
                out.write(int32(CRC32().apply { update(typed) }.value.toInt()))
            }
            chunk("IHDR", int32(width) + int32(height) + byteArrayOf(8, 2, 0, 0, 0))
            chunk("IDAT", packed.toByteArray())
            chunk("IEND", ByteArray(0))
            return out.toByteArray()
        }

        fun int32(value: Int) = byteArrayOf((value ushr 24).toByte(), (value ushr 16).toByte(), (value ushr 8).toByte(), value.toByte())
    }
}

/** One request, with its path parameters, query, body and the signed-in session, if any. */
internal class Call(
    val server: CustomerApiServer,
    private val exchange: HttpExchange,
    private val params: Map<String, String>,
    val query: Map<String, String>,
    val body: ByteArray,
    val requestId: String,
) {
    val language: String = server.languageOf(header("Accept-Language"))
    var session: SessionRecord? = null

    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)

    fun p(name: String): String = params.getValue(name)

    fun q(name: String): String? = query[name]?.takeIf { it.isNotEmpty() }

    fun flag(name: String): Boolean = q(name) == "true"

    fun intQ(name: String): Int? = q(name)?.let { it.toIntOrNull() ?: throw ApiError(400, "bad_request", "$name must be a number") }

    fun longQ(name: String): Long? = q(name)?.let { it.toLongOrNull() ?: throw ApiError(400, "bad_request", "$name must be a number") }

    /** A bad or expired Bearer token is refused on every call. */
    fun authenticate() {
        val authorization = header("Authorization") ?: return
        val token = authorization.removePrefix("Bearer").trim()
        val record = server.sessions[token]
        if (record == null || !server.isLive(record)) throw ApiError(401, "session_expired")
        record.lastSeen = server.now()
        session = record
    }

    fun userOrNull(): User? = session?.let { server.users[it.userId] }?.takeIf { !it.deleted }

    fun user(): User = userOrNull() ?: throw ApiError(401, "unauthenticated")

    fun guestId(): String = header("X-Guest-Id")?.takeIf { it.isNotBlank() } ?: throw ApiError(400, "guest_id_required")

    inline fun <reified T> read(): T = try {
        ApiJson.decodeFromString<T>(body.decodeToString())
    } catch (error: SerializationException) {
        throw ApiError(400, "bad_request", error.message)
    } catch (error: IllegalArgumentException) {
        throw ApiError(400, "bad_request", error.message)
    }

    fun message(code: String, vararg values: Pair<String, String>): String? = server.message(code, language, *values)
}

internal inline fun <reified T> ok(value: T, status: Int = 200): Reply =
    Reply(status, "application/json; charset=utf-8", ApiJson.encodeToString(value).encodeToByteArray())

internal fun noContent() = Reply(204, null, ByteArray(0))

internal fun iso(instant: Instant): String = instant.truncatedTo(ChronoUnit.SECONDS).toString()

internal fun newId(): String = UUID.randomUUID().toString()

/** A validation failure with per-field messages in `details`. */
internal fun Call.invalid(vararg fields: Pair<String, String>): ApiError = ApiError(
    422,
    "validation_failed",
    extra = mapOf(
        "details" to kotlinx.serialization.json.JsonArray(
            fields.map { (field, code) ->
                buildJsonObject {
                    put("field", field)
                    put("message", message(code) ?: code.replace('_', ' '))
                }
            },
        ),
    ),
)

/** One page of [all] from the `cursor` query (an opaque offset). */
internal class Page<T>(val items: List<T>, val nextCursor: String?) {
    val hasMore: Boolean get() = nextCursor != null
}

internal fun <T> Call.page(all: List<T>, limit: Int? = intQ("limit")): Page<T> {
    val size = (limit ?: server.seed.rules.page_size).coerceIn(1, server.maxPageSize)
    val offset = q("cursor")?.let { cursor ->
        runCatching { Base64.getUrlDecoder().decode(cursor).decodeToString().removePrefix("o:").toInt() }
            .getOrElse { throw ApiError(400, "invalid_cursor") }
    } ?: 0
    val end = offset + size
    val next = if (end < all.size) Base64.getUrlEncoder().withoutPadding().encodeToString("o:$end".encodeToByteArray()) else null
    return Page(all.drop(offset).take(size), next)
}

internal fun jsonOf(value: Any?): JsonElement = when (value) {
    null -> kotlinx.serialization.json.JsonNull
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    else -> JsonPrimitive(value.toString())
}

/** Starts the stand-in on 127.0.0.1 (port from the first argument, default 8080) and keeps running. */
fun main(args: Array<String>) {
    val server = CustomerApiServer(args.firstOrNull()?.toIntOrNull() ?: 8080)
    server.logRequests = true
    server.start()
    println("Customer API stand-in listening on ${server.baseUrl}")
    Thread.currentThread().join()
}
