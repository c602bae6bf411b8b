// Stand-in for the customer API server: email codes (OTP) and sessions with Bearer tokens, terms
// acceptance, the profile and its email, account deletion, devices and pushes, addresses,
// favorites, notifications and read marks, store-open alerts and registration help.
package com.dorlaren.stubs.api

import com.dorlaren.core.auth.OtpRequest
import com.dorlaren.core.auth.OtpRequestResponse
import com.dorlaren.core.auth.SessionInfoResponse
import com.dorlaren.core.auth.SessionResponse
import com.dorlaren.core.auth.UserResponse
import com.dorlaren.core.device.DeviceRegisterRequest
import com.dorlaren.core.device.DeviceResponse
import com.dorlaren.core.map.Coordinates
import com.dorlaren.customer.data.AddressListResponse
import com.dorlaren.customer.data.AddressResponse
import com.dorlaren.customer.data.CustomerSigninResponse
import com.dorlaren.customer.data.CustomerVerifyRequest
import com.dorlaren.customer.data.FavoriteCreateRequest
import com.dorlaren.customer.data.FavoriteListItemResponse
import com.dorlaren.customer.data.FavoriteListResponse
import com.dorlaren.customer.data.FavoritePageInfo
import com.dorlaren.customer.data.FavoriteResponse
import com.dorlaren.customer.data.MeEmailRequest
import com.dorlaren.customer.data.MeNameRequest
import com.dorlaren.customer.data.NotificationOrderResponse
import com.dorlaren.customer.data.NotificationResponse
import com.dorlaren.customer.data.NotificationStoreResponse
import com.dorlaren.customer.data.NotificationsListResponse
import com.dorlaren.customer.data.NotificationsPageInfo
import com.dorlaren.customer.data.RegistrationHelpRequest
import com.dorlaren.customer.data.RegistrationHelpResponse
import com.dorlaren.customer.data.StoreOpenAlertCreateRequest
import com.dorlaren.customer.data.StoreOpenAlertLookupResponse
import com.dorlaren.customer.data.StoreOpenAlertResponse
import java.security.SecureRandom
import java.time.Duration
import java.time.Instant
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull

internal class User(val id: String, var email: String?, var name: String?, var language: String, val createdAt: Instant, var termsVersion: Int) {
    var deleted = false
}

internal class SessionRecord(val id: String, val token: String, val userId: String, val createdAt: Instant, var lastSeen: Instant) {
    var revoked = false
}

internal class OtpRecord(
    val id: String,
    val email: String,
    val purpose: String,
    val code: String,
    val userId: String?,
    val language: String?,
    val expiresAt: Instant,
) {
    var attempts = 0
    var used = false
}

internal class Device(val id: String, var userId: String, val token: String, val createdAt: Instant) {
    var platform = "android"
    var appVersion = ""
    var language = "ar"
    var updatedAt: Instant = createdAt
}

internal class Address(val id: String, val userId: String) {
    var townId = ""
    var latitude = 0.0
    var longitude = 0.0
    var pointSource = "map"
    var landmark = ""
    var phone = ""
    var street: String? = null
    var buildingNo: String? = null
    var label: String? = null
    var isDefault = false
}

internal class Favorite(val id: String, val userId: String, val type: String, val ref: String, val createdAt: Instant)

internal class Notice(
    val id: String,
    val userId: String,
    val kind: String,
    val storeId: String,
    val orderId: String?,
    val moment: String?,
    val reason: String?,
    val createdAt: Instant,
) {
    var readAt: Instant? = null
}

internal class StoreAlert(val id: String, val userId: String, val storeId: String)

internal class HelpRequest(val id: String, val name: String, val phone: String, val townId: String?, val at: Instant)

private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
private val random = SecureRandom()

private fun token(bytes: Int): String = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

internal fun CustomerApiServer.userByEmail(email: String): User? =
    users.values.firstOrNull { !it.deleted && it.email.equals(email.trim(), ignoreCase = true) }

