/*
 * Wraps the app's REST backend in suspend functions that each return a NetworkResult rather than
 * throwing. One Ktor client, configured once when the object is first used, adds the optional
 * client header, JSON content negotiation and logging to every request. Each call builds its URL
 * from the current base URL, adds a Bearer token where the endpoint takes one, and checks the HTTP
 * status itself. A non-2xx response becomes an Error carrying the server's "error" text from
 * parseErrorMessage or a per-call fallback, while anything thrown becomes a connection-failure
 * message. verifyOtp is the only call that produces a token.
 */
package com.torreria.data.remote

import com.torreria.business.BusinessEntity
import com.torreria.business.BusinessInteractionType
import com.torreria.business.RecordBusinessInteractionRequest
import com.torreria.domain.model.CategoryEntity
import com.torreria.domain.model.CityDto
import com.torreria.domain.model.HomeSlider
import com.torreria.domain.model.NeighborhoodDto
import com.torreria.domain.model.NetworkResult
import com.torreria.domain.model.RecordSliderInteractionRequest
import com.torreria.domain.model.SliderInteractionType
import com.torreria.domain.model.UpdateLocationRequest
import com.torreria.domain.model.UpdateLocationResponse
import com.torreria.domain.model.VerifiedSession
import com.torreria.domain.repository.PushPlatform
import com.torreria.platform.createPlatformHttpClient
import com.torreria.platform.getApiBaseUrl
import com.torreria.platform.webClientHeaderValue
import io.ktor.client.HttpClientConfig
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.DEFAULT
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.accept
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import io.ktor.util.reflect.TypeInfo
import io.ktor.util.reflect.typeInfo
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlin.reflect.typeOf

/**
 * A Kotlin object has a single instance that is initialized on first access, so the client below
 * is built once and shared by every call.
 */
object ApiCall {

    // Shared Ktor client, created by the platform and configured for this API
    private val client = createPlatformHttpClient().config { configureClient(this) }

    private fun configureClient(config: HttpClientConfig<*>) = with(config) {
        // With expectSuccess off, Ktor hands back 4xx and 5xx responses instead of throwing, which
        // is what lets each method read the error body through parseErrorMessage; turning it on
        // would route those cases into the catch blocks and the generic connection message.
        expectSuccess = false
        defaultRequest {
            // The header is added only when the platform supplies a value; a null value leaves it
            // off the request entirely.
            webClientHeaderValue?.let { header("X-Torreria-Client", it) }
            accept(ContentType.Application.Json)
            // These defaults apply to every request, so the per-method contentType calls below
            // repeat them without changing anything.
            contentType(ContentType.Application.Json)
        }
        install(ContentNegotiation) {
            json(
                Json {
                    // ignoreUnknownKeys lets responses carry fields the models lack, isLenient
                    // accepts non-strict JSON, and explicitNulls = false decodes absent nullable
                    // fields as null and leaves null fields out of encoded request bodies.
                    ignoreUnknownKeys = true
                    isLenient = true
                    explicitNulls = false
                }
            )
        }

        install(Logging) {
            logger = Logger.DEFAULT
            // Logs request and response lines, headers and bodies through Ktor's default logger.
            level = LogLevel.ALL
        }
    }

    /**
     * A getter with no backing field, so every request reads the value getApiBaseUrl returns at
     * that moment.
     */
    private val BASE_URL: String get() = getApiBaseUrl()

    /**
     * Used by sendOtp and verifyOtp as the message for any thrown exception.
     */
    private const val CONNECTION_ERROR = "خطا در اتصال به سرور. اینترنت خود را بررسی کنید."

