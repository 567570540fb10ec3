package com.torreria.data.remote

import com.torreria.domain.model.NetworkResult
import com.torreria.domain.model.UpdateLocationResponse
import com.torreria.domain.model.VerifiedSession
import com.torreria.platform.createPlatformHttpClient
import com.torreria.platform.getWebClientHeaderValue
import com.torreria.platform.apiBaseUrl
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

object ApiCall {

    private val client = createPlatformHttpClient().config {
        defaultRequest {
            // The header is only sent when the platform supplies a value.
            getWebClientHeaderValue()?.let { header("X-Torreria-Client", it) }
        }
        install(ContentNegotiation) {
            json(Json {
                ignoreUnknownKeys = true
                isLenient = true
            })
        }
    }

    /**
     * A getter, so apiBaseUrl is read again on every request rather than fixed once.
     */
    private val BASE_URL: String get() = apiBaseUrl

    private const val CONNECTION_ERROR = "خطا در اتصال به سرور. اینترنت خود را بررسی کنید."

    suspend fun sendOtp(phoneNumber: String): NetworkResult<Unit> {
        return try {
            val response = client.post("$BASE_URL/auth/send-otp") {
                contentType(ContentType.Application.Json)
                setBody(mapOf("phoneNumber" to phoneNumber))
            }
            if (response.status.isSuccess()) {
                NetworkResult.Success(Unit)
            } else {
                val body = response.bodyAsText()
                // When the body yields no message, the HTTP status code goes into the fallback
                // text.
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
            val response = client.post("$BASE_URL/auth/verify-otp") {
                contentType(ContentType.Application.Json)
                setBody(mapOf("phoneNumber" to phoneNumber, "otpCode" to code))
            }

            if (response.status.isSuccess()) {
                val payload = response.bodyAsText()
                // Parsing uses the default Json, not the client's lenient settings, and runs
                // inside the try, so a body that isn't a JSON object or a non-numeric userId
                // throws and is reported as CONNECTION_ERROR.
                val root = Json.parseToJsonElement(payload).jsonObject
                val userId = root["userId"]?.jsonPrimitive?.long
                val token = root["token"]?.jsonPrimitive?.content
                val locValue = root["location"]
                // A missing "location" key and an explicit JSON null both give a session with no
                // location.
                val location = if (locValue is JsonNull || locValue == null) null
                else Json.decodeFromJsonElement(UpdateLocationResponse.serializer(), locValue)
                // Both userId and token are required; either one missing turns a 2xx reply into an
                // error.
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
                val message = parseErrorMessage(body) ?: "کد تایید اشتباه است."
                NetworkResult.Error(message)
            }
        } catch (e: Exception) {
            NetworkResult.Error(CONNECTION_ERROR)
        }
    }

}