internal fun CustomerApiServer.isLive(session: SessionRecord): Boolean {
    val now = now()
    val user = users[session.userId]
    return !session.revoked && user != null && !user.deleted &&
        now.isBefore(session.lastSeen.plus(Duration.ofDays(seed.rules.session_idle_days))) &&
        now.isBefore(session.createdAt.plus(Duration.ofDays(seed.rules.session_absolute_days)))
}

/** Adds a notification for [userId] and pushes it to the user's devices. */
internal fun CustomerApiServer.notify(userId: String, storeId: String, orderId: String?, moment: String?, reason: String?) {
    val kind = if (orderId != null) "order_update" else "store_opened"
    notices += Notice(newId(), userId, kind, storeId, orderId, moment, reason, now())
    val user = users[userId] ?: return
    val store = store(storeId) ?: return
    val source = seed.region.source_language
    val pushKind = when (moment) {
        null -> "store_opened"
        "out_or_ready" -> "order_out_or_ready"
        else -> "order_$moment"
    }
    val storeName = store.name.pick(user.language, source).first
    val number = orders[orderId]?.number?.toString().orEmpty()
    val body = message(if (moment == null) "push_store_opened" else "push_$moment", user.language, "number" to number, "store" to storeName)
        ?: pushKind
    val data = buildMap {
        put("kind", pushKind)
        put("title", storeName)
        put("body", body)
        if (orderId != null) put("order_id", orderId) else put("store_id", storeId)
    }
    devices.values.filter { it.userId == userId }.forEach { device ->
        val push = SentPush(device.token, data)
        pushLog += push
        pendingPushes += push
    }
}

/** Sends the store-open alerts of every store that is open now, once each. */
internal fun CustomerApiServer.fireStoreAlerts() {
    alerts.values.filter { alert -> store(alert.storeId)?.let { isOpen(it) } == true }.forEach { alert ->
        alerts.remove(alert.id)
        notify(alert.userId, alert.storeId, null, null, null)
    }
}

internal fun Call.userResponse(user: User) = UserResponse(
    id = user.id,
    name = user.name,
    email = user.email,
    preferred_language = user.language,
    account_type = "customer",
    region_id = server.seed.region.id,
    status = "active",
)

private fun Call.sessionResponse(session: SessionRecord) = SessionResponse(
    id = session.id,
    kind = "customer",
    region_id = server.seed.region.id,
    created_at = iso(session.createdAt),
    last_seen_at = iso(session.lastSeen),
    idle_expires_at = iso(session.lastSeen.plus(Duration.ofDays(server.seed.rules.session_idle_days))),
    absolute_expires_at = iso(session.createdAt.plus(Duration.ofDays(server.seed.rules.session_absolute_days))),
)

/** The unused, unexpired code request [requestId] for [email] and one of [purposes], with the right code. */
private fun Call.checkCode(requestId: String, email: String, code: String, purposes: Set<String>): OtpRecord {
    val otp = server.otps[requestId]
    if (otp == null || otp.used || !server.now().isBefore(otp.expiresAt) || otp.purpose !in purposes) throw ApiError(410, "otp_expired")
    if (!otp.email.equals(email.trim(), ignoreCase = true) || otp.code != code.trim()) {
        otp.attempts++
        if (otp.attempts >= server.seed.rules.otp_max_attempts) otp.used = true
        throw ApiError(422, "otp_invalid")
    }
    return otp
}

internal fun Call.ownAddress(addressId: String): Address {
    val user = user()
    return server.addresses[addressId]?.takeIf { it.userId == user.id } ?: throw ApiError(404, "address_not_found")
}

private fun Call.addressResponse(address: Address) = AddressResponse(
    id = address.id,
    town_id = address.townId,
    coordinates = Coordinates(address.latitude, address.longitude),
    landmark = address.landmark,
    phone = address.phone,
    street = address.street,
    building_no = address.buildingNo,
    label = address.label,
    is_default = address.isDefault,
    point_source = address.pointSource,
)

