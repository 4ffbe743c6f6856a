/*
 * Host stand-in: one local HTTP server (the JDK's com.sun.net.httpserver) in place of the remote
 * services the app calls, which can't be had here: the account API (v3 login, accessToken,
 * features, enrollment), the session upload service (upload URL, PUT, ack, debug/raw), the
 * firmware service, the usage service, the biomarker and daily-risk service, the status page, the
 * user-manual PDFs and the older SDK's session service (API-key login, device labels, chunk
 * upload, new session).
 * The app reaches it when the system property "healthmonitor.server" names its address: each base
 * URL then keeps its path and goes here, and the paths tell the services apart.
 * It keeps its own state (users, issued tokens, uploads and their checksums, stored samples) and
 * computes each answer from the request and that state. Tests start it on a free loopback port;
 * `main` starts it on a given port.
 */
package com.obrorix.healthmonitor.host

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Serves every request through one context: handle picks the service from the raw path and method,
 * and any exception becomes a 500 with its message before the exchange closes. Logins issue
 * HMAC-signed access tokens and single-use refresh tokens; authorize admits only tokens this
 * instance issued, signed and unexpired by now(), which adds clockOffsetMillis to the system
 * clock. A session upload takes three calls in order: the upload request returns a signed blob
 * Location, the PUT stores the bytes with their SHA-256, and ack succeeds only for a checksum that
 * PUT recorded. The older SDK's calls work the same way: the API-key login sets a PHPSESSID
 * cookie, and later calls need that cookie. Every reply goes through reply, and replyJson adds
 * extraReplyKey with the server's time when it is set.
 */
class StandInServer(port: Int = 0) : AutoCloseable {

    class Account(
        val id: Long,
        val email: String,
        val password: String,
        val features: MutableList<String>,
        val research: Boolean,
        val createdAt: Long,
    )

    /** A requested upload: what the app announced, then what its PUT delivered. */
    class Upload(
        val id: String,
        val userId: Long,
        val kind: String,
        val name: String,
        @Volatile var receivedChecksum: String? = null,
        @Volatile var bytes: ByteArray? = null,
        @Volatile var acknowledged: Map<String, String>? = null,
    )

    class Firmware(val hwRev: String, val stage: String, val version: String, val image: ByteArray,
                   val changelog: String, val publishedAt: Long)

    class Sample(val deviceObjectId: String, val timestamp: Long, val temperature: Float?, val heartRate: Float?)

    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val secret = UUID.randomUUID().toString().toByteArray()
    private val ids = AtomicLong(1000)
    private val json = Json

    val accounts = ConcurrentHashMap<String, Account>()
    private val refreshTokens = ConcurrentHashMap<String, Pair<Long, Long>>() // token -> (userId, expiresAt ms)
    private val issuedAccessTokens = ConcurrentHashMap.newKeySet<String>()
    val uploads = ConcurrentHashMap<String, Upload>()
    val firmwares = CopyOnWriteArrayList<Firmware>()
    val firmwareImages = ConcurrentHashMap<String, Firmware>()
    val usage = ConcurrentHashMap<String, MutableList<JsonObject>>() // "userId/kind" -> posted entries
    val samples = ConcurrentHashMap<Long, MutableList<Sample>>()
    val dailyRisk = ConcurrentHashMap<Long, MutableMap<String, Pair<Int, Int?>>>() // day -> (value, level)
    val sdkApiKeys = ConcurrentHashMap.newKeySet<String>()
    private val sdkCookies = ConcurrentHashMap.newKeySet<String>()
    val sdkSessions = CopyOnWriteArrayList<JsonObject>()
    val sdkChunks = CopyOnWriteArrayList<Pair<String, ByteArray>>() // dump id -> chunk bytes
    val sdkLabels = ConcurrentHashMap<String, Int>() // older device's hardware id -> its label
    /** Set, the next chunk arrives with one byte changed, as a damaged transfer would. */
    @Volatile var sdkDamageNextChunk = false