    suspend fun sendOtp(phoneNumber: String): NetworkResult<Unit> {
        return try {
            // The body is the JSON object {"phoneNumber": ...}; on success the response body is
            // never read.
            val response = client.post("$BASE_URL/auth/send-otp") {
                contentType(ContentType.Application.Json)
                setBody(mapOf("phoneNumber" to phoneNumber))
            }
            if (response.status.isSuccess()) {
                NetworkResult.Success(Unit)
            } else {
                val body = response.bodyAsText()
                // If the error body has no readable "error" field, the fallback embeds the numeric
                // status, so a plain-text 429 reply yields a message containing 429.
                val message = parseErrorMessage(body) ?: "خطا از سرور (کد: ${response.status.value})"
                NetworkResult.Error(message)
            }
        } catch (e: Exception) {
            NetworkResult.Error(CONNECTION_ERROR)
        }
    }

    suspend fun verifyOtp(
        phoneNumber: String,
        code: String
    ): NetworkResult<VerifiedSession> {
        return try {
            // The request body sends the code under the key "otpCode".
            val response = client.post("$BASE_URL/auth/verify-otp") {
                contentType(ContentType.Application.Json)
                setBody(mapOf("phoneNumber" to phoneNumber, "otpCode" to code))
            }

            if (response.status.isSuccess()) {
                val payload = response.bodyAsText()
                // The response is parsed by hand instead of through body(); a root that is not a
                // JSON object throws here and the catch turns it into CONNECTION_ERROR.
                val root = Json.parseToJsonElement(payload).jsonObject
                // long parses the primitive's content, so both 5 and "5" give 5; a non-numeric
                // value throws and ends in the catch block.
                val userId = root["userId"]?.jsonPrimitive?.long
                val token = root["token"]?.jsonPrimitive?.contentOrNull
                val locValue = root["location"]
                // Both an explicit JSON null and a missing key give a null location, so
                // {"userId":5,"token":"abc"} still produces a session whose location is null.
                val location = if (locValue is JsonNull || locValue == null) null
                else Json.decodeFromJsonElement(UpdateLocationResponse.serializer(), locValue)
                // userId and token are both required; if either one is absent the call fails with
                // an invalid-response error instead of returning a partial session.
                if (userId == null || token == null) {
                    NetworkResult.Error("پاسخ سرور نامعتبر است.")
                } else {
                    NetworkResult.Success(
                        VerifiedSession(
                            userId = userId,
                            token = token,
                            location = location
                        )
                    )
                }
            } else {
                val body = response.bodyAsText()
                // The fallback for a non-2xx status without an "error" field is a wrong-code
                // message, whatever the status actually was.
                val message = parseErrorMessage(body) ?: "کد تایید اشتباه است."
                NetworkResult.Error(message)
            }
        } catch (e: Exception) {
            NetworkResult.Error(CONNECTION_ERROR)
        }
    }

    suspend fun getFollowedBusinesses(
        token: String
    ): NetworkResult<List<BusinessEntity>> {
        return try {
            // GET sends no body; the Content-Type header repeats the client default.
            val response = client.get("$BASE_URL/users/following") {
                contentType(ContentType.Application.Json)
                header(HttpHeaders.Authorization, "Bearer $token")
            }

            if (response.status.isSuccess()) {
                // Decoding happens inside the try block, so a body that does not match
                // List<BusinessEntity> is caught as a Throwable and reported with the connection
                // message.
                NetworkResult.Success(response.body<List<BusinessEntity>>())
            } else NetworkResult.Error(
                parseErrorMessage(response.bodyAsText()) ?: "خطا در در دریافت کسب و کار"
            )

        } catch (e: Throwable) {
            NetworkResult.Error("خطا در اتصال به سرور. اینترنت خود را بررسی کنید.")
        }
    }

    suspend fun followBusiness(
        token: String,
        businessId: Long
    ): NetworkResult<BusinessEntity> {
        return try {
            // A POST without a body: the id travels as a query parameter, e.g.
            // /users/follow?businessId=42, and the server's reply is decoded as the followed
            // business.
            val response = client.post("$BASE_URL/users/follow") {
                contentType(ContentType.Application.Json)
                header(HttpHeaders.Authorization, "Bearer $token")
                parameter("businessId", businessId )
            }

            if (response.status.isSuccess()) {
                NetworkResult.Success(response.body<BusinessEntity>())
            } else NetworkResult.Error(
                parseErrorMessage(response.bodyAsText()) ?: "خطا در در دریافت کسب و کار"
            )

        } catch (e: Throwable) {
            NetworkResult.Error("خطا در اتصال به سرور. اینترنت خود را بررسی کنید.")
        }
    }