private fun JsonObject.text(key: String): String? = (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.contentOrNull

/** Applies the keys present in [body] to [address]; a JSON null clears street, building and label. */
private fun Call.applyAddress(address: Address, body: JsonObject, creating: Boolean) {
    val fields = mutableListOf<Pair<String, String>>()
    if (creating || "town_id" in body) {
        val town = server.town(body.text("town_id"))
        if (town == null || !town.active) fields += "town_id" to "field_required" else address.townId = town.id
    }
    if (creating || "landmark" in body) {
        val landmark = body.text("landmark")?.trim().orEmpty()
        if (landmark.isEmpty()) fields += "landmark" to "field_required" else address.landmark = landmark
    }
    if (creating || "phone" in body) {
        val phone = body.text("phone")?.trim().orEmpty()
        if (!validPhone(phone)) fields += "phone" to "field_invalid_phone" else address.phone = phone
    }
    if (fields.isNotEmpty()) throw invalid(*fields.toTypedArray())
    val point = body["coordinates"] as? JsonObject
    val latitude = (point?.get("latitude") as? JsonPrimitive)?.doubleOrNull
    val longitude = (point?.get("longitude") as? JsonPrimitive)?.doubleOrNull
    if (latitude != null && longitude != null) {
        address.latitude = latitude
        address.longitude = longitude
        address.pointSource = "map"
    } else if (creating || "coordinates" in body || "town_id" in body && address.pointSource == "town_center") {
        // Without a dropped pin the address sits at its town's centre.
        val town = server.town(address.townId)!!
        address.latitude = town.lat
        address.longitude = town.lon
        address.pointSource = "town_center"
    }
    if ("street" in body) address.street = body.text("street")?.trim()?.takeIf { it.isNotEmpty() }
    if ("building_no" in body) address.buildingNo = body.text("building_no")?.trim()?.takeIf { it.isNotEmpty() }
    if ("label" in body) address.label = body.text("label")?.trim()?.takeIf { it.isNotEmpty() }
    val makeDefault = (body["is_default"] as? JsonPrimitive)?.booleanOrNull
    if (makeDefault == true) {
        server.addresses.values.filter { it.userId == address.userId }.forEach { it.isDefault = false }
        address.isDefault = true
    } else if (makeDefault == false) {
        address.isDefault = false
    }
}

private fun Call.noticeResponse(notice: Notice): NotificationResponse {
    val store = server.store(notice.storeId)!!
    val order = server.orders[notice.orderId]
    return NotificationResponse(
        id = notice.id,
        kind = notice.kind,
        store = NotificationStoreResponse(store.id, str(store.name)),
        order = order?.let { NotificationOrderResponse(it.id, it.number, it.fulfilment) },
        moment = notice.moment,
        reason = notice.reason,
        read_at = notice.readAt?.let(::iso),
        created_at = iso(notice.createdAt),
    )
}

internal fun CustomerApiServer.accountRoutes() {
    route("POST", "v1/auth/otp/request") {
        val request = read<OtpRequest>()
        regionOr404(request.region_id)
        val email = request.email.trim()
        if (!EMAIL.matches(email)) throw invalid("email" to "field_invalid_email")
        var userId: String? = null
        when (request.purpose) {
            "signin", "checkout" -> Unit
            "link_email", "change_email" -> {
                val user = user()
                if (request.purpose == "link_email" && user.email != null) throw ApiError(409, "email_already_linked")
                if (request.purpose == "change_email" && user.email.equals(email, ignoreCase = true)) throw ApiError(422, "email_unchanged")
                if (server.userByEmail(email)?.let { it.id != user.id } == true) throw ApiError(409, "email_taken")
                userId = user.id
            }
            else -> throw invalid("purpose" to "validation_failed")
        }
        // A new code replaces the unused ones sent before for the same email and purpose.
        server.otps.values.filter { it.email.equals(email, ignoreCase = true) && it.purpose == request.purpose }.forEach { it.used = true }
        val rules = server.seed.rules
        val otp = OtpRecord(
            id = newId(),
            email = email,
            purpose = request.purpose,
            code = "%06d".format(random.nextInt(1_000_000)),
            userId = userId,
            language = request.preferred_language,
            expiresAt = server.now().plusSeconds(rules.otp_expires_in_seconds.toLong()),
        )
        server.otps[otp.id] = otp
        println("customer-api stand-in: code ${otp.code} for $email (${otp.purpose})")
        ok(OtpRequestResponse(otp.id, rules.otp_resend_after_seconds, rules.otp_expires_in_seconds))
    }

    route("POST", "v1/auth/otp/verify") {
        val request = read<CustomerVerifyRequest>()
        val otp = checkCode(request.request_id, request.email, request.code, setOf("signin", "checkout"))
        val known = server.userByEmail(otp.email)
        // New accounts, and accounts since new terms were published, must accept the terms.
        if ((known == null || known.termsVersion < server.termsVersion) && request.terms_accepted != true) {
            throw ApiError(422, "terms_acceptance_required")
        }
        otp.used = true
        val now = server.now()
        val user = known ?: User(newId(), otp.email, null, otp.language?.let { server.languageOf(it) } ?: language, now, server.termsVersion)
            .also { server.users[it.id] = it }
        if (request.terms_accepted == true) user.termsVersion = server.termsVersion
        // The guest carts sent along become the account's; an older account cart of the same store is merged in.
        request.guest_cart_ids.orEmpty().mapNotNull { server.carts[it] }.filter { it.userId == null && it.orderedAt == null }
            .forEach { server.claim(it, user) }
        val session = SessionRecord(newId(), token(32), user.id, now, now)
        server.sessions[session.token] = session
        ok(CustomerSigninResponse(session.token, sessionResponse(session), userResponse(user)))
    }

    route("GET", "v1/auth/session") {
        user()
        ok(SessionInfoResponse(listOf("customer")))
    }

    route("POST", "v1/auth/signout") {
        session?.revoked = true
        noContent()
    }

    route("POST", "v1/auth/registration-help") {
        val request = read<RegistrationHelpRequest>()
        regionOr404(request.region_id)
        val fields = buildList {
            if (request.name.isBlank()) add("name" to "field_required")
            if (!validPhone(request.phone.trim())) add("phone" to "field_invalid_phone")
            if (request.town_id != null && server.town(request.town_id)?.active != true) add("town_id" to "field_required")
        }
        if (fields.isNotEmpty()) throw invalid(*fields.toTypedArray())
        val now = server.now()
        val digits = request.phone.filter { it.isDigit() }
        val repeatAfter = Duration.ofMinutes(server.seed.rules.registration_help_repeat_minutes)
        server.helpRequests.lastOrNull { it.phone.filter { c -> c.isDigit() } == digits && now.isBefore(it.at.plus(repeatAfter)) }?.let {
            val wait = Duration.between(now, it.at.plus(repeatAfter)).seconds
            throw ApiError(429, "rate_limited", extra = mapOf("retry_after_seconds" to jsonOf(wait)))
        }
        val help = HelpRequest(newId(), request.name.trim(), request.phone.trim(), request.town_id, now)
        server.helpRequests += help
        ok(RegistrationHelpResponse(help.id), 201)
    }

    route("GET", "v1/me") { ok(userResponse(user())) }

    route("PATCH", "v1/me") {
        val user = user()
        val name = read<MeNameRequest>().name.trim()
        if (name.isEmpty() || name.length > 80) throw invalid("name" to "field_required")
        user.name = name
        ok(userResponse(user))
    }

    route("POST", "v1/me/email") {
        val user = user()
        val request = read<MeEmailRequest>()
        val otp = checkCode(request.request_id, request.email, request.code, setOf("link_email"))
        if (otp.userId != user.id) throw ApiError(422, "otp_invalid")
        if (user.email != null) throw ApiError(409, "email_already_linked")
        if (server.userByEmail(otp.email) != null) throw ApiError(409, "email_taken")
        otp.used = true
        user.email = otp.email
        ok(userResponse(user))
    }

    route("PATCH", "v1/me/email") {
        val user = user()
        val request = read<MeEmailRequest>()
        val otp = checkCode(request.request_id, request.email, request.code, setOf("change_email"))
        if (otp.userId != user.id) throw ApiError(422, "otp_invalid")
        if (server.userByEmail(otp.email)?.let { it.id != user.id } == true) throw ApiError(409, "email_taken")
        otp.used = true
        user.email = otp.email
        ok(userResponse(user))
    }

    route("DELETE", "v1/me") {
        val user = user()
        user.deleted = true
        user.email = null
        server.sessions.values.filter { it.userId == user.id }.forEach { it.revoked = true }
        server.devices.values.removeIf { it.userId == user.id }
        server.addresses.values.removeIf { it.userId == user.id }
        server.favorites.values.removeIf { it.userId == user.id }
        server.alerts.values.removeIf { it.userId == user.id }
        server.carts.values.removeIf { it.userId == user.id && it.orderedAt == null }
        noContent()
    }

    route("POST", "v1/devices") {
        val user = user()
        val request = read<DeviceRegisterRequest>()
        if (request.device_token.isBlank()) throw invalid("device_token" to "field_required")
        val now = server.now()
        val device = server.devices.values.firstOrNull { it.token == request.device_token }
            ?: Device(newId(), user.id, request.device_token, now).also { server.devices[it.id] = it }
        device.userId = user.id
        device.platform = request.platform
        device.appVersion = request.app_version
        device.language = server.languageOf(request.preferred_language)
        device.updatedAt = now
        user.language = device.language
        ok(DeviceResponse(device.id, device.platform, device.appVersion, device.language, iso(device.createdAt), iso(device.updatedAt)), 201)
    }

    route("DELETE", "v1/devices/{deviceId}") {
        val user = user()
        val device = server.devices[p("deviceId")]?.takeIf { it.userId == user.id } ?: throw ApiError(404, "device_not_found")
        server.devices.remove(device.id)
        noContent()
    }

    route("GET", "v1/me/addresses") {
        val user = user()
        val mine = server.addresses.values.filter { it.userId == user.id }.sortedByDescending { it.isDefault }
        ok(AddressListResponse(mine.map { addressResponse(it) }))
    }

    route("POST", "v1/me/addresses") {
        val user = user()
        val body = read<JsonObject>()
        if (server.addresses.values.count { it.userId == user.id } >= 20) throw ApiError(409, "too_many_addresses")
        val address = Address(newId(), user.id)
        applyAddress(address, body, creating = true)
        // The first address is the default one.
        if (server.addresses.values.none { it.userId == user.id && it.isDefault }) address.isDefault = true
        server.addresses[address.id] = address
        ok(addressResponse(address), 201)
    }

    route("PATCH", "v1/me/addresses/{addressId}") {
        val address = ownAddress(p("addressId"))
        applyAddress(address, read<JsonObject>(), creating = false)
        ok(addressResponse(address))
    }

    route("DELETE", "v1/me/addresses/{addressId}") {
        val address = ownAddress(p("addressId"))
        server.addresses.remove(address.id)
        if (address.isDefault) server.addresses.values.firstOrNull { it.userId == address.userId }?.isDefault = true
        noContent()
    }

    route("GET", "v1/me/favorites") {
        val user = user()
        val type = q("type")
        val townId = q("town_id")?.also { townOr404(it) }
        val mine = server.favorites.values.filter { it.userId == user.id && (type == null || it.type == type) }.sortedByDescending { it.createdAt }
        val page = page(mine)
        ok(
            FavoriteListResponse(
                page.items.map { favorite ->
                    val store = if (favorite.type == "store") server.store(favorite.ref) else null
                    val product = if (favorite.type == "product") server.product(favorite.ref) else null
                    val storeOfItem = store ?: product?.let { server.store(it.store) }
                    val served = townId == null || storeOfItem?.let { server.relation(it, townId) } != null
                    FavoriteListItemResponse(
                        id = favorite.id,
                        item_type = favorite.type,
                        item_ref = favorite.ref,
                        available = served && storeOfItem?.paused == false && product?.available != false,
                        store = store?.let { storeCard(it, townId ?: it.town) },
                        product = product?.let { productResult(it, townId) },
                    )
                },
                FavoritePageInfo(page.nextCursor, page.hasMore),
            ),
        )
    }

    route("POST", "v1/me/favorites") {
        val user = user()
        val request = read<FavoriteCreateRequest>()
        val exists = when (request.item_type) {
            "store" -> server.store(request.item_ref) != null
            "product" -> server.product(request.item_ref) != null
            else -> throw invalid("item_type" to "validation_failed")
        }
        if (!exists) throw ApiError(404, "item_not_found")
        server.favorites.values.firstOrNull { it.userId == user.id && it.type == request.item_type && it.ref == request.item_ref }?.let {
            return@route ok(FavoriteResponse(it.id, it.type, it.ref))
        }
        val favorite = Favorite(newId(), user.id, request.item_type, request.item_ref, server.now())
        server.favorites[favorite.id] = favorite
        ok(FavoriteResponse(favorite.id, favorite.type, favorite.ref), 201)
    }

    route("DELETE", "v1/me/favorites/{favoriteId}") {
        val user = user()
        val favorite = server.favorites[p("favoriteId")]?.takeIf { it.userId == user.id } ?: throw ApiError(404, "favorite_not_found")
        server.favorites.remove(favorite.id)
        noContent()
    }

    route("GET", "v1/me/notifications") {
        val user = user()
        val mine = server.notices.filter { it.userId == user.id }.sortedByDescending { it.createdAt }
        val page = page(mine, intQ("limit")?.coerceIn(1, 50))
        ok(
            NotificationsListResponse(
                page.items.map { noticeResponse(it) },
                NotificationsPageInfo(page.nextCursor, page.hasMore),
                mine.count { it.readAt == null },
            ),
        )
    }

    route("POST", "v1/me/notifications/{notificationId}/read") {
        val user = user()
        val notice = server.notices.firstOrNull { it.id == p("notificationId") && it.userId == user.id } ?: throw ApiError(404, "notification_not_found")
        if (notice.readAt == null) notice.readAt = server.now()
        noContent()
    }

    route("POST", "v1/me/notifications/read") {
        val user = user()
        val now = server.now()
        server.notices.filter { it.userId == user.id && it.readAt == null }.forEach { it.readAt = now }
        noContent()
    }

    route("POST", "v1/me/store-open-alerts") {
        val user = user()
        val store = storeOr404(read<StoreOpenAlertCreateRequest>().store_id)
        if (server.isOpen(store)) throw ApiError(409, "store_open")
        val alert = server.alerts.values.firstOrNull { it.userId == user.id && it.storeId == store.id }
            ?: StoreAlert(newId(), user.id, store.id).also { server.alerts[it.id] = it }
        ok(StoreOpenAlertResponse(alert.id, alert.storeId), 201)
    }

    route("GET", "v1/me/store-open-alerts") {
        val user = user()
        val storeId = q("store_id") ?: throw ApiError(422, "store_id_required")
        val alert = server.alerts.values.firstOrNull { it.userId == user.id && it.storeId == storeId }
        ok(StoreOpenAlertLookupResponse(alert?.let { StoreOpenAlertResponse(it.id, it.storeId) }))
    }

    route("DELETE", "v1/me/store-open-alerts/{alertId}") {
        val user = user()
        val alert = server.alerts[p("alertId")]?.takeIf { it.userId == user.id } ?: throw ApiError(404, "alert_not_found")
        server.alerts.remove(alert.id)
        noContent()
    }
}
