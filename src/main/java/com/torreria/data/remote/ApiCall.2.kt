package com.torreria.data.remote

import com.torreria.business.BusinessEntity
import com.torreria.domain.model.NetworkResult
import com.torreria.platform.createPlatformHttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

/**
 * One shared client serves every call.
 */
object ApiCall {

    // ------------------ HttpClient Config ------------------

    private val client = createPlatformHttpClient().config {
        install(ContentNegotiation) {
            // Unknown keys are ignored so extra fields in the server JSON don't make decoding of
            // BusinessEntity fail.
            json(Json { ignoreUnknownKeys = true })
        }
    }

    // ------------------ Functions ------------------

    suspend fun getFollowedBusinesses(
        token: String
    ): NetworkResult<List<BusinessEntity>> {
        return try {
            val response = client.get("${getBASE_URL()}/users/following") {
                contentType(ContentType.Application.Json)
                header(HttpHeaders.Authorization, "Bearer $token")
            }

            // Non-2xx responses use the server's parsed message, or the fixed fallback when
            // parsing returns null.
            if (response.status.isSuccess()) {
                NetworkResult.Success(response.body<List<BusinessEntity>>())
            } else NetworkResult.Error(
                parseErrorMessage(response.bodyAsText()) ?: "خطا در در دریافت کسب و کار"
            )

        } catch (e: Throwable) {
            // Any throwable, including a success body that fails to decode, ends up as this same
            // connection message.
            NetworkResult.Error("خطا در اتصال به سرور. اینترنت خود را بررسی کنید.")
        }
    }

    suspend fun followBusiness(
        token: String,
        businessId: Long
    ): NetworkResult<BusinessEntity> {
        return try {
            val response = client.post("${getBASE_URL()}/users/follow") {
                contentType(ContentType.Application.Json)
                header(HttpHeaders.Authorization, "Bearer $token")
                // The id goes in the query string; no JSON body is sent despite the content type.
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
}