    // ── Business / follow ─────────────────────────────────────────────────────

    suspend fun unfollowBusiness(
        token: String,
        businessId: Long,
    ): NetworkResult<BusinessEntity> =
        try {
            // Mirrors followBusiness with DELETE, sending the same businessId query parameter and
            // decoding the returned BusinessEntity.
            val response = client.delete("$BASE_URL/users/unfollow") {
                contentType(ContentType.Application.Json)
                header("Authorization", "Bearer $token")
                parameter("businessId", businessId)
            }
            if (response.status.isSuccess()) {
                NetworkResult.Success(response.body<BusinessEntity>())
            } else {
                val body = response.bodyAsText()
                val msg  = parseErrorMessage(body)
                NetworkResult.Error(msg ?: "خطا در در دریافت کسب و کار")
            }
        } catch (e: Throwable) {
            NetworkResult.Error("خطا در اتصال به سرور. اینترنت خود را بررسی کنید.")
        }

    suspend fun logout() {
        // Sends a POST and ignores both the response and any failure, so this call always
        // completes normally and returns nothing.
        try { client.post("$BASE_URL/auth/logout") } catch (_: Throwable) {}
    }

    suspend fun getBusiness(
        token: String,
        businessId: Long,
    ): NetworkResult<BusinessEntity> =
        try {
            // The id is placed in the path, e.g. /businesses/42; the fallback message covers any
            // non-2xx status, not only 404.
            val response = client.get("$BASE_URL/businesses/$businessId") {
                header("Authorization", "Bearer $token")
            }
            if (response.status.isSuccess()) {
                NetworkResult.Success(response.body<BusinessEntity>())
            } else {
                val body = response.bodyAsText()
                val msg  = parseErrorMessage(body)
                NetworkResult.Error(msg ?: "کسب\u200cوکار یافت نشد")
            }
        } catch (e: Throwable) {
            NetworkResult.Error("خطا در اتصال به سرور. اینترنت خود را بررسی کنید.")
        }

    suspend fun recordBusinessInteraction(
        token: String,
        businessId: Long,
        type: BusinessInteractionType
    ): NetworkResult<Unit> {
        return try {
            val response = client.post("$BASE_URL/businesses/$businessId/interactions") {
                contentType(ContentType.Application.Json)
                header(HttpHeaders.Authorization, "Bearer $token")
                // The body is a RecordBusinessInteractionRequest serialized to JSON by the
                // content-negotiation plugin.
                setBody(RecordBusinessInteractionRequest(type))
            }
            if (response.status.isSuccess()) {
                NetworkResult.Success(Unit)
            } else {
                // On a non-2xx status the server body is not read, so the caller always gets this
                // fixed message.
                NetworkResult.Error("خطا در ثبت تعامل کسب‌وکار")
            }
        } catch (_: Throwable) {
            NetworkResult.Error("خطا در اتصال به سرور")
        }
    }

    suspend fun registerPushToken(
        token: String,
        deviceToken: String,
        platform: PushPlatform
    ): NetworkResult<Unit> {
        return try {
            val response = client.put("$BASE_URL/users/push-tokens") {
                contentType(ContentType.Application.Json)
                header(HttpHeaders.Authorization, "Bearer $token")
                // Sends {"token": deviceToken, "platform": the enum constant's name} with PUT;
                // only the status is checked, never the body.
                setBody(mapOf(
                    "token" to deviceToken,
                    "platform" to platform.name
                ))
            }
            if (response.status.isSuccess()) {
                NetworkResult.Success(Unit)
            } else {
                NetworkResult.Error("ثبت دستگاه برای اعلان‌ها انجام نشد")
            }
        } catch (e: Throwable) {
            NetworkResult.Error("خطا در اتصال به سرور. اینترنت خود را بررسی کنید.")
        }
    }

