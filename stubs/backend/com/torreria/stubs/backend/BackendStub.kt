// Stand-in for the app's backend API, written for this app from the calls in data/remote/ApiCall.kt:
// a small HTTP server of this machine (the JDK's own), serving the seed data in seed.json beside it
// and keeping users, sessions, locations, follows, interactions and push tokens in memory. The
// sign-in codes it makes go to its log, where an SMS gateway would send them.
// Run by itself: main() below; tests start it in-process.
package com.torreria.stubs.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import kotlin.random.Random
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put

@Serializable
private class Seed(
    val cities: List<City>,
    val categories: List<Category>,
    val businesses: List<Business>,
    val sliders: List<Slider>,
    val users: List<SeedUser>,
)

@Serializable
private class City(val id: Long, val name: String, val neighborhoods: List<Neighborhood>)

@Serializable
private class Neighborhood(val id: Long, val name: String)

@Serializable
private class Category(val id: Long, val name: String, val children: List<Category> = emptyList())

@Serializable
private class Business(
    val id: Long,
    val name: String,
    val phoneNumber: String,
    val address: String,
    val instagramId: String,
    val instagramFollowersCount: Int,
    val postsCount: Int,
    val categoryId: Long,
    val neighborhoodId: Long,
    val latitude: Double,
    val longitude: Double,
    val isFeatured: Boolean,
    val badges: List<String>,
)

@Serializable
private class Slider(val id: Long, val cityId: Long, val actionType: String, val target: String? = null)

@Serializable
private class SeedUser(val phoneNumber: String, val name: String, val cityId: Long, val neighborhoodId: Long)

private class User(val id: Long, val phoneNumber: String) {
    var name = ""
    var cityId: Long? = null
    var neighborhoodId: Long? = null
    val follows = linkedSetOf<Long>()
    val interactions = mutableListOf<String>()
    val pushTokens = mutableMapOf<String, String>()
}

private class Failure(val status: Int, message: String) : Exception(message)

class BackendStub(port: Int = 0) {
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val seed = json.decodeFromString<Seed>(BackendStub::class.java.getResource("seed.json")!!.readText())
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val origin get() = "http://127.0.0.1:${server.address.port}"
    private val users = mutableListOf<User>()
    private val sessions = mutableMapOf<String, User>()
    private val codes = mutableMapOf<String, String>()

    val baseUrl get() = "$origin/api"

    /** What the SMS gateway was last asked to send to each phone number. */
    val sentCodes: Map<String, String> get() = synchronized(this) { codes.toMap() }

    init {
        seed.users.forEach { seedUser ->
            newUser(seedUser.phoneNumber).apply {
                name = seedUser.name
                cityId = seedUser.cityId
                neighborhoodId = seedUser.neighborhoodId
            }
        }
    }

    fun start(): BackendStub {
        server.createContext("/") { exchange -> exchange.use { respond(it) } }
        server.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    fun follows(phoneNumber: String): Set<Long> = synchronized(this) { user(phoneNumber)?.follows?.toSet().orEmpty() }

    fun interactions(phoneNumber: String): List<String> = synchronized(this) { user(phoneNumber)?.interactions?.toList().orEmpty() }

    fun pushTokens(phoneNumber: String): Map<String, String> = synchronized(this) { user(phoneNumber)?.pushTokens?.toMap().orEmpty() }

    private fun user(phoneNumber: String) = users.firstOrNull { it.phoneNumber == phoneNumber }

    private fun newUser(phoneNumber: String) = User(users.size + 1L, phoneNumber).also { users += it }

    private fun respond(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath.trim('/').split('/').map { URLDecoder.decode(it, "UTF-8") }
        if (exchange.requestMethod == "GET" && path.size == 2 && path[0] == "images") {
            return send(exchange, 200, image(path[1]), "image/png")
        }
        val (status, body) = try {
            if (path.firstOrNull() != "api") throw Failure(404, "یافت نشد")
            val text = exchange.requestBody.readBytes().decodeToString()
            val request = if (text.isBlank()) JsonObject(emptyMap()) else json.parseToJsonElement(text).jsonObject
            val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }
            val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            synchronized(this) { 200 to route(exchange.requestMethod, path.drop(1), query, request, token) }
        } catch (failure: Failure) {
            failure.status to buildJsonObject { put("error", failure.message) }
        } catch (error: Exception) {
            400 to buildJsonObject { put("error", "درخواست نامعتبر است") }
        }
        send(exchange, status, body.toString().encodeToByteArray(), "application/json; charset=utf-8")
    }