    /** Set, every JSON object reply also carries this key (its value the server's time), as a newer server's would. */
    @Volatile var extraReplyKey: String? = null
    /** While set, session and archive upload requests are refused (503), as by a server in trouble. */
    @Volatile var refuseUploads = false
    /** Added to the real clock, so tests can let tokens and links expire. */
    @Volatile var clockOffsetMillis = 0L
    var accessTokenSeconds = 3600L
    var refreshTokenSeconds = 30L * 24 * 3600

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "stand-in-server").apply { isDaemon = true } }
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                reply(exchange, 500, "text/plain", (e.message ?: e.toString()).toByteArray())
            } finally {
                exchange.close()
            }
        }
        server.start()
    }

    override fun close() = server.stop(0)

    fun now(): Long = System.currentTimeMillis() + clockOffsetMillis

    fun advanceClock(seconds: Long) {
        clockOffsetMillis += seconds * 1000
    }

    fun addUser(email: String, password: String, features: List<String>, research: Boolean = true): Long {
        val account = Account(ids.incrementAndGet(), email, password, features.toMutableList(), research, now())
        accounts[email] = account
        return account.id
    }

    fun addFirmware(hwRev: String, stage: String, version: String, image: ByteArray, changelog: String = "") {
        firmwares += Firmware(hwRev, stage, version, image, changelog, now())
    }

    fun setDailyRisk(userId: Long, day: String, value: Int, riskLevel: Int?) {
        dailyRisk.getOrPut(userId) { ConcurrentHashMap() }[day] = value to riskLevel
    }

    // ── Dispatch ─────────────────────────────────────────────────────

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath
        val method = ex.requestMethod
        val segments = path.trim('/').split('/')
        when {
            path == "/v3/login" && method == "POST" -> login(ex)
            path == "/v3/accessToken" && method == "POST" -> accessToken(ex)
            path.startsWith("/v3/users/") && segments.size == 4 && method == "GET" -> accountData(ex, segments[2], segments[3])
            path.startsWith("/session-upload/") && method == "POST" -> sessionUpload(ex, path.removePrefix("/session-upload/"))
            path.startsWith("/blobs/") && method == "PUT" -> putBlob(ex, segments[1])
            path == "/firmware-service/firmwares/latest" && method == "POST" -> latestFirmware(ex)
            path.startsWith("/firmware-images/") && method == "GET" -> firmwareImage(ex, segments[1])
            path.startsWith("/usage-service/users/") && segments.size == 4 -> usageCall(ex, segments[2], segments[3])
            path.startsWith("/raldenix-service/users/") -> raldenixCall(ex, segments.drop(2))
            path == "/api/v2/status.json" -> replyJson(ex, 200, buildJsonObject {
                putJsonObject("status") { put("indicator", "none"); put("description", "none") } // all systems work
            })
            path == "/wristband-care" || path.startsWith("/manuals/") && path.endsWith(".pdf") -> manual(ex, path)
            path == "/connect/link/api_login.php" && method == "POST" -> sdkLogin(ex)
            path == "/connect/link/api_new_session.php" && method == "POST" -> sdkNewSession(ex)
            path == "/connect/link/labels.dat" && method == "GET" -> sdkLabelFile(ex)
            path == "/upload_session_chunk.php" && method == "POST" -> sdkChunk(ex)
            else -> reply(ex, 404, "text/plain", "no such endpoint: $method $path".toByteArray())
        }
    }

    // ── Account API (v3) ─────────────────────────────────────────────

    private fun envelope(payload: JsonElement) = buildJsonObject {
        put("payload", payload); put("status", "OK"); put("statusText", "OK"); put("errorCode", 0)
    }

    private fun apiError(ex: HttpExchange, httpCode: Int, errorCode: Int, text: String) =
        replyJson(ex, httpCode, buildJsonObject {
            put("payload", ""); put("status", "ERROR"); put("statusText", text); put("errorCode", errorCode)
        })

    private fun login(ex: HttpExchange) {
        val body = json.parseToJsonElement(ex.requestBody.readBytes().decodeToString()).jsonObject
        val account = accounts[body["email"]?.jsonPrimitive?.content]
            ?: return apiError(ex, 401, 3002, "Wrong user")
        if (account.password != body["password"]?.jsonPrimitive?.content) return apiError(ex, 401, 1006, "Wrong user password")
        replyJson(ex, 200, envelope(buildJsonObject {
            put("token", issueAccessToken(account))
            put("refreshToken", issueRefreshToken(account.id))
            putJsonObject("user") {
                put("id", account.id); put("email", account.email); put("emailVerified", true)
                put("firstName", account.email.substringBefore('@')); put("lastName", "")
            }
        }))
    }

    private fun accessToken(ex: HttpExchange) {
        val refresh = bearer(ex)
        val entry = refresh?.let { refreshTokens.remove(it) }
        if (entry == null || entry.second <= now()) return apiError(ex, 401, 3001, "Refresh token is not valid")
        val account = accounts.values.first { it.id == entry.first }
        replyJson(ex, 200, envelope(buildJsonObject {
            put("accessToken", issueAccessToken(account))
            put("refreshToken", issueRefreshToken(account.id))
        }))
    }

    private fun accountData(ex: HttpExchange, userIdText: String, what: String) {
        val account = authorize(ex) ?: return apiError(ex, 401, 3001, "Token is not valid")
        if (account.id.toString() != userIdText) return apiError(ex, 403, 3010, "User not allowed")
        when (what) {
            "features" -> replyJson(ex, 200, envelope(buildJsonObject {
                putJsonArray("features") { account.features.forEach { add(JsonPrimitive(it)) } }
            }))
            "enrollment" -> if (!account.research) apiError(ex, 404, 2001, "No enrollment") else
                replyJson(ex, 200, envelope(buildJsonObject {
                    put("id", account.id + 5000); put("userId", account.id); put("siteId", 7)
                    put("internalId", "P-${account.id}"); put("createdAt", isoDate(account.createdAt))
                    put("startedAt", isoDate(account.createdAt))
                }))
            else -> apiError(ex, 404, 2001, "Not found")
        }
    }

    // ── Tokens ───────────────────────────────────────────────────────

    private fun b64(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    private fun sign(text: String): String {
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }
        return b64(mac.doFinal(text.toByteArray()))
    }

    /**
     * A JWT-shaped token. Its payload has exactly the keys the app decodes; its segments use the
     * base64url alphabet without padding, as JWTs do.
     */
    private fun issueAccessToken(account: Account): String {
        val iat = now() / 1000
        val payload = buildJsonObject {
            put("exp", iat + accessTokenSeconds); put("iat", iat); put("iss", "stand-in")
            putJsonObject("PAYLOAD") {
                putJsonObject("devicesMap") {}
                if (account.research) putJsonObject("research") {
                    put("enrollmentId", account.id + 5000); put("enrollmentInternalId", "P-${account.id}")
                    put("organizationId", 3); put("organizationInternalId", "ORG-3")
                    put("siteId", 7); put("siteInternalId", "SITE-7")
                    put("studyId", 11); put("studyInternalId", "STUDY-11")
                }
                putJsonArray("roles") { add(JsonPrimitive("patient")) }
                putJsonArray("scopes.v1") { add(JsonPrimitive("user")) }
                put("userId", account.id)
            }
            put("tokenType", "user"); put("userVersion", 1)
        }
        val unsigned = b64("""{"alg":"HS256","typ":"JWT"}""".toByteArray()) + "." + b64(payload.toString().toByteArray())
        return "$unsigned.${sign(unsigned)}".also { issuedAccessTokens += it }
    }

    private fun issueRefreshToken(userId: Long): String =
        UUID.randomUUID().toString().also { refreshTokens[it] = userId to now() + refreshTokenSeconds * 1000 }

    private fun bearer(ex: HttpExchange): String? =
        ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()

    /** The account of a known, correctly signed and unexpired access token; else null. */
    private fun authorize(ex: HttpExchange): Account? {
        val token = bearer(ex) ?: return null
        val parts = token.split('.')
        if (parts.size != 3 || token !in issuedAccessTokens || sign(parts[0] + "." + parts[1]) != parts[2]) return null
        val payload = json.parseToJsonElement(Base64.getUrlDecoder().decode(parts[1]).decodeToString()).jsonObject
        if (payload["exp"]!!.jsonPrimitive.longOrNull!! * 1000 <= now()) return null
        val userId = payload["PAYLOAD"]!!.jsonObject["userId"]!!.jsonPrimitive.longOrNull
        return accounts.values.firstOrNull { it.id == userId }
    }

    // ── Session upload ───────────────────────────────────────────────

    private fun sessionUpload(ex: HttpExchange, call: String) {
        if (refuseUploads) return reply(ex, 503, "text/plain", "unavailable".toByteArray())
        val account = authorize(ex) ?: return reply(ex, 401, "text/plain", "unauthorized".toByteArray())
        val body = json.parseToJsonElement(ex.requestBody.readBytes().decodeToString()).jsonObject
        val checksum = body["checksum"]?.jsonPrimitive?.content ?: return reply(ex, 400, "text/plain", "no checksum".toByteArray())
        when (call) {
            "upload", "debug/raw" -> {
                val ext = query(ex)["ext"]?.removePrefix(".")
                val name = if (call == "upload") "${body["deviceSerial"]?.jsonPrimitive?.content}-${body["timestamp"]?.jsonPrimitive?.content}.$ext"
                    else body["fileName"]?.jsonPrimitive?.content ?: ""
                if (call == "upload" && ext !in setOf("ebf", "sex")) return reply(ex, 400, "text/plain", "bad ext".toByteArray())
                val upload = Upload(UUID.randomUUID().toString(), account.id, if (call == "upload") "session" else "archive", name)
                uploads[upload.id] = upload
                ex.responseHeaders.add("Location", "$baseUrl/blobs/${upload.id}?sig=${sign(upload.id)}")
                replyJson(ex, 200, buildJsonObject { put("checksum", checksum) })
            }
            "ack" -> {
                // Only an upload whose PUT delivered bytes with this very checksum is acknowledged.
                val upload = uploads.values.firstOrNull { it.userId == account.id && it.kind == "session" && it.receivedChecksum == checksum }
                    ?: return replyJson(ex, 409, buildJsonObject {
                        put("status", "error"); put("message", "no upload with this checksum"); put("code", 409)
                    })
                upload.acknowledged = body["metadata"]!!.jsonObject.mapValues { it.value.jsonPrimitive.content }
                replyJson(ex, 200, buildJsonObject { put("status", "ok"); put("message", upload.name); put("code", 200) })
            }
            else -> reply(ex, 404, "text/plain", "no such call".toByteArray())
        }
    }

    private fun putBlob(ex: HttpExchange, id: String) {
        val upload = uploads[id]
        if (upload == null || query(ex)["sig"] != sign(id)) return reply(ex, 403, "text/plain", "bad signature".toByteArray())
        val bytes = ex.requestBody.readBytes()
        val digest = b64Padded(MessageDigest.getInstance("SHA-256").digest(bytes))
        // The app sends its SHA-256 (base64) in Content-MD5; a body that doesn't match it is refused.
        val claimed = ex.requestHeaders.getFirst("Content-MD5")
        if (claimed != null && claimed != digest) return reply(ex, 400, "text/plain", "BadDigest".toByteArray())
        upload.bytes = bytes
        upload.receivedChecksum = digest
        reply(ex, 200, "text/plain", ByteArray(0))
    }

    private fun b64Padded(bytes: ByteArray) = Base64.getEncoder().encodeToString(bytes)

    // ── Firmware ─────────────────────────────────────────────────────

    private fun latestFirmware(ex: HttpExchange) {
        authorize(ex) ?: return reply(ex, 401, "text/plain", "unauthorized".toByteArray())
        val body = json.parseToJsonElement(ex.requestBody.readBytes().decodeToString()).jsonObject
        val hwRev = body["hwRev"]?.jsonPrimitive?.content
        val stage = body["stage"]?.jsonPrimitive?.content
        val latest = firmwares.filter { it.hwRev == hwRev && it.stage == stage }.maxByOrNull { it.publishedAt }
            ?: return reply(ex, 204, "application/json", null)
        val expiresAt = now() + 3600_000
        val linkId = UUID.randomUUID().toString()
        firmwareImages[linkId] = latest
        replyJson(ex, 200, buildJsonObject {
            put("version", latest.version)
            put("url", "$baseUrl/firmware-images/$linkId?expires=$expiresAt")
            put("expiresAt", isoDate(expiresAt)); put("publishedAt", isoDate(latest.publishedAt))
            put("changelog", latest.changelog)
        })
    }

    private fun firmwareImage(ex: HttpExchange, linkId: String) {
        val firmware = firmwareImages[linkId]
        val expires = query(ex)["expires"]?.toLongOrNull() ?: 0
        if (firmware == null || expires <= now()) return reply(ex, 403, "text/plain", "link expired".toByteArray())
        reply(ex, 200, "application/octet-stream", firmware.image)
    }

    // ── Usage ────────────────────────────────────────────────────────

    private fun usageCall(ex: HttpExchange, userIdText: String, kind: String) {
        val account = authorize(ex) ?: return reply(ex, 401, "text/plain", "unauthorized".toByteArray())
        if (account.id.toString() != userIdText) return reply(ex, 403, "text/plain", "forbidden".toByteArray())
        val stored = usage.getOrPut("${account.id}/$kind") { CopyOnWriteArrayList() }
        when (ex.requestMethod) {
            "POST" -> {
                val entry = JsonObject(json.parseToJsonElement(ex.requestBody.readBytes().decodeToString()).jsonObject
                    + ("id" to JsonPrimitive("${kind.trimEnd('s')}-${ids.incrementAndGet()}")))
                stored += entry
                replyJson(ex, 200, entry)
            }
            "GET" -> {
                val q = query(ex)
                val from = q["from"]?.toLongOrNull() ?: Long.MIN_VALUE
                val to = q["to"]?.toLongOrNull() ?: Long.MAX_VALUE
                replyJson(ex, 200, JsonArray(stored.filter {
                    val start = (it["timestampStart"] ?: it["timestamp"])?.jsonPrimitive?.longOrNull ?: 0
                    start in from..to
                }))
            }
            else -> reply(ex, 405, "text/plain", ByteArray(0))
        }
    }

    // ── Biomarkers and daily risk ────────────────────────────────────

    private fun raldenixCall(ex: HttpExchange, rest: List<String>) {
        val account = authorize(ex) ?: return reply(ex, 401, "text/plain", "unauthorized".toByteArray())
        if (account.id.toString() != rest.firstOrNull()) return reply(ex, 403, "text/plain", "forbidden".toByteArray())
        val q = query(ex)
        when (rest.drop(1).joinToString("/") to ex.requestMethod) {
            "raldenix" to "PUT" -> {
                val body = json.parseToJsonElement(ex.requestBody.readBytes().decodeToString()).jsonObject
                val device = body["deviceObjectId"]!!.jsonPrimitive.content
                val stored = samples.getOrPut(account.id) { CopyOnWriteArrayList() }
                val incoming = body["values"]!!.jsonArray.map { it.jsonObject }.map {
                    Sample(device, it["timestamp"]!!.jsonPrimitive.longOrNull!!,
                        it["temperature"]?.jsonPrimitive?.floatOrNull, it["heartRate"]?.jsonPrimitive?.floatOrNull)
                }
                val fresh = incoming.filter { s -> stored.none { it.deviceObjectId == device && it.timestamp == s.timestamp } }
                // Samples already stored for this device are a conflict.
                if (fresh.isEmpty()) return reply(ex, 409, "application/json", "{}".toByteArray())
                stored += fresh
                reply(ex, 200, "application/json", "{}".toByteArray())
            }
            "raldenix" to "GET" -> {
                val from = q["from"]!!.toLong()
                val to = q["to"]!!.toLong()
                val inRange = samples[account.id].orEmpty().filter { it.timestamp in from..to }.sortedBy { it.timestamp }
                replyJson(ex, 200, buildJsonObject {
                    put("from", from); put("to", to)
                    putJsonObject("temperature") { putJsonArray("values") { inRange.mapNotNull { it.temperature }.forEach { add(JsonPrimitive(it)) } } }
                    putJsonObject("heartRate") { putJsonArray("values") { inRange.mapNotNull { it.heartRate }.forEach { add(JsonPrimitive(Math.round(it))) } } }
                })
            }
            "aura/edri" to "GET" -> {
                val fromDay = q["fromDay"]!!
                val toDay = q["toDay"]!!
                val tz = q["tz"]!!.toInt()
                val days = dailyRisk[account.id].orEmpty().filterKeys { it in fromDay..toDay }.toSortedMap()
                replyJson(ex, 200, buildJsonObject {
                    put("fromDay", fromDay); put("toDay", toDay); put("tz", tz)
                    put("values", buildJsonArray {
                        days.forEach { (day, risk) ->
                            add(buildJsonObject {
                                put("day", day); put("tz", tz)
                                putJsonObject("value") { put("runAt", now()); put("value", risk.first); put("riskLevel", risk.second) }
                            })
                        }
                    })
                })
            }
            else -> reply(ex, 404, "text/plain", ByteArray(0))
        }
    }

    // ── User manuals ─────────────────────────────────────────────────

    /** A one-page PDF whose text names the manual asked for. */
    private fun manual(ex: HttpExchange, path: String) {
        val title = path.substringAfterLast('/').removeSuffix(".pdf").replace(Regex("[()\\\\]"), "")
        val stream = "BT /F1 18 Tf 72 720 Td ($title) Tj ET"
        val objects = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length ${stream.length} >>\nstream\n$stream\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        )
        val pdf = StringBuilder("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, body ->
            pdf.length.also { pdf.append("${i + 1} 0 obj\n$body\nendobj\n") }
        }
        val xref = pdf.length
        pdf.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { pdf.append(String.format("%010d 00000 n \n", it)) }
        pdf.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        reply(ex, 200, "application/pdf", pdf.toString().toByteArray(Charsets.ISO_8859_1))
    }

    // ── Older SDK's session service ──────────────────────────────────

    private fun sdkCookie(ex: HttpExchange): String? =
        ex.requestHeaders.getFirst("Cookie")?.split(';')?.map { it.trim() }
            ?.firstOrNull { it.startsWith("PHPSESSID=") }?.removePrefix("PHPSESSID=")

    private fun sdkLogin(ex: HttpExchange) {
        val form = parseQuery(ex.requestBody.readBytes().decodeToString())
        if (form["api_key"] !in sdkApiKeys) return replyJson(ex, 401, buildJsonObject { put("status", "unauthorized") })
        val session = UUID.randomUUID().toString().replace("-", "")
        sdkCookies += session
        ex.responseHeaders.add("Set-Cookie", "PHPSESSID=$session; Path=/")
        replyJson(ex, 200, buildJsonObject { put("status", "ok") })
    }

    private fun sdkNewSession(ex: HttpExchange) {
        if (sdkCookie(ex) !in sdkCookies) return replyJson(ex, 200, buildJsonObject { put("status", "unauthorized") })
        val session = json.parseToJsonElement(ex.requestBody.readBytes().decodeToString()).jsonObject
        val duplicate = sdkSessions.any { it["device_id"] == session["device_id"] && it["when"] == session["when"] }
        if (!duplicate) sdkSessions += session
        replyJson(ex, 200, buildJsonObject { put("status", if (duplicate) "duplicate" else "ok") })
    }

    /** One "<hardwareId> <label>" line per registered device, for a logged-in session. */
    private fun sdkLabelFile(ex: HttpExchange) {
        if (sdkCookie(ex) !in sdkCookies) return reply(ex, 401, "text/plain", ByteArray(0))
        reply(ex, 200, "text/plain", sdkLabels.entries.joinToString("") { "${it.key} ${it.value}\n" }.toByteArray())
    }

    /** Multipart chunk: answers the MD5 (hex) of the file part, or "-403" for an unknown session. */
    private fun sdkChunk(ex: HttpExchange) {
        val boundary = ex.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
        val body = ex.requestBody.readBytes().toString(Charsets.ISO_8859_1)
        val parts = body.split("--$boundary").drop(1).dropLast(1).associate { part ->
            val headers = part.substringBefore("\r\n\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: ""
            name to part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
        }
        val session = parts["api_session_id"]
        if (session !in sdkCookies || sdkCookie(ex) != session) return reply(ex, 200, "text/plain", "-403".toByteArray())
        val file = parts["file"]?.toByteArray(Charsets.ISO_8859_1) ?: ByteArray(0)
        if (sdkDamageNextChunk && file.isNotEmpty()) {
            sdkDamageNextChunk = false
            file[0] = (file[0] + 1).toByte()
        }
        sdkChunks += (parts["dump_id"] ?: "") to file
        val md5 = MessageDigest.getInstance("MD5").digest(file).joinToString("") { "%02x".format(it) }
        reply(ex, 200, "text/plain", md5.toByteArray())
    }

    // ── Helpers ──────────────────────────────────────────────────────

    private fun isoDate(millis: Long): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(millis))

    private fun parseQuery(text: String?): Map<String, String> =
        text.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

    private fun query(ex: HttpExchange) = parseQuery(ex.requestURI.rawQuery)

    private fun replyJson(ex: HttpExchange, code: Int, body: JsonElement) {
        val key = extraReplyKey
        val sent = if (key != null && body is JsonObject) JsonObject(body + (key to JsonPrimitive(now()))) else body
        reply(ex, code, "application/json", sent.toString().toByteArray())
    }

    private fun reply(ex: HttpExchange, code: Int, contentType: String, body: ByteArray?) {
        ex.responseHeaders.set("Content-Type", contentType)
        if (body == null || code == 204) {
            ex.sendResponseHeaders(code, -1)
        } else {
            ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
            ex.responseBody.write(body)
        }
    }

    companion object {
        /**
         * Starts the server on a port: `main(port [email password [feature ...]])` also adds one
         * user with those flags; the system property "sdkApiKey" adds an API key for the older SDK.
         */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = StandInServer(args.getOrNull(0)?.toInt() ?: 8080)
            if (args.size >= 3) server.addUser(args[1], args[2], args.drop(3))
            System.getProperty("sdkApiKey")?.let { server.sdkApiKeys += it }
            println("Stand-in server at ${server.baseUrl}; run the app with -Dhealthmonitor.server=${server.baseUrl}")
            Thread.currentThread().join()
        }
    }
}
