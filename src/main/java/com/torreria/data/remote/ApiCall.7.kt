package com.torreria.data.remote

import com.torreria.domain.model.CityDto
import com.torreria.domain.model.NetworkResult
import com.torreria.domain.model.RecordSliderInteractionRequest
import com.torreria.domain.model.SliderInteractionType
import com.torreria.platform.createPlatformHttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.DEFAULT
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

object ApiCall {
    private val client = createPlatformHttpClient().config {
        // Non-2xx responses do not throw here, so each call checks the status itself and maps
        // failures to NetworkResult.Error.
        expectSuccess = false

        install(ContentNegotiation) {
            json(
                Json {
                    // Extra fields in responses are skipped instead of failing the whole decode.
                    ignoreUnknownKeys = true
                    isLenient = true
                    // Null properties are left out of request bodies rather than sent as explicit
                    // nulls.
                    explicitNulls = false
                }
            )
        }

        install(Logging) {
            logger = Logger.DEFAULT
            level = LogLevel.ALL
        }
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
                        // The JSON content type is what lets ContentNegotiation serialize the
                        // request object.
                        contentType(ContentType.Application.Json)
                        header(HttpHeaders.Authorization, "Bearer $token")
                        setBody(RecordSliderInteractionRequest(type))
                    }

            if (response.status.isSuccess()) {
                NetworkResult.Success(Unit)
            } else {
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
        val fallbackError = "\u062e\u0637\u0627 \u062f\u0631 \u062f\u0631\u06cc\u0627\u0641\u062a \u0644\u06cc\u0633\u062a \u0634\u0647\u0631\u0647\u0627"

        return try {
            val response: HttpResponse = client.get("$BASE_URL/cities") {
                header(HttpHeaders.Authorization, "Bearer $token")
            }

            if (response.status.isSuccess()) {
                // A response body that does not decode as a city list throws and lands in the
                // catch below.
                NetworkResult.Success(response.body<List<CityDto>>())
            } else {
                val body = response.bodyAsText()
                // A server-provided message is preferred; fallbackError is used only when none can
                // be parsed.
                val parsedMessage = parseErrorMessage(body) ?: fallbackError
                NetworkResult.Error(parsedMessage)
            }
        } catch (_: Throwable) {
            NetworkResult.Error("\u062e\u0637\u0627 \u062f\u0631 \u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u0633\u0631\u0648\u0631. \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f.")
        }
    }
}
