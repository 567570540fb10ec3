package com.torreria.data.remote

import com.torreria.business.BusinessEntity
import com.torreria.domain.model.NetworkResult
import com.torreria.platform.createPlatformHttpClient
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import io.ktor.util.reflect.TypeInfo
import io.ktor.util.reflect.typeInfo
import kotlin.reflect.typeOf

// HTTP client for the backend API
object ApiCall {
    private val client = createPlatformHttpClient().config {
    }

    // Recent businesses (requires JWT).
    suspend fun getRecentBusinesses(token: String): NetworkResult<List<BusinessEntity>> {
        return try {
            val response: HttpResponse = client.get("${BASE_URL}/businesses/recent") {
                header("Authorization", "Bearer $token")
            }
            if (response.status.isSuccess()) {
                // TypeInfo carries the full List<BusinessEntity> type so the body is decoded into
                // BusinessEntity elements rather than an untyped list.
                val typeInfo = TypeInfo(List::class, typeOf<List<BusinessEntity>>())
                @Suppress("UNCHECKED_CAST")
                val list = response.call.bodyNullable(typeInfo) as List<BusinessEntity>
                NetworkResult.Success(list)
            } else {
                // Try to parse server error string payload
                val text = response.bodyAsText()
                val parsed = parseErrorMessage(text)
                // A null from parseErrorMessage, meaning no usable server message, falls back to
                // this fixed text.
                NetworkResult.Error(parsed ?: "خطا در دریافت کسب‌وکارهای تازه")
            }
        } catch (e: Throwable) {
            // Any throwable, including a body that fails to deserialize, is reported with this
            // same connection message.
            NetworkResult.Error("خطا در اتصال به سرور. اینترنت خود را بررسی کنید.")
        }
    }

    suspend fun getFeaturedBusinesses(token: String, limit: Int = 10): NetworkResult<List<BusinessEntity>> {
        return try {
            val response: HttpResponse = client.get("${BASE_URL}/businesses/featured") {
                header("Authorization", "Bearer $token")
                // Sent as a query parameter; 10 when the caller passes nothing.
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
     * Inline and reified so typeInfo<T>() keeps T's generic arguments, and the request lambda runs
     * inside the try so its exceptions are caught.
     */
    private suspend inline fun <reified T> get(
        fallbackMessage: String,
        request: () -> HttpResponse
    ): NetworkResult<T> {
        return try {
            val response = request()
            if (response.status.isSuccess()) {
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
