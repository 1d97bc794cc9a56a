// Stand-in for the servers the app talks to, which can't be had here: the access backend (REST
// under /api/v3), Atlas's GraphQL (/graphql, see Atlas.kt) and Loki's push. One small server on 127.0.0.1, its state in memory, seeded from seed.json
// beside this file. It hands out invites, checks every device JWT against the key the device
// registered, and answers from what it holds and what it was sent.
package stubs.backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.iwebpp.crypto.TweetNaclFast
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import io.jsonwebtoken.Jwts
import io.jsonwebtoken.security.Keys
import java.io.File
import java.math.BigInteger
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.AlgorithmParameters
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.Signature
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec
import java.security.spec.ECParameterSpec
import java.security.spec.ECPoint
import java.security.spec.ECPublicKeySpec
import java.util.Base64
import java.util.Date
import java.util.UUID

class BackendServer(seedFile: File = File("stubs/backend/seed.json"), port: Int = 0) {
    class Seed(
        val organisation: JsonObject,
        val mobiles: List<JsonObject>,
        val locations: List<JsonObject>,
        val readers: List<JsonObject>,
        val tokens: List<JsonObject>,
        val atlas: JsonObject?
    )

    private val gson: Gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create()
    private val seed: Seed = gson.fromJson(seedFile.readText(), Seed::class.java)
    private val http: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val inviteKey = Keys.secretKeyFor(io.jsonwebtoken.SignatureAlgorithm.HS256)

    val baseUrl: String get() = "http://127.0.0.1:${http.address.port}"

    /** Mobiles by id, with what registration and later patches stored. */
    val mobiles: MutableMap<String, JsonObject> = seed.mobiles.associateBy { it["id"].asString }.toMutableMap()
    val readers: MutableMap<String, JsonObject> = seed.readers.associateBy { it["id"].asString }.toMutableMap()
    /** Events as sent, one per deduplicationGuid. */
    val events: MutableMap<String, JsonObject> = LinkedHashMap()
    /** The log streams pushed to Loki (/loki/api/v1/push), as sent. */
    val lokiStreams: MutableList<JsonObject> = mutableListOf()
    /** The Atlas GraphQL server at metadata.xenia.apiUrl (/graphql). */
    val atlas = Atlas(seed.atlas, gson)
    /** While set, every backend call answers 503 with a gateway's HTML page, as a backend that is down would. */
    @Volatile var down = false
    /** This many device calls are refused with 401 first, as when a JWT has expired. */
    @Volatile var refuseNext = 0
    /** The Retry-Count headers of the calls that came signed again. */
    val retries: MutableList<String> = mutableListOf()

    private val organisation: JsonObject = seed.organisation.deepCopy().apply {
        val ec = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
        val point = (ec.public as ECPublicKey).w
        addProperty("publicKey", hex(point.affineX, 32) + hex(point.affineY, 32))
        addProperty("publicKeyXSalsa", TweetNaclFast.Box.keyPair().publicKey.joinToString("") { "%02x".format(it) })
    }

    init {
        http.createContext("/api/v3/") { exchange -> respond(exchange) { handle(exchange) } }
        http.createContext("/graphql") { exchange ->
            respond(exchange) {
                val mobileId = deviceOf(exchange.requestHeaders.getFirst("authorization"))
                if (mobileId == null) fail(401, "Unauthorized", "Not Found")
                else Reply(200, atlas.run(gson.fromJson(exchange.requestBody.readBytes().decodeToString(), JsonObject::class.java), mobileId))
            }
        }
        http.createContext("/loki/api/v1/push") { exchange ->
            respond(exchange) {
                if (exchange.requestHeaders.getFirst("X-Firebase-AppCheck").isNullOrEmpty()) return@respond fail(401, "Unauthorized", "No App Check token")
                // Only a JSON push body is read here, and its streams are stored as sent with no
                // check of labels or entries; Loki itself also takes snappy-compressed protobuf
                // pushes, chosen by Content-Type, and rejects a stream that carries no labels.
                val push = gson.fromJson(exchange.requestBody.readBytes().decodeToString(), JsonObject::class.java)
                synchronized(lokiStreams) { push.getAsJsonArray("streams").forEach { lokiStreams += it.asJsonObject } }
                Reply(204)
            }
        }
        http.createContext("/admin/loki") { exchange -> answer(exchange, Reply(200, synchronized(lokiStreams) { gson.toJson(lokiStreams) })) }
        http.createContext("/invite") { exchange -> respond(exchange) { Reply(200, invite(query(exchange)["mobileId"] ?: "")) } }
        // What the backend's operators do: trash a mobile, take the backend down or bring it up.
        http.createContext("/admin/trash") { exchange ->
            val mobile = mobiles[query(exchange)["mobileId"]]
            mobile?.addProperty("trash", true)
            answer(exchange, Reply(if (mobile == null) 404 else 200, gson.toJson(mobile)))
        }
        http.createContext("/admin/down") { exchange ->
            down = query(exchange)["value"].toBoolean()
            answer(exchange, Reply(200, "down=$down"))
        }
        http.start()
        organisation.addProperty("metadata", """{"xenia":{"apiUrl":"$baseUrl/graphql"}}""")
    }

