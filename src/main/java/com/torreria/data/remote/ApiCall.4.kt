package com.torreria.data.remote

import com.torreria.business.BusinessInteractionType
import com.torreria.business.RecordBusinessInteractionRequest
import com.torreria.domain.model.NetworkResult
import com.torreria.domain.repository.PushPlatform
import com.torreria.platform.createPlatformHttpClient
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.http.isSuccess

object ApiCall {

    /**
     * Built once on first use and shared by every call.
     */
    private val client = createPlatformHttpClient().config {




    }

    suspend fun recordBusinessInteraction(
        token: String,
        businessId: Long,
        type: BusinessInteractionType
    ): NetworkResult<Unit> {
        // Any throwable raised while sending becomes an Error result, so callers get a
        // NetworkResult and never an exception.
        return try {
            val response = client.post("$BASE_URL/businesses/$businessId/interactions") {
                contentType(ContentType.Application.Json)
                header(HttpHeaders.Authorization, "Bearer $token")
                setBody(RecordBusinessInteractionRequest(type))
            }
            // Only a 2xx status counts as success; the response body is not read on either branch.
            if (response.status.isSuccess()) {
                NetworkResult.Success(Unit)
            } else {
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
                // The platform is sent as the enum constant's name, so renaming a PushPlatform
                // constant changes the value the server receives.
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

}
