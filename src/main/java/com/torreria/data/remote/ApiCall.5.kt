package com.torreria.data.remote

import com.torreria.business.BusinessEntity
import com.torreria.domain.model.NetworkResult
import com.torreria.domain.model.UpdateLocationRequest
import com.torreria.domain.model.UpdateLocationResponse
import com.torreria.platform.createPlatformHttpClient
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * A single client instance is shared by every call made through this object.
 */
object ApiCall {
    private val client: HttpClient = createPlatformHttpClient().config {
    }

    private val BASE_URL: String
        get() = "https://backend.example"

    /**
     * Never throws an Exception: non-2xx statuses and failures both come back as
     * NetworkResult.Error.
     */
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
                // A body that fails to deserialize throws here and is reported with the connection
                // message below.
                NetworkResult.Success(response.body())
            } else {
                // The server's "error" text is preferred; the fixed message is used only when the
                // body has none.
                val errorMsg = parseErrorMessage(response.bodyAsText())
                NetworkResult.Error(errorMsg ?: "خطا در ثبت موقعیت مکانی.")
            }
        } catch (e: Exception) {
            NetworkResult.Error("خطا در اتصال به سرور. اینترنت خود را بررسی کنید.")
        }
    }

    /** Reads the "error" field of a JSON error body, or null if it is missing or unparsable. */
    private fun parseErrorMessage(responseBody: String): String? {
        return try {
            // Throws, and so yields null, when the body is not a JSON object or "error" is an
            // object or array.
            Json.parseToJsonElement(responseBody).jsonObject["error"]?.jsonPrimitive?.content
        } catch (e: Exception) {
            null
        }
    }

    suspend fun search(token: String, query: String): NetworkResult<List<BusinessEntity>> {
        return try {
            val response = client.get("$BASE_URL/businesses/search") {
                header(HttpHeaders.Authorization, "Bearer $token")
                // The query goes out as the "keyword" parameter, which Ktor URL-encodes.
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
}