    fun stop() = http.stop(0)

    /** The invite URL for a seeded mobile: its code is a JWT naming the organisation, this server and the mobile. */
    fun invite(mobileId: String): String {
        val mobile = mobiles[mobileId] ?: throw IllegalArgumentException("No mobile $mobileId")
        val code = Jwts.builder()
            .claim("orgId", organisation["id"].asString)
            .claim("baseUrl", baseUrl)
            .claim("mobileId", mobileId)
            .claim("role", mobile["role"].asString)
            .signWith(inviteKey)
            .compact()
        return "$baseUrl/invite?code=$code"
    }

    class Reply(val code: Int, val body: String = "")

    /** Errors come as the backend's JSON error body. */
    private fun fail(code: Int, error: String, message: String = error) =
        Reply(code, gson.toJson(mapOf("status" to code, "message" to message, "error" to error)))

    private fun respond(exchange: HttpExchange, handler: () -> Reply) {
        answer(exchange, try {
            if (down) Reply(503, "<html><body><h1>503 Service Unavailable</h1></body></html>") else handler()
        } catch (e: Exception) {
            fail(400, "Bad Request", e.toString())
        })
    }

    private fun answer(exchange: HttpExchange, reply: Reply) {
        val bytes = reply.body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(reply.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }

    private fun handle(exchange: HttpExchange): Reply {
        val path = exchange.requestURI.path.removePrefix("/api/v3").trimEnd('/').split('/').filter { it.isNotEmpty() }
        val method = exchange.requestMethod
        val body = exchange.requestBody.readBytes().decodeToString()
        val bearer = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")

        if (method == "PATCH" && path.size == 2 && path[0] == "mobileDevices" && isInvite(bearer, path[1])) {
            return register(path[1], gson.fromJson(body, JsonObject::class.java))
        }
        exchange.requestHeaders.getFirst("Retry-Count")?.let { synchronized(retries) { retries += it } }
        if (refuseNext > 0) {
            refuseNext--
            return fail(401, "Unauthorized", "Not Found")
        }
        val caller = deviceOf(bearer) ?: return fail(401, "Unauthorized", "Not Found")
        val query = query(exchange)
        return when {
            method == "GET" && path == listOf("organisation") -> Reply(200, gson.toJson(organisation))
            method == "GET" && path == listOf("tokens") -> page(tokensOf(query["mobileDeviceId"] ?: caller), query)
            method == "GET" && path == listOf("locations") -> page(seed.locations, query)
            method == "GET" && path.size == 3 && path[0] == "locations" && path[2] == "readers" ->
                page(readers.values.filter { it["locationId"].asString == path[1] }, query)
            method == "PATCH" && path.size == 4 && path[0] == "locations" -> reader(path[3]) {
                it.addProperty("publicKey", gson.fromJson(body, JsonObject::class.java)["publicKey"].asString)
                it.addProperty("state", "SMARTI_READER_ASSIGNED")
            }
            method == "POST" && path.size == 5 && path[4] == "trash" -> reader(path[3]) {
                it.addProperty("trash", true)
                it.addProperty("trashed", stamp())
                it.addProperty("state", "SMARTI_NEW_READERS")
            }
            path.size >= 2 && path[0] == "mobileDevices" && path[1] != caller -> fail(403, "Forbidden")
            method == "GET" && path.size == 2 && path[0] == "mobileDevices" -> Reply(200, gson.toJson(mobiles[caller]))
            method == "PATCH" && path.size == 2 && path[0] == "mobileDevices" -> {
                val patch = gson.fromJson(body, JsonObject::class.java)
                patch.entrySet().forEach { (key, value) -> mobiles[caller]!!.add(key, value) }
                mobiles[caller]!!.addProperty("modified", stamp())
                Reply(200, gson.toJson(mobiles[caller]))
            }
            method == "POST" && path.size == 3 && path[2] == "trash" -> {
                mobiles[caller]!!.addProperty("trash", true)
                mobiles[caller]!!.addProperty("trashed", stamp())
                Reply(200, gson.toJson(mobiles[caller]))
            }
            method == "POST" && path == listOf("events") -> {
                val event = gson.fromJson(body, JsonObject::class.java)
                val stored = synchronized(events) {
                    events.getOrPut(event["deduplicationGuid"].asString) {
                        event.apply { addProperty("id", UUID.randomUUID().toString()) }
                    }
                }
                Reply(201, gson.toJson(stored))
            }
            else -> fail(404, "Not Found")
        }
    }

    private fun register(mobileId: String, keys: JsonObject): Reply {
        val mobile = mobiles[mobileId] ?: return fail(404, "Not Found")
        mobile.addProperty("publicKey", keys["publicKey"].asString)
        mobile.addProperty("publicKeyXSalsa", keys["publicKeyXSalsa"].asString)
        mobile.addProperty("modified", stamp())
        mobile.addProperty("trash", false)
        return Reply(200, gson.toJson(mobile))
    }

    private fun reader(id: String, change: (JsonObject) -> Unit): Reply {
        val reader = readers[id] ?: return fail(404, "Not Found")
        change(reader)
        reader.addProperty("modified", stamp())
        return Reply(200, gson.toJson(reader))
    }

    private fun tokensOf(mobileId: String): List<JsonObject> = seed.tokens.map { token ->
        token.deepCopy().apply {
            addProperty("id", "${token["id"].asString}-$mobileId")
            // The TA's part of the token (field 1: its command and id), which the app passes through.
            if (!has("payload")) {
                val ta = "${this["command"].asString}:${this["id"].asString}".toByteArray()
                val length = if (ta.size < 0x80) byteArrayOf(ta.size.toByte()) else byteArrayOf((ta.size or 0x80).toByte(), (ta.size shr 7).toByte())
                addProperty("payload", (byteArrayOf(0x0a) + length + ta).joinToString("") { "%02x".format(it) })
            }
        }
    }

    private fun page(items: List<JsonObject>, query: Map<String, String>): Reply {
        val offset = query["offset"]?.toInt() ?: 0
        val limit = query["limit"]?.toInt() ?: items.size
        val sorted = items.sortedBy { it["id"].asString }
        return Reply(200, gson.toJson(mapOf("items" to sorted.drop(offset).take(limit))))
    }

    private fun isInvite(bearer: String?, mobileId: String): Boolean = try {
        Jwts.parserBuilder().setSigningKey(inviteKey).build().parseClaimsJws(bearer).body["mobileId"] == mobileId
    } catch (e: Exception) {
        false
    }

    /** The mobile whose registered key signed this JWT, when it is valid now; null otherwise. */
    private fun deviceOf(jwt: String?): String? {
        val parts = jwt?.split('.')?.takeIf { it.size == 3 } ?: return null
        val claims = gson.fromJson(Base64.getUrlDecoder().decode(parts[1]).decodeToString(), JsonObject::class.java)
        val id = claims["id"]?.asString ?: return null
        val key = mobiles[id]?.get("publicKey")?.asString ?: return null
        val now = Date().time / 1000
        if (claims["type"]?.asString != "mobileDevice" || now > claims["exp"].asLong || now < claims["nbf"].asLong) return null
        val raw = Base64.getUrlDecoder().decode(parts[2])
        val verifier = Signature.getInstance("SHA256withECDSAinP1363Format")
        verifier.initVerify(publicKey(key))
        verifier.update("${parts[0]}.${parts[1]}".toByteArray())
        return if (raw.size == 64 && verifier.verify(raw)) id else null
    }

    private fun publicKey(hex: String): ECPublicKey {
        val parameters = AlgorithmParameters.getInstance("EC").apply { init(ECGenParameterSpec("secp256r1")) }
        val point = ECPoint(BigInteger(hex.substring(0, 64), 16), BigInteger(hex.substring(64), 16))
        val spec = ECPublicKeySpec(point, parameters.getParameterSpec(ECParameterSpec::class.java))
        return KeyFactory.getInstance("EC").generatePublic(spec) as ECPublicKey
    }

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery?.split('&')?.mapNotNull {
            it.split('=', limit = 2).takeIf { kv -> kv.size == 2 }?.let { kv -> kv[0] to URLDecoder.decode(kv[1], "UTF-8") }
        }?.toMap() ?: emptyMap()

    private fun stamp(): String = gson.toJson(Date()).trim('"')

    private fun hex(value: BigInteger, size: Int): String =
        value.toByteArray().takeLast(size).joinToString("") { "%02x".format(it) }.padStart(size * 2, '0')

    companion object {
        /** Runs the server alone: port as the first argument (default 8080), the seed file as the second. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = BackendServer(File(args.getOrElse(1) { "stubs/backend/seed.json" }), args.getOrNull(0)?.toInt() ?: 8080)
            println("Backend on ${server.baseUrl}; invite for mobile-1: ${server.invite("mobile-1")}")
        }
    }
}