    suspend fun updateLocation(
        cityId: Long,
        neighborhoodId: Long,
        name: String,
        token: String
    ): NetworkResult<UpdateLocationResponse> {
        return try {
            val response = client.put("$BASE_URL/users/location") {
                contentType(ContentType.Application.Json)
                header(HttpHeaders.Authorization, "Bearer $token")
                setBody(UpdateLocationRequest(cityId, neighborhoodId, name))
            }

            if (response.status.isSuccess()) {
                // The target type of body() is inferred from the declared return type,
                // UpdateLocationResponse.
                NetworkResult.Success(response.body())
            } else {
                val errorMsg = parseErrorMessage(response.bodyAsText())
                NetworkResult.Error(errorMsg ?: "خطا در ثبت موقعیت مکانی.")
            }
        } catch (e: Exception) {
            NetworkResult.Error("خطا در اتصال به سرور. اینترنت خود را بررسی کنید.")
        }
    }

    /** Reads the "error" field of a JSON error body, or null if it is missing, null or unparsable. */
    private fun parseErrorMessage(responseBody: String): String? {
        return try {
            // Examples: {"error":"x"} gives "x"; {"error":null} and {} give null; an HTML page or
            // a JSON array makes parsing throw, which is caught and gives null.
            Json.parseToJsonElement(responseBody).jsonObject["error"]?.jsonPrimitive?.contentOrNull
        } catch (e: Exception) {
            null
        }
    }

    suspend fun search(token: String, query: String): NetworkResult<List<BusinessEntity>> {
        return try {
            val response = client.get("$BASE_URL/businesses/search") {
                header(HttpHeaders.Authorization, "Bearer $token")
                // The search text goes in the keyword query parameter, e.g. ?keyword=cafe; Ktor
                // URL-encodes it.
                parameter("keyword", query)
            }

            if (response.status.isSuccess()) {
                NetworkResult.Success(response.body())
            } else {
                val errorMsg = parseErrorMessage(response.bodyAsText())
                NetworkResult.Error(errorMsg ?: "خطا در دریافت لیست کسب\u200cوکارها")
            }
        } catch (e: Throwable) {
            NetworkResult.Error("خطا در اتصال به سرور. اینترنت خود را بررسی کنید.")
        }
    }

    suspend fun getCategories(token: String): NetworkResult<List<CategoryEntity>> = try {
        val response = client.get("$BASE_URL/categories") {
            header(HttpHeaders.Authorization, "Bearer $token")
        }
        if (response.status.isSuccess()) {
            NetworkResult.Success(response.body<List<CategoryEntity>>())
        } else {
            val rawBody = response.bodyAsText()
            val error = parseErrorMessage(rawBody) ?: "خطا در دریافت دسته‌بندی‌ها"
            NetworkResult.Error(error)
        }
    } catch (e: Throwable) {
        NetworkResult.Error("خطا در اتصال به سرور. اینترنت خود را بررسی کنید.")
    }

    suspend fun getHomeSliders(token: String, cityId: Long, neighborhoodId: Long): NetworkResult<List<HomeSlider>> = try {
        val response = client.get("$BASE_URL/sliders") {
            header(HttpHeaders.Authorization, "Bearer $token")
            // Both ids go as query parameters, e.g. /sliders?cityId=1&neighborhoodId=7.
            parameter("cityId", cityId)
            parameter("neighborhoodId", neighborhoodId)
        }
        if (response.status.isSuccess()) {
            NetworkResult.Success(response.body<List<HomeSlider>>())
        } else {
            val rawBody = response.bodyAsText()
            val error = parseErrorMessage(rawBody) ?: "خطا در دریافت اسلایدرها"
            NetworkResult.Error(error)
        }
    } catch (e: Throwable) {
        NetworkResult.Error("خطا در اتصال به سرور. اینترنت خود را بررسی کنید.")
    }