    private fun send(exchange: HttpExchange, status: Int, bytes: ByteArray, type: String) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun route(
        method: String,
        path: List<String>,
        query: Map<String, String>,
        body: JsonObject,
        token: String?,
    ): JsonElement {
        val route = "$method /" + path.joinToString("/") { if (it.toLongOrNull() != null) "{id}" else it }
        val id = path.firstNotNullOfOrNull { it.toLongOrNull() }
        when (route) {
            "POST /auth/send-otp" -> return sendOtp(body.string("phoneNumber"))
            "POST /auth/verify-otp" -> return verifyOtp(body.string("phoneNumber"), body.string("otpCode"))
            "POST /auth/logout" -> return JsonObject(emptyMap())
        }
        val user = sessions[token] ?: throw Failure(401, "نشست نامعتبر است. دوباره وارد شوید.")
        return when (route) {
            "GET /cities" -> JsonArray(seed.cities.map { buildJsonObject { put("id", it.id); put("name", it.name) } })
            "GET /cities/{id}/neighborhoods" -> JsonArray(
                city(id).neighborhoods.filter { it.name.contains(query["query"].orEmpty().trim()) }
                    .take(query["limit"]?.toInt() ?: Int.MAX_VALUE).map { json.encodeToJsonElement(it) },
            )
            "PUT /users/location" -> updateLocation(user, body)
            "GET /categories" -> JsonArray(seed.categories.map { categoryJson(it) })
            "GET /sliders" -> {
                val (city, _) = place(query["cityId"]?.toLong(), query["neighborhoodId"]?.toLong())
                JsonArray(
                    seed.sliders.filter { it.cityId == city.id }.map { slider ->
                        JsonObject(json.encodeToJsonElement(slider).jsonObject + ("imageUrl" to JsonPrimitive("$origin/images/slider-${slider.id}.png")))
                    },
                )
            }
            "POST /sliders/{id}/interactions" -> record(user, "slider:$id:${body.string("type")}")
            "GET /businesses/recent" -> JsonArray(seed.businesses.sortedByDescending { it.id }.take(10).map { businessJson(it, user) })
            "GET /businesses/featured" -> JsonArray(
                seed.businesses.filter { it.isFeatured }.take(query["limit"]?.toInt() ?: 10).map { businessJson(it, user) },
            )
            "GET /businesses/by-neighborhood" -> {
                val categoryId = query["categoryId"]?.toLong()
                JsonArray(
                    seed.businesses.filter { it.neighborhoodId == query["neighborhoodId"]?.toLong() }
                        .filter { categoryId == null || it.categoryId == categoryId || parentOf(it.categoryId)?.id == categoryId }
                        .map { businessJson(it, user) },
                )
            }
            "GET /businesses/search" -> {
                val keyword = query["keyword"].orEmpty().trim()
                JsonArray(seed.businesses.filter { it.name.contains(keyword, ignoreCase = true) }.map { businessJson(it, user) })
            }
            "GET /businesses/{id}" -> businessJson(business(id), user)
            "POST /businesses/{id}/interactions" -> record(user, "business:${business(id).id}:${body.string("type")}")
            "GET /users/following" -> JsonArray(user.follows.map { businessJson(business(it), user) })
            "POST /users/follow" -> business(query["businessId"]?.toLong()).let { user.follows += it.id; businessJson(it, user) }
            "DELETE /users/unfollow" -> business(query["businessId"]?.toLong()).let { user.follows -= it.id; businessJson(it, user) }
            "PUT /users/push-tokens" -> {
                user.pushTokens[body.string("token")] = body.string("platform")
                JsonObject(emptyMap())
            }
            else -> throw Failure(404, "یافت نشد")
        }
    }

    private fun sendOtp(phoneNumber: String): JsonElement {
        if (!Regex("09\\d{9}").matches(phoneNumber)) throw Failure(400, "شماره موبایل نامعتبر است.")
        val code = Random.nextInt(10000).toString().padStart(4, '0')
        codes[phoneNumber] = code
        println("[backend stand-in] SMS to $phoneNumber: code $code")
        return JsonObject(emptyMap())
    }

