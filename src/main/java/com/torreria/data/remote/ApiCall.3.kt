package com.torreria.data.remote

import com.torreria.business.BusinessEntity
import com.torreria.domain.model.NetworkResult
import com.torreria.platform.createPlatformHttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess

object ApiCall {

    // Shared Ktor client, created by the platform and configured for this API
    private val client = createPlatformHttpClient().config { configureClient(this) }

    // ── Business / follow ─────────────────────────────────────────────────────

    suspend fun unfollowBusiness(
        token: String,
        businessId: Long,
    ): NetworkResult<BusinessEntity> =
        try {
            val response = client.delete("${getBASE_URL()}/users/unfollow") {
                contentType(ContentType.Application.Json)
                header("Authorization", "Bearer $token")
                // The business id is sent as a query parameter, not in a request body.
                parameter("businessId", businessId)
            }
            if (response.status.isSuccess()) {
                NetworkResult.Success(response.body<BusinessEntity>())
            } else {
                val body = response.bodyAsText()
                val msg  = parseErrorMessage(body)
                // A null from parseErrorMessage, for example on an empty or unparseable body,
                // falls back to this fixed message.
                NetworkResult.Error(msg ?: "خطا در در دریافت کسب و کار")
            }
        } catch (e: Throwable) {
            // Any throwable, including a failed decode of a success body into BusinessEntity, is
            // reported with this connection message rather than rethrown.
            NetworkResult.Error("خطا در اتصال به سرور. اینترنت خود را بررسی کنید.")
        }

    suspend fun logout() {
        // Every failure is swallowed, so logout never throws and the caller gets no result to act
        // on.
        try { client.post("${getBASE_URL()}/auth/logout") } catch (_: Throwable) {}
    }

    suspend fun getBusiness(
        token: String,
        businessId: Long,
    ): NetworkResult<BusinessEntity> =
        try {
            val response = client.get("${getBASE_URL()}/businesses/$businessId") {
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

}