    suspend fun recordSliderInteraction(
        token: String,
        sliderId: Long,
        type: SliderInteractionType
    ): NetworkResult<Unit> {
        return try {
            val response =
                client
                    .post("$BASE_URL/sliders/$sliderId/interactions") {
                        contentType(ContentType.Application.Json)
                        header(HttpHeaders.Authorization, "Bearer $token")
                        setBody(RecordSliderInteractionRequest(type))
                    }

            if (response.status.isSuccess()) {
                NetworkResult.Success(Unit)
            } else {
                // A fixed message on any non-2xx status; the response body is not read.
                NetworkResult.Error("\u062e\u0637\u0627 \u062f\u0631 \u062b\u0628\u062a \u0622\u0645\u0627\u0631 \u0627\u0633\u0644\u0627\u06cc\u062f\u0631")
            }
        } catch (_: Throwable) {
            NetworkResult.Error(
                "\u062e\u0637\u0627 \u062f\u0631 \u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u0633\u0631\u0648\u0631. \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f."
            )
        }
    }

    suspend fun getCities(
        token: String
    ): NetworkResult<List<CityDto>> {
        // Used only for non-2xx responses that lack an "error" field; thrown failures get the
        // separate connection message below.
        val fallbackError = "\u062e\u0637\u0627 \u062f\u0631 \u062f\u0631\u06cc\u0627\u0641\u062a \u0644\u06cc\u0633\u062a \u0634\u0647\u0631\u0647\u0627"

        return try {
            val response: HttpResponse = client.get("$BASE_URL/cities") {
                header(HttpHeaders.Authorization, "Bearer $token")
            }

            if (response.status.isSuccess()) {
                NetworkResult.Success(response.body<List<CityDto>>())
            } else {
                val body = response.bodyAsText()
                val parsedMessage = parseErrorMessage(body) ?: fallbackError
                NetworkResult.Error(parsedMessage)
            }
        } catch (_: Throwable) {
            NetworkResult.Error("\u062e\u0637\u0627 \u062f\u0631 \u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u0633\u0631\u0648\u0631. \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f.")
        }
    }

    suspend fun getNeighborhoods(
        cityId: Long,
        token: String,
        query: String = "",
    ): NetworkResult<List<NeighborhoodDto>> {
        val fallbackError = "\u062e\u0637\u0627 \u062f\u0631 \u062f\u0631\u06cc\u0627\u0641\u062a \u0644\u06cc\u0633\u062a \u0645\u062d\u0644\u0647\u200c\u0647\u0627"
        // runCatching catches any Throwable, so this behaves the same as the try/catch(Throwable)
        // used in the other methods.
        return runCatching {
            val response = client.get("$BASE_URL/cities/$cityId/neighborhoods") {
                header("Authorization", "Bearer $token")
                // The query is always sent, even when empty (query=), together with a fixed limit
                // of 10.
                parameter("query", query)
                parameter("limit", 10)
            }
            if (response.status.isSuccess()) {
                NetworkResult.Success(response.body<List<NeighborhoodDto>>())
            } else {
                val message = parseErrorMessage(response.bodyAsText()) ?: fallbackError
                NetworkResult.Error(message)
            }
        }.getOrElse {
            NetworkResult.Error("\u062e\u0637\u0627 \u062f\u0631 \u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u0633\u0631\u0648\u0631. \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f.")
        }
    }