    private fun verifyOtp(phoneNumber: String, code: String): JsonElement {
        if (codes[phoneNumber] == null || codes[phoneNumber] != code) throw Failure(400, "کد تایید اشتباه است.")
        codes.remove(phoneNumber)
        val user = user(phoneNumber) ?: newUser(phoneNumber)
        val token = UUID.randomUUID().toString()
        sessions[token] = user
        return buildJsonObject {
            put("userId", user.id)
            put("token", token)
            put("location", if (user.neighborhoodId == null) JsonNull else location(user))
        }
    }

    private fun updateLocation(user: User, body: JsonObject): JsonElement {
        val (city, neighborhood) = place(body.long("cityId"), body.long("neighborhoodId"))
        if (body.string("name").isBlank()) throw Failure(400, "نام را وارد کنید.")
        user.name = body.string("name").trim()
        user.cityId = city.id
        user.neighborhoodId = neighborhood.id
        return location(user)
    }

    private fun location(user: User): JsonObject {
        val (city, neighborhood) = place(user.cityId, user.neighborhoodId)
        return buildJsonObject {
            put("cityId", city.id)
            put("city", city.name)
            put("neighborhoodId", neighborhood.id)
            put("neighborhood", neighborhood.name)
            put("name", user.name)
            put("phoneNumber", user.phoneNumber)
        }
    }

    private fun record(user: User, interaction: String): JsonElement {
        user.interactions += interaction
        return JsonObject(emptyMap())
    }

    /** The city [cityId] and its neighbourhood [neighborhoodId], which must belong to it. */
    private fun place(cityId: Long?, neighborhoodId: Long?): Pair<City, Neighborhood> {
        val city = city(cityId)
        val neighborhood = city.neighborhoods.firstOrNull { it.id == neighborhoodId } ?: throw Failure(400, "محله در این شهر نیست.")
        return city to neighborhood
    }

    private fun city(id: Long?) = seed.cities.firstOrNull { it.id == id } ?: throw Failure(404, "شهر یافت نشد")

    private fun business(id: Long?) = seed.businesses.firstOrNull { it.id == id } ?: throw Failure(404, "کسب\u200cوکار یافت نشد")

    private fun parentOf(categoryId: Long) = seed.categories.firstOrNull { parent -> parent.children.any { it.id == categoryId } }

    private fun categoryJson(category: Category): JsonObject = buildJsonObject {
        put("id", category.id)
        put("name", category.name)
        put("iconUrl", "$origin/images/category-${category.id}.png")
        put("children", JsonArray(category.children.map { categoryJson(it) }))
    }

    private fun businessJson(business: Business, user: User): JsonObject {
        val category = seed.categories.flatMap { listOf(it) + it.children }.first { it.id == business.categoryId }
        val neighborhood = seed.cities.flatMap { it.neighborhoods }.first { it.id == business.neighborhoodId }
        return JsonObject(
            json.encodeToJsonElement(business).jsonObject + mapOf(
                "imageUrl" to JsonPrimitive("$origin/images/business-${business.id}.png"),
                "appFollowersCount" to JsonPrimitive(users.count { business.id in it.follows }),
                "category" to categoryJson(category),
                "neighborhood" to json.encodeToJsonElement(neighborhood),
                "isFollowing" to JsonPrimitive(business.id in user.follows),
            ),
        )
    }

    /** A plain placeholder picture: one solid colour, chosen by the picture's name. */
    private fun image(name: String): ByteArray {
        val picture = BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB)
        val colour = 0x404040 or (name.hashCode() and 0xBFBFBF)
        for (x in 0 until 96) for (y in 0 until 96) picture.setRGB(x, y, colour)
        return ByteArrayOutputStream().also { ImageIO.write(picture, "png", it) }.toByteArray()
    }

    private fun JsonObject.string(key: String) = this[key]?.jsonPrimitive?.content ?: throw Failure(400, "$key لازم است")

    private fun JsonObject.long(key: String) = this[key]?.jsonPrimitive?.long ?: throw Failure(400, "$key لازم است")
}

fun main(args: Array<String>) {
    val backend = BackendStub(args.firstOrNull()?.toInt() ?: 8080).start()
    println("Backend stand-in listening at ${backend.baseUrl}")
    Thread.currentThread().join()
}
