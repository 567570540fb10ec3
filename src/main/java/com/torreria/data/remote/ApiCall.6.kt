package com.torreria.data.remote

import com.torreria.domain.model.CategoryEntity
import com.torreria.domain.model.HomeSlider
import com.torreria.domain.model.NetworkResult
import com.torreria.platform.createPlatformHttpClient
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.isSuccess

object ApiCall {

    // ─── Client ────────────────────────────────────────────────────────────────
    private val client: HttpClient = createPlatformHttpClient().config {
    }

    /**
     * Every outcome comes back as a NetworkResult rather than a thrown exception, so callers only
     * need to branch on Success or Error.
     */
    suspend fun getCategories(token: String): NetworkResult<List<CategoryEntity>> = try {
        val response = client.get("$BASE_URL/categories") {
            header(HttpHeaders.Authorization, "Bearer $token")
        }
        if (response.status.isSuccess()) {
            NetworkResult.Success(response.body<List<CategoryEntity>>())
        } else {
            // Non-success bodies are read as raw text so the server's own error message can be
            // shown; the fixed text is used only when parsing finds none.
            val rawBody = response.bodyAsText()
            val error = parseErrorMessage(rawBody) ?: "خطا در دریافت دسته‌بندی‌ها"
            NetworkResult.Error(error)
        }
    } catch (e: Throwable) {
        // Any throwable lands here, including a success body that fails to deserialize, and all of
        // them get the same connection message.
        NetworkResult.Error("خطا در اتصال به سرور. اینترنت خود را بررسی کنید.")
    }

    suspend fun getHomeSliders(token: String, cityId: Long, neighborhoodId: Long): NetworkResult<List<HomeSlider>> = try {
        val response = client.get("$BASE_URL/sliders") {
            header(HttpHeaders.Authorization, "Bearer $token")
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

}