    suspend fun getBusinessesByNeighborHood(
        token: String,
        neighborhoodId: Long,
        categoryId: Long?,
    ): NetworkResult<List<BusinessEntity>> {
        val fallbackError = "\u062e\u0637\u0627 \u062f\u0631 \u062f\u0631\u06cc\u0627\u0641\u062a \u0644\u06cc\u0633\u062a \u06a9\u0633\u0628\u200c\u0648\u06a9\u0627\u0631\u0647\u0627"
        return runCatching {
            val response = client.get("$BASE_URL/businesses/by-neighborhood") {
                header("Authorization", "Bearer $token")
                parameter("neighborhoodId", neighborhoodId)
                // The category filter is added only when it is not null: neighborhoodId=7 with
                // null gives ?neighborhoodId=7, while with 3 it gives
                // ?neighborhoodId=7&categoryId=3.
                categoryId?.let { parameter("categoryId", it) }
            }
            if (response.status.isSuccess()) {
                NetworkResult.Success(response.body<List<BusinessEntity>>())
            } else {
                val message = parseErrorMessage(response.bodyAsText()) ?: fallbackError
                NetworkResult.Error(message)
            }
        }.getOrElse {
            NetworkResult.Error("\u062e\u0637\u0627 \u062f\u0631 \u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u0633\u0631\u0648\u0631. \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f.")
        }
    }

    // Recent businesses (requires JWT).
    suspend fun getRecentBusinesses(token: String): NetworkResult<List<BusinessEntity>> {
        return try {
            val response: HttpResponse = client.get("${BASE_URL}/businesses/recent") {
                header("Authorization", "Bearer $token")
            }
            if (response.status.isSuccess()) {
                // The TypeInfo is built by hand so bodyNullable can deserialize the generic list;
                // a null result would make the cast below throw, and the catch reports that as the
                // connection message.
                val typeInfo = TypeInfo(List::class, typeOf<List<BusinessEntity>>())
                @Suppress("UNCHECKED_CAST")
                val list = response.call.bodyNullable(typeInfo) as List<BusinessEntity>
                NetworkResult.Success(list)
            } else {
                // Try to parse server error string payload
                val text = response.bodyAsText()
                val parsed = parseErrorMessage(text)
                NetworkResult.Error(parsed ?: "خطا در دریافت کسب‌وکارهای تازه")
            }
        } catch (e: Throwable) {
            NetworkResult.Error("خطا در اتصال به سرور. اینترنت خود را بررسی کنید.")
        }
    }

    suspend fun getFeaturedBusinesses(token: String, limit: Int = 10): NetworkResult<List<BusinessEntity>> {
        return try {
            val response: HttpResponse = client.get("${BASE_URL}/businesses/featured") {
                header("Authorization", "Bearer $token")
                // limit defaults to 10 and is always sent as a query parameter.
                parameter("limit", limit)
            }
            if (response.status.isSuccess()) {
                val typeInfo = TypeInfo(List::class, typeOf<List<BusinessEntity>>())
                @Suppress("UNCHECKED_CAST")
                val list = response.call.bodyNullable(typeInfo) as List<BusinessEntity>
                NetworkResult.Success(list)
            } else {
                val text = response.bodyAsText()
                val parsed = parseErrorMessage(text)
                NetworkResult.Error(parsed ?: "خطا در دریافت کسب‌وکارهای ویژه")
            }
        } catch (e: Throwable) {
            NetworkResult.Error("خطا در اتصال به سرور. اینترنت خود را بررسی کنید.")
        }
    }

    /**
     * Because the function is inline, the request lambda can call suspend client functions, and
     * reified T lets typeInfo<T>() describe the full generic type for bodyNullable.
     */
    private suspend inline fun <reified T> get(
        fallbackMessage: String,
        request: () -> HttpResponse
    ): NetworkResult<T> {
        return try {
            val response = request()
            if (response.status.isSuccess()) {
                // The cast happens after bodyNullable returns, so a body that decodes to null for
                // a non-null T throws here and ends in the catch block.
                val data: T = response.call.bodyNullable(typeInfo<T>()) as @Suppress("UNCHECKED_CAST") T
                NetworkResult.Success(data)
            } else {
                val text = response.bodyAsText()
                val parsed = parseErrorMessage(text)
                NetworkResult.Error(parsed ?: fallbackMessage)
            }
        } catch (e: Throwable) {
            NetworkResult.Error("خطا در اتصال به سرور. اینترنت خود را بررسی کنید.")
        }
    }
}
